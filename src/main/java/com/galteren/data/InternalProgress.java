package com.galteren.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galteren.data.db.ProgressDB;
import com.galteren.data.db.ReflectionDB;
import com.galteren.data.models.AbstractModel;
import com.galteren.data.models.InternalModels;
import com.galteren.data.models.ModelHelper;

import java.util.List;

/**
 *
 * Internally used progress wrapper for storing/retrieving progress in/from the ProgressDB
 */
public class InternalProgress {

    /**
     * Stores the progress for a model, creating a new entry or updating the existing one.
     *
     * @param context
     * @param model
     * @param progressName
     * @param progressValue
     */
    public static synchronized void setProgress(final Context context, final AbstractModel model,
                                                final String progressName, final String progressValue) {
        // synchronized keeps the read-highest-id-then-insert sequence from interleaving between
        // threads in this process. Otherwise two entries could get the same id.
        ReflectionDB db = ProgressDB.getInstance(context);
        InternalModels.ProgressEntry existingProgress = getProgressEntry(context, model, progressName);
        if (existingProgress == null) {
            //Create a new progress object in the database
            List<InternalModels.ProgressEntry> progs = db.retrieveAll(InternalModels.ProgressEntry.class, "id DESC", "1");
            int nextId = 1;
            if (progs != null) {
                if (progs.size() > 0) {
                    // The new id is the highest existing id plus one, or 1 when the table is
                    // empty. For example, highest 41 gives 42.
                    nextId = progs.get(0).getId() + 1;
                }
            }
            //Add the progressEntry
            existingProgress = ModelHelper.buildProgress(model, progressName, progressValue, nextId);
            db.insert(existingProgress);
        } else {
            //Update the old one with the new progress
            if (!existingProgress.getProgressDetail().equals(progressValue)) {
                ModelHelper.updateProgress(existingProgress, progressValue);
                try {
                    db.updateById(existingProgress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static InternalModels.ProgressEntry getProgressEntry(ReflectionDB progRefDB,
               SQLiteDatabase progSQLdb, Context context, AbstractModel model, String progressName) {
        // Fails fast if the handle is not the progress database, because these queries would
        // otherwise run against the wrong file.
        if (!progSQLdb.getPath().contains(ProgressDB.DB_NAME)) {
            throw new RuntimeException("WRONG DB! USE PROGRESS!");
        }
        if (model == null) {
            Log.e("PROGRESS", "Could not retreive progress for null model.");
            return null;
        }
        // Entries are keyed by model id, simple class name and progress name. Two model classes
        // with the same simple name share entries, and only the first match is returned.
        List<InternalModels.ProgressEntry> progressList = progRefDB.retrieveAll(progSQLdb,
                InternalModels.ProgressEntry.class,
                new String[]{"objectId", "objectType", "name"},
                new String[]{Integer.toString(model.getId()), model.getClass().getSimpleName(), progressName},
                "id",
                false);
        if (progressList == null || progressList.size() == 0) {
            return null;
        }
        return progressList.get(0);
    }

    /**
     * Retrieves the progress entry of a model from the ProgressDB
     *
     * @param context
     * @param model
     * @param progressName
     */
    static InternalModels.ProgressEntry getProgressEntry(Context context, AbstractModel model, String progressName) {
        ReflectionDB progRefDB = ProgressDB.getInstance(context);
        // This overload opens and closes its own handle. Callers of the public overload own
        // theirs.
        SQLiteDatabase progSQLdb = progRefDB.openDB();
        InternalModels.ProgressEntry progress = getProgressEntry(progRefDB, progSQLdb, context, model, progressName);
        progSQLdb.close();
        return progress;
    }
}
