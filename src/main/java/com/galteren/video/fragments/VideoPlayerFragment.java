/*
 * Plays a dialog's video one line at a time in one of three modes held by playerPM: watch, learn
 * or speak. While the video plays, periodicTic polls it every 250 ms. checkPosition compares the
 * position with the current line's end time, then either moves playerPM to the next line or calls
 * pauseVideo, which sets up that mode's controls (play button, text entry or record button). init
 * must run first: it wires VideoViewListener and sets the URI, waiting for a cached file if
 * needed, and isPrepared blocks resumeVideo until onPrepared. On a user's own role-play line, a
 * 4-second PreCountDownTimer clicks the record button, and gradingComplete then advances or offers
 * a retry.
 */
package com.galteren.video.fragments;

import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.galteren.R;
import com.galteren.audio.player.SimpleMediaPlayer;
import com.galteren.data.ActivityHolder;
import com.galteren.data.Loader;
import com.galteren.data.Progress;
import com.galteren.data.models.AbstractDialogAction;
import com.galteren.data.models.AbstractModel;
import com.galteren.data.models.InternalModels;
import com.galteren.data.models.ModelHelper;
import com.galteren.data.models.Models;
import com.galteren.util.ECStringUtils;
import com.galteren.util.FadeAnimations;
import com.galteren.util.GA;
import com.galteren.util.LibUtils;
import com.galteren.util.UITools;
import com.galteren.video.PlayerPM;
import com.galteren.video.VideoPlayerActivity;
import com.galteren.video.widget.SpeakResultAnimations;
import com.galteren.widget.pageIndicator.IconPageIndicator;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;

import java.io.File;
import java.util.Date;
import java.util.List;

@EFragment(resName = "ec_video_fragment")
public class VideoPlayerFragment extends AbstractVideoFragment {

	@ViewById
	VideoView videoView;
	@ViewById
	View playButton;
	@ViewById
	View playAgain;
	@ViewById
	View recordButton;
	@ViewById
	TextView bigText;
	@ViewById
	View cc;
	@ViewById
	View speakSmallComp;
	@ViewById
	View speakSmallRec;
	@ViewById
	View compareButton;
	@ViewById
	View loading;
	@ViewById
	ImageView speak_result;
	@ViewById
	LinearLayout speak_grade;
	@ViewById
	TextView speak_grade_text;
	@ViewById
	TextView start_time;
	@ViewById
	TextView end_time;
	@ViewById
	TextView counter_text;

	/**
	 * Polling interval in ms for periodicTic, and also the delay before the first tick after
	 * resumeVideo.
	 */
	private static final int DELAY_FOR_TIC = 250;
	private int duration;
	/**
	 * Set in onPause and cleared in onResume; while true, the tick neither checks the position nor
	 * reschedules itself, so the polling loop ends.
	 */
	private boolean pauseThread = false;
	/**
	 * Set by onResume so the next resumeVideo first seeks back to the current line's start instead
	 * of continuing mid-line.
	 */
	private boolean resumeFromCurrLine = false;
	/**
	 * Records what the user asked for, not what the VideoView is doing: resumeVideo clears it and
	 * the pause paths set it, and onPrepared and setVideoFocus start playback only while it is
	 * false.
	 */
	private boolean isPaused = true;
	/**
	 * False until onPrepared runs; before that, resumeVideo only clears isPaused, and onPrepared
	 * then starts playback because of it.
	 */
	private boolean isPrepared = false;
	/**
	 * Line index this fragment last moved to; refreshLinePosition compares it with playerPM's
	 * position to detect a change made elsewhere.
	 */
	private int pagePosition = 0;
	/**
	 * Created in init on the calling thread; the file-wait thread posts its progress updates and
	 * setVideoURI through it.
	 */
	private Handler uiHandler;
	private ProgressBar progressLoading;
	private Handler timerHandler;

	public String speakLetterGrade = null;
	private SpeakResultAnimations speakAnimations;
	private PreCountDownTimer preCountDownTimer;

	/**
	 * Reschedules itself only while the video is playing, so any pause ends the loop and
	 * resumeVideo must post it again. checkPosition is skipped until onPrepared has set a positive
	 * duration.
	 */
	private Runnable periodicTic = new Runnable() {
		@Override
		public void run() {
			if (!pauseThread) {
				if (duration > 0) {
					checkPosition();
				}
				if (videoView.isPlaying()) {
					if (playerPM.isWatchMode()) {
						start_time.setText(ECStringUtils
								.formatTime(videoView.getCurrentPosition()));
					}
					timerHandler.postDelayed(periodicTic, DELAY_FOR_TIC);
				}
			}
		}
	};

	/**
	 * Static, so it holds no fragment reference; postRoll posts it 3000 ms after switching to the
	 * long playback delay, to put the short delay back.
	 */
	private static final Runnable clearWaitLongerFlag = new Runnable() {
		@Override
		public void run() {
			VideoPlayerActivity.CURRENT_PLAYBACK_DELAY = VideoPlayerActivity.SHORT_DELAY_VIDEO_PLAY;
		}
	};

	/**
	 * Label used as the analytics screen name; the modes are tested in watch, learn, speak order.
	 */
	private String screenName() {
		return playerPM == null ? "NULL" : playerPM.isWatchMode() ? "WATCH"
				: playerPM.isLearnMode() ? "LEARN" : playerPM.isSpeakMode() ? "SPEAK" : "UNKNOWN";
	}

	@AfterViews
	void afterViews() {
		timerHandler = new Handler();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the tick loop before pausing, so no tick can call checkPosition and move lines
		// while the fragment is off screen.
		pauseThread = true;
		stopCountDown();
		pauseVideo();
	}

	@UiThread
	public void recordStarted() {
		hideRecordingControls();
		// Shows the grade area only if it is not already visible.
		if (!speak_grade.isShown()) {
			UITools.show(speak_grade);
		}
	}

	@UiThread
	public void hideRecordingControls() {
		UITools.hide(compareButton);
		UITools.hide(recordButton);
		UITools.hide(speakSmallComp);
		UITools.hide(speakSmallRec);
		UITools.hide(bigText);
	}

	@Override
	public void onResume() {

		super.onResume();
		// Puts up the paused controls for the current mode; playback resumes only through
		// resumeVideo, which will then restart the current line.
		pauseVideo();
		pauseThread = false;
		resumeFromCurrLine = true;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopCountDown();
		
	}

	@Click
	public void playButton() {
		resumeVideo();
	}

	/**
	 * Pauses only if playing, so the video does not keep running behind the transcripts.
	 */
	@Click
	void cc() {
		getVideoPlayerActivity().selectTranscripts();
		if (!isPaused) {
			pauseVideo();
		}
	}

	// seek to the start of the current line
	private void seekToLineStart() {
		InternalModels.Line line = (InternalModels.Line) playerPM.getLines().get(playerPM.getPosition());
		videoView.seekTo(line.getStartTime());
	}

	public void playCurrentSection() {
		seekToLineStart();
		resumeVideo();
	}

	/**
	 * Seeks then pauses, leaving the line's first frame on screen without playing it.
	 */
	public void playVideoWhereUserLeft() {
		seekToLineStart();
		pauseVideoView();
	}

	@Click
	void playAgainButton() {
		pagePosition = 0;
		setPosition();
	}

	@Click
	void doneButton() {
		postRoll();
	}

	/**
	 * Runs on a background thread. A progress value of "100" means the activity is complete: it
	 * then shows the post-roll view as a toast, plays a sound and uses the long playback delay for
	 * 3 s. Afterwards, a tablet moves on to the next activity and a phone closes the player.
	 */
	@Background
	void postRoll() {
		VideoPlayerActivity vpAct = getVideoPlayerActivity();
		Models.ECActivity curr = playerPM.getECActivity();
		String progress = Progress.getProgress(vpAct, curr, "Activity%");
		if (progress != null && "100".equals(progress)) {
			String mode = ((AbstractDialogAction) curr.getAction(vpAct))
					.getPlayerMode();
			View v = UITools.getPostRollView(vpAct, mode,
					vpAct.getNumLearnableWords(), speakLetterGrade);
			UITools.showToast(vpAct, v, Gravity.CENTER, videoView.getWidth(),
					ViewGroup.LayoutParams.MATCH_PARENT, 0, 0, Color.WHITE);
			SimpleMediaPlayer.play(vpAct, R.raw.ec_sound_postroll);
			VideoPlayerActivity.CURRENT_PLAYBACK_DELAY = VideoPlayerActivity.LONG_DELAY_VIDEO_PLAY;
			videoView.postDelayed(clearWaitLongerFlag, 3000);
		}

		if (LibUtils.isTablet(vpAct))
			tabletDoneAction(vpAct, curr);
		else
			vpAct.finish();
	}

	/**
	 * Runs on the UI thread. If there is no next incomplete activity, it refreshes the tablet
	 * buttons and shows the completed overlay, which absorbs touches. Otherwise it launches the
	 * next activity's action before closing this one.
	 */
	@UiThread
	void tabletDoneAction(VideoPlayerActivity vpAct, Models.ECActivity curr) {
		ActivityHolder ah = new ActivityHolder(vpAct, getVideoPlayerActivity()
				.getDialogId(), true, true, true);
		Models.ECActivity next = ah.getNextIncompleteActivity(curr);

		if (next == null) {
			vpAct.refreshTabletButtons();
			UITools.show(vpAct, R.id.video_completed);
			UITools.showInFrontAndDoNothingOnTouch(vpAct, R.id.video_completed);
		} else {
			next.getAction(vpAct).run(vpAct);
			vpAct.finish();
		}

	}

	public void pauseVideo() {

		boolean graded = false;
		// Returns early when init has not run yet, so it is harmless to call from onResume or
		// onPause before setup.
		if (videoView == null || playerPM == null) {
			return;
		}
		stopCountDown();
		UITools.hide(playAgain);
		boolean lastLine = playerPM.lastLine();
		// Watch mode only pauses and offers the play button; the recording controls stay hidden.
		if (playerPM.isWatchMode()) {
			if (!isPaused && videoView.canPause() && videoView.isPlaying()) {
				pauseVideoView();
			}
			isPaused = true;
			hideRecordingControls();

			UITools.show(playButton);
		} else if (playerPM.isLearnMode()) {
			InternalModels.Line line = playerPM.getCurrentLine();
			VideoPlayerActivity act = getVideoPlayerActivity();
			// A learned last line ends learn mode: it shows the correct-answer state for the
			// line's first featured word and reports the result.
			if (playerPM.isLineLearned() && lastLine) {
				pauseVideoView();
				isPaused = true;
				hideRecordingControls();
				act.pauseCorrectLearnMode(line.featuredWords.get(0));
				act.learnModeResult(null, line.getId());
			} else {
				pauseVideoView();
				isPaused = true;
				hideRecordingControls();

				// Opens no new prompt while the user is already typing an answer.
				if (!act.isTypingInLearnMode()) {
					if (playerPM.isLineLearned()) {
						act.pauseCorrectLearnMode(line.featuredWords.get(0));
					} else if (line.featuredWords.size() == 1) {
						act.learnModeTextEntry(line.featuredWords.get(0));
					} else {
						// open text entry on the first featured word not yet learned
						List<AbstractModel> words = line.getWords(act);
						// Goes through the line's words in order and opens text entry for the
						// first featured word whose progress is not "GOOD"; the return makes sure
						// only one entry opens.
						for (AbstractModel m : words) {
							InternalModels.LineWord word = (InternalModels.LineWord) m;
							if (line.featuredWords.contains(word.getId())) {
								String wordProgress = Progress.getProgress(act,
										word, "LearnProgress");
								if (!"GOOD".equals(wordProgress)) {
									act.learnModeTextEntry(word.getId());
									return;
								}
							}
						}
					}
				}
			}
		} else if (playerPM.isSpeakMode()) {
			pauseVideoView();
			isPaused = true;

			// Without role play, or on the user's own role-play line, the record button is
			// offered, plus a compare button once the line has a grade and audio exists.
			if (!playerPM.isRolePlay() || isCharacterInRolePlay()) {
				UITools.show(recordButton);

				String progress = Progress.getProgress(getActivity(),
						playerPM.getCurrentLine(), "LineSpeakStatus");

				graded = ("GOOD".equals(progress) || "BAD".equals(progress) || "OKAY"
						.equals(progress));

				if (getVideoPlayerActivity().hasAudio() && graded) {
					UITools.show(speakSmallComp);
				}

				UITools.hide(playButton);
			} else {

				// A partner line in role play gets no recording; on the last line the activity
				// closes, otherwise play resumes on tap.
				if (lastLine) {
					getActivity().finish();
				} else {
					hideRecordingControls();
					UITools.show(playButton);
				}

			}
		}
	}

	/**
	 * Pauses only the VideoView, leaving flags and controls unchanged, for callers that handle
	 * those themselves.
	 */
	private void pauseVideoView() {
		if (videoView != null) {
			if (videoView.isPlaying()) {
				videoView.pause();
			}
		}
	}

	/**
	 * Clears isPaused before the isPrepared check, so a resume requested during loading is carried
	 * out later by onPrepared.
	 */
	public void resumeVideo() {
		isPaused = false;
		if (isPrepared) {
			if (resumeFromCurrLine) {
				videoView.seekTo(playerPM.getCurrentLine().getStartTime());
				resumeFromCurrLine = false;
			}
			videoView.start();
			UITools.hide(playButton);
			UITools.hide(playAgain);
			hideRecordingControls();
			timerHandler.postDelayed(periodicTic, DELAY_FOR_TIC);
		}
	}

	private void checkPosition() {
		int curr = playerPM.getPosition();
		List<AbstractModel> lines = playerPM.getLines();
		InternalModels.Line currentLine = (InternalModels.Line) lines.get(curr);
		int cueEnd = currentLine.getEndTime();

		if (cueEnd < videoView.getCurrentPosition()) {
			int nextLinePos = playerPM.getPosition() + 1;
			if (playerPM.isWatchMode()) {
				int lineId = playerPM.getCurrentLine() == null ? -1
						: playerPM.getCurrentLine().getId();
				GA.trackEvent(screenName(), "1:Android.Watch", "WatchLline", "dialogLineId:" + lineId, 1);
			}
			if (nextLinePos >= lines.size()) {
				if (playerPM.isWatchMode()) {
					playerPM.updateLineLearned(currentLine, true, null);
				} else if (playerPM.isLearnMode()) {
					pauseBasedOnScore(playerPM.getLearnScore());
				} else if (playerPM.isSpeakMode()) {
					pauseBasedOnScore(playerPM.getSpeakScore());
				}
			} else {
				if (playerPM.isWatchMode()) {
					playerPM.updateLineLearned(currentLine, true, null);
					pagePosition = nextLinePos;
					playerPM.setPosition(nextLinePos);
				} else if (playerPM.isLearnMode()) {
					pauseVideo();
				} else if (playerPM.isSpeakMode()) {
					if (!playerPM.isRolePlay() || isCharacterInRolePlay()) {
						pauseVideo();
					} else {
						pagePosition = nextLinePos;
						playerPM.setPosition(nextLinePos);
					}
				}
			}
		} else {
			// On the user's own role-play line, the first tick inside the line stops the video and
			// starts the countdown, so the user records over the line instead of hearing it.
			if (playerPM.isSpeakMode() && playerPM.isRolePlay()
					&& isCharacterInRolePlay()) {
				pauseVideo();
				hideRecordingControls();
				startCountDown();
			}
		}
	}

	private boolean isCharacterInRolePlay() {
		InternalModels.Line line = (InternalModels.Line) playerPM.getLines().get(playerPM.getPosition());
		// Uses the line at playerPM's current position, so its result changes as soon as the
		// position moves.
		return playerPM.getCharacterId() == line.getCharacterId();
	}

	/**
	 * A perfect score of 100 shows the ending state; anything lower pauses on the line so the user
	 * keeps working.
	 */
	private void pauseBasedOnScore(int score) {
		if (score == 100) {
			showEndingButtons();
		} else {
			pauseVideo();
		}
	}

	/**
	 * Reached from the last line and from onCompletion. Unless the activity closes on its last
	 * line, watch mode marks the line learned, shows play-again and pauses. The other modes go
	 * through pauseVideo.
	 */
	private void showEndingButtons() {
		if (playerPM.isWatchMode()) {
			playerPM.updateLineLearned(playerPM.getCurrentLine(), true, null);
			if (!getVideoPlayerActivity().closingOnLastLine()) {
				UITools.show(playAgain);
				pauseVideoView();
				isPaused = true;
			}
		} else {
			pauseVideo();
		}
	}

	/**
	 * Runs on the UI thread: copies pagePosition into playerPM, then seeks to that line and plays.
	 */
	@UiThread
	void setPosition() {
		playerPM.setPosition(pagePosition);
		playCurrentSection();
	}

	/**
	 * Replays only when playerPM's position differs from the one this fragment last set.
	 */
	public void refreshLinePosition() {
		if (pagePosition != playerPM.getPosition()) {
			pagePosition = playerPM.getPosition();
			playCurrentSection();
		}
	}

	public void onSpeakProgressFinished(String status, boolean perfectGrade) {
		// Created lazily, on first use, so it is bound to the grade views that exist once the
		// views are injected.
		if (speakAnimations == null) {
			speakAnimations = new SpeakResultAnimations(this, speak_grade,
					speak_result);
		}	
		speakAnimations.animate(speakLetterGrade, status, playerPM.getPosition());
		updateText(status, perfectGrade);
	}

	@UiThread
	void updateText(String status, boolean perfectGrade) {
		bigText.setText(ECStringUtils.getSpeakResultMessage(
				getActivity(), status, perfectGrade));
		UITools.show(bigText);
	}

	/**
	 * Past the last line, the video is resumed instead, so it can play on to its end. Example: 5
	 * lines at position 4 gives 5 >= 5, so resumeVideo is called.
	 */
	public void advance() {
		int nextLinePos = playerPM.getPosition() + 1;
		if (nextLinePos >= playerPM.getLines().size()) {
			resumeVideo();
		} else {
			pagePosition = nextLinePos;
			setPosition();
		}
	}

	/**
	 * Non-file URIs go straight to the VideoView. For a cached file whose size is below the
	 * dialog's expected size, a progress bar with that size as max is shown and the page indicator
	 * is hidden.
	 */
	private void setVideoURItoVideoViewWhenReady(final Uri uri) {
		if (!uri.getScheme().equals("file")) {
			UITools.hide(progressLoading);
			videoView.setVideoURI(uri);
		} else {
			final int videoFileSize = playerPM.getDialog().getVideoFileSize();
			progressLoading.setMax(videoFileSize);
			final File file = new File(uri.getPath());
			final IconPageIndicator indicator = (IconPageIndicator) (getActivity()
					.findViewById(R.id.indicator));
			if (file.length() < videoFileSize) {
				UITools.show(progressLoading);
				if (indicator != null) {
					indicator.setVisibility(View.INVISIBLE);
				}
			}

			// Wait (up to 40 seconds) for the cached file to be fully written,
			// showing progress, before handing it to the video view.
			new Thread(new Runnable() {
				public void run() {
					long start = new Date().getTime();
					while (new Date().getTime() < start + 40000
							&& file.length() < videoFileSize) {
						uiHandler.post(new Runnable() {
							public void run() {
								progressLoading.setProgress((int) file.length());
							}
						});
						try {
							Thread.sleep(500);
						} catch (Exception e) {
						}
					}

					uiHandler.post(new Runnable() {
						public void run() {
							progressLoading.setVisibility(View.GONE);
							if (indicator != null) {
								indicator.setVisibility(View.VISIBLE);
							}
							videoView.setVideoURI(uri);
						}
					});
				}
			}).start();
		}
	}

	@Override
	public void init(final PlayerPM playerPM) {

		super.init(playerPM);
		// Must exist before setVideoURItoVideoViewWhenReady starts its thread, which posts through
		// this handler.
		uiHandler = new Handler();

		// One listener object handles prepare, touch, completion and error events.
		final VideoViewListener listener = new VideoViewListener();
		videoView.setOnPreparedListener(listener);
		videoView.setOnTouchListener(listener);
		videoView.setOnCompletionListener(listener);
		videoView.setOnErrorListener(listener);
		progressLoading = (ProgressBar) loading.findViewById(R.id.loadingProgress);

		setVideoURItoVideoViewWhenReady(playerPM.getVideoUri());

		VideoPlayerActivity activity = getVideoPlayerActivity();
		if (LibUtils.isTablet(activity)) {
			ViewGroup pageHolder = (ViewGroup) activity
					.findViewById(R.id.statusBarHolder);
			ViewGroup tabletHolder = (ViewGroup) activity
					.findViewById(R.id.tabletStatusBarHolder);
			// On tablets, the status bar view moves from the phone holder to the tablet holder. It
			// is removed from its old parent first, because Android refuses to add a view that
			// still has a parent.
			View statusBar = pageHolder.getChildAt(0);

			pageHolder.removeAllViews();
			tabletHolder.addView(statusBar);
		}

		if (playerPM.isWatchMode()) {
			UITools.show(cc);
		} else {
			UITools.hide(cc);
		}
		// Learn mode only stops the view without setting up controls; the other modes get the full
		// paused setup while isPaused holds.
		if (playerPM.isLearnMode()) {
			pauseVideoView();
			isPaused = true;
		} else if (isPaused) {
			pauseVideo();
		}
	}

	public void setVideoFocus(boolean isFocused) {
		// Regaining focus resumes only if the user had not paused; losing focus pauses the view
		// but leaves isPaused as it was.
		if (isFocused && !(isPaused)) {
			resumeVideo();
		} else {
			pauseVideoView();
		}
	}

	// Speak: countdown timer before recording
	private void startCountDown() {
		UITools.hide(playButton);
		try{
		stopCountDown();
		UITools.show(counter_text);
		preCountDownTimer = new PreCountDownTimer(4000, 1000);
		preCountDownTimer.start();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void stopCountDown(){
		if (preCountDownTimer != null)
			preCountDownTimer.cancel();
		UITools.hide(counter_text);
	}
			      
	private void countDownClearAnimation(){
		counter_text.clearAnimation();
		UITools.hide(counter_text);
	}
	

	/**
	 * Maps the letter grade to a number for display, for example "B+" to "85". An unrecognized
	 * grade shows an empty string, and a null grade leaves the text unchanged.
	 */
	public void gradingComplete(boolean gradeValid, String grade, int pos) {
		
		Log.e("1111111-----",grade+" speak_grade -- "+speak_grade);
			if (grade != null) {
			String strShow ="";
			if (grade.equals("A+")){
				strShow = "100";
			}
			else if (grade.equals("A")){
				strShow = "95";
			}
			else if (grade.equals("B+")){
				strShow = "85";					
			}
			else if (grade.equals("B")){
				strShow = "80";					
			}
			else if (grade.equals("C+")){
				strShow = "75";					
			}
			else if (grade.equals("C")){
				strShow = "70";					
			}
			else if (grade.equals("D")){
				strShow = "65";					
			}
			else if (grade.equals("F")){
				strShow = "60";
			}
			speak_grade_text.setText(strShow);
		}
		

		// A result for a line the user has already left is ignored here, apart from the grade text
		// and clearing the dimming.
		if (pos == playerPM.getPosition()) {
			if (gradeValid) {
				// On a valid grade for the last line, role play closes the activity and other
				// speak modes show play-again, unless the activity closes on its last line anyway.
				if (playerPM.lastLine()) {
					if (!getVideoPlayerActivity().closingOnLastLine()) {
						if (playerPM.isRolePlay()) {
							getActivity().finish();
						} else {
                          UITools.show(playAgain);
						}
					}
				} else {
					advance();
				}
			} else {
				// On an invalid grade, compare and re-record are offered and the result message
				// fades out over 1500 ms.
				UITools.show(compareButton);
				UITools.show(speakSmallRec);
				FadeAnimations.fadeOut(bigText, null, 1500);
			}
		}
		setVideoDimmed(false);
	}

	/**
	 * Dimming lays a black overlay with alpha 150 of 255 on the view; undimming makes it fully
	 * transparent.
	 */
	public void setVideoDimmed(boolean dim) {
		if (dim) {
			videoView.setBackgroundColor(Color.argb(150, 0, 0, 0));
		} else {
			videoView.setBackgroundColor(Color.argb(0, 0, 0, 0));
		}
	}
	
	

	/**
	 * Captures the line index when the timer is created. If the user moves to another line before
	 * it ends, the counter is cleared and nothing is recorded.
	 */
	public class PreCountDownTimer extends CountDownTimer {

		int tempPosition = playerPM.getPosition();

		public PreCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
					    	  
			// Shows the go signal and fades it out over 2 s, then clears and hides the counter.
			counter_text.setText(getString(R.string.counter_signal));

			AlphaAnimation blink = new AlphaAnimation(1.0f, 0f);
			blink.setDuration(2000);
			blink.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					UITools.hide(counter_text);
					counter_text.setText("");
				}
			});

			counter_text.setAnimation(blink);

			if (tempPosition != playerPM.getPosition()) {
				countDownClearAnimation();
			} else {
				// Starts recording through the record button's own click handler, as if the user
				// had tapped it.
				recordButton.performClick();

			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction, so 3999 ms left shows "3". Each tick also fades
			// the digit in over 500 ms.
			counter_text.setText(Long.toString(millisUntilFinished / 1000));

			AlphaAnimation blink = new AlphaAnimation(0.0f, 1.0f);
			blink.setDuration(500);
			counter_text.setAnimation(blink);

			if (tempPosition != playerPM.getPosition()) {
				countDownClearAnimation();
			}
		}
	}

	private class VideoViewListener implements MediaPlayer.OnCompletionListener,
			MediaPlayer.OnPreparedListener, View.OnTouchListener,
			MediaPlayer.OnErrorListener {

		public void onPrepared(MediaPlayer mp) {
			String dialogId = "dialogID:"
					+ playerPM.getDialog().getId();
			String dialogLineId = "dialogLineID:"
					+ playerPM.getCurrentLine().getId();
			GA.stopSpeedTracking("UI:" + screenName(), "TimeToStartPlaying", dialogId+ "," + dialogLineId);
			UITools.hide(loading);
			// A positive duration turns on checkPosition in the tick.
			duration = videoView.getDuration();
			isPrepared = true;
			// Carries out a resume that was requested before the video finished loading.
			if (!isPaused) {
				resumeVideo();
			}

			if (duration > 0 && playerPM.isWatchMode()) {
				// Falls back to looking the time labels up in the activity if they were not
				// injected.
				if (end_time == null) {
					end_time = (TextView) getActivity().findViewById(
							R.id.end_time);
				}
				end_time.setText("/" + ECStringUtils.formatTime(duration));

				if (start_time == null) {
					start_time = (TextView) getActivity().findViewById(
							R.id.start_time);
				}
				start_time.setText(ECStringUtils.formatTime(0));
			}
			GA.trackEvent(screenName(), "1:Android.Player.VideoLoad",
					"VideoLoadReady", dialogId, 1);
		}

		public void onCompletion(MediaPlayer mp) {
			showEndingButtons();
		}

		/**
		 * Consumes every touch. Only watch mode pauses on a tap, and not once play-again is
		 * showing.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			if (!playerPM.isLearnMode() && !playerPM.isSpeakMode()
					&& !playAgain.isShown()) {
				pauseVideo();
			}
			return true;
		}

		public boolean onError(MediaPlayer mp, int what, int extra) {
			UITools.hide(loading);

			Resources res = getResources();
			String err = "";
			// An IO error gets its own message; every other error falls back to the general
			// message.
			if (extra == MediaPlayer.MEDIA_ERROR_IO) {
				err = res.getString(R.string.loading_error_io);
			} 
			if (err.length() == 0) {
				err = res.getString(R.string.loading_error_general);
			}
			Toast.makeText(getActivity(), err, Toast.LENGTH_LONG).show();
			String error = "VideoView onError (" + what + "," + extra
					+ ") on dialogID:" + playerPM.getDialog().getId();
			GA.trackEvent(screenName(), "1:Android.Player.VideoLoad",
					"VideoLoadError", error, 1);
			// drop the cached asset and fetch it again
			if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN
					&& extra == Integer.MIN_VALUE) {

				ModelHelper.removeCachedDialogAsset(getActivity(), playerPM.getDialog()
						.getId());
				Loader.cacheMediaForDialog(getActivity(), playerPM.getDialog()
						.getId());

			}
			videoView.setVideoURI(null);
			getActivity().finish();
			// Returning true marks the error as handled, so MediaPlayer does not also call
			// onCompletion.
			return true;
		}
	}
	
}
