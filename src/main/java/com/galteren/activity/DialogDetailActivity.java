/*
 * Shows one dialog and its three activities (watch, learn, speak) and picks which one to run from
 * their percent progress. Each refresh reloads the activities from Content, reads their progress,
 * and loads the thumbnail. After that, on a background thread, it shows the completion message and
 * the next-video button once all three are at 100. Player results for request code 1 drive
 * auto-chaining: a post roll flag makes each mode chain only the first time it reaches 100.
 * Progress, flags and dialogID are instance state shared by these paths, while nextDialog is
 * static and shared by all instances.
 */
package com.galteren.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.galteren.R;
import com.galteren.data.Content;
import com.galteren.data.DialogNavigation;
import com.galteren.data.InternalProgress;
import com.galteren.data.Progress;
import com.galteren.data.models.AbstractDialogAction;
import com.galteren.data.models.Models;
import com.galteren.fragments.VideoButtonsFragment;
import com.galteren.util.GA;
import com.galteren.util.IntentHelper;
import com.galteren.util.UITools;
import com.galteren.util.image.ImageHelper;
import com.galteren.video.VideoPlayerActivity;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.FragmentById;
import com.googlecode.androidannotations.annotations.ViewById;
import com.testflightapp.lib.TestFlight;

import org.apache.http.auth.AuthenticationException;

/*
 * The post roll flags record which activities were already completed, so
 * finishing an activity only starts the next one automatically once.
 */

@EActivity(resName = "ec_video_details")
public class DialogDetailActivity extends AbstractLibraryActivity implements IDialogContainer {

    @ViewById
    ImageView video_thumbnail;
    @FragmentById
    VideoButtonsFragment buttonsFragment;

    /**
     * A field is null when Content threw for this dialog; runActivity then shows a toast instead
     * of running it.
     */
    private Models.ECActivity watchActivity, learnActivity, speakActivity;
    private String dialogThumbnail = "";
    /**
     * Zero until afterViews copies it from the "dialogID" extra; nextvideo_button later replaces
     * it in place.
     */
    private int dialogID = 0;
    /**
     * Percent values from 0 to 100; once a value reaches 100, getActivityProgress stops re-reading
     * it until initProgressAndFlags resets it to 0.
     */
    private int watchProgress = 0, learnProgress = 0, speakProgress = 0;
    private boolean watchPostRollFlag = false;
    private boolean learnPostRollFlag = false;
    private boolean speakPostRollFlag = false;

    /**
     * Static, so it is shared by every instance; requestAndPrepareNextAction sets it and
     * nextvideo_button reads it.
     */
    private static Models.Dialog nextDialog;

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    @AfterViews
    protected void afterViews() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && dialogID == 0) {
            dialogThumbnail = bundle.getString("dialogThumbnail");
            dialogID = bundle.getInt("dialogID");
        }
        GA.stopSpeedTracking("UI:WLS", "TimeToShowWLS", "DialogID:" + dialogID);
    }

    /**
     * The flags are checked before progress is re-read, so they reflect completion found on
     * earlier passes. The two views hidden here are shown again only by
     * requestAndPrepareNextAction, which runs whether the thumbnail load succeeds or fails.
     */
    private void refresh() {
        checkPostRollFlags();

        UITools.hide(this, R.id.nextvideo_button);
        UITools.hide(this, R.id.video_complete_message);
        populateActivities();
        getActivityProgress();
        ImageHelper.loadFromURI(this, video_thumbnail, dialogThumbnail, false, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                requestAndPrepareNextAction();
            }

            @Override
            public void onError() {
                requestAndPrepareNextAction();
            }
        });
    }

    @Click
    void watch_only() {
        TestFlight.passCheckpoint("DialogDetailActivity : Watch only");
        runActivity(watchActivity);
    }

    @Click
    void learn_only() {
        TestFlight.passCheckpoint("DialogDetailActivity : Learn only");
        runActivity(learnActivity);
    }

    @Click
    void speak_only() {
        TestFlight.passCheckpoint("DialogDetailActivity : Speak only");
        runActivity(speakActivity);
    }


    /**
     * Chooses what to run. If all three are at 100, watch replays; if watch is done and learn is
     * not, learn runs; if watch and learn are done, speak runs; otherwise watch runs. For example,
     * 100/40/0 runs learn, and 0/100/100 runs watch.
     */
    @Click
    void video_desc_container() {
        getActivityProgress();
        if (watchProgress == 100 && learnProgress == 100 && speakProgress == 100) {
            runActivity(watchActivity);
        } else if (watchProgress == 100 && learnProgress != 100) {
            runActivity(learnActivity);
        } else if (watchProgress == 100 && learnProgress == 100) {
            runActivity(speakActivity);
        } else {
            runActivity(watchActivity);
        }
    }

    /**
     * The action comes from the activity, is cast to AbstractDialogAction, and runs with this
     * screen as its container.
     */
    private void runActivity(Models.ECActivity activity) {
        if (activity == null) {
            Toast.makeText(DialogDetailActivity.this, "Activity unavailable, please try again later.", Toast.LENGTH_SHORT).show();
        } else {
            GA.trackEvent("WLS", "1:Android.PlayerMode.START",screenName(activity)+":Thumb/Auto","DialogId",dialogID);
            AbstractDialogAction action = (AbstractDialogAction) activity.getAction(this);
            action.run(this);
        }
    }

    /**
     * Each lookup is guarded on its own, so one failing activity does not stop the others from
     * loading.
     */
    private void populateActivities() {
        try {
            watchActivity = Content.getWatchActivity(this, dialogID);
        } catch (Exception e) {
            watchActivity = null;
        }
        try {
            learnActivity = Content.getLearnActivity(this, dialogID);
        } catch (Exception e) {
            learnActivity = null;
        }

        try {
            speakActivity = Content.getSpeakActivity(this, dialogID);
        } catch (Exception e) {
            speakActivity = null;
        }
    }

    /**
     * A missing "Activity%" value counts as 0; any other value goes through Integer.parseInt,
     * which throws on non-numeric text.
     */
    private int getProgress(Models.ECActivity currActivity) {
        String progress = Progress.getProgress(this, currActivity, "Activity%");
        if (progress == null) {
            return 0;
        }
        return Integer.parseInt(progress);
    }

    private void getActivityProgress() {
        // If the activity is not null and the activity has not already been
        // completed then get the progress.
        if (watchActivity != null && watchProgress != 100) {
            watchProgress = getProgress(watchActivity);
            if (watchProgress == 100) {
                // Because values at 100 are skipped on later passes, this COMPLETE state is
                // written once per activity until progress is reset.
                InternalProgress.setProgress(this, watchActivity, "ActivityState", "COMPLETE");
            }
        }

        if (learnActivity != null && learnProgress != 100) {
            learnProgress = getProgress(learnActivity);
            if (learnProgress == 100) {
                InternalProgress.setProgress(this, learnActivity, "ActivityState", "COMPLETE");
            }
        }

        if (speakActivity != null && speakProgress != 100) {
            speakProgress = getProgress(speakActivity);
            if (speakProgress == 100) {
                InternalProgress.setProgress(this, speakActivity, "ActivityState", "COMPLETE");
            }
        }
    }

    /**
     * Depending on the progress of the activities, set the post roll flags.
     */
    private void checkPostRollFlags() {
        if (watchProgress == 100)
            watchPostRollFlag = true;

        if (learnProgress == 100)
            learnPostRollFlag = true;

        if (speakProgress == 100)
            speakPostRollFlag = true;
    }

    /**
     * Start the next activity based on dialog progress
     */
    private void autoStartNextActivity() {
        getActivityProgress();
        if (watchProgress == 100 && learnProgress == 100 && speakProgress == 100) {
            getActivityProgress();
            refresh();
        } else if (watchProgress == 100 && learnProgress != 100) {
            runActivity(learnActivity);
        } else if (watchProgress == 100 && learnProgress == 100) {
            runActivity(speakActivity);
        } else {
            runActivity(watchActivity);
        }
    }

    /**
     * Opens the generated DialogDetailActivity_ in a new task, so any Context can call it. The
     * bundle should carry "dialogThumbnail" and "dialogID".
     */
    public static void start(Bundle bundle, Context context) {
        context.startActivity(
                IntentHelper.getIntentForClass(context, DialogDetailActivity_.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtras(bundle));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result of RESULT_OK re-reads progress and chains only if the returned mode is now at
        // 100 and its flag is still unset. The flag is set before chaining, so later results for
        // that mode do not chain again. For example, watch returns at 100 with its flag false, so
        // the flag becomes true and learn starts if it is below 100.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String playerMode = data.getStringExtra("playerMode");
                getActivityProgress();
                if (playerMode.equalsIgnoreCase("WATCH")) {
                    if (!watchPostRollFlag && watchProgress == 100) {
                        watchPostRollFlag = true;
                        autoStartNextActivity();
                    }
                } else if (playerMode.equalsIgnoreCase("LEARN")) {
                    if (!learnPostRollFlag && learnProgress == 100) {
                        learnPostRollFlag = true;
                        autoStartNextActivity();
                    }
                } else if (playerMode.equalsIgnoreCase("SPEAK")) {
                    if (!speakPostRollFlag && speakProgress == 100) {
                        speakPostRollFlag = true;
                        autoStartNextActivity();
                    }
                }
            } else if (resultCode == RESULT_FIRST_USER) {
                VideoPlayerActivity.FORCE_NEXT_PREROLL = true;
                String playerMode = data.getStringExtra("playerMode");
                if (playerMode.equalsIgnoreCase("WATCH")) {
                    runActivity(watchActivity);
                } else if (playerMode.equalsIgnoreCase("LEARN")) {
                    runActivity(learnActivity);
                } else if (playerMode.equalsIgnoreCase("SPEAK")) {
                    runActivity(speakActivity);
                }
            }
        }
    }

    @Background
    void requestAndPrepareNextAction() {
        try {
            Thread.sleep(500);
        } catch (Exception e) {
        }

        if (watchProgress == 100 && learnProgress == 100 && speakProgress == 100) {
            UITools.show(this, R.id.video_complete_message);
            UITools.bringToFront(this, R.id.video_complete_message);

            DialogNavigation.DialogCallback callback = DialogNavigation.getCallback();
            if (callback != null) {
                DialogNavigation.DialogNavigationIds ids = callback.getNextAndPreviousDialogIds(getApplicationContext(), dialogID);
                int nextDialogId =
                        ids == null ? 0 : ids.getNext();
                if (nextDialogId > 0 && nextDialogId != dialogID) {
                    // Cleared before the fetch, so a failed fetch leaves it null and
                    // nextvideo_button then shows a toast.
                    nextDialog = null;
                    try {
                        nextDialog = Content.getDialog(this, nextDialogId);
                    } catch (AuthenticationException e) {
                        e.printStackTrace();
                    }
                    UITools.show(this, R.id.nextvideo_button);
                    UITools.bringToFront(this, R.id.nextvideo_button);
                }
            }
        }
    }

    /**
     * Needed when switching dialogs, because getActivityProgress skips any value already at 100
     * and the flags would block chaining.
     */
    private void initProgressAndFlags() {
        watchProgress = 0;
        learnProgress = 0;
        speakProgress = 0;

        watchPostRollFlag = false;
        learnPostRollFlag = false;
        speakPostRollFlag = false;
    }

    @Click
    void nextvideo_button() {
        if (nextDialog == null) {
            Toast.makeText(this, "Could not show Video Player at this time.", Toast.LENGTH_LONG).show();
        } else {
            dialogThumbnail = nextDialog.getThumbnailPath();
            dialogID = nextDialog.getId();

            initProgressAndFlags();
            buttonsFragment.refresh();
            refresh();
        }
    }

    @Override
    protected boolean showHomeAsUp() {
        return true;
    }

    @Override
    public int getDialogId() {
        return dialogID;
    }

    /**
     * Compares by identity against the three fields; the label is used in the START event.
     */
    private String screenName(Models.ECActivity activity)
    {
        return activity == null ? "NULL" : activity == watchActivity ? "WATCH" : activity == learnActivity ? "LEARN" : activity == speakActivity ? "SPEAK" : "UNKNOWN";
    }
}
