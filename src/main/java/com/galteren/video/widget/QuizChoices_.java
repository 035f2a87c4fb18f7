/*
 * Concrete QuizChoices that inflates the quiz button layout into itself and binds the parent's
 * three view fields, once only. The build factories call onFinishInflate themselves since a view
 * constructed in code gets no such callback, and the flag stops a second inflation if the
 * framework also calls it.
 */
package com.galteren.video.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galteren.R;

public final class QuizChoices_
    extends QuizChoices
{

    private Context context_;
    private boolean mAlreadyInflated_ = false;

    public QuizChoices_(Context context) {
        super(context);
        init_();
    }

    public QuizChoices_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    private void init_() {
        context_ = getContext();
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
    }

    /**
     * Must run after inflation; before that these lookups find nothing and the fields stay null.
     */
    private void afterSetContentView_() {
        quiz_choice = ((TextView) findViewById(R.id.quiz_choice));
        quiz_choices_container = ((RelativeLayout) findViewById(R.id.quiz_choices_container));
        quiz_check_image = ((ImageView) findViewById(R.id.quiz_check_image));
    }

    @Override
    public void onFinishInflate() {
        if (!mAlreadyInflated_) {
            mAlreadyInflated_ = true;
            inflate(getContext(), R.layout.ec_quiz_buttons, this);
            afterSetContentView_();
        }
        super.onFinishInflate();
    }

    /**
     * Returns a fully inflated row, ready for setChoices.
     */
    public static QuizChoices build(Context context) {
        QuizChoices_ instance = new QuizChoices_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static QuizChoices build(Context context, AttributeSet attrs) {
        QuizChoices_ instance = new QuizChoices_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

}
