/*
 * onCreateView keeps the parent's view, or inflates ec_quiz_question when it returned none;
 * onViewCreated then binds the root word, example and speaker views and wires the speaker click.
 * findViewById searches only that kept view, so it returns null before onCreateView.
 */
package com.galteren.quiz.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galteren.R;

public final class SwipeableQuizQuestionFragment_ extends SwipeableQuizQuestionFragment {

	private View contentView_;

	private void init_(Bundle savedInstanceState) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// init_ is empty, so only the parent's onCreate does work.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Runs from onViewCreated, once onCreateView has set contentView_.
	 */
	private void afterSetContentView_() {
		quiz_root_word = ((TextView) findViewById(R.id.quiz_root_word));
		quiz_example = ((TextView) findViewById(R.id.quiz_example));
		quiz_speaker = ((ImageView) findViewById(R.id.quiz_speaker));
		View view = findViewById(R.id.quiz_speaker);
		// Without a quiz_speaker view in the layout no listener is set.
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					SwipeableQuizQuestionFragment_.this.quiz_speaker();
				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container,
				savedInstanceState);
		if (contentView_ == null) {
			// false leaves attaching the view to the container to the fragment manager.
			contentView_ = inflater.inflate(R.layout.ec_quiz_question,
					container, false);
		}
		return contentView_;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		afterSetContentView_();
	}

	public View findViewById(int id) {
		return contentView_ == null ? null : contentView_.findViewById(id);
	}

}
