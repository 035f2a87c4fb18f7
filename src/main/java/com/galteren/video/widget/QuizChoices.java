/*
 * A quiz answer row with a text choice, a check icon and a container background. setChoices sets
 * the text, showCorrectAnswer marks a row green or red, and resetChoices returns it to the neutral
 * look with the icon hidden. Views are bound by QuizChoices_ after inflation, so these methods
 * need an instance built through it.
 */
package com.galteren.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galteren.R;
import com.googlecode.androidannotations.annotations.EViewGroup;
import com.googlecode.androidannotations.annotations.ViewById;

@EViewGroup(resName = "ec_quiz_buttons")
public class QuizChoices extends RelativeLayout {

    @ViewById
    ImageView quiz_check_image;
    @ViewById
    TextView quiz_choice;
    @ViewById
    RelativeLayout quiz_choices_container;
    Context _context;

    public QuizChoices(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
    }

    public QuizChoices(Context context) {
        super(context);
        _context = context;
    }

    public void setChoices(String choice) {
        this.quiz_choice.setText(choice);
    }

    /**
     * Styles the container passed in, not the bound field, so callers choose which container gets
     * the colour; the check icon is always this row's.
     */
    public void showCorrectAnswer(boolean isCorrect, RelativeLayout quiz_choices_container) {
        quiz_check_image.setVisibility(View.VISIBLE);
        if (isCorrect) {
            quiz_choices_container.setBackgroundResource(R.drawable.ec_quiz_correct_answer);
            quiz_check_image.setBackgroundResource(R.drawable.quiz_green_check);
        } else {
            quiz_choices_container.setBackgroundResource(R.drawable.ec_quiz_wrong_answer);
            quiz_check_image.setBackgroundResource(R.drawable.quiz_red_check);
        }
    }

    public void resetChoices(RelativeLayout quiz_choices_container) {
        quiz_choices_container.setBackgroundResource(R.drawable.ec_mode_bg);
        quiz_check_image.setVisibility(View.GONE);
        quiz_choices_container.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the green check only, leaving the container background unchanged.
     */
    public void showGreenCheck() {
        quiz_check_image.setVisibility(View.VISIBLE);
        quiz_check_image.setBackgroundResource(R.drawable.quiz_green_check);
    }

}
