/*
 * Creates a LineTranscriptFragment per line for a FragmentStatePagerAdapter and picks each
 * indicator icon from the line's stored progress. invalidateLine followed by notifyDataSetChanged
 * rebuilds one page: the pager asks getItemPosition about each live fragment, and only the marked
 * line's fragment is answered POSITION_NONE. The mode is read from playerPM at every icon lookup,
 * so icons follow a mode change on the next indicator refresh.
 */
package com.galteren.video.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.galteren.R;
import com.galteren.data.InternalProgress;
import com.galteren.data.db.ReflectionDB;
import com.galteren.data.models.AbstractModel;
import com.galteren.data.models.InternalModels;
import com.galteren.video.PlayerPM;
import com.galteren.video.fragments.LineTranscriptFragment;
import com.galteren.widget.pageIndicator.IconPagerAdapter;

import java.util.List;

/**
 * One transcript page per line, and the line's icon in the page indicator, which shows the
 * line's progress in the player's mode.
 */
public class LineFragmentAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {
	private Context context;
	private PlayerPM playerPM;
	private List<AbstractModel> lines;
	/** The line whose page is rebuilt at the next notifyDataSetChanged; 0: none. */
	private int invalidLineId = 0;

	public LineFragmentAdapter(FragmentManager fm, Context context, PlayerPM playerPM, List<AbstractModel> lines) {
		super(fm);
		this.context = context;
		this.playerPM = playerPM;
		this.lines = lines;
	}

	@Override
	public Fragment getItem(int position) {
		LineTranscriptFragment fragment = LineTranscriptFragment.newInstance((InternalModels.Line) lines.get(position));
		// getItem runs for every page the pager creates, so each fragment is given playerPM here.
		fragment.init(playerPM);
		return fragment;
	}

	@Override
	public int getCount() {
		return lines.size();
	}

	public void invalidateLine(int lineId) {
		// One mark at a time: a second call before notifyDataSetChanged replaces the first.
		invalidLineId = lineId;
	}

	@Override
	public int getItemPosition(Object object) {
		if (object instanceof LineTranscriptFragment && ((LineTranscriptFragment) object).getLineId() == invalidLineId) {
			// Cleared on the first match, so later refreshes leave that page in place.
			invalidLineId = 0;
			return POSITION_NONE;
		}
		return POSITION_UNCHANGED;
	}

	@Override
	public int getIconResId(int index, ReflectionDB reflectionDB, SQLiteDatabase database) {
		AbstractModel line = lines.get(index);
		// Learn mode is checked first, so if both modes report true the learn icons win; any other
		// mode shows the watch state.
		if (playerPM.isLearnMode()) {
			String state = state(reflectionDB, database, line, "LineLearnState");
			// Any other state, or no entry at all, gets the default icon.
			return "COMPLETE".equals(state) ? R.drawable.ec_icon_done_selector
					: "INCOMPLETE".equals(state) ? R.drawable.ec_icon_learn_incomplete_selector
					: "FAILED".equals(state) ? R.drawable.ec_icon_learn_failed_selector
					: R.drawable.ec_icon_default_selector;
		} else if (playerPM.isSpeakMode()) {
			String status = state(reflectionDB, database, line, "LineSpeakStatus");
			return "GOOD".equals(status) ? R.drawable.ec_icon_speak_done_selector
					: "OKAY".equals(status) ? R.drawable.ec_icon_speak_incomplete_selector
					: "BAD".equals(status) ? R.drawable.ec_icon_speak_failed_selector
					: R.drawable.ec_icon_default_selector;
		}
		return "COMPLETE".equals(state(reflectionDB, database, line, "LineWatchState")) ? R.drawable.ec_icon_done_selector
				: R.drawable.ec_icon_default_selector;
	}

	private String state(ReflectionDB reflectionDB, SQLiteDatabase database, AbstractModel line, String name) {
		InternalModels.ProgressEntry pe = InternalProgress.getProgressEntry(reflectionDB, database, context, line, name);
		return pe == null ? null : pe.getProgressDetail();
	}
}
