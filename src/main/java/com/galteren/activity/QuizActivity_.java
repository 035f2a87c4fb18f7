/*
 * Extends QuizActivity with its view binding and thread routing. onCreate sets ec_quiz after the
 * parent's onCreate, and the overridden setContentView binds the progress bar and both fragments,
 * then runs afterViews. updateProgressBar is posted to the handler and startPlayCurrentAudioURL is
 * handed to BackgroundExecutor, so both return before the parent's work is done.
 */
package com.galteren.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ProgressBar;

import com.galteren.R;
import com.galteren.quiz.fragments.QuizChoicesFragment;
import com.galteren.quiz.fragments.SwipeableQuizQuestionFragment;
import com.googlecode.androidannotations.api.BackgroundExecutor;

/**
 * Sets ec_quiz as the content view, binds its progress bar and the two fragments it declares, then
 * runs afterViews. updateProgressBar runs on the UI thread, startPlayCurrentAudioURL in the
 * background.
 */
public final class QuizActivity_
    extends QuizActivity
{

    /**
     * Created while the activity is constructed on the main thread, so its posts run on the main
     * looper.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ec_quiz);
    }

    private void init_(Bundle savedInstanceState) {
    }

    private void afterSetContentView_() {
        // The fragments of the layout were created while it was inflated.
        quiz_progress = ((ProgressBar) findViewById(R.id.quiz_progress));
        questionFragment = ((SwipeableQuizQuestionFragment) getSupportFragmentManager().findFragmentById(R.id.questionFragment));
        choicesFragment = ((QuizChoicesFragment) getSupportFragmentManager().findFragmentById(R.id.choicesFragment));
        afterViews();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Only this overload is overridden, so a layout set through the View overloads binds
        // nothing and skips afterViews.
        super.setContentView(layoutResID);
        afterSetContentView_();
    }

    @Override
    public void updateProgressBar() {
        // Posting defers the update until the current message finishes, even on the main thread.
        // Callers on a background thread reach the progress bar this way.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                try {
                    QuizActivity_.super.updateProgressBar();
                } catch (RuntimeException e) {
                    Log.e("QuizActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void startPlayCurrentAudioURL() {
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    QuizActivity_.super.startPlayCurrentAudioURL();
                } catch (RuntimeException e) {
                    Log.e("QuizActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
