/*
 * Looks up the featured words stored in the content database whose activityId column matches a
 * given activity's id.
 */
package com.galteren.data;

import android.content.Context;

import com.galteren.data.db.ReflectionDB;
import com.galteren.data.models.InternalModels;
import com.galteren.data.models.Models;

import java.util.List;

public class InternalContent {
    //TODO create a ContentRetreiverInterface and use from both Content and InternalContent
    public static List<InternalModels.FeaturedWord> getQuizzableWords(Context context, Models.ECActivity act) {
        ReflectionDB db = ReflectionDB.getInstance(context);
        // A null act throws before any query runs, since its id is read first.
        return db.retrieveAll(InternalModels.FeaturedWord.class, new String[]{"activityId"},
                new String[]{Integer.toString(act.getId())}, null, true);
    }
}
