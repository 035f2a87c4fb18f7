/*
 * Binds QuizChoicesFragment's annotated views and clicks to its layout and runs its @UiThread
 * methods through a Handler. onCreateView inflates the layout when the parent returns none, and
 * onViewCreated then looks up each view by id and attaches click listeners that call the parent's
 * four tap methods. Each overridden method posts a runnable that calls the parent version inside a
 * try/catch that logs any RuntimeException. A call therefore returns at once, and its work runs
 * later in posting order. builder() creates instances with an empty argument bundle.
 */
package com.galteren.quiz.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galteren.R;
import com.galteren.data.models.InternalModels;
import com.galteren.video.widget.QuizChoices;

public final class QuizChoicesFragment_ extends QuizChoicesFragment {

	private View contentView_;

	/**
	 * A Handler built without arguments uses the Looper of the thread constructing the fragment,
	 * so every posted call runs on that thread.
	 */
	private Handler handler_ = new Handler();

	private void init_(Bundle savedInstanceState) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Runs only after onCreateView has set contentView_, since findViewById returns null before
	 * then. A missing view id leaves its field null and attaches no listener.
	 */
	private void afterSetContentView_() {
		quiz_instruction = ((TextView) findViewById(R.id.quiz_instruction));
		incorrect_text = ((TextView) findViewById(R.id.incorrect_text));
		second_choice = ((QuizChoices) findViewById(R.id.second_choice));
		third_choice = ((QuizChoices) findViewById(R.id.third_choice));
		correct_text = ((TextView) findViewById(R.id.correct_text));
		forth_choice = ((QuizChoices) findViewById(R.id.forth_choice));
		first_choice = ((QuizChoices) findViewById(R.id.first_choice));
		View view = findViewById(R.id.first_choice);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					QuizChoicesFragment_.this.first_choice();
				}
			});
		}
		view = findViewById(R.id.third_choice);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					QuizChoicesFragment_.this.third_choice();
				}
			});
		}
		view = findViewById(R.id.forth_choice);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					QuizChoicesFragment_.this.forth_choice();
				}
			});
		}
		view = findViewById(R.id.second_choice);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					QuizChoicesFragment_.this.second_choice();
				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base Fragment returns no view by default, so in that case this inflates the
		// fragment's layout. attachToRoot is false because the framework adds the view to the
		// container itself.
		contentView_ = super.onCreateView(inflater, container,
				savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.ec_quiz_choices_fragment,
					container, false);
		}
		return contentView_;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		afterSetContentView_();
	}

	/**
	 * Searches only this fragment's own view tree and returns null until onCreateView has run.
	 */
	public View findViewById(int id) {
		return contentView_ == null ? null : contentView_.findViewById(id);
	}

	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	/**
	 * build() returns this subclass typed as the parent, so callers get the bound and
	 * Handler-posting behaviour.
	 */
	public static class FragmentBuilder_ {

		private Bundle args_;

		private FragmentBuilder_() {
			args_ = new Bundle();
		}

		public QuizChoicesFragment build() {
			QuizChoicesFragment_ fragment_ = new QuizChoicesFragment_();
			fragment_.setArguments(args_);
			return fragment_;
		}
	}

	@Override
	public void setChoiceBG(final boolean isCorrect, final QuizChoices choiceView) {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				try {
					QuizChoicesFragment_.super.setChoiceBG(isCorrect, choiceView);
				} catch (RuntimeException e) {
					Log.e("QuizChoicesFragment_",
							"A runtime exception was thrown while executing code in a runnable",
							e);
				}
			}
		});
	}

	@Override
	public void showWordDetails(final InternalModels.RootQuizWord quizWord) {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				try {
					QuizChoicesFragment_.super.showWordDetails(quizWord);
				} catch (RuntimeException e) {
					Log.e("QuizChoicesFragment_",
							"A runtime exception was thrown while executing code in a runnable",
							e);
				}
			}
		});
	}

	@Override
	public void showQuestionResult(final boolean correct) {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				try {
					QuizChoicesFragment_.super.showQuestionResult(correct);
				} catch (RuntimeException e) {
					Log.e("QuizChoicesFragment_",
							"A runtime exception was thrown while executing code in a runnable",
							e);
				}
			}
		});
	}

	@Override
	public void removeTwoWrongChoices(final int answerIndex, final int correctAnswerIndex, final boolean isCorrect) {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				try {
					QuizChoicesFragment_.super.removeTwoWrongChoices(answerIndex, correctAnswerIndex, isCorrect);
				} catch (RuntimeException e) {
					Log.e("QuizChoicesFragment_",
							"A runtime exception was thrown while executing code in a runnable",
							e);
				}
			}
		});
	}

	@Override
	public void fadeOutWrongAnswer(final View view) {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				try {
					QuizChoicesFragment_.super.fadeOutWrongAnswer(view);
				} catch (RuntimeException e) {
					Log.e("QuizChoicesFragment_",
							"A runtime exception was thrown while executing code in a runnable",
							e);
				}
			}
		});
	}

	@Override
	public void removeWrongChoices(final int correctAnswerIndex, final boolean isCorrect) {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				try {
					QuizChoicesFragment_.super.removeWrongChoices(correctAnswerIndex, isCorrect);
				} catch (RuntimeException e) {
					Log.e("QuizChoicesFragment_",
							"A runtime exception was thrown while executing code in a runnable",
							e);
				}
			}
		});
	}

}
