package com.galteren.data;

import android.content.Context;

import com.galteren.data.db.ReflectionDB;
import com.galteren.data.models.Models;

import java.util.List;

/**
 * Example implementation of the DialogNavigation.DialogCallback interface to be used in the app
 */
public class SampleDialogCallback implements DialogNavigation.DialogCallback {

    //This callback picks random previous and next dialogs from the list of all the dialogs
    @Override
    public DialogNavigation.DialogNavigationIds getNextAndPreviousDialogIds(Context appContext, int currentDialogId) {
        // An empty dialog table makes get(0) throw. Math.random is in [0, 1), so the index stays
        // below size.
        List<Models.Dialog> dialogs = ReflectionDB.getInstance(appContext).retrieveAll(Models.Dialog.class);
        int rand = (int) (Math.random() * dialogs.size());
        // prev and next are drawn independently, so they may equal each other or the current
        // dialog.
        int prev = dialogs.get(rand).getId();
        rand = (int) (Math.random() * dialogs.size());
        int next = dialogs.get(rand).getId();
        return new DialogNavigation.DialogNavigationIds(prev, next);
    }
}
