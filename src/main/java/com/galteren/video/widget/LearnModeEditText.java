/*
 * An answer box for one word of a transcript line in learn mode. It is sized to the expected word,
 * restores any earlier answer, and grades what the user types when they press Done. Touches place
 * the cursor without raising the soft keyboard, and gaining focus tells the activity which word is
 * being edited and pauses the video. On Done the answer is stored on the LineWord in the database
 * and compared with the BaseWord's name; the result goes to PlayerPM and the activity and is
 * signalled with a good or bad sound.
 */
package com.galteren.video.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.galteren.R;
import com.galteren.audio.player.SimpleMediaPlayer;
import com.galteren.data.db.ReflectionDB;
import com.galteren.data.models.InternalModels.BaseWord;
import com.galteren.data.models.InternalModels.Line;
import com.galteren.data.models.InternalModels.LineWord;
import com.galteren.util.ECStringUtils;
import com.galteren.video.PlayerPM;
import com.galteren.video.VideoPlayerActivity;

public class LearnModeEditText extends EditText {

    VideoPlayerActivity activity;
    BaseWord baseWord;
    LineWord lineWord;
    PlayerPM pm;
    Line line;

    /**
     * This constructor leaves every field null and skips setDefaults, so the focus, touch and
     * answer-checking listeners are never installed.
     */
    public LearnModeEditText(Context context) {
        super(context);
    }

    public LearnModeEditText(VideoPlayerActivity activity, Line line, PlayerPM playerPM, LineWord lineWord) {
        super(activity);
        setTag(lineWord);
        this.activity = activity;
        this.line = line;
        this.pm = playerPM;
        this.lineWord = lineWord;
        // The BaseWord holds the expected answer; it must be loaded before setDefaults, which
        // sizes the box from its name.
        this.baseWord = ReflectionDB.getInstance(activity).retrieveById(BaseWord.class, lineWord.getBaseWordId());
        setDefaults();
        setId(lineWord.getId());
        String previousLearnModeEntry = lineWord.getLearnModeInput();
        if (previousLearnModeEntry != null) {
            setText(previousLearnModeEntry);
        }
    }

    /**
     * Applies the underline style and white text whether enabling or disabling, replacing the
     * rounded box set in setDefaults.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setBackgroundResource(R.drawable.underline);
        setTextColor(Color.WHITE);
    }

    /**
     * Shared by every instance since it keeps no state of its own; the input type must be restored
     * afterwards or the field would stop accepting typed text.
     */
    private static final View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            EditText edittext = ((EditText) v);
            int inType = edittext.getInputType(); // backup the input type
            edittext.setInputType(InputType.TYPE_NULL); // disable soft input
            edittext.onTouchEvent(event); // call the view's own handler
            edittext.setInputType(inType); // restore input type
            return true; // consume touch event
        }
    };

    private final OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                activity.learnModeTextEntry(lineWord.getId());
                activity.pauseVideoPlayerFragment();
            }
        }

    };

    private void setDefaults() {
        setBackgroundResource(R.drawable.roundedrect);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setTypeface(getTypeface(), Typeface.BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.ec_transcript_text_size));
        Resources res = getResources();
        int extraPadding = res.getDimensionPixelSize(R.dimen.ec_learn_mode_edit_text_extra);
        int rightLeftPadding = res.getDimensionPixelSize(R.dimen.ec_learn_mode_edit_text_padding);
        setPadding(rightLeftPadding, rightLeftPadding, 0, rightLeftPadding);
        // Width is the estimated pixel width of the correct word at the current text size plus
        // extra padding, so the box hints at the answer's length; the text size must be set before
        // this line.
        setWidth((int) (ECStringUtils.guessPixelWidth(getTextSize(), baseWord.getName()) + extraPadding));
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        setOnFocusChangeListener(onFocusChangeListener);
        setOnEditorActionListener(onEditorActionListener);
        setOnTouchListener(touchListener);
        setLongClickable(false);
    }

    private final OnEditorActionListener onEditorActionListener = new OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Both sides are lowercased, so letter case never affects the grade.
                String answer = LearnModeEditText.this.getText().toString().toLowerCase();
                String correct = baseWord.getName().toString().toLowerCase();
                // The answer is saved before grading; a failed save is only printed and grading
                // still goes ahead.
                try {
                    lineWord.setLearnModeInput(answer);
                    ReflectionDB.getInstance(activity).updateById(lineWord);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                int notification = R.raw.ec_sound_bad;
                // Matching tries, in order: trimmed equality; then, if the correct word has an
                // apostrophe, equality with apostrophes removed ("don't" accepts "dont"); then,
                // for a hyphenated word, the answer with spaces turned into hyphens, so "well
                // known" matches "well-known". The hyphen test does not trim the answer.
                boolean goodGuess = correct.trim().equals(answer.trim());
                boolean correctHasApostrophe = correct.contains(Character.toString('\''));
                String correctNoApostrophe = correct.replace(Character.toString('\''), "");
                if (!goodGuess && correctHasApostrophe) {
                    goodGuess = correctNoApostrophe.trim().equals(answer.trim());
                }
                if (!goodGuess) {
                    if (correct.contains(Character.toString('-'))) {
                        if (correctHasApostrophe) {
                            goodGuess = correctNoApostrophe.trim().equals(answer.replace(' ', '-'));
                        } else {
                            goodGuess = correct.trim().equals(answer.replace(' ', '-'));
                        }
                    }
                }
                if (goodGuess) {
                    pm.updateLineWordLearned(lineWord, "GOOD");
                    pm.updateLineLearned(line, true, null);
                    notification = R.raw.ec_sound_good;
                } else {
                    pm.updateLineWordLearned(lineWord, "BAD");
                    pm.updateLineLearned(line, false, null);
                }
                activity.learnModeResult(goodGuess, line.getId());
                SimpleMediaPlayer.play(activity, notification);
            }
            // Returning false lets the default Done handling run after grading.
            return false;
        }
    };
}
