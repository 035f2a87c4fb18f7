/*
 * Multi-choice dialog that turns the English and local transcripts on or off, and writes the
 * choices to Preferences only when OK is pressed. selectedItems tracks the checked rows by index,
 * 0 for English and 1 for local. It is seeded from the stored preferences, updated on each tap and
 * read back by the positive button.
 */
package com.galteren.video.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.galteren.R;
import com.galteren.account.Preferences;
import com.galteren.fragments.AbstractDialogFragment;

import java.util.LinkedList;

public class CCDialogFragment extends AbstractDialogFragment {
    LinkedList<Integer> selectedItems = new LinkedList<Integer>();
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final Preferences prefs = new Preferences(getActivity());
        builder.setTitle(R.string.transcript_picker_title);
        CharSequence[] options = {
                getString(R.string.english_transcript), getString(R.string.local_transcript)
        };
        boolean[] checked = {
                prefs.isEnglishTranscriptEnabled(), prefs.isLocalTranscriptEnabled()};
        
        // Seeding from the stored state means pressing OK without touching anything writes the
        // same values back.
        if(checked[0])
            selectedItems.add(0);
        if(checked[1])
            selectedItems.add(1);
            
        builder.setMultiChoiceItems(options, checked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked) {
                    selectedItems.add(which);
                } else if (selectedItems.contains(which)) {
                    // Integer.valueOf makes remove(Object) drop the value rather than remove(int)
                    // drop a position; with list [1] and which=1, remove(1) would throw an
                    // IndexOutOfBoundsException.
                    selectedItems.remove(Integer.valueOf(which));
                }                                
            }
        });
        setNegativeButton(builder, R.string.cancel);
        setPositiveButton(builder, R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Each preference is written from whether its index is still in the list;
                // cancelling skips this, so nothing is saved.
                prefs.setEnglishTranscript(selectedItems.contains(0));
                prefs.setLocalTranscript(selectedItems.contains(1));           
            }          
        });
        setCancelable(builder, true); 
        return builder.create();
    }
}
