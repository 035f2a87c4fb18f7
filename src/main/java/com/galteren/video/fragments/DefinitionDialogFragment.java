/*
 * Dialog that shows a transcript word's part of speech, description and pronunciation, looked up
 * by the LineWord id passed in the arguments under WORD_KEY. onCreateDialog inflates the body,
 * then setWordDetails loads the LineWord and its BaseWord. It builds the title bar through
 * getTitleView and, when an audio URL exists, plays it at once and wires the speaker button to
 * replay it. titleView and wordAudio are filled in as side effects of that lookup.
 */
package com.galteren.video.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galteren.R;
import com.galteren.audio.player.SimpleMediaPlayer;
import com.galteren.data.db.ReflectionDB;
import com.galteren.data.models.InternalModels;
import com.galteren.fragments.AbstractDialogFragment;
import com.galteren.util.ECStringUtils;

public class DefinitionDialogFragment extends AbstractDialogFragment {
    public static final String WORD_KEY = "wordKey";
    protected LayoutInflater inflater;
    /**
     * Built by setWordDetails; it stays null when the LineWord or its BaseWord is not found.
     */
    protected View titleView;
    /**
     * Assigned in getTitleView; setWordDetails uses it only after that call has run for the same
     * word.
     */
    private ImageButton wordAudio;
    
    protected boolean isQuiz = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ReflectionDB db = ReflectionDB.getInstance(getActivity());

        inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.ec_word_detail, null);

        TextView wordDesc = initTextView(view.findViewById(R.id.word_desc));

        // Must run before the builder reads titleView, because this call is what creates it.
        setWordDetails(wordDesc, db);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setCustomTitle(titleView);
        dialogBuilder.setView(view);
        setPositiveButton(dialogBuilder, R.string.continue_button);
        
        setCancelable(dialogBuilder, true);

        return dialogBuilder.create();
    }
    
    public View getTitleView(InternalModels.BaseWord root) {
        FragmentActivity act = getActivity();
        LayoutInflater inflater = act.getLayoutInflater();
        View viewTitle = inflater.inflate(R.layout.ec_word_detail_titlebar, null);
        
        TextView wordTitle =  initTextView(viewTitle.findViewById(R.id.word_title));
        TextView wordPhoneme =  initTextView(viewTitle.findViewById(R.id.word_phoneme));
        
        wordAudio = (ImageButton) viewTitle.findViewById(R.id.title_speaker);
        // The pronunciation is formatted and shown in the custom font, while the word name is set
        // as plain text.
        wordPhoneme.setText(ECStringUtils.getPronuncation(act, root.getPronunciation()));
        wordPhoneme.setTypeface(ECStringUtils.getCustomFont(wordTitle.getContext()));

        wordTitle.setText(root.getName());
        return viewTitle;
    }
    
    public void setWordDetails(TextView wordDesc, ReflectionDB db ) {
        // If WORD_KEY is absent, getInt yields 0 and that value is looked up as the id.
        InternalModels.LineWord wordInstance = db.retrieveById(InternalModels.LineWord.class, getArguments().getInt(WORD_KEY));
 
        if(wordInstance != null) {
            InternalModels.BaseWord root = db.retrieveById(InternalModels.BaseWord.class, wordInstance.getBaseWordId());
            if(root != null) {  
                titleView = getTitleView(root);

                // For part of speech noun and description X, the markup is <b><i>noun: </i>X</b>:
                // all bold, with the label also italic.
                wordDesc.setText(Html.fromHtml("<b><i>" + root.getPartOfSpeech() + ": </i>" + root.getDescription() + "</b>"));
                if(root.getAudioURL() != null) { 
                    String audioUrl = root.getAudioURL();
                    // The URL is stored in the button's tag so the shared speakerListener can
                    // replay it without keeping its own state.
                    wordAudio.setTag(audioUrl);
                    wordAudio.setOnClickListener(speakerListener);
                    SimpleMediaPlayer.play(getActivity(), audioUrl);
                }
            }
        }
    }

    /**
     * Shared click handler that replays whatever URL is stored in the clicked view's tag.
     */
    protected View.OnClickListener speakerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SimpleMediaPlayer.play(getActivity(), v.getTag().toString());
        }
    };
}
