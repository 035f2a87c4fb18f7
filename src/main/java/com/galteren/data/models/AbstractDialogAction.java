/*
 * Base for actions that, when run with a Context, start VideoPlayerActivity for the stored
 * activity id in the mode string a subclass returns.
 */
package com.galteren.data.models;

import android.content.Context;

import com.galteren.util.ContextRunnable;
import com.galteren.video.VideoPlayerActivity;

public abstract class AbstractDialogAction implements ContextRunnable {

	/**
	 * The constructor always overwrites this initial -1.
	 */
	private int activityId = -1;

	public AbstractDialogAction( int activityId ) {
		this.activityId = activityId;
	}

	public int getActivityId() {
		return activityId;
	}

	@Override
	public void run( Context context ) {
		VideoPlayerActivity.start( context, activityId, getPlayerMode() );

	}

	public abstract String getPlayerMode();

}
