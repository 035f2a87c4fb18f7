package com.galteren.data;

import android.content.Context;
import android.util.Log;

import com.galteren.account.Preferences;
import com.galteren.data.models.AbstractModel;
import com.galteren.data.models.InternalModels;
import com.galteren.data.models.ModelHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for interfacing with the ProgressDB. Make sure you use these when modifying or
 * changing models, or else the UI will not reflect your changes.
 */
public class Progress {

    private static final String TAG = "GalteRen-Progress";
    /**
     * Loaded once per process on first use. The language chosen at that moment stays in effect
     * until the process restarts.
     */
    private static JSONObject grades = null; // Letter grades for english central

    /**
     * Method that gets the progress
     *
     * @param context      The context we are using to search through this db
     * @param model        The model whose progress we are checking
     * @param progressName The name of key for the progress information
     * @return String detail associated with this progress
     */
    public static String getProgress(Context context, AbstractModel model, String progressName) {
        InternalModels.ProgressEntry p = InternalProgress.getProgressEntry(context, model, progressName);
        // Null when the model has no entry with this name.
        if (p == null) {
            return null;
        } else {
            return p.getProgressDetail();
        }
    }

    /**
     * Gives the user's numeric grade for a course
     *
     * @param context context for grade lookup
     * @param model the passed model will only be dialog. All subactivities should be lumped in
     *               with the dialog progress.
     * @return the numeric grade
     */
    public static double getNumericGrade(Context context, AbstractModel model) {
        return ModelHelper.getNumericGrade(context, model);
    }

    /**
     * Returns the letter grade for a model, using the grade information from grades.json
     * located in the asset directory.
     *
     * @param context The context we are using to search through this db
     * @param model   Model whose grade we are searching for
     * @return The letter grade corresponding to the number in grades.json
     */
    public static String getLetterGrade(Context context, AbstractModel model) { //TODO: make not a string
        // A failed load leaves grades null, so the file is read again on the next call until it
        // succeeds.
        if (grades == null) {
            InputStream is = null;
            ByteArrayOutputStream baos = null;
            try {
                is = context.getAssets().open("grades.json");
                byte[] buffer = new byte[1024];
                int length;
                baos = new ByteArrayOutputStream(1024);
                while ((length = is.read(buffer)) != -1) {
                    baos.write(buffer, 0, length);
                }
                String language = (new Preferences(context)).getLanguage();
                // The file's top level maps language codes to objects, each mapping a letter to
                // its minimum numeric score.
                JSONObject languages = new JSONObject(baos.toString("UTF-8"));
                if (language == null || !languages.has(language)) {
                    // If "ja" is also absent, getJSONObject throws, and grades stays null.
                    language = "ja"; // default to japanese grades if we can't find one
                }
                grades = languages.getJSONObject(language);
            } catch (IOException e) {
                Log.e(TAG, "Could not read from grades.json; is it in your assets folder?");
            } catch (JSONException e) {
                Log.e(TAG, "Could not parse JSON in grades.json, please verify.");
            }

            // The streams are closed outside the try so that both the success and failure paths
            // release them.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.d(TAG, "Could not close InputStream", e);
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    Log.d(TAG, "Could not close ByteArrayOutputStream", e);
                }
            }
        }
        if (grades == null) {
            return null;
        }
        // best starts at 0, so negative thresholds are never chosen. For example, A=90, B=80, C=0
        // with a score of 85 gives B. A score below every threshold, or NaN (no line spoken), gives null.
        double num, best = 0;
        String grade = null;
        try {
            double numberGrade = getNumericGrade(context, model);
            Iterator<?> keys = grades.keys();
            while (keys.hasNext()) {
                String key = keys.next().toString();
                num = grades.getDouble(key);
                // keep the highest threshold not above the numeric grade
                if (num < best || !(num <= numberGrade)) {
                    continue;
                }
                grade = key;
                best = num;
            }
        } catch (JSONException jse) {
            grade = null;
            Log.d(TAG, "Could not get letter grade", jse);
        }
        return grade;
    }

    public static final class States {
        public static final String INCOMPLETE = "INCOMPLETE";
        public static final String BAD = "BAD";
        public static final String DIFFICULTY = "DIFFICULTY";
        public static final String GOOD = "GOOD";
        public static final String VERYGOOD = "VERYGOOD";
        public static final String PERFECT = "PERFECT";
        public static final String COMPLETE = "COMPLETE";
        public static final String FAILED = "FAILED";
        public static final String IN_PROGRESS = "IN_PROGRESS";
        public static final String OKAY = "OKAY";
        public static final String DELETION = "DELETION";
        public static final String REJECTED = "REJECTED";
    }
}
