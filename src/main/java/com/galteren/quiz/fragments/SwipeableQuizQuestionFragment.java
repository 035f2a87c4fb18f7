/*
 * Shows the current question word and its example sentence from a QuizEngine, with a speaker image
 * whose tap asks QuizActivity to play the current audio. prepare and setSpeakerVisibility use the
 * bound views, so they must run after the fragment's view exists.
 */
package com.galteren.quiz.fragments;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galteren.activity.QuizActivity;
import com.galteren.util.QuizEngine;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;

@EFragment(resName = "ec_quiz_question")
public class SwipeableQuizQuestionFragment extends Fragment {

	@ViewById
	TextView quiz_root_word;

	@ViewById
	TextView quiz_example;

	@ViewById
	ImageView quiz_speaker;

	public void prepare(QuizEngine quizEngine) {
		// Display word to answer
		quiz_root_word.setText(quizEngine.getQuestion());

		// Display word example
		quiz_example.setText(quizEngine.getExample());
	}

	/**
	 * GONE removes the speaker from layout instead of leaving an empty gap.
	 */
	public void setSpeakerVisibility(boolean isVisible) {
		if (isVisible) {
			quiz_speaker.setVisibility(View.VISIBLE);
		} else {
			quiz_speaker.setVisibility(View.GONE);
		}
	}

	//Click speaker
	@Click
	public void quiz_speaker() {
		((QuizActivity) getActivity())
				.startPlayCurrentAudioURL();
	}

}
