/*
 * Presents four answer choices for the current question held by a QuizEngine and handles a single
 * tap per question. prepare must run before any tap: it stores the engine, fills and re-enables
 * the choices, picks the instruction text and creates the Handler that later taps use. A tap
 * disables all choices and records the answer with the engine, which returns the correct index.
 * The fragment then marks the choices, fades out the rest, plays a sound and shows correct or
 * incorrect text. After DELAY_TIC it either advances QuizActivity to the next word or opens a
 * definition dialog for the missed word.
 */
package com.galteren.quiz.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.galteren.R;
import com.galteren.activity.QuizActivity;
import com.galteren.audio.player.SimpleMediaPlayer;
import com.galteren.data.models.InternalModels;
import com.galteren.fragments.AbstractDialogFragment;
import com.galteren.util.FadeAnimations;
import com.galteren.util.QuizEngine;
import com.galteren.video.widget.QuizChoices;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;

import java.util.List;

@EFragment(resName = "ec_quiz_choices_fragment")
public class QuizChoicesFragment extends Fragment implements
		AbstractDialogFragment.DialogFragmentListener {

	@ViewById
	TextView quiz_instruction;

	@ViewById
	TextView correct_text;

	@ViewById
	TextView incorrect_text;

	@ViewById
	QuizChoices first_choice;

	@ViewById
	QuizChoices second_choice;

	@ViewById
	QuizChoices third_choice;

	@ViewById
	QuizChoices forth_choice;

	private QuizEngine quizEngine;
	/**
	 * Choice texts in display order; entry i goes to the choice at index i, so the list needs at
	 * least four entries.
	 */
	private List<String> selections;

	private final int FIRST_INDEX = 0;
	private final int SECOND_INDEX = 1;
	private final int THIRD_INDEX = 2;
	private final int FORTH_INDEX = 3;
	private Handler moveToNextHandler;
	/**
	 * Milliseconds before moving on. It is longer than the 500 ms fade of wrong choices and the
	 * 1500 ms fade of the result text, so both finish first.
	 */
	private final int DELAY_TIC = 2500;
	/**
	 * Each entry equals its position, so fadeOutChoices(i) in the loops receives the same value as
	 * indexes[i].
	 */
	private int[] indexes = { FIRST_INDEX, SECOND_INDEX, THIRD_INDEX,
			FORTH_INDEX };

	@UiThread
	protected void setChoiceBG(boolean isCorrect, QuizChoices choiceView) {
		choiceView.showCorrectAnswer(isCorrect, choiceView);
	}

	/**
	 * Undoes the previous question's faded, marked and disabled state before filling in the new
	 * choices.
	 */
	public void prepare(QuizEngine quizEngine) {
		this.quizEngine = quizEngine;
		selections = quizEngine.getShuffledChoices();

		resetChoicesBackground();
		this.enableChoicesClickable(true);

		first_choice.setChoices(selections.get(FIRST_INDEX));
		second_choice.setChoices(selections.get(SECOND_INDEX));
		third_choice.setChoices(selections.get(THIRD_INDEX));
		forth_choice.setChoices(selections.get(FORTH_INDEX));

		if (this.quizEngine.isMatchWord()) {
			quiz_instruction.setText(getString(R.string.quiz_match));
		} else {
			quiz_instruction.setText(getString(R.string.quiz_reverse));
		}

		moveToNextHandler = new Handler();
	}

	@Click
	public void first_choice() {
		// Disabling every choice first keeps a second tap from recording another answer for the
		// same question while the delayed step is pending.
		enableChoicesClickable(false);
		checkAnswer(FIRST_INDEX, first_choice);
	}

	@Click
	public void second_choice() {
		enableChoicesClickable(false);
		checkAnswer(SECOND_INDEX, second_choice);
	}

	@Click
	public void third_choice() {
		enableChoicesClickable(false);
		checkAnswer(THIRD_INDEX, third_choice);
	}

	@Click
	public void forth_choice() {
		enableChoicesClickable(false);
		checkAnswer(FORTH_INDEX, forth_choice);
	}

	/**
	 * Example: the user taps index 2 while the correct index is 0. The first choice gets a green
	 * check, the second and fourth fade out, the tapped and correct choices stay visible, and the
	 * incorrect sound plays. On a correct tap, all three other choices fade out.
	 */
	private void checkAnswer(int answerIndex, QuizChoices choiceView) {
		// recordAnswer returns the index of the correct choice, which is then compared with the
		// tapped index.
		int correctAnswerIndex = quizEngine.recordAnswer(answerIndex);
		boolean isCorrect = answerIndex == correctAnswerIndex;
		Context ctx = getActivity();

		if (!isCorrect) {
			showCorrectAnswer(correctAnswerIndex);
			removeTwoWrongChoices(answerIndex, correctAnswerIndex, isCorrect);

			SimpleMediaPlayer.play(ctx, R.raw.ec_quiz_answer_incorrect);
		} else {
			removeWrongChoices(correctAnswerIndex, isCorrect);

			SimpleMediaPlayer.play(ctx, R.raw.ec_quiz_answer_correct);
		}
		setChoiceBG(isCorrect, choiceView);
		showQuestionResult(isCorrect);
	}

	private void showCorrectAnswer(int correctAnswerIndex) {
		// An index outside 0..3 matches no case and shows no check.
		switch (correctAnswerIndex) {
		case FIRST_INDEX:
			first_choice.showGreenCheck();
			break;
		case SECOND_INDEX:
			second_choice.showGreenCheck();
			break;
		case THIRD_INDEX:
			third_choice.showGreenCheck();
			break;
		case FORTH_INDEX:
			forth_choice.showGreenCheck();
			break;
		}
	}

	// enable/disable click of choices button.
	private void enableChoicesClickable(boolean clickable) {
		first_choice.setClickable(clickable);
		second_choice.setClickable(clickable);
		third_choice.setClickable(clickable);
		forth_choice.setClickable(clickable);
	}

	private void resetChoicesBackground() {
		first_choice.resetChoices(first_choice);
		second_choice.resetChoices(second_choice);
		third_choice.resetChoices(third_choice);
		forth_choice.resetChoices(forth_choice);
	}

	@UiThread
	protected void removeWrongChoices(int correctAnswerIndex, boolean isCorrect) {
		for (int i = 0; i < indexes.length; i++) {
			if (correctAnswerIndex != indexes[i]) {
				fadeOutChoices(i);
			}
		}

		// The Handler created in prepare delays the next step by DELAY_TIC, 2500 ms.
		moveToNextHandler.postDelayed(nextQuizWordRunnable(isCorrect),
				DELAY_TIC);
	}

	@UiThread
	protected void removeTwoWrongChoices(int answerIndex,
			int correctAnswerIndex, boolean isCorrect) {
		for (int i = 0; i < indexes.length; i++) {
			if (answerIndex != indexes[i] && correctAnswerIndex != indexes[i]) {
				fadeOutChoices(i);
			}
		}

		moveToNextHandler.postDelayed(nextQuizWordRunnable(isCorrect),
				DELAY_TIC);
	}

	private void fadeOutChoices(int index) {
		switch (index) {
		case FIRST_INDEX:
			fadeOutWrongAnswer(first_choice);
			break;
		case SECOND_INDEX:
			fadeOutWrongAnswer(second_choice);
			break;
		case THIRD_INDEX:
			fadeOutWrongAnswer(third_choice);
			break;
		case FORTH_INDEX:
			fadeOutWrongAnswer(forth_choice);
			break;
		}
	}

	@UiThread
	protected void showQuestionResult(boolean correct) {
		quiz_instruction.setVisibility(View.GONE);

		// The progress bar is updated as the 1500 ms result-text fade starts, not when it ends.
		FadeAnimations.fadeOut(correct ? correct_text : incorrect_text,
				new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						((QuizActivity) getActivity())
								.updateProgressBar();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}

				}, 1500);
	}

	@UiThread
	protected void fadeOutWrongAnswer(final View view) {
		Animation.AnimationListener listener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// INVISIBLE rather than GONE keeps the faded choice's space, so the remaining
				// choices do not shift.
				view.setVisibility(View.INVISIBLE);
			}
		};
		FadeAnimations.fadeOut(view, listener, 500);
	}

	/**
	 * On a correct answer, the activity advances first and the engine's current word is read
	 * afterwards. A null word then plays the session-complete sound instead of the new-flashcard
	 * sound. On a wrong answer nextWord is not called, so getCurrentWord still returns the missed
	 * word for the dialog.
	 */
	private Runnable nextQuizWordRunnable(final boolean isCorrect) {
		return new Runnable() {
			@Override
			public void run() {
				Context ctx = getActivity();
				if (isCorrect) {
					((QuizActivity) getActivity()).nextWord();
					quiz_instruction.setVisibility(View.VISIBLE);

					if (quizEngine.getCurrentWord() == null) {
						SimpleMediaPlayer.play(ctx,
								R.raw.ec_quiz_session_complete);
					} else {
						SimpleMediaPlayer.play(ctx,
								R.raw.ec_quiz_show_new_flashcard);
					}
				} else {
					showWordDetails(quizEngine.getCurrentWord());
				}
			}
		};
	}

	/**
	 * Passes the word detail's id under WORD_KEY in a one-entry bundle, which
	 * QuizDefinitionDialogFragment reads back in setWordDetails.
	 */
	@UiThread
	protected void showWordDetails(InternalModels.RootQuizWord quizWord) {
		FragmentActivity activity = getActivity();
		Bundle b = new Bundle(1);
		int wordId = quizWord.getWordDetail(activity).getId();
		b.putInt(QuizDefinitionDialogFragment.WORD_KEY, wordId);

		QuizDefinitionDialogFragment dd = new QuizDefinitionDialogFragment();
		dd.setArguments(b);

		dd.show(activity.getSupportFragmentManager(), "Word Detail");
	}

	/**
	 * Restores the instruction that showQuestionResult hides.
	 */
	public void showInstructions() {
		quiz_instruction.setVisibility(View.VISIBLE);
	}

	/**
	 * The dialog callbacks are accepted but have no effect here.
	 */
	@Override
	public void positiveDialogClick(DialogFragment dialog) {
	}

	@Override
	public void negativeDialogClick(DialogFragment dialog) {
	}

	@Override
	public void cancelDialogClick(DialogFragment dialog) {
	}

}
