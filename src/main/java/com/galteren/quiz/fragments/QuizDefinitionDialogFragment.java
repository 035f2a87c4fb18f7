/*
 * Definition dialog for one quiz word, identified by an int id in its arguments under WORD_KEY.
 * setWordDetails loads the word and builds the title view through getTitleView, which shows the
 * word state's bucket as a rating. It then writes the part of speech and description in bold, and
 * if the word has audio, wires the title speaker and plays the sound at once.
 */
package com.galteren.quiz.fragments;

import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galteren.R;
import com.galteren.audio.player.SimpleMediaPlayer;
import com.galteren.data.db.ReflectionDB;
import com.galteren.data.models.InternalModels;
import com.galteren.video.fragments.DefinitionDialogFragment;

public class QuizDefinitionDialogFragment extends DefinitionDialogFragment {
    public static final String WORD_KEY = "wordKey";

    private ImageButton wordAudio;

    @Override
    public View getTitleView(InternalModels.BaseWord theWord) {
        View viewTitle = super.getTitleView(theWord);
        RatingBar wordRating = (RatingBar) viewTitle.findViewById(R.id.word_rating);
        wordAudio = (ImageButton) viewTitle.findViewById(R.id.title_speaker);

        InternalModels.WordState wordState = ((InternalModels.QuizWord) theWord).getWordState();
        // Starting at zero makes a word with no state show an empty rating.
        wordRating.setRating(0f);
        if (wordState != null) {
            wordRating.setRating(wordState.getBucket());
        }

        return viewTitle;
    }

    @Override
    public void setWordDetails(TextView wordDesc, ReflectionDB db) {
        // Bundle.getInt yields 0 when WORD_KEY is absent. If no word is found, the title,
        // description and audio are all left unset.
        InternalModels.QuizWord theWord = db.retrieveById(InternalModels.QuizWord.class,
                getArguments().getInt(WORD_KEY));
        if (theWord != null) {
            titleView = getTitleView(theWord);
            wordDesc.setText(Html.fromHtml("<b><i>"
                    + theWord.getPartOfSpeech() + ": </i>"
                    + theWord.getDescription() + "</b>"));
            if (theWord.getAudioURL() != null) {
                String audioUrl = theWord.getAudioURL();
                wordAudio.setTag(audioUrl);
                wordAudio.setOnClickListener(speakerListener);
                SimpleMediaPlayer.play(getActivity(), audioUrl);
            }
        }
    }
}
