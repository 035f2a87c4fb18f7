/*
 * Concrete ContextRunnable actions keyed by an id. WatchAction, LearnAction and SpeakAction
 * inherit AbstractDialogAction's run and differ only in the mode string handed to the video
 * player; QuizAction stores its activity id; OneTwoThreeFourAction loads a dialog and opens its
 * detail screen.
 */
package com.galteren.data.models;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.galteren.account.AccountAccess;
import com.galteren.activity.DialogDetailActivity;
import com.galteren.data.Content;
import com.galteren.util.ContextRunnable;

import org.apache.http.auth.AuthenticationException;

/**
 * This is a container for classes that represent actions that can be taken
 * on objects.
 */
public class Actions {

	public static class QuizAction implements ContextRunnable {

		public static final String MODE = "QUIZ";

		private int activityId = -1;

		public QuizAction( int activityId ) {
			this.activityId = activityId;
		}

		public int getActivityId() {
			return activityId;
		}

		@Override
		public void run( Context context ) {
			return;
		}

	}

	public static class WatchAction extends AbstractDialogAction {

		public static final String MODE = "WATCH";

		public WatchAction( int activityId ) {
			super( activityId );
		}

		@Override
		public final String getPlayerMode() {
			return MODE;
		}

	}

	public static class LearnAction extends AbstractDialogAction {

		public static final String MODE = "LEARN";

		public LearnAction( int activityId ) {
			super( activityId );
		}

		@Override
		public final String getPlayerMode() {
			return MODE;
		}

	}

	public static class SpeakAction extends AbstractDialogAction {

		public static final String MODE = "SPEAK";

		public SpeakAction( int activityId ) {
			super( activityId );
		}

		@Override
		public final String getPlayerMode() {
			return MODE;
		}

	}

	public static class OneTwoThreeFourAction implements ContextRunnable {

		private int dialogId;

		public OneTwoThreeFourAction( int dialogId ) {
			this.dialogId = dialogId;
		}

		@Override
		public void run( Context context ) {
			try {
				// Content.getDialog can throw AuthenticationException, which is handled below by
				// logging out.
				Models.Dialog dialog = Content.getDialog( context, dialogId );

				// A missing dialog shows a long toast and nothing is opened.
				if ( dialog == null ) {
					Toast.makeText( context, "Could not show Video Player at this time.",
							Toast.LENGTH_LONG ).show();
				} else {
					Bundle bundle = new Bundle();
					bundle.putString( "dialogName", dialog.getName() );
					bundle.putString( "dialogThumbnail", dialog.getThumbnailPath() );
					// The bundle is the only data passed to the detail screen, so any field it
					// needs must be added here.
					bundle.putInt( "dialogID", dialog.getId() );

					DialogDetailActivity.start( bundle, context );
				}
			} catch ( AuthenticationException e ) {
				e.printStackTrace();
				// On an authentication failure the stack trace is printed and the account is
				// logged out, with true as the second argument.
				AccountAccess.logout( context, true );
			}

		}

	}

}
