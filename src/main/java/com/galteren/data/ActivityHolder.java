package com.galteren.data;

import android.content.Context;

import com.galteren.data.models.Models;

/**
 * Used for managing a course in terms of the different activities that belong to it
 */
public class ActivityHolder {

    private Context appContext;
    private Models.ECActivity  watchActivity = null
            , learnActivity = null
            , speakActivity = null;

    /**
     * Constructor pulling the activities from the database based on the booleans
     *
     * @param ctx App Context
     * @param watch true include activity, false exclude activity
     * @param learn true include activity, false exclude activity
     * @param speak true include activity, false exclude activity
     */
    public ActivityHolder(Context ctx, int dialogId, boolean watch, boolean learn, boolean speak) {
        // Progress lookups later use this context, so only the application context is kept. It
        // outlives the one passed in.
        appContext = ctx.getApplicationContext();
        // Each activity is loaded on its own. A missing dialog or any exception leaves just that
        // activity null, and null means excluded everywhere below.
        if (watch)
            try {
                watchActivity = Content.getWatchActivity(ctx, dialogId);
            } catch (Exception e) {
            }
        if (learn)
            try {
                learnActivity = Content.getLearnActivity(ctx, dialogId);
            } catch (Exception e) {
            }
        if (speak)
            try {
                speakActivity = Content.getSpeakActivity(ctx, dialogId);
            } catch (Exception e) {
            }
    }

    /**
     * @return The most default activity if incomplete, otherwise null
     */
    private Models.ECActivity getFirstIncompleteActivity() {
        // The order is watch, then learn, then speak. Null means every loaded activity is
        // complete, or none was loaded.
        return (isValidAndIncomplete(watchActivity)) ? watchActivity
                : (isValidAndIncomplete(learnActivity)) ? learnActivity
                : (isValidAndIncomplete(speakActivity)) ? speakActivity : null;
    }

    /**
     * Gives the next incomplete activity based on the one passed in
     *
     * @param current The activity to use as a starting point
     * @return The next incomplete activity if one exists, otherwise null
     */
    public Models.ECActivity getNextIncompleteActivity(Models.ECActivity current) {
        // A null current, an activity matching none of the three, or the speak activity falls back
        // to the first incomplete one from the start. That can be current itself.
        if (current != null) {
            boolean learnNext = isValidAndIncomplete(learnActivity),
                    speakNext = isValidAndIncomplete(speakActivity);

            if (current.equals(watchActivity)) {
                if (learnNext)
                    return learnActivity;
                else if (speakNext)
                    return speakActivity;
            } else if (current.equals(learnActivity)) {
                if (speakNext)
                    return speakActivity;
            }
        }
        return getFirstIncompleteActivity();
    }

    /**
     * Gives the first available activity, which will be different than the first incomplete
     * activity or that passed in by getNextIncompleteActivity if all activities are complete
     * @return The most default activity based on availability
     */
    public Models.ECActivity getDefaultActivity() {
        // The order here is watch, speak, learn, unlike the incomplete order above. Null only when
        // no activity was loaded.
        return (watchActivity != null) ? watchActivity
                : (speakActivity != null) ? speakActivity
                : learnActivity;
    }

    public Models.ECActivity getWatch() {
        return watchActivity;
    }

    public Models.ECActivity getLearn() {
        return learnActivity;
    }

    public Models.ECActivity getSpeak() {
        return speakActivity;
    }

    public boolean isWatchComplete() {
        return isComplete(watchActivity);
    }

    public boolean isLearnComplete() {
        return isComplete(learnActivity);
    }

    public boolean isSpeakComplete() {
        return isComplete(speakActivity);
    }

    private boolean isValidAndIncomplete(Models.ECActivity act) {
        return act != null && !isComplete(act);
    }

    private boolean isComplete(Models.ECActivity act) {
        // Complete means progress exactly 100. Missing or non-numeric progress reads as 0, so it
        // counts as incomplete.
        return act != null && getProgress(act) == 100;
    }

    public int getWatchProgress() {
        return getProgress(watchActivity);
    }

    public int getLearnProgress() {
        return getProgress(learnActivity);
    }

    public int getSpeakProgress() {
        return getProgress(speakActivity);
    }

    /**
     * Gets the proress of a model
     * ProgressEntries for the model will always use the "ActivityXYZ" format for progress name.
     *
     * @param currActivity model whose progress is requested
     * @return the progress of the model, or -1 if no progress was found
     */
    private int getProgress(Models.ECActivity currActivity) {
        // Only a null model gives -1. A missing entry makes parseInt fail on null, and that, like
        // any unparsable string, yields 0.
        if (currActivity == null) {
            return -1;
        } else {
            int prog = 0;
            String s = Progress.getProgress(appContext, currActivity, Models.ECActivity.PERCENT_PROGRESS_NAME);
            try {
                prog = Integer.parseInt(s);
            } catch (Exception e) {
            }
            return prog;
        }
    }
}
