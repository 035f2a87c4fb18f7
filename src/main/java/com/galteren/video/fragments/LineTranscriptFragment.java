/*
 * Renders one video line as a row of per-word TextViews plus an optional translation, styling each
 * word by player mode and stored progress. newInstance stores the Line and its translation.
 * onCreateView decides which parts are visible from the mode or the transcript preferences, then
 * setEnglishWords walks the line's words, slicing the raw text so each view shows the line as
 * written, and setTranslation fills in the translation. Tapping a word pauses the video and opens
 * DefinitionDialogFragment for it. bigText is set before the word views are built because
 * defaultTextView reads it.
 */
package com.galteren.video.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galteren.R;
import com.galteren.account.Preferences;
import com.galteren.data.InternalProgress;
import com.galteren.data.db.ProgressDB;
import com.galteren.data.db.ReflectionDB;
import com.galteren.data.models.AbstractModel;
import com.galteren.data.models.InternalModels;
import com.galteren.util.Colors;
import com.galteren.util.ECStringUtils;
import com.galteren.video.widget.LearnModeEditText;

import java.util.List;

/**
 * Manages the fragment that contains the text for a single line of the video: the line text
 * and its translation text.
 * 
 * When the translation is hidden, the line text grows. When the text is longer than a preset
 * number of characters, it is shrunk.
 * 
 * Words earmarked for quizzing are rendered differently depending on the player mode.
 */
public class LineTranscriptFragment extends AbstractVideoFragment {
    private InternalModels.Line transcript;
    private TextView translationText;
    private String translation = "";
    private boolean bigText = false;
    private boolean tinyText = false;
    private ViewGroup transcriptLayout;
    /**
     * Shared by all instances and loaded from resources on the first onCreate; -1 means not loaded
     * yet.
     */
    private static int NUM_CHARS_TO_MAKE_TINY_TEXT = -1;
    private static int NUM_CHARS_TO_MAKE_TINY_TRANSLATION = -1;

    private Colors colors;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps transcript and translation across configuration changes,
        // since newInstance sets them as fields rather than as arguments.
        setRetainInstance(true);
        
        Resources res = getResources();
        colors = new Colors(res);

        if(NUM_CHARS_TO_MAKE_TINY_TEXT == -1) {
            NUM_CHARS_TO_MAKE_TINY_TEXT = res.getInteger(R.integer.ec_num_chars_to_shrink_text);
        }
        if(NUM_CHARS_TO_MAKE_TINY_TRANSLATION == -1) {
            NUM_CHARS_TO_MAKE_TINY_TRANSLATION = res.getInteger(R.integer.ec_num_chars_to_shrink_translation);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The support Fragment's default returns null, so the layout is normally inflated below.
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        if(contentView == null) {
            contentView = inflater.inflate(R.layout.ec_transcript_details, container, false);
        }

        transcriptLayout     = (ViewGroup) contentView.findViewById(R.id.transcriptLayout);
        translationText      = (TextView)  contentView.findViewById(R.id.translationText);

        // Without a PlayerPM nothing is filled in, because setEnglishWords reads the mode for
        // every word.
        if(playerPM != null) {
            // Learn and speak modes always show the English line alone, enlarged; watch mode
            // follows the user's transcript preferences.
            if(playerPM.isLearnMode() || playerPM.isSpeakMode()) {
                transcriptLayout.setVisibility(View.VISIBLE);
                translationText.setVisibility(View.GONE);
                bigText = true;
            }
            else {
                Preferences prefs = new Preferences(getActivity());
                if(!prefs.isEnglishTranscriptEnabled()) {
                    transcriptLayout.setVisibility(View.GONE);
                }
                // bigText is set only when the translation is hidden, so the English line grows
                // when it has the space to itself.
                if(!prefs.isLocalTranscriptEnabled()) {
                    translationText.setVisibility(View.GONE);
                    bigText = true;
                }
            }

            setEnglishWords();
            setTranslation();
        }

        return contentView;
    }

    private void setTranslation() {
        // Skipped when the translation is null, empty or hidden, so a hidden view gets no text.
        if(translation != null && translation.length() != 0 && translationText.getVisibility() == View.VISIBLE) {
            translationText.setText(translation);
            // Long translations shrink by 10% from the current size, so 20px becomes 18px, and
            // lose any extra line spacing.
            if(translation.length() >= NUM_CHARS_TO_MAKE_TINY_TRANSLATION) {
                translationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (translationText.getTextSize() * 0.9));
                translationText.setLineSpacing(0.0f, 1.0f);
            }
        }
    }

    /**
     * Sets fields directly instead of using arguments, so the Line survives only while the
     * instance is retained.
     */
    public static LineTranscriptFragment newInstance(InternalModels.Line transcript) {
        LineTranscriptFragment fragment = new LineTranscriptFragment();
        fragment.transcript = transcript;
        fragment.translation = transcript.getTranslation();
        return fragment;
    }
    
    /**
     * Requires a fragment built by newInstance; otherwise transcript is null.
     */
    public int getLineId() {
        return transcript.getId();
    }

    /**
     * This set of functions sets the english text in the transcript.
     * 1) grab the line transcript
     * 2) from the line transcript extract the words
     * 3) from the word array get the matching words
     * 4) For those words which appear in transcript and are featured...mark in their place in the transcript as defined
     */
    public void setEnglishWords() {
        if (transcriptLayout != null && transcriptLayout.getVisibility() != View.GONE) {
            Activity activityContext = getActivity();
            // The progress database is opened once for the whole loop and closed after the last
            // view is added.
            ReflectionDB progRefDB = ProgressDB.getInstance(activityContext);
            SQLiteDatabase progSQLdb = progRefDB.openDB();
       
            String remainingTranscript = transcript.getText();
            
            // tinyText only takes effect when bigText is false, because defaultTextView checks
            // bigText first.
            if (remainingTranscript.length() >= NUM_CHARS_TO_MAKE_TINY_TEXT) {
                tinyText = true;
            }

            // Clearing first stops a rebuild from appending a second copy of the line.
            transcriptLayout.removeAllViews();
            
            List<AbstractModel> words = transcript.getWords(activityContext);
            
            for (int i = 0; i < words.size(); i++) {
                InternalModels.LineWord wordInstance = (InternalModels.LineWord)words.get(i);
                // featuredWords holds the ids of the words that are quizzed on this line.
                boolean wordIsQuizzable = transcript.featuredWords.contains(wordInstance.getId());
                InternalModels.BaseWord baseWord =  ReflectionDB.getInstance(activityContext).retrieveById(InternalModels.BaseWord.class, wordInstance.getBaseWordId());
                // prettyWord is treated as a prefix of the remaining text and its length is cut
                // from the front. Each word view therefore shows the text exactly as written, and
                // whatever is left after the last word becomes a trailing view.
                String prettyWord = ECStringUtils.findStringBefore(baseWord.getName(), remainingTranscript);
                
                remainingTranscript = remainingTranscript.substring(prettyWord.length());
                TextView  textView = defaultTextView(prettyWord, true);
                // In watch mode, quizzable words are marked only by an underline.
                if(wordIsQuizzable && playerPM.isWatchMode()) {
                    underLineText(textView);
                }
                
                if(playerPM.isLearnMode()) {
                    if(wordIsQuizzable) {
                        // In learn mode a quizzable word is replaced by an editable field, which
                        // discards the plain view and its click listener built above.
                        textView = new LearnModeEditText(getVideoPlayerActivity(), transcript, playerPM, wordInstance);
                        InternalModels.ProgressEntry pe = InternalProgress.getProgressEntry(progRefDB, progSQLdb, activityContext, wordInstance, "LearnProgress");
                        if(pe != null) {
                            // A GOOD learn result shows the word filled in with a done icon. Any
                            // other stored result turns it red with a failed icon, and with no
                            // entry the field stays as created.
                            if("GOOD".equals(pe.getProgressDetail())) {
                                textView.setTextColor(colors.green);
                                textView.setText(prettyWord);
                                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ec_icon_done, 0);
                            }
                            else {
                                textView.setTextColor(colors.red);
                                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ec_icon_learn_failed, 0);
                            }
                        }
                    }
                }
                else if(playerPM.isSpeakMode()) {
                    // In the hidden challenge, quizzable words are blanked instead of colored by
                    // progress.
                    if(wordIsQuizzable && playerPM.isHiddenChallengeMode()) {
                        textView.setText(ECStringUtils.blankWord(prettyWord));
                    }
                    else {
                        InternalModels.ProgressEntry pe = InternalProgress.getProgressEntry(progRefDB, progSQLdb, activityContext, wordInstance, "SpeakProgress");
                        String speakProgress = (pe == null) ? null :pe.getProgressDetail();
                        // GOOD is green, BAD is red and any other non-empty result is yellow; null
                        // or empty keeps the default color.
                        if("GOOD".equals(speakProgress)) {
                            textView.setTextColor(colors.green);
                        }
                        else if("BAD".equals(speakProgress)) {
                            textView.setTextColor(colors.red);
                        }
                        else if(speakProgress != null && speakProgress.length() > 0) {
                            textView.setTextColor(colors.yellow);
                        }   
                    }
                }
                else if(playerPM.isWatchMode()) {
                    // Watch progress is stored per line, not per word, so every word of a
                    // completed line turns green; the same entry is looked up once for each word.
                    InternalModels.ProgressEntry pe = InternalProgress.getProgressEntry(progRefDB, progSQLdb, activityContext, transcript, "LineWatchState");
                    if(pe != null) {
                        if("COMPLETE".equals(pe.getProgressDetail())) {
                            textView.setTextColor(colors.green);
                        }
                    }
                }
                
                // The tag carries the LineWord that displayWordDetails reads back when the word is
                // tapped.
                textView.setTag(wordInstance);
                transcriptLayout.addView(textView);
            }

            // Text left after the last word, such as closing punctuation, gets a view with no
            // click handler.
            if(remainingTranscript.length() > 0) {
                transcriptLayout.addView(defaultTextView(remainingTranscript, false));
            }
            
            // Closes the connection opened before the loop, after every progress lookup is done.
            progSQLdb.close();
        }
    }
    
    /**
     * Inflates one word view; definition adds the tap handler that opens the word's details.
     * bigText takes priority and enlarges the text by 10% (20px to 22px); otherwise tinyText
     * shrinks it by 15% (20px to 17px) and tightens the padding.
     */
    private TextView defaultTextView(String text, boolean definition) {
        TextView textView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.ec_transcript_text, null);
        textView.setText(text);
        
        if(definition) {
            textView.setOnClickListener(definitionClicked);
        }
        
        if(bigText) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textView.getTextSize() * 1.10));
        }
        else if(tinyText) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textView.getTextSize() * 0.85));
            textView.setPadding(1, 1, 2, 1);
        }
        

        return textView;
    }

    private static void underLineText(TextView t) {
        SpannableString content = new SpannableString(t.getText());
        // The underline covers the whole of the view's current text.
        content.setSpan(new UnderlineSpan(), 0, t.length(), 0);
        t.setText(content);
    }

    private View.OnClickListener definitionClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Pausing first keeps the video from playing on behind the dialog.
            playerPM.playerVideoToPause();
            displayWordDetails(getActivity(), v);
        }
    };

    /**
     * Static and given the activity explicitly, so it needs no fragment instance. The view must be
     * a TextView tagged with a LineWord, and the word id travels in the arguments under WORD_KEY.
     */
    public static void displayWordDetails(FragmentActivity a, View v) {
        TextView tv = (TextView)v;
        if(tv != null) {
            InternalModels.LineWord word = (InternalModels.LineWord)v.getTag();

            FragmentManager fm = a.getSupportFragmentManager();
            Bundle b = new Bundle(1);
            b.putInt(DefinitionDialogFragment.WORD_KEY, word.getId());
            DefinitionDialogFragment dd = new DefinitionDialogFragment();
            dd.setArguments(b);
            dd.show(fm, "Word Detail");
        }       
    }
}
