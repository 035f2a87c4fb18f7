/*
 * Shows the mode buttons for one dialog: watch, learn and speak, plus a share button. refresh runs
 * on each resume. It reads the dialog id from the host activity, loads the Dialog, builds an
 * ActivityHolder, and fills in the title, difficulty, progress, coins and highlight for each mode.
 * A button press, or a call to watch, learn or speak, goes through doAction, which runs the
 * activity's action and on tablets finishes the host activity.
 */
package com.galteren.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galteren.R;
import com.galteren.activity.IDialogContainer;
import com.galteren.data.ActivityHolder;
import com.galteren.data.Progress;
import com.galteren.data.db.ReflectionDB;
import com.galteren.data.models.AbstractDialogAction;
import com.galteren.data.models.Models;
import com.galteren.util.Config;
import com.galteren.util.ECStringUtils;
import com.galteren.util.GA;
import com.galteren.util.LibUtils;
import com.galteren.util.UITools;
import com.galteren.video.PlayerPM;
import com.galteren.video.fragments.AbstractVideoFragment;
import com.galteren.video.widget.PlayerModeLayout;

public class VideoButtonsFragment extends AbstractVideoFragment {
	private PlayerModeLayout watch;
	private PlayerModeLayout learn;
	private PlayerModeLayout speak;
	/**
	 * Rebuilt by each refresh; watch, learn, speak and getSpeakGrade all read it, so they need
	 * refresh to have run first.
	 */
	private ActivityHolder activityHolder = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ec_mode_buttons, container, false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}
	
	public void refresh() {
		Activity act = getActivity();
		// The host activity must implement IDialogContainer, or this cast throws
		// ClassCastException.
		int dialogId = ((IDialogContainer)act).getDialogId();
		Models.Dialog dlg = ReflectionDB.getInstance(getActivity()).retrieveById(Models.Dialog.class, dialogId);
		activityHolder = new ActivityHolder(act,dialogId, true, true, true);
        initDetails(dlg.getName(), dlg.getDifficulty());

        // The next incomplete activity decides which button is highlighted on phones; each mode is
        // compared against it with equals.
        Models.ECActivity nextChild = activityHolder.getNextIncompleteActivity(null);
        
        Models.ECActivity watchActivity = activityHolder.getWatch();
        boolean w_next = (watchActivity != null && watchActivity.equals(nextChild));
        
        Models.ECActivity learnActivity = activityHolder.getLearn();
        boolean r_next = (learnActivity != null && learnActivity.equals(nextChild));
        
        Models.ECActivity speakActivity = activityHolder.getSpeak();
        boolean s_next = (speakActivity != null && speakActivity.equals(nextChild));

        //noinspection ConstantConditions
        watch = (PlayerModeLayout) act.findViewById(R.id.watch_only);
        updateButton(watch,		activityHolder.getWatch(),    R.drawable.watch_icon, getString(R.string.watch_video), 	activityHolder.getWatchProgress(), getCoinPoints("WATCH"), 	w_next);
        learn = (PlayerModeLayout) act.findViewById(R.id.learn_only);
        updateButton(learn,	learnActivity,    R.drawable.learn_icon, getString(R.string.learn_video), 	activityHolder.getLearnProgress(), getCoinPoints("LEARN"),  	r_next);
        speak = (PlayerModeLayout) act.findViewById(R.id.speak_only);
        updateButton(speak,	speakActivity,    R.drawable.speak_icon, getString(R.string.speak_video), 	activityHolder.getSpeakProgress(), getCoinPoints("SPEAK"), 	s_next);
        // The share button shows a fixed 40 coins and no progress. Its click sends an app
        // broadcast instead of going through doAction.
        PlayerModeLayout shareButton = (PlayerModeLayout) act.findViewById(R.id.share_only);
        shareButton.setDetails(R.drawable.share_icon, "分享", 0, 40, false);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent("com.norvarex.action.message.getshare");
                getActivity().sendBroadcast(i);

            }
        });
        // Must run after the buttons are set up, because it writes to the speak field assigned
        // above.
        setSpeakGrade();
	}
	
	/**
	 * The activity is stored as the button's tag so that buttonClick can recover it. A null
	 * activity hides the button instead of filling it in.
	 */
	private void updateButton(PlayerModeLayout button, Models.ECActivity activity, int iconID, String text, int percentComplete, int numCoins, boolean isNext) {
		if(button != null && activity != null) {
			boolean hilight = isNext;
			PlayerPM pm = getPlayerPM();
			// On tablets with a player present, the highlight follows the player's current mode
			// instead of the next incomplete activity.
			if(LibUtils.isTablet(getActivity()) && pm != null) {
				AbstractDialogAction action = (AbstractDialogAction) activity.getAction(getActivity());
				hilight = pm.getPlayerMode().equals(action.getPlayerMode());
			}
			
			button.setDetails(iconID, text, percentComplete, numCoins, hilight);
			button.setTag(activity);
			button.setOnClickListener(buttonClick);
			button.setOnTouchListener(buttonTouch);
		}else{
			button.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Swaps in the pressed background on ACTION_DOWN. Returning false leaves the event unconsumed,
	 * so the click listener still fires.
	 */
	private final View.OnTouchListener buttonTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				PlayerModeLayout button = (PlayerModeLayout)v;
				button.setButtonBackground(R.drawable.ec_mode_bg_down);
				
			}
			return false;
		}		
	};
	
	private final View.OnClickListener buttonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag set in updateButton carries the activity, so one listener serves all three
			// mode buttons.
			doAction(getActivity(), (Models.ECActivity) v.getTag());
		}
	};
	
	private void setSpeakGrade() {
		// Shows the letter grade only once speak is complete; passing null clears any grade shown
		// before.
		if(activityHolder.isSpeakComplete()){
			speak.setSpeakGrade(getSpeakGrade());
		}else{
			speak.setSpeakGrade(null);
		}
	}
	
	public String getSpeakGrade() {
		return Progress.getLetterGrade(getActivity(), activityHolder.getSpeak());
	}
	
	private void initDetails(String text, int difficulty){
		Activity act = getActivity();
		TextView videoTitle = (TextView)act.findViewById(R.id.video_title);
		videoTitle.setText(text);

        TextView videoDifficultyLevel = (TextView)act.findViewById(R.id.video_difficulty);
        ImageView videoDifficultyIcon = (ImageView)act.findViewById(R.id.difficultyIcon);

		// When the config flag is off, both the difficulty text and its icon are hidden.
		if (Config.isShowDifficultyLevel(getActivity()) == true){
			videoDifficultyLevel.setText(ECStringUtils.getDifficultyString(act, difficulty));
			videoDifficultyIcon.setImageResource(UITools.getDifficultyDrawableRes(act, difficulty));
		}else{
			UITools.hide(videoDifficultyLevel);
			UITools.hide(videoDifficultyIcon);
		}
	}

	// Fixed coin values shown for each player mode
	private int getCoinPoints(String mode){
		// The match ignores case, so "watch" also gives 10; any other mode string gives 0.
		if(mode.equalsIgnoreCase("WATCH")){
			return 10;
		}else if(mode.equalsIgnoreCase("LEARN")){
			return 20;
		}else if(mode.equalsIgnoreCase("SPEAK")){
			return 30;
		}
		return 0;
	}
	
	/**
	 * Like learn and speak, this goes straight to doAction without a button and relies on
	 * activityHolder from the last refresh.
	 */
	public void watch() {
		doAction(getActivity(), activityHolder.getWatch());
	}
	
	public void learn() {
		doAction(getActivity(), activityHolder.getLearn());
	}
	
	public void speak() {
		doAction(getActivity(), activityHolder.getSpeak());
	}
	private void doAction(Activity act, Models.ECActivity activity) {
		// The cast needs getAction to return an AbstractDialogAction; it also throws if getAction
		// returns null.
		AbstractDialogAction action = (AbstractDialogAction)activity.getAction(act);
		// Logs the start event with the action's player mode, then starts the TimeToStartPlaying
		// timer.
		GA.trackEvent("WLS", "1:Android.PlayerMode.START", action.getPlayerMode() + ":Button", "DialogId", activity.getChildId());
		GA.startSpeedTracking("TimeToStartPlaying");
		
		if (LibUtils.isTablet(act)==true) {
			// A zero transition before and after the run turns off the switch animation, and then
			// the host activity finishes.
			act.overridePendingTransition(0, 0);
			action.run(act);
			act.overridePendingTransition(0, 0);
			act.finish();
		} else {
			// On phones the action runs and the host activity stays open.
			action.run(act);
		}
	}
}
