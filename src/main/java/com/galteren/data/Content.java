package com.galteren.data;

import android.content.Context;

import com.galteren.account.AccountAccess;
import com.galteren.data.db.ProgressDB;
import com.galteren.data.db.ReflectionDB;
import com.galteren.data.models.Actions;
import com.galteren.data.models.InternalModels;
import com.galteren.data.models.ModelHelper;
import com.galteren.data.models.Models;
import com.galteren.server.ContentService;
import com.galteren.util.ContextRunnable;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.auth.AuthenticationException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class containing static functions for basic course and dialog retrieval
 */
public class Content {
    /**
     * Returns a Course based on the id of the course
     *
     * @param ctx                         App Context
     * @param retrieveChildDialogMetaData true indicates to retrieve all dialog metadata on dialogs inside the course. false indicates not to.
     * @return Course, or null if course could not be returned
     * @throws AuthenticationException
     */
    public static Models.Course getCourse(Context ctx, int courseId, boolean retrieveChildDialogMetaData)
            throws AuthenticationException {
        // The network is tried only on a cache miss. The cache is re-read only when the loader
        // reports success, and the result is still null if no row with this id was stored.
        Models.Course c = getCourseOrNull(ctx, courseId);

        //Try the network if we couldn't find the course from the DB
        if (c == null && Loader.loadCourseFromNetwork(ctx, courseId, retrieveChildDialogMetaData)) {
            c = getCourseOrNull(ctx, courseId);
        }
        return c;
    }

    /**
     * Gets the courses which the user owns (enrolled). The cached courses are returned if there are any,
     * otherwise they are loaded from the network for the current account. This is a blocking call.
     *
     * @param ctx Context for the application
     * @return A List populated with the owned courses
     */
    public static List<Models.Course> getOwnedCourses(Context ctx) throws AuthenticationException {
        List<Models.Course> existingCourses = getCachedCourses(ctx);
        // The network is used only when the cache is completely empty; a non-empty cache is
        // returned as is. JSON errors are printed, while AuthenticationException propagates.
        if (existingCourses == null || existingCourses.size() <= 0) {
            JSONArray jar = null;
            try {
                jar = ContentService.getCoursesForAccount(ctx, AccountAccess.getCurrentAccount(ctx));
                Loader.loadCoursesFromJSON(ctx, jar);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This re-reads from the database, so the result reflects only what the loader stored.
            // It can still be empty.
            existingCourses = getCachedCourses(ctx);
        }
        return existingCourses;
    }

    public static List<Models.Course> getCachedCourses(Context ctx) {
        List<Models.Course> modelList;
        ReflectionDB db = ReflectionDB.getInstance(ctx);
        modelList = db.retrieveAll(Models.Course.class);
        return modelList;
    }

    /**
     * Syntactic sugar for {@link Content#getCourse(android.content.Context, int, boolean)} with retrieveChildDialogMetaData set to false.
     *
     * @param ctx      Context
     * @param courseId courseId to retrieve
     * @return Course, as with {@link com.galteren.data.Content#getCourse(android.content.Context, int, boolean)}
     * @throws AuthenticationException
     */
    public static Models.Course getCourse(Context ctx, int courseId) throws AuthenticationException {
        return getCourse(ctx, courseId, false);
    }

    public static InternalModels.VocabQuiz getQuiz(Context ctx, int quizId, int courseId) {
        InternalModels.VocabQuiz quiz = getQuizOrNull(ctx, quizId);
        if (quiz == null) {
            try {
                // The quiz id is used as the ECActivity id for the lookup. Auth and JSON failures
                // are printed and leave quiz null.
                Loader.loadVocabQuiz(ctx, (Models.ECActivity) ReflectionDB.getInstance(ctx).retrieveById(Models.ECActivity.class, quizId), courseId);
            } catch (AuthenticationException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            quiz = getQuizOrNull(ctx, quizId);
        }
        return quiz;
    }

    public static InternalModels.VocabQuiz getQuizOrNull(Context ctx, int quizId) {
        return (InternalModels.VocabQuiz) ReflectionDB.getInstance(ctx).retrieveById(InternalModels.VocabQuiz.class, quizId);
    }

    public static boolean hasQuiz(Context ctx, int quizId) {
        return (getQuizOrNull(ctx, quizId) != null);
    }


    public static boolean hasCourse(Context ctx, int courseId) {
        return (getCourseOrNull(ctx, courseId) != null);
    }

    private static Models.Course getCourseOrNull(Context ctx, int courseId) {
        Models.Course c = null;
        c = (Models.Course) ReflectionDB.getInstance(ctx).retrieveById(Models.Course.class, courseId);
        return c;
    }

    private static Models.Dialog getDialogOrNull(Context ctx, int dialogId) {
        Models.Dialog d = null;
        d = (Models.Dialog) ReflectionDB.getInstance(ctx).retrieveById(Models.Dialog.class, dialogId);
        return d;
    }

    public static boolean hasDialog(Context ctx, int dialogId) {
        return (getDialogOrNull(ctx, dialogId) != null);
    }

    /**
     * Returns a Dialog from the cache if it exists, otherwise the dialog is retreived
     * from the network
     *
     * @param ctx ApplicationContext
     * @param dialogId id of the Dialog that will be returned
     * @return the Dialog; in case it hasn't been loaded into the cache, it will try to load from the network
     * @throws AuthenticationException
     */
    public static Models.Dialog getDialog(Context ctx, int dialogId)
            throws AuthenticationException {
        Models.Dialog d = getDialogOrNull(ctx, dialogId);
        if (d == null) {
            // Media is cached only after a successful network load. A dialog already in the cache
            // skips media caching.
            if (Loader.loadSingleDialog(ctx, dialogId)) {
                d = getDialogOrNull(ctx, dialogId);
                if (d != null)
                    Loader.cacheMediaForDialog(ctx, dialogId);
            }
        }
        return d;
    }

    /**
     * Returns {@link com.galteren.data.models.Models.DialogMetaData} for a dialog
     * @param context the app context
     * @param dialogId the dialog id
     * @return {@link com.galteren.data.models.Models.DialogMetaData} for a dialog
     * @throws AuthenticationException
     */
    public static Models.DialogMetaData getDialogMetaData(Context context, int dialogId) throws AuthenticationException {
        // Metadata is stored under the dialog id.
        Models.DialogMetaData dmd = (Models.DialogMetaData)
            ReflectionDB.getInstance(context).retrieveById(Models.DialogMetaData.class, dialogId);

        if (dmd == null) { //if we can't find this in the cache, we turn to the network
            try {
                // An authentication failure is thrown on; any other exception from the network
                // load is printed and yields null.
                dmd = Loader.loadDialogMetaData(context, dialogId);
            } catch (AuthenticationException e) {
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dmd;
    }

    /**
     * Returns the Watch, Learn, Speak and Quiz activities for a given dialog
     * @param ctx
     * @param dialogID
     * @return
     * @throws Exception
     */
    private static Map<String, Models.ECActivity> WLSActivities(Context ctx, int dialogID) throws Exception {
        ReflectionDB db = ReflectionDB.getInstance(ctx);
        // A dialog that is not cached throws instead of returning an empty map. ActivityHolder
        // swallows this and leaves the activity null.
        if (db.retrieveById(Models.Dialog.class, dialogID) == null) {
            throw new Exception("Dialog with id " + dialogID + " cannot be found in the database.");
        }

        //Activities are related to their dialog through the childId
        List<Models.ECActivity> activities = db.retrieveAll(Models.ECActivity.class, new String[]{"childId"},
                new String[]{Integer.toString(dialogID)}, "id", false);
        Map<String, Models.ECActivity> modes = new HashMap<String, Models.ECActivity>(3);
        // If two activities map to the same key, the one iterated last overwrites the earlier one.
        for (Models.ECActivity activity : activities) {
            // The quiz check comes first, so an activity that is both quiz and dialog is stored
            // only under QUIZ. Actions other than watch, learn or speak are ignored.
            if (activity.isQuiz(ctx)) {
                modes.put("QUIZ", activity);
            } else if (activity.isDialog(ctx)) {
                ContextRunnable action = activity.getAction(ctx);
                if (action instanceof Actions.WatchAction) {
                    modes.put("WATCH", activity);
                } else if (action instanceof Actions.LearnAction) {
                    modes.put("LEARN", activity);
                } else if (action instanceof Actions.SpeakAction) {
                    modes.put("SPEAK", activity);
                }
            }
        }
        return modes;
    }

    /**
     * @param ctx App Context
     * @param dialogID dialog id
     * @return Watch activity for the dialog
     * @throws Exception
     */
    public static Models.ECActivity getWatchActivity(Context ctx, int dialogID) throws Exception {
        // Every getter rebuilds the whole map with its own database query. Fetching several
        // activities repeats that work.
        return WLSActivities(ctx, dialogID).get("WATCH");
    }

    /**
     * Returns the Learn activity for the Dialog with the ID id
     * @param ctx App Context
     * @param dialogID dialog id
     * @return Learn activity for the dialog
     * @throws Exception
     */
    public static Models.ECActivity getLearnActivity(Context ctx, int dialogID)
            throws Exception {
        return WLSActivities(ctx, dialogID).get("LEARN");
    }

    /**
     * Returns the Speak activity for the Dialog with the ID id
     * @param ctx App Context
     * @param dialogID dialog id
     * @return Speak activity for the dialog
     * @throws Exception
     */
    public static Models.ECActivity getSpeakActivity(Context ctx, int dialogID)
            throws Exception {
        return WLSActivities(ctx, dialogID).get("SPEAK");
    }

    public static Models.ECActivity getQuizActivity(Context ctx, int dialogID)
            throws Exception {
        return WLSActivities(ctx, dialogID).get("QUIZ");
    }

    /**
     * Resets the caches, and logs out the user
     *
     * @param context The current context
     */
    public static void reset(Context context) {
        // Both databases are cleared before the logout.
        ReflectionDB.reset(context);
        ProgressDB.reset(context);
        AccountAccess.logout(context, false);
    }

    /**
     * Sets the dialog cache size
     *
     * @param numOfDialogs Number of Dialog objects to be retrieved on the next dialog
     */
    public static void setDialogCacheSize(int numOfDialogs) {
        Loader.setDialogCacheSize(numOfDialogs);
    }

    /**
     * Gets trending dialogs
     *
     * @param ctx Application context
     * @param pageNum Page number for dialogs
     * @return A list of dialog meta data
     */
    public static LinkedList<Models.DialogMetaData> getTrendingDialogs(
            Context ctx, int pageNum) {
        return getTrendingDialogs(ctx, true, true, true, pageNum);
    }

    /**
     * Gets trending dialogs
     *
     * @param ctx Application context
     * @param includeBeginner Whether to include beginner difficulties
     * @param includeIntermediate Whether to include intermediate difficulties
     * @param includeAdvanced Whether to include advanced difficulties
     * @param pageNum Page number for dialogs
     * @return A list of dialog meta data
     */
    public static LinkedList<Models.DialogMetaData> getTrendingDialogs(Context ctx, boolean includeBeginner,
                                                                       boolean includeIntermediate, boolean includeAdvanced,
                                                                       int pageNum) {
        // The difficulty levels are beginner 1–2, intermediate 3–5 and advanced 6–7. For example,
        // beginner plus advanced gives [1, 2, 6, 7]. All false sends an empty array.
        LinkedList<Integer> diffs = new LinkedList<Integer>();
        if (includeBeginner) {
            diffs.add(1);
            diffs.add(2);
        }
        if (includeIntermediate) {
            diffs.add(3);
            diffs.add(4);
            diffs.add(5);
        }
        if (includeAdvanced) {
            diffs.add(6);
            diffs.add(7);
        }

        int[] diffArr = new int[diffs.size()];
        for (int i = 0; i < diffArr.length; i++)
            diffArr[i] = diffs.get(i);

        // On an auth or JSON failure, jar stays null and an empty list is returned rather than
        // null.
        JSONArray jar = null;
        try {
            jar = ContentService.searchDialogs(ctx, diffArr, 2, pageNum);
        } catch (AuthenticationException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LinkedList<Models.DialogMetaData> ll;
        if (jar == null) {
            ll = new LinkedList<Models.DialogMetaData>();
        } else {
            ll = new LinkedList<Models.DialogMetaData>();
            // A malformed entry is printed and skipped; the remaining entries are still returned.
            for (int i = 0; i < jar.length(); i++) {
                try {
                    JSONObject jo = jar.getJSONObject(i);
                    Models.DialogMetaData dmd = ModelHelper.buildDialogMetaData(jo);
                    ll.add(dmd);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return ll;
    }

    /**
     * Indicates whether the complete activity event was sent for a unit
     * @param ctx application context
     * @param unitId the id of the unit
     * @return true if the complete activity event has been sent, false otherwise
     */
    public static boolean isCompleteActivityEventSent(Context ctx, int unitId) {
        // The unit is read from the progress database, not the content database. A unit with no
        // record there has sent no event.
        ReflectionDB progDB = ProgressDB.getInstance(ctx);
        Models.Unit unit = (Models.Unit) progDB.retrieveById(Models.Unit.class, unitId);
        return unit != null && unit.getCompleteActivityEventDate() != null;
    }
}
