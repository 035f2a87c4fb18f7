/*
 * Shows a quiz's results as a sorted list of words with two correctness marks each. The
 * constructor opens the database once, loads each word by id into a Row together with its two
 * result flags, closes the connection and sorts the rows by word name. getView binds one Row to a
 * recycled item view through a ViewHolder kept in the view's tag. It shows a green or red check
 * for each flag and gives the speaker image the word's audio URL as its tag, which speakerListener
 * reads back to play the sound.
 */
package com.galteren.quiz.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galteren.R;
import com.galteren.audio.player.SimpleMediaPlayer;
import com.galteren.data.db.ReflectionDB;
import com.galteren.data.models.InternalModels;

import java.util.Arrays;

public class ResultListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private Row[] rows;

	/**
	 * One list entry: the loaded word plus its match and reverse-match results, ordered by word
	 * name.
	 */
	private class Row implements Comparable<Row> {
		public InternalModels.QuizWord word;
		public boolean matchCorrect;
		public boolean revMatchCorrect;

		private Row(ReflectionDB refDB, SQLiteDatabase sqldb, int wordId,
				boolean match, boolean reverse) {
			this.matchCorrect = match;
			this.revMatchCorrect = reverse;
			// The word is looked up by its "id" column, with the integer id passed as a string.
			this.word = refDB.retrieve(sqldb, new InternalModels.QuizWord(),
					"id", wordId + "");
		}

		@Override
		public int compareTo(Row another) {
			// String.compareTo orders by character code, so uppercase names sort before lowercase
			// ones: "Zebra" comes before "apple".
			return this.word.getName().compareTo(another.word.getName());
		}
	}

	public static class ViewHolder {
		TextView wordLabel;
		ImageView wordSpeakerImg;
		ImageView wordMatchStatus;
		ImageView wordReverseStatus;
	}

	/**
	 * The three arrays are parallel: entry i of each status array belongs to wordID[i], so both
	 * status arrays must be at least as long as wordID or the loop throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public ResultListAdapter(Activity act, int[] wordID,
			boolean[] wordMatchStatus, boolean[] wordReverseStatus) {
		this.context = act;
		this.inflater = act.getLayoutInflater();
		rows = new Row[wordID.length];
		ReflectionDB db = ReflectionDB.getInstance(act);
		SQLiteDatabase sqldb = db.openDB();

		for (int i = 0; i < wordID.length; i++) {
			rows[i] = new Row(db, sqldb, wordID[i], wordMatchStatus[i],
					wordReverseStatus[i]);
		}
		// The connection is shared by every Row lookup and closed only after the loop. Sorting
		// afterwards needs only the loaded names.
		sqldb.close();
		Arrays.sort(rows);
	}

	@Override
	public int getCount() {
		return rows.length;
	}

	@Override
	public Object getItem(int position) {
		return rows[position].word;
	}

	@Override
	public long getItemId(int position) {
		// The row's id is the database id of the word at that sorted position, not its index in
		// the constructor's arrays.
		return rows[position].word.getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new item view is inflated only when no recycled view is offered. The holder stored in
		// its tag saves repeating the four findViewById lookups on reuse.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ec_quiz_result_list_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.wordLabel = (TextView) convertView
					.findViewById(R.id.word_label);
			viewHolder.wordMatchStatus = (ImageView) convertView
					.findViewById(R.id.word_match_status);
			viewHolder.wordReverseStatus = (ImageView) convertView
					.findViewById(R.id.word_reverse_status);
			viewHolder.wordSpeakerImg = (ImageView) convertView
					.findViewById(R.id.word_speaker_img);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Row row = rows[position];
		InternalModels.QuizWord theWord = row.word;
		viewHolder.wordLabel.setText(theWord.getName());
		if (theWord.getAudioURL() != null) {
			viewHolder.wordSpeakerImg.setTag(theWord.getAudioURL());
			viewHolder.wordSpeakerImg.setOnClickListener(speakerListener);
		} else {
			// A recycled view must not keep the previous word's audio
			viewHolder.wordSpeakerImg.setTag(null);
			viewHolder.wordSpeakerImg.setOnClickListener(null);
		}
		if (row.matchCorrect) {
			viewHolder.wordMatchStatus
					.setBackgroundResource(R.drawable.quiz_green_check);
		} else {
			viewHolder.wordMatchStatus
					.setBackgroundResource(R.drawable.quiz_red_check);
		}

		if (row.revMatchCorrect) {
			viewHolder.wordReverseStatus
					.setBackgroundResource(R.drawable.quiz_green_check);
		} else {
			viewHolder.wordReverseStatus
					.setBackgroundResource(R.drawable.quiz_red_check);
		}

		return convertView;
	}

	/**
	 * Reads the audio URL from the clicked view's tag. getView sets this tag and attaches this
	 * listener together, so a clickable speaker always carries its word's URL.
	 */
	private View.OnClickListener speakerListener = new View.OnClickListener() {
		public void onClick(View v) {
			String audioUrl = v.getTag().toString() != null ? v.getTag().toString()
					: null;
			if (audioUrl != null) {
				SimpleMediaPlayer.play(ResultListAdapter.this.context, audioUrl);
			}
		};
	};
}
