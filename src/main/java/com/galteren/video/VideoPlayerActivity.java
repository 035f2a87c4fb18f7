/*
 * Plays one dialog's video in watch, learn or speak mode, picked from the launching intent's extra
 * string, and coordinates the buttons, transcript and video fragments around it. afterViews loads
 * the ECActivity named by the intent's id and builds pm with six event listeners. It then applies
 * role-play preferences and either shows a preroll dialog or schedules playback, and loads lines
 * in the background before uiInit wires the fragments. Learn mode quizzes featured words through
 * an on-screen KeyboardView, and the shared fields learnEditText and isTyping decide which word
 * field is active and whether a result may still be shown. Speak mode records into a per-line
 * .rawtmp file, renames it to .raw when recognition returns, and stores line and word scores. Both
 * finish and onPause end the activity with the player mode and the quizzable-word count as the
 * result.
 */
package com.galteren.video;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.galteren.R;
import com.galteren.account.AccountAccess;
import com.galteren.account.Preferences;
import com.galteren.activity.AbstractLibraryActivity;
import com.galteren.activity.IDialogContainer;
import com.galteren.audio.DeleteOldAudioThread;
import com.galteren.audio.RecordDialog;
import com.galteren.audio.RecordDialogFragment;
import com.galteren.audio.Recorder;
import com.galteren.audio.StatusListener;
import com.galteren.audio.player.ECMediaPlayer;
import com.galteren.audio.player.RAWAudioPlayer;
import com.galteren.audio.player.SimpleMediaPlayer;
import com.galteren.audio.recognizer.SpeakResult;
import com.galteren.data.InternalProgress;
import com.galteren.data.Progress;
import com.galteren.data.db.ReflectionDB;
import com.galteren.data.download.Download;
import com.galteren.data.models.AbstractModel;
import com.galteren.data.models.InternalModels;
import com.galteren.data.models.Models;
import com.galteren.fragments.AbstractDialogFragment;
import com.galteren.fragments.VideoButtonsFragment;
import com.galteren.util.FadeAnimations;
import com.galteren.util.GA;
import com.galteren.util.IntentHelper;
import com.galteren.util.LibUtils;
import com.galteren.util.Session;
import com.galteren.util.UITools;
import com.galteren.util.image.ImageHelper;
import com.galteren.video.events.Event;
import com.galteren.video.events.EventListener;
import com.galteren.video.fragments.CCDialogFragment;
import com.galteren.video.fragments.DefinitionDialogFragment;
import com.galteren.video.fragments.LineTranscriptFragment;
import com.galteren.video.fragments.PrerollDialogFragment;
import com.galteren.video.fragments.SwipeableTranscriptAreaFragment;
import com.galteren.video.fragments.VideoPlayerFragment;
import com.galteren.widget.ECProgressDialog;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.FragmentById;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.testflightapp.lib.TestFlight;

import java.io.File;
import java.util.List;

@EActivity(resName = "ec_video_player")
public class VideoPlayerActivity extends AbstractLibraryActivity implements StatusListener, AbstractDialogFragment.DialogFragmentListener, IDialogContainer {

    /**
     * Milliseconds between pulses of the learn play or replay button. With
     * LEARN_ANIMATION_MAX_CYCLE at 6, a chain posted at 0 pulses at 2000, 4000 and so on up to
     * 12000 ms, then clears the animation on the tic at 14000 ms.
     */
    private static final int DELAY_ANIMATION_TIC = 2000;
    public static final int LONG_DELAY_VIDEO_PLAY = 3000;
    public static final int SHORT_DELAY_VIDEO_PLAY = 800;
    static String TRANSCRIPT_TAG = "transcript_tag";
    /**
     * Read and reset to false in incrementSessionCounter, so setting it true forces the preroll on
     * the next player start only.
     */
    public static boolean FORCE_NEXT_PREROLL = false;
    /**
     * Delay in ms used by playVideoFragment. A value set before launch applies to that launch's
     * first scheduled play, because incrementSessionCounter resets it to SHORT_DELAY_VIDEO_PLAY
     * only after it has called playVideoFragment.
     */
    public static int CURRENT_PLAYBACK_DELAY = SHORT_DELAY_VIDEO_PLAY;

    /**
     * The three fragments come from the layout by id and are used from afterViews onward.
     * buttonsFragment is initialised straight away, while the other two are initialised later in
     * uiInit.
     */
    @FragmentById
    VideoButtonsFragment buttonsFragment;

    @FragmentById
    SwipeableTranscriptAreaFragment transcriptFragment;

    @FragmentById
    VideoPlayerFragment videoFragment;

    /**
     * Shown or hidden by learnModeUI's showIndicator flag, and brought to front together with its
     * parent so it stays above the transcript.
     */
    @ViewById
    View indicator;

    protected Handler handler;

    /**
     * True while the user is typing a learn-mode word. learnModeTextEntry sets it, and
     * learnModeJustPlay and learnModeResult clear it. The fade-out callback in learnModeResult
     * checks it so that an entry reopened during the fade is not replaced by learnModeDone.
     */
    private boolean isTyping = false;
    /**
     * Set only by stopLearnAnimation and never reset in this class. Once true, the next run of
     * either animation tic clears the button animation instead of pulsing it.
     */
    private boolean isReplayed = false;

    /**
     * Assigned once in afterViews. Nearly every method dereferences it, so they depend on
     * afterViews having run; screenName is the one place that handles null.
     */
    PlayerPM pm;
    private Models.Account account;

    /**
     * Created, but not shown, by initUploadDialog when recording starts. It is shown on the record
     * dialog's positive click and dismissed and nulled by hideUploadProgress.
     */
    private ProgressDialog uploadProgress = null;
    /**
     * Non-null from a successful record() until hideUploadProgress. onPause uses it to choose
     * between tearing down the recording and tearing down the learn keyboard.
     */
    private RecordDialog recordingDialog = null;

    /**
     * Makes the body of afterViews run at most once for this instance, even if the callback fires
     * again.
     */
    private boolean layoutInitialized = false;

    /**
     * Progress dialog for playing back the user's own recording. compare creates it and
     * playbackListener hides it.
     */
    private ECProgressDialog yourSpeech = null;

    /**
     * Limit on pulses per animation chain. learnAnimCycleCount is shared by the play and replay
     * tics and is reset to 0 only when a chain stops at the limit or after a replay.
     */
    private final int LEARN_ANIMATION_MAX_CYCLE  = 6;
    private int learnAnimCycleCount = 0;

    // we get this, at start. used for logging anyway.
    private boolean completeAtStartup = false;

    /**
     * Checks in order watch, learn, speak, so the first matching mode names the screen. It returns
     * "NULL" before pm exists; the result is the first argument of every event sent through
     * trackEvent.
     */
    private String screenName() {
        return pm == null ? "NULL" :
                pm.isWatchMode() ? "WATCH" :
                        pm.isLearnMode() ? "LEARN" :
                                pm.isSpeakMode() ? "SPEAK" :
                                        "UNKNOWN";
    }

    /**
     * Every analytics event in this class goes through here, so the current mode is always
     * attached.
     */
    private void trackEvent(String category, String action, String label, long value) {
        GA.trackEvent(screenName(), category, action, label, value);
    }

    private boolean configUpdateDisabled = true;

    @Override
    protected void onStart() {
        super.onStart();

        TestFlight.log("VideoPlayerActivity : onStart");
        TestFlight.passCheckpoint("VideoPlayerActivity Checkpoint : onStart");

        // Re-arms the one-time keyboard rebuild in onConfigurationChanged each time the activity
        // starts. It also fixes the orientation: landscape on tablets, portrait otherwise.
        configUpdateDisabled = false;
        setRequestedOrientation(LibUtils.isTablet(this) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected boolean showHomeAsUp() {
        return true;
    }

    protected Models.Account getAccount() {
        return account;
    }

    /**
     * Looks up the ReflectionDB instance for this context on every call instead of keeping a
     * field.
     */
    protected ReflectionDB getDB() {
        return ReflectionDB.getInstance(this);
    }

    @Override
    public int getDialogId() {
        // Needs pm, so it can only be called after afterViews.
        return this.pm.getDialog().getId();
    }

    @UiThread
    protected void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }


    public void selectTranscripts() {
        // The user's choice returns through positiveDialogClick, whose CCDialogFragment branch
        // calls refreshTranscriptStatus.
        DialogFragment dialog = new CCDialogFragment();
        dialog.show(getSupportFragmentManager(), "transcript");
    }

    /**
     * call this whenever english/local transcript toggle button is enabled/disabled
     */
    private void refreshTranscriptStatus() {
        // Reads both toggles fresh from Preferences and then re-runs transcriptFragment.init with
        // pm, so the transcript is rebuilt under the new visibility.
        Preferences p = new Preferences(this);
        final boolean english = p.isEnglishTranscriptEnabled();
        final boolean local = p.isLocalTranscriptEnabled();
        setEnglishTranscript(english);
        setLocalTranscript(local);
        transcriptFragment.init(pm);
    }

    /**
     * set the current visibility of the english transcript
     *
     * @param isEnglish set to whether the transcript should be shown
     */
    private void setEnglishTranscript(boolean isEnglish) {
        UITools.setVisibility(this, R.id.transcriptLayout, isEnglish);
    }

    /**
     * set the current visibility of the local transcript
     *
     * @param isLocal set to whether the local transcript should be shown
     */
    private void setLocalTranscript(boolean isLocal) {
        UITools.setVisibility(this, R.id.translationText, isLocal);
    }

    @UiThread
    public void refreshTabletButtons() {
        // @UiThread, so the buttons fragment is refreshed on the main thread whichever thread
        // calls this.
        this.buttonsFragment.refresh();
    }

    @AfterViews
    public void afterViews() {
        if (!this.layoutInitialized) {
            this.layoutInitialized = true;

            // The activity id comes from the launching intent. A missing row is not handled here,
            // and activity is dereferenced below.
            Models.ECActivity activity = getDB().retrieveById(Models.ECActivity.class, IntentHelper.getIdFromIntent(getIntent()));

            String status = Progress.getProgress(this, activity, "ActivityState");
            // Marks the activity IN_PROGRESS only when it has no state yet or a state other than
            // COMPLETE, so a completed activity keeps its COMPLETE state when revisited.
            if (status == null || !status.equals("COMPLETE")) {
                InternalProgress.setProgress(this, activity, "ActivityState", "IN_PROGRESS");
            }

            // pm must exist before anything below, because all the following steps read from or
            // configure it.
            this.pm = createPlayerPm(activity);

            Models.Dialog dialog = this.pm.getDialog();
            Models.ECActivity ecActivity = pm.getECActivity();
            String percent = Progress.getProgress(this, ecActivity, "Activity%");
            // True only when the stored "Activity%" string is exactly "100". trackSessionProgress
            // uses it to report Revisited instead of Complete.
            completeAtStartup = (percent != null && "100".equals(percent));

            setTitle(dialog.getName());

            trackEvent("1:Android.PlayerInit.START", "Activity", "ActivityId", activity.getId());
            trackEvent("1:Android.PlayerInit.START", "Activity", "ActivityTypeId", activity.getTypeId());

            // set thumbnail if we're on a tablet
            if (LibUtils.isTablet(this)) {
                // Tablets show the dialog thumbnail in the right-side pane, while phones hide that
                // pane entirely.
                ImageView thumbnailImage = (ImageView) findViewById(R.id.video_thumbnail);
                ImageHelper.loadFromURI(this, thumbnailImage, dialog.getThumbnailPath(), true, null);
            } else {
                UITools.hide(this, R.id.rightSide);
            }

            // use for Role Play
            Preferences preferences = new Preferences(getApplicationContext());
            if( preferences.getCharacterId() != -1 ) {
                preferences.setIsRolePlay(true);
                this.pm.setCharacterId( preferences.getCharacterId() );
            }else{
                preferences.setIsRolePlay(false);
            }
            this.pm.setHiddenChallengeMode( preferences.isHiddenChallenge() );
            this.pm.setIsRolePlay( preferences.isRolePlay() );

            // Must be created before incrementSessionCounter, which may call playVideoFragment and
            // post to this handler straight away.
            this.playVideoHandler = new Handler();
            // this affects session counter.
            incrementSessionCounter(pm.getPlayerMode());

            this.handler = new Handler();
            // Makes the hardware volume keys adjust the music stream while this activity is in
            // front.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            this.account = AccountAccess.getCurrentAccount(this);

            // initFragments runs on a background thread, so buttonsFragment.init on the next line
            // may run before uiInit has initialised the other fragments.
            initFragments();
            buttonsFragment.init(pm);

            // The custom keyboard is bound only in learn mode, so outside learn mode the keyboard
            // field stays null.
            if (this.pm.isLearnMode()) {
                initKeyboard();
            }
            if (LibUtils.isTablet(this)) {
                // On tablets this closes the "TimeToShowWLS" timing, labelled with the mode and
                // the dialog id.
                GA.stopSpeedTracking("UI:Tablet", "TimeToShowWLS", screenName() + ", DialogID:" + getDialogId());
            }

        }
    }

    /**
     * Binds the layout's KeyboardView to the qwerty key layout with key previews off. Only onKey
     * does anything; the swipe, text, press and release callbacks are left empty. Called from
     * afterViews in learn mode and again on the first configuration change after each onStart.
     */
    private void initKeyboard() {
        keyboard = (KeyboardView) findViewById(R.id.keyboardview);
        keyboard.setPreviewEnabled(false);
        Keyboard qwerty = new Keyboard(this, R.xml.qwerty);
        keyboard.setKeyboard(qwerty);
        keyboard
                .setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
                    @Override
                    public void swipeUp() {
                    }

                    @Override
                    public void swipeRight() {
                    }

                    @Override
                    public void swipeLeft() {
                    }

                    @Override
                    public void swipeDown() {
                    }

                    @Override
                    public void onText(CharSequence text) {
                    }

                    @Override
                    public void onRelease(int primaryCode) {
                    }

                    @Override
                    public void onPress(int primaryCode) {
                    }

                    @Override
                    public void onKey(int primaryCode, int[] keyCodes) {
                        // Key presses are ignored until a word field has been chosen by
                        // learnModeTextEntryInternal or pauseCorrectLearnMode.
                        if (learnEditText != null) {
                            // 10 is a newline. Enter submits the
                            // answer the same way the IME done action would. Any other code is
                            // sent as a key press with shift held.
                            if (primaryCode == Keyboard.KEYCODE_DELETE) {
                                // The keyboard's delete code becomes a KEYCODE_DEL press with no
                                // meta state.
                                UITools.simulateKeyPress(learnEditText, KeyEvent.KEYCODE_DEL, 0);
                            } else if (primaryCode == 10) {
                                //Enter
                                learnEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
                                // Hides the keyboard once the answer has been submitted through
                                // the editor action.
                                UITools.hide(keyboard);

                            } else {
                                UITools.simulateKeyPress(learnEditText, primaryCode,
                                        KeyEvent.META_SHIFT_ON);
                            }
                        }
                    }

                });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // configUpdateDisabled starts true and onStart sets it false. So only the first
        // configuration change after each onStart rebuilds the keyboard; every later change only
        // reaches super until the next onStart.
        if (!configUpdateDisabled) {
            // Starts from a copy of the current resource configuration and takes only the
            // orientation from newConfig, so super sees the existing values for every other field.
            Configuration config = new Configuration(getResources().getConfiguration());
            config.orientation = newConfig.orientation;
            super.onConfigurationChanged(config);
            // Rebuilds the keyboard after super has applied the new orientation.
            initKeyboard();
        } else {
            super.onConfigurationChanged(newConfig);
        }
        // Set in both branches, so the next change goes straight to super until onStart clears it.
        configUpdateDisabled = true;
    }

    @Background
    void initFragments() {
        try {
            this.pm.getLines();
            uiInit();

            trackEvent("1:Android.PlayerInit.SUCCESS", "Activity", "ActivityId", this.pm.getECActivity().getId());
            trackEvent("1:Android.PlayerInit.SUCCESS", "Activity", "ActivityTypeId", this.pm.getECActivity().getTypeId());
        } catch (Exception e) {
            // pm or its activity may be missing when the failure happened early, so the ERROR
            // events are sent only when both exist.
            if (this.pm != null && this.pm.getECActivity() != null) {
                trackEvent("1:Android.PlayerInit.ERROR", "Activity", "ActivityId", this.pm.getECActivity().getId());
                trackEvent("1:Android.PlayerInit.ERROR", "Activity", "ActivityTypeId", this.pm.getECActivity().getTypeId());
            }
        }
    }

    @UiThread
    void uiInit() {

        // Both fragments receive the same pm, and the video's play button and recording controls
        // start hidden.
        this.transcriptFragment.init(this.pm);
        this.videoFragment.init(this.pm);
        videoFragment.getView().findViewById(R.id.playButton).setVisibility(View.GONE);
        this.videoFragment.hideRecordingControls();

        this.pm.checkModeScore();

        // The dictionary image, play and replay views share the single learnClick listener, which
        // tells them apart by view id.
        findViewById(R.id.learnDictImage).setOnClickListener(learnClick);
        findViewById(R.id.learnPlay).setOnClickListener(learnClick);
        findViewById(R.id.learnReplay).setOnClickListener(learnClick);

        // learnModeUI's animation posts and the tics use this handler, so they need uiInit to have
        // run. stopLearnAnimation and learnClick check it for null.
        learnAnimateHandler = new Handler();
        if (LibUtils.isTablet(this)) {

            View transcriptFragmentView = transcriptFragment.getView();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) transcriptFragmentView.getLayoutParams();
            // On tablets this clears the BELOW rule (anchor 0) from the transcript's layout
            // params, so the transcript is no longer placed below another view.
            params.addRule(RelativeLayout.BELOW, 0);
        }
    }

    public boolean closingOnLastLine() {
        boolean closing = false;
        // Finishes only when LibUtils' app check returns true. The return value tells the caller
        // whether finish was called; learnClick ignores it.
        if (LibUtils.isGalteRenApp(this)) {
            finish();
            closing = true;
        }
        return closing;
    }

    public void pauseVideoPlayerFragment() {
        videoFragment.pauseVideo();
    }

    public boolean isTypingInLearnMode() {
        // Requires both a selected word field and an active typing session.
        return (learnEditText != null && isTyping);
    }

    @UiThread
    public void learnModeJustPlay() {
        isTyping = false;
        // Flags in learnModeUI order: only the indicator is shown, the transcript sits below the
        // video, and no button animates.
        learnModeUI(false, false, false, false, false, true, false, false, false);
    }

    public void learnModeTextEntry(int wordId) {
        //if it is not in text box then replace
        if (!isTypingInLearnMode()) {
            isTyping = true;
            learnModeTextEntryInternal(wordId);
        }
    }

    @UiThread
    void learnModeTextEntryInternal(int wordId) {
        // learnEditText must be refreshed first, because the loop below and learnModeUI's focus
        // request both use it.
        refreshCurrentLearnEditText(wordId);
        // Disables every other featured-word field on the current line so that only the chosen
        // word can take input.
        for (Integer id : pm.getCurrentLine().featuredWords) {
            if (id != learnEditText.getId()) {
                findViewById(id).setEnabled(false);
            }
        }
        learnEditText.setTextColor(Color.BLACK);
        learnEditText.setText("");
        learnEditText.setCompoundDrawables(null, null, null, null);
        // Shows the tip, the replay button and the keyboard, places the transcript over the video,
        // and leaves the indicator and animations off.
        learnModeUI(false, false, true, false, true, false, true, true, false);

    }

    private void refreshCurrentLearnEditText(int wordId) {
        learnEditText = (EditText) findViewById(wordId);
        TextView text = (TextView) findViewById(R.id.bigText);
        // The word field's tag must be an InternalModels.LineWord, whose base word supplies the
        // large text shown above the video.
        int baseWordId = ((InternalModels.LineWord) learnEditText.getTag()).getBaseWordId();
        InternalModels.BaseWord baseWord = getDB().retrieveById(InternalModels.BaseWord.class, baseWordId);
        text.setText(baseWord.getName());
    }

    @UiThread
    public void pauseCorrectLearnMode(int wordId) {
        refreshCurrentLearnEditText(wordId);
        // Shows the image, the word, the play button and the indicator, with the transcript below
        // the video, and starts the play button's pulse.
        learnModeUI(true, true, false, true, false, true, false, false, true);
    }

    // should be called onHidden on incorrect, onShown on correct
    @UiThread
    public void learnModeResult(final Boolean correct, final int lineId) {
        // A null correct means the caller asks this method to check the typed text itself. A
        // Boolean runs the correct or incorrect fade instead.
        isTyping = false;
        if (correct == null) {
            boolean lastline;
            List<AbstractModel> lines = pm.getLines();
            AbstractModel last = lines.get(lines.size() - 1);
            if (last.getId() == lineId) {
                lastline = true;
            } else {
                lastline = false;
            }

            // The check is made against the dialog's final line. Its result only matters when
            // lineId is that line, because the retry below also requires lastline.
            InternalModels.Line line = (InternalModels.Line) last;
            boolean wordCorrect = isWordCorrect(line);

            if (!wordCorrect) {
                // A wrong answer on the last line reopens the same field for another try and skips
                // learnModeDone.
                if (lastline && learnEditText != null) {
                    learnModeTextEntryInternal(learnEditText.getId());
                    return;
                }
            }

            learnModeDone(true, lineId);

            return;
        }
        // Shows the play button only for a correct answer and keeps the indicator visible during
        // the fade.
        learnModeUI(false, false, false, correct, false, true, false, false, false);

        View animateItem = correct ? findViewById(R.id.correctText)
                : findViewById(R.id.incorrectText);
        // Fades the correct or incorrect label over 1500 ms, and only when the fade ends does the
        // result screen appear.
        FadeAnimations.fadeOut(animateItem,
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Skipped if the user has started typing again during the fade, so the
                        // reopened entry is not overwritten.
                        if (!isTyping)
                            learnModeDone(correct, lineId);
                    }
                }, 1500);
    }

    private boolean isWordCorrect(InternalModels.Line line) {
        boolean isWordCorrect = false;
        // Stops at the first featured word that matches the typed text. A line with no featured
        // words returns false.
        for (int i = 0; i < line.featuredWords.size(); i++) {
            isWordCorrect = isWordCorrect(line, line.featuredWords.get(i));
            if (isWordCorrect) {
                break;
            }
        }
        return isWordCorrect;
    }

    private boolean isWordCorrect(InternalModels.Line line, Integer id) {
        boolean isWordCorrect = false;
        // Only the LineWord whose id equals the featured id is compared. An id that matches no
        // word on the line gives false.
        for (AbstractModel modelWord : line.getWords(this)) {
            InternalModels.LineWord word = (InternalModels.LineWord) modelWord;
            if (!id.equals(word.getId())) {
                continue;
            }
            InternalModels.BaseWord baseWord = ReflectionDB.getInstance(this).retrieveById(InternalModels.BaseWord.class, word.getBaseWordId());

            isWordCorrect = isWordCorrect(baseWord, this.learnEditText.getText());
            if (isWordCorrect) {
                break;
            }
        }
        return isWordCorrect;
    }

    private boolean isWordCorrect(InternalModels.BaseWord word, Editable text) {
        String currentWord = text.toString();
        currentWord = currentWord.toLowerCase();
        String dbWord = word.getName().toString().toLowerCase();
        // Comparison is lower-cased and trimmed at both ends. For example, a stored "Hello"
        // matches a typed " hello ".
        boolean result = dbWord.trim().equals(currentWord.trim());
        // Hyphenated words also accept spaces. For a stored "Well-known" and a typed " well known
        // ", the first check fails; the second trims to "well known", turns it into "well-known"
        // and matches. A double space becomes "--" and does not match.
        if (!result && dbWord.contains(Character.toString('-'))) {
            dbWord = word.getName().toString().toLowerCase();
            result = dbWord.trim().equals(currentWord.trim().replace(' ', '-'));
        }

        return result;
    }

    private void learnModeDone(boolean correct, int lineId) {
        boolean lastline;
        List<AbstractModel> lines = pm.getLines();
        AbstractModel last = lines.get(lines.size() - 1);
        if (last.getId() == lineId) {
            lastline = true;
        } else {
            lastline = false;
        }

        // When the result belongs to a line other than the current one, the image, word, play and
        // replay views stay hidden and only the indicator shows.
        boolean curLine = (pm.getCurrentLine().getId() == lineId);

        boolean ec = LibUtils.isGalteRenApp(this);
        // The restart button appears for a correct answer on the last line unless LibUtils' app
        // check is true. In that case learnPlay's click finishes the activity instead.
        boolean showRestart = (correct && lastline && !ec);

        boolean showWord = curLine;
        boolean showImage = curLine;
        boolean showReplay = curLine && !correct;
        // For the current line: correct and not at the end shows Play to move on, incorrect shows
        // Replay, and the two are never shown together.
        boolean showPlay = curLine && correct && !showRestart;

        this.learnModeUI(showImage, showWord, false, showPlay, showReplay, true, false, false, true);
        //test to see end course
        if (showRestart) {
            UITools.show(this, R.id.playAgain);
        }
        // The event is labelled with the current line's id, which can differ from lineId.
        trackEvent("1:Android.Learn", correct ? "LearnCorrect" : "LearnIncorrect", "DialogLineId", pm.getCurrentLine().getId());
    }

    /**
     * Flags in order: dictionary image, big word, tip, play, replay, indicator, keyboard,
     * transcript over the video, and pulse of the shown play or replay button.
     */
    private void learnModeUI(boolean showImage, boolean showWord, boolean showTip, boolean showPlay, boolean showReplay, boolean showIndicator, boolean showKeyboard, boolean transcriptOnTopOfVideo, boolean animatePlayOrReplay) {
        UITools.setVisibility(this, R.id.learnDictImage, showImage);
        UITools.setVisibility(this, R.id.bigText, showWord);
        UITools.setVisibility(this, R.id.learnTip, showTip);
        UITools.setVisibility(this, R.id.learnPlay, showPlay);
        UITools.setVisibility(indicator, showIndicator);
        View replay = findViewById(R.id.learnReplay);
        UITools.setVisibility(replay, showReplay);

        View transcriptFragmentView = transcriptFragment.getView();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) transcriptFragmentView.getLayoutParams();

        if (transcriptOnTopOfVideo) {
            // Over the video the transcript gets a black background at alpha 0x80, about half
            // opacity, is pinned to the top and takes the video view's current height (0 if the
            // video is not laid out yet). Swiping is disabled while it covers the video.
            transcriptFragmentView.setBackgroundColor(0x80000000);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.height = findViewById(R.id.videoView).getHeight();
            transcriptFragment.setEnabled(false);

        } else {
            transcriptFragmentView.setBackgroundColor(Color.TRANSPARENT);

            // Do not Align the transcript fragement at top
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            // Below the video, tablets use a fixed height from the dimension resource, while
            // phones wrap the content.
            if (LibUtils.isTablet(this))
                params.height = getResources().getDimensionPixelSize(R.dimen.ec_transcript_height_for_tablet);
            else
                params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            transcriptFragment.setEnabled(true);
        }

        // The params are set again so the rule and height changes take effect, and bringToFront
        // then lifts the transcript above the video.
        transcriptFragmentView.setLayoutParams(params);
        transcriptFragmentView.bringToFront();

        // Replay is raised after the transcript so it stays tappable when the transcript covers
        // the video.
        if (showReplay) replay.bringToFront();

        // Needs learnEditText to be set, which learnModeTextEntryInternal does before asking for
        // the keyboard.
        if (showKeyboard) {
            UITools.show(this.keyboard);
            this.learnEditText.requestFocus();
        }

        if (animatePlayOrReplay) {
            // Play takes precedence over replay, and the first pulse comes DELAY_ANIMATION_TIC ms
            // later.
            if (showPlay) {
                learnAnimateHandler.postDelayed(learnPlayAnimationTic, DELAY_ANIMATION_TIC);
            } else if (showReplay) {
                learnAnimateHandler.postDelayed(learnReplayAnimationTic, DELAY_ANIMATION_TIC);
            }
        }

        // The indicator and its parent are raised last so they sit above the transcript and replay
        // views.
        if (showIndicator) {
            ((View) indicator.getParent()).bringToFront();
            indicator.bringToFront();
        }
    }

    private Handler learnAnimateHandler;
    private Runnable learnPlayAnimationTic = new Runnable() {
        public void run() {

            View playButton = findViewById(R.id.learnPlay);
            if (playButton != null) {
                // At the limit, or after a replay, the chain stops and the count resets. If the
                // button is merely hidden, the chain stops without resetting, so a later chain
                // continues from the same count.
                if (isReplayed || learnAnimCycleCount >= LEARN_ANIMATION_MAX_CYCLE) {
                    playButton.clearAnimation();
                    learnAnimCycleCount = 0;
                } else if (playButton != null && playButton.getVisibility() == View.VISIBLE) {
                    // Pulses once and schedules the next tic; this is the only path that keeps the
                    // chain going.
                    animateLearnButtons(playButton);
                    learnAnimateHandler.postDelayed(learnPlayAnimationTic, DELAY_ANIMATION_TIC);
                }
            }
        }
    };

    private Runnable learnReplayAnimationTic = new Runnable() {
        public void run() {

            View replayButton = findViewById(R.id.learnReplay);
            if (replayButton != null) {
                // Same rules as the play tic, applied to the replay button and its own runnable.
                if (isReplayed || learnAnimCycleCount >= LEARN_ANIMATION_MAX_CYCLE) {
                    replayButton.clearAnimation();
                    learnAnimCycleCount = 0;
                } else if (replayButton != null && replayButton.getVisibility() == View.VISIBLE) {
                    animateLearnButtons(replayButton);
                    learnAnimateHandler.postDelayed(learnReplayAnimationTic, DELAY_ANIMATION_TIC);
                }
            }
        }
    };

    private void animateLearnButtons(View view) {

        // Loads a fresh ec_pulse animation on every call and counts the pulse toward
        // LEARN_ANIMATION_MAX_CYCLE.
        Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.ec_pulse);
        view.startAnimation(myAnim);

        learnAnimCycleCount++;
    }

    private void stopLearnAnimation() {
        // Sets isReplayed as well as dropping pending tics, so any tic that still runs stops
        // instead of pulsing.
        this.isReplayed = true;
        if (learnAnimateHandler != null) {
            learnAnimateHandler.removeCallbacks(learnPlayAnimationTic);
            learnAnimateHandler.removeCallbacks(learnReplayAnimationTic);
        }
    }

    private View.OnClickListener learnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.learnDictImage) {
                // Shows details for the word in the selected learn field.
                LineTranscriptFragment.displayWordDetails(VideoPlayerActivity.this, learnEditText);
            } else if (v.getId() == R.id.learnPlay) {
                // Right now, this is both replay AND next line!
                if (pm.isLineLearned()) {
                    // end of conversation
                    if (pm.lastLine()) {
                        // On the last learned line this may finish the activity, and the button's
                        // tag is set to false either way.
                        closingOnLastLine();
                        v.setTag(false);
                    } else {
                        // A learned line that is not the last one moves the video on to the next
                        // line.
                        videoFragment.advance();
                    }
                } else {
                    // An unlearned line plays its video section again.
                    replaySection();
                }
            } else {
                // The replay button plays the line's slice of the dialog audio from getAudioStart
                // to getAudioEnd. When playback completes, the progress dialog is hidden and text
                // entry reopens for the selected field.
                final ECProgressDialog playing = new ECProgressDialog(VideoPlayerActivity.this, R.string.slow_audio_playing);
                InternalModels.Line line = pm.getCurrentLine();
                MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        ECProgressDialog.hide(playing);
                        learnModeTextEntry(learnEditText.getId());
                    }
                };
                new ECMediaPlayer().start(VideoPlayerActivity.this, pm.getDialog().getAudioPath(), listener, line.getAudioStart(), line.getAudioEnd());
                // Stops a pending replay pulse, since the user has now pressed replay.
                if (learnAnimateHandler != null)
                    learnAnimateHandler.removeCallbacks(learnReplayAnimationTic);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // With a non-blank answer and the keyboard showing, back submits the answer the same way
        // Enter does. A blank field or a hidden keyboard lets back finish the activity as usual.
        if (learnEditText != null && learnEditText.getText().toString().trim().length() != 0 && keyboard.isShown()) {
            UITools.hide(keyboard);
            learnEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        } else {
            super.onBackPressed();
        }
    }

    private PlayerPM createPlayerPm(Models.ECActivity activity) {
        PlayerPM pm = new PlayerPM(activity, this);
        // Each listener is registered by event name, and onDestroy removes the same six names, so
        // a change here needs a matching change there.
        pm.addListener("playerPositionChanged", this.playerPositionChangeListener);
        pm.addListener("learnProgressChanged", this.learnProgressChangeListener);
        pm.addListener("speakProgressChanged", this.speakProgressChangeListener);
        pm.addListener("watchProgressChanged", this.watchProgressChangeListener);
        pm.addListener("playerVideoToPause", this.playerVideoToPauseListener);
        pm.addListener("playerVideoToPlay", this.playerVideoToPlayListener);
        // The mode string from the intent decides which of the watch, learn and speak paths run
        // everywhere else.
        pm.setPlayerMode(IntentHelper.getExtraStringFromIntent(getIntent()));
        return pm;
    }

    public static void start(Context from, long modelId, String mode) {
        // from must be an Activity, or the cast throws. modelId is narrowed to int, and the result
        // comes back under request code 1: RESULT_OK from finish and RESULT_FIRST_USER from
        // onPause.
        Intent intent = IntentHelper.getIntentForClassWithId(from, VideoPlayerActivity_.class, (int) modelId, mode);
        ((Activity) from).startActivityForResult(intent, 1);
    }

    @Override
    public void finish() {
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        if (videoView != null) {
            // Stops the video before leaving. Session tracking then runs in the background while
            // the result is set and the activity finishes.
            videoView.stopPlayback();
        }
        trackSessionProgress();
        setResultAndFinish(false);
    }

    private void setResultAndFinish(boolean onPause) {
        Intent returnIntent = new Intent();
        // The caller receives the player mode and the count from getNumLearnableWords as extras.
        returnIntent.putExtra("playerMode", pm.getPlayerMode());
        returnIntent.putExtra("numberOfQuizzableWords", getNumLearnableWords());
        setResult(onPause ? Activity.RESULT_FIRST_USER : Activity.RESULT_OK, returnIntent);
        // Calls super.finish directly, so the pause path does not stop the video or send session
        // events the way this class's finish does.
        super.finish();
    }

    @Background
    void trackSessionProgress() {
        // In each mode a score of 100 or more is Complete, or Revisited when the activity was
        // already at 100% at startup; 0 or less is None; anything in between is Partial. For
        // example, a learn score of 40 sends LearnPartial. Other modes send nothing.
        if ("WATCH".equals(this.pm.getPlayerMode())) {
            if (this.pm.getWatchScore() >= 100) {
                if (completeAtStartup) {
                    trackEvent("1:Android.PlayerSession", "WatchRevisited", "dialogID: " + pm.getDialog().getId(), 1);
                } else {
                    trackEvent("1:Android.PlayerSession", "WatchComplete", "dialogID: " + pm.getDialog().getId(), 1);
                }
            } else if (pm.getWatchScore() <= 0) {
                trackEvent("1:Android.PlayerSession", "WatchNone", "dialogID: " + pm.getDialog().getId(), 1);
            } else {
                trackEvent("1:Android.PlayerSession", "WatchPartial", "dialogID: " + pm.getDialog().getId(), 1);
            }
        } else if ("LEARN".equals(this.pm.getPlayerMode())) {
            if (this.pm.getLearnScore() >= 100) {
                if (completeAtStartup) {
                    trackEvent("1:Android.PlayerSession", "LearnRevisited", "dialogID: " + pm.getDialog().getId(), 1);
                } else {
                    trackEvent("1:Android.PlayerSession", "LearnComplete", "dialogID: " + pm.getDialog().getId(), 1);
                }
            } else if (pm.getLearnScore() <= 0) {
                trackEvent("1:Android.PlayerSession", "LearnNone", "dialogID: " + pm.getDialog().getId(), 1);
            } else {
                trackEvent("1:Android.PlayerSession", "LearnPartial", "dialogID: " + pm.getDialog().getId(), 1);
            }
        } else if ("SPEAK".equals(this.pm.getPlayerMode())) {
            if (this.pm.getSpeakScore() >= 100) {
                if (completeAtStartup) {
                    trackEvent("1:Android.PlayerSession", "SpeakRevisited", "dialogID: " + pm.getDialog().getId(), 1);
                } else {
                    trackEvent("1:Android.PlayerSession", "SpeakComplete", "dialogID: " + pm.getDialog().getId(), 1);
                }
            } else if (pm.getSpeakScore() <= 0) {
                trackEvent("1:Android.PlayerSession", "SpeakNone", "dialogID: " + pm.getDialog().getId(), 1);
            } else {
                trackEvent("1:Android.PlayerSession", "SpeakPartial", "dialogID: " + pm.getDialog().getId(), 1);
            }
        }
    }


    public int getNumLearnableWords() {
        int numberOfQuizzableWords = 0;
        for (AbstractModel line : this.pm.getLines()) {
            numberOfQuizzableWords += ((InternalModels.Line) line).featuredWords.size();
        }
        // Lines without featured words still count. Three lines with 2, 0 and 1 featured words
        // give 3, and three lines with none also give 3, the line count.
        if (numberOfQuizzableWords == 0) numberOfQuizzableWords = pm.getLines().size();
        return numberOfQuizzableWords;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While a recording dialog exists, pausing dismisses it and routes a RecordDialogFragment
        // through negativeDialogClick so the cancel branch runs, then stops the recorder.
        if (recordingDialog != null) {
            RecordDialogFragment d = recordingDialog.getDialog();
            Recorder r = recordingDialog.getRecorder();
            if (d != null) {
                d.dismiss();
                this.negativeDialogClick(new RecordDialogFragment());
            }
            if (r != null) {
                r.stop(true);
            }
        } else if (learnEditText != null) {
            UITools.hide(keyboard);
            stopLearnAnimation();
        }

        // Every pause ends the activity, with RESULT_FIRST_USER as its result.
        setResultAndFinish(true);
    }

    /**
     * Set only by initKeyboard, so it stays null outside learn mode.
     */
    private KeyboardView keyboard;
    /**
     * The featured-word field being answered. It is null until learnModeTextEntryInternal or
     * pauseCorrectLearnMode selects one.
     */
    private EditText learnEditText;

    /**
     * Listens to playback of the user's own recording, not to recognition.
     */
    private final StatusListener playbackListener = new StatusListener() {
        @Override
        public void onCancel() {
            ECProgressDialog.hide(yourSpeech);
        }

        @Override
        public void onComplete(SpeakResult sr) {
            ECProgressDialog.hide(yourSpeech);
            // After the recording finishes playing, the line's video section plays again.
            replaySection();
        }

        @Override
        public void onError(String msg) {
            toast("Playback error: " + msg);
            ECProgressDialog.hide(VideoPlayerActivity.this.yourSpeech);
            // Makes the record button visible again so the user can record another take.
            UITools.show(VideoPlayerActivity.this, R.id.recordButton);
        }
    };

    private File getAudioFile(boolean incomplete) {
        File localFolder = Download.getLocalFolder(this, "speakmode");
        int lineId = pm.getCurrentLine().getId();
        String fileName = Integer.toString(lineId) + (incomplete ? ".rawtmp" : ".raw");
        File theFile = new File(localFolder, fileName);
        // Starts a cleanup thread on the folder on every call, including calls from hasAudio and
        // clearAudioFiles.
        new DeleteOldAudioThread(localFolder).start();
        return theFile;
    }

    @Background
    public void clearAudioFiles() {
        // Deletes both the in-progress and the finished recording for the current line off the UI
        // thread.
        getAudioFile(true).delete();
        getAudioFile(false).delete();
    }

    public void playAudio(long start, long end) {

        // Plays nothing when the current line has no finished .raw recording.
        if (this.hasAudio()) {

            // Widens the window by 50 on each side. A start of 0 stays 0 and an end of -1 stays
            // -1, while start 500 and end 900 become 450 and 950, and start 30 is clamped to 0.
            if (start != 0) {
                start = start - 50;
                if (start < 0) start = 0;
            }
            if (end != -1) {
                end = end + 50;
            }

            RAWAudioPlayer rawAudioPlayer = new RAWAudioPlayer(getAudioFile(false), this.playbackListener, start, end);
            rawAudioPlayer.start();
        }
    }

    public boolean hasAudio() {
        File audioFile = getAudioFile(false);
        return audioFile.exists();
    }

    @Click
    void compareButton() {
        this.compare();
    }

    @Click
    void speakSmallComp() {
        this.compare();
    }

    private void compare() {
        // Playing 0 to -1 passes the whole recording to the player, and playbackListener hides
        // this dialog.
        yourSpeech = new ECProgressDialog(this, R.string.playing_your_speech);
        this.playAudio(0, -1);
    }

    @Click
    void recordButton() {
        this.record();
    }

    @Click
    void speakSmallRec() {
        this.record();
    }

    private void record() {
        // Timing starts before the dialog opens and is cancelled below if no dialog could be
        // shown.
        GA.startSpeedTracking("TimeToFinishRecording");

        InternalModels.Line currLine = pm.getCurrentLine();
        Models.Account account = getAccount();
        // With no signed-in account, 0 is sent as the account id.
        int accountId = (account == null) ? 0 : account.getId();
        // Recording goes to the .rawtmp file, and the recording time comes from
        // calculatePostRecordTime for the current line's start and end.
        this.recordingDialog = RecordDialog.show(this, getAudioFile(true), this, pm.getDialog().getId(), currLine, System.currentTimeMillis(), accountId, new Preferences(this).getLanguage(), calculatePostRecordTime(currLine.getStartTime(), currLine.getEndTime()));
        // The record controls and the upload dialog are set up only when the dialog opened.
        // RecordStart is tracked in either case.
        if (this.recordingDialog != null) {
            this.videoFragment.recordStarted();
            this.initUploadDialog();
        } else {
            GA.cancelSpeedTracking("TimeToFinishRecording");
        }
        trackEvent("1:Android.Record", "RecordStart", "DialogId", pm.getDialog().getId());

    }

    /**
     * find the maximum of 'double line time' or line time + 3 seconds
     *
     * @param startTime line start
     * @param endTime line end
     * @return the time to record for in msec
     */
    private int calculatePostRecordTime(int startTime, int endTime) {
        // Worked example: start 1000 and end 4000 give 6000 and 6000, so 6000 ms is returned. In
        // effect the result is end - start + max(end - start, 3000).
        int duration1 = (endTime - startTime) * 2;
        int duration2 = (endTime + 3000) - startTime;
        return duration1 > duration2 ? duration1 : duration2;
    }

    private void initUploadDialog() {
        // Made non-cancelable, so the user cannot dismiss it while recognition is still running.
        this.uploadProgress = new ProgressDialog(this);
        this.uploadProgress.setMessage(getResources().getString(R.string.processing_audio));
        this.uploadProgress.setCancelable(false);
    }

    /**
     * Both methods hold the activity's monitor, so a show and a hide never run at the same time.
     */
    private synchronized void showUploadProgress() {
        if (this.uploadProgress != null) {
            this.uploadProgress.show();
        }
    }

    private synchronized void hideUploadProgress() {
        if (this.uploadProgress != null) {
            this.uploadProgress.dismiss();
            this.uploadProgress = null;
        }
        // Also releases the recorder and clears recordingDialog, which ends the recording state
        // that onPause checks.
        if (this.recordingDialog != null) {
            this.recordingDialog.getRecorder().cleanup();
            this.recordingDialog = null;
        }
    }

    @Override
    public void onError(String msg) {
        // Recorder failure discards the partial .rawtmp file and leaves any earlier .raw take
        // untouched.
        this.hideUploadProgress();
        this.toast("recording error:" + msg);
        getAudioFile(true).delete();
    }

    @Override
    public void onComplete(SpeakResult sr) {

        // The finished take is promoted to .raw before the result is checked, so compare can play
        // it even when scoring failed.
        getAudioFile(true).renameTo(getAudioFile(false));

        // A null result is treated as an upload failure, and feedback timing is cancelled.
        if (sr == null) {
            GA.cancelSpeedTracking("TimeToGetSpeechFeedback");
            toast(getString(R.string.upload_failure));
            trackEvent("1:Android.Record", "RecordFailed", "dialogLineID: " + pm.getCurrentLine().getId(), 1);
        } else {
            GA.stopSpeedTracking("UI:Speech", "TimeToGetSpeechFeedback", "dialogLineID: " + pm.getCurrentLine().getId());
            SpeakResult.Score s = sr.getScore();
            boolean rejected = s.status.equals("REJECTED");

            // A non-zero error code, REJECTED or FAILED all toast a message and show the record
            // button again. Rejection codes 1 to 6 pick a specific message, with 2 and 6 sharing
            // too_quiet; any other code keeps the default message.
            if (s.errorCode != 0 || rejected || s.status.equals("FAILED")) {
                int id = R.string.default_recognizer_error;
                if (rejected) {
                    switch (s.rejectionCode) {
                        case 1: //Too Loud
                            id = R.string.too_loud;
                            trackEvent("1:Android.Record", "ResultTooLoud", "dialogLineID: " + pm.getCurrentLine().getId(), 1);
                            break;
                        case 2: //Too Quiet
                            id = R.string.too_quiet;
                            trackEvent("1:Android.Record", "ResultTooQuiet", "dialogLineID: " + pm.getCurrentLine().getId(), 1);
                            break;
                        case 3: //Poor SNR
                            id = R.string.poor_snr;
                            trackEvent("1:Android.Record", "ResultPoorSNR", "dialogLineID: " + pm.getCurrentLine().getId(), 1);
                            break;
                        case 4: //Junk Noise
                            id = R.string.junk_noise;
                            trackEvent("1:Android.Record", "ResultJunk", "dialogLineID: " + pm.getCurrentLine().getId(), 1);
                            break;
                        case 5: //Empty File
                            id = R.string.empty_file;
                            trackEvent("1:Android.Record", "ResultEmpty", "dialogLineID: " + pm.getCurrentLine().getId(), 1);
                            break;
                        case 6: //Too Quiet Clipping
                            id = R.string.too_quiet;
                            trackEvent("1:Android.Record", "ResultTooQuiet", "dialogLineID: " + pm.getCurrentLine().getId(), 1);
                            break;
                    }
                    // Sent for every rejection, as well as the code-specific event above.
                    trackEvent("1:Android.Record", "ResultRejected", "dialogLineID: " + pm.getCurrentLine().getId(), 1);
                } else {
                    trackEvent("1:Android.Record", "ResultFailed", "xmlURL: " + sr.getMeta().xmlUrl, 1);
                }
                this.toast(this.getString(id));
                UITools.show(this, R.id.recordButton);
            } else {
                InternalModels.Line line = pm.getCurrentLine();
                // Points, maximum points and line score are stored as strings in the line's
                // progress before the letter grade is read back.
                InternalProgress.setProgress(this, line, "LineSpeakPoints", Integer.toString(s.linePoints));
                InternalProgress.setProgress(this, line, "LineMaxSpeakPoints", Integer.toString(s.maxPoints));
                InternalProgress.setProgress(this, line, "LineSpeakLineScore", Double.toString(s.lineScore));
                String letterGrade = Progress.getLetterGrade(this, line);
                // manually send broadcast to exam test.
                Intent scoreIntent = new Intent("com.norvarex.action.message.getSpeakScore");
                // The letter grade, which may be null, and the dialog id go out with the
                // broadcast.
                scoreIntent.putExtra("speak_score",letterGrade);
                scoreIntent.putExtra("dialogid",pm.getDialog().getId());
                sendBroadcast( scoreIntent );
                // Only grades containing A or B count as good.
                boolean good = ( null != letterGrade && (letterGrade.contains("A") || letterGrade.contains("B")));
                String status = "BAD";
                int sound = R.raw.ec_sound_bad;
                // Runs for every accepted result before the grade check, so word-level progress is
                // always stored.
                boolean wordErr = this.updateWords(sr);

                // A good grade with no word errors is GOOD, and a good grade with word errors is
                // OKAY. Any other grade is BAD whatever the words, so "B+" with clean words gives
                // GOOD, "A" with a word error gives OKAY and "C" gives BAD.
                if (good) {
                    if (wordErr) {
                        status = "OKAY";
                        sound = R.raw.ec_sound_ok;
                    } else {
                        status = "GOOD";
                        sound = R.raw.ec_sound_good;
                    }
                }

                InternalProgress.setProgress(this, line, "LineSpeakStatus", status);
                // Marks the line as learned with the status before the transcript and video are
                // refreshed.
                pm.updateLineLearned(line, true, status);
                this.transcriptFragment.refreshLine();
                videoFragment.speakLetterGrade = letterGrade;
                // The second argument is true only when the line earned every available point.
                videoFragment.onSpeakProgressFinished(status, s.maxPoints == s.linePoints);
                SimpleMediaPlayer.play(this, sound);

                trackEvent("1:Android.Record", "ResultGood", "dialogLineID: " + pm.getCurrentLine().getId(), 1);
            }
        }

        // Runs on every path, so the upload dialog and recorder state are always cleared after a
        // result.
        this.hideUploadProgress();
    }

    void showVideoPreRoll(String mode) {
        // A null mode does nothing. incrementSessionCounter has then also skipped
        // playVideoFragment, so nothing is shown and nothing plays.
        if (mode != null) {
            GA.cancelSpeedTracking("TimeToStartPlaying");

            Bundle b = new Bundle(2);

            b.putString("mode", mode);
            b.putString("text", pm.getDialog().getDescription());
            DialogFragment newFragment = new PrerollDialogFragment();
            newFragment.setArguments(b);
            // The dialog's positive click resumes the video, and its negative or cancel click
            // finishes the activity; both are handled in the dialog click methods below.
            newFragment.show(getSupportFragmentManager(), mode + " Preroll");
        }
    }

    /**
     * see Session Class for more details
     *
     * @param mode WATCH|LEARN|SPEAK preroll mode
     */
    private void incrementSessionCounter(String mode) {
        // Tablets always show the preroll, and FORCE_NEXT_PREROLL forces it once.
        boolean forcePreRoll = FORCE_NEXT_PREROLL  || LibUtils.isTablet(this);
        // Now reset it, such that we don't force it the next time around.
        FORCE_NEXT_PREROLL = false;
        boolean showPreRoll = false;
        Session session = Session.getCurrentSession(this);
        if (this.pm.isWatchMode()) {
            int count = session.getWatchCounter();
            // Each mode has its own session counter, and the preroll shows while the counter is
            // below 3. A count of 2 becomes 3 and shows it, while a count of 3 plays the video
            // after the delay. Forced prerolls still increment the counter.
            if (forcePreRoll || count < 3) {
                session.setWatchCounter(this, ++count);
                showPreRoll = true;
            }
        } else if (this.pm.isLearnMode()) {
            int count = session.getLearnCounter();
            if (forcePreRoll || count < 3) {
                session.setLearnCounter(this, ++count);
                showPreRoll = true;
            }
        } else if (this.pm.isSpeakMode()) {
            int count = session.getSpeakCounter();
            if (forcePreRoll || count < 3) {
                session.setSpeakCounter(this, ++count);
                showPreRoll = true;
            }
        }

        // Either the preroll or delayed playback starts, never both. Afterwards
        // CURRENT_PLAYBACK_DELAY returns to the short delay for later calls.
        if (showPreRoll) showVideoPreRoll(mode);
        else this.playVideoFragment();

        // Reset playback delay
        CURRENT_PLAYBACK_DELAY = SHORT_DELAY_VIDEO_PLAY;
    }

    private Handler playVideoHandler;

    /**
     * resumes the video and shows the transcript pager
     */
    private Runnable playVideoRunnable = new Runnable() {
        @Override
        public void run() {
            // Both fragments are null-checked, since the runnable may run after the delay when a
            // fragment is gone.
            if (VideoPlayerActivity.this.videoFragment != null) {
                VideoPlayerActivity.this.videoFragment.resumeVideo();
            }
            if (VideoPlayerActivity.this.transcriptFragment != null) {
                View v = VideoPlayerActivity.this.transcriptFragment.getView();
                if (v != null) {
                    UITools.show(v.findViewById(R.id.pager));
                }
            }
        }
    };

    /**
     * Resume play after CURRENT_PLAYBACK_DELAY.
     */
    public void playVideoFragment() {
        // Needs playVideoHandler, which afterViews creates before any call reaches here.
        this.playVideoHandler.postDelayed(playVideoRunnable, CURRENT_PLAYBACK_DELAY);

    }

    private boolean updateWords(SpeakResult sr) {

        int wordErrCounter = 0;
        InternalModels.Line line = pm.getCurrentLine();

        int idx = 0;
        List<AbstractModel>words = line.getWords(this);
        // Results with a negative wordId are skipped, and the rest are paired with the line's
        // words by position. Results [-1, a, b] pair a with word 0 and b with word 1.
        for (SpeakResult.Word res:sr.getWords()) {
            if (res.wordId < 0) {
                continue;
            }

            InternalModels.LineWord word = (InternalModels.LineWord) words.get(idx);
            InternalModels.BaseWord baseWord = getDB().retrieveById(InternalModels.BaseWord.class, word.getBaseWordId());

            int errors = 0;
            // One error for a word-instance mismatch and one for a label that is not exactly,
            // case-sensitively, the base word's name.
            if (res.wordInstanceId != baseWord.getWordInstanceId()) {
                ++errors;
            }

            if (!(res.label.equals(baseWord.getName()))) {
                ++errors;
                trackEvent("1:Android.Record", "ResultMismatch", "dialogLineID: " + pm.getCurrentLine().getId(), 1);
            }

            // Both mismatches mean the results no longer line up with the line. Reporting stops
            // here with true, keeping the progress already stored for earlier words and skipping
            // invalidateChildren.
            if (errors == 2) {
                String error = "Id:" + res.wordId + ", " + word.getId() + "Server: " + res.label + ", " + baseWord.getName();

                trackEvent("1:Android.RecognizerService.ERROR", "recognitionRequest", error, errors);
                return true;
            }

            String status = "GOOD";
            String eval = null;
            if (res.evaluation != null) eval = res.evaluation.toString();
            // A DELETION evaluation makes the word BAD, any other non-GOOD status makes it OKAY,
            // and both count as word errors.
            if ("DELETION".equals(eval)) {
                status = "BAD";
                ++wordErrCounter;
            } else if (!"GOOD".equals(res.status)) {
                status = "OKAY";
                ++wordErrCounter;
            }
            // Word status and the result's start and end times are stored on each LineWord.
            InternalProgress.setProgress(this, word, "SpeakProgress", status);
            InternalProgress.setProgress(this, word, "StartTime", Long.toString(res.startTime));
            InternalProgress.setProgress(this, word, "EndTime", Long.toString(res.endTime));

            ++idx;
        }
        // Invalidates the line's cached children so later reads pick up the new word progress.
        line.invalidateChildren();

        return wordErrCounter > 0;
    }

    @Override
    public void onCancel() {
        // Cancelling a recording deletes both the .rawtmp and the existing .raw take for the line,
        // so compare then has nothing to play.
        this.hideUploadProgress();
        this.clearAudioFiles();
        UITools.show(this, R.id.recordButton);
    }

    @UiThread
    void replaySection() {
        // In learn mode the overlays are cleared before the section replays.
        if (pm.isLearnMode()) this.learnModeJustPlay();
        this.videoFragment.playCurrentSection();
    }

    @Override
    public void positiveDialogClick(DialogFragment dialog) {
        // Stopping with false keeps the take for recognition, and the upload dialog covers the
        // wait until onComplete, onError or onCancel.
        if (dialog instanceof RecordDialogFragment) {
            if (this.recordingDialog != null) {
                this.recordingDialog.stopRecording(false);
                GA.stopSpeedTracking("UI:Speech", "TimeToFinishRecording", "dialogLineID: " + pm.getCurrentLine().getId());
            }
            this.showUploadProgress();
            GA.startSpeedTracking("TimeToGetSpeechFeedback");
        } else if (dialog instanceof DefinitionDialogFragment) {
            // Closing a word definition resumes the video through pm.
            pm.playerVideoToPlay();
        } else if (dialog instanceof PrerollDialogFragment) {
            // Unlike playVideoFragment, this resumes immediately with no delay and shows the
            // transcript pager.
            this.videoFragment.resumeVideo();
            this.transcriptFragment.getView().findViewById(R.id.pager).setVisibility(View.VISIBLE);
        } else if (dialog instanceof CCDialogFragment) {
            this.refreshTranscriptStatus();
        }
    }

    /**
     * Negative and cancel clicks are handled the same way.
     */
    @Override
    public void negativeDialogClick(DialogFragment dialog) {
        cancelRecordDialog(dialog);
    }

    @Override
    public void cancelDialogClick(DialogFragment dialog) {
        cancelRecordDialog(dialog);
    }

    private void cancelRecordDialog(DialogFragment dialog) {
        // Stopping with true discards the take, and the record button becomes visible again.
        if (dialog instanceof RecordDialogFragment) {
            if (this.recordingDialog != null) {
                GA.cancelSpeedTracking("TimeToFinishRecording");
                this.recordingDialog.stopRecording(true);
            }
            UITools.show(this, R.id.recordButton);
        } else if (dialog instanceof DefinitionDialogFragment) {
            pm.playerVideoToPlay();
        } else if (dialog instanceof PrerollDialogFragment) {
            // Bail
            finish();
        }
    }

    private EventListener playerPositionChangeListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            // Any line change in learn mode first clears the learn overlays, then both fragments
            // move to the new line.
            if (pm.isLearnMode()) learnModeJustPlay();
            transcriptFragment.refreshLinePosition();
            videoFragment.refreshLinePosition();
        }
    };

    /**
     * The learn, speak and watch progress listeners do the same thing: refresh the current
     * transcript line, then recompute the score.
     */
    private EventListener learnProgressChangeListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            transcriptFragment.refreshLine();
            pm.refreshScore(VideoPlayerActivity.this);
        }
    };

    private EventListener speakProgressChangeListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            transcriptFragment.refreshLine();
            pm.refreshScore(VideoPlayerActivity.this);
        }
    };

    private EventListener watchProgressChangeListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            transcriptFragment.refreshLine();
            pm.refreshScore(VideoPlayerActivity.this);
        }
    };

    /**
     * The pause and play events only toggle the video fragment's focus.
     */
    private EventListener playerVideoToPauseListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            videoFragment.setVideoFocus(false);
        }
    };

    private EventListener playerVideoToPlayListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            videoFragment.setVideoFocus(true);
        }
    };

    @Override
    public void onDestroy() {
        // Removes exactly the names registered in createPlayerPm before pm is disposed.
        pm.removeListener("playerPositionChanged", playerPositionChangeListener);
        pm.removeListener("learnProgressChanged", learnProgressChangeListener);
        pm.removeListener("speakProgressChanged", speakProgressChangeListener);
        pm.removeListener("watchProgressChanged", watchProgressChangeListener);
        pm.removeListener("playerVideoToPause", playerVideoToPauseListener);
        pm.removeListener("playerVideoToPlay", playerVideoToPlayListener);
        this.pm.dispose();
        // Drops any pending pulse tics so they do not run on views of a destroyed activity.
        stopLearnAnimation();
        super.onDestroy();
    }
}
