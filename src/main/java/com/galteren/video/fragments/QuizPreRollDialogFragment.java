/*
 * Dialog that lists the quiz words, passed as a string array under WORDS, in a grid before a quiz
 * starts. The words are sorted; five or fewer go into a separate grid. More than five are
 * reordered by splitting the sorted list into halves and alternating between them, so the order
 * runs down each column when the grid fills two columns row by row. QuizWordAdapter turns each
 * word into a centered TextView.
 */
package com.galteren.video.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.galteren.R;
import com.galteren.fragments.AbstractDialogFragment;

import java.util.Arrays;

public class QuizPreRollDialogFragment extends AbstractDialogFragment {

    public static final String WORDS = "words";
    private GridView quizWordsLayout;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String[] quizWords = args.getStringArray(WORDS);
        // Sorts the returned array in place in natural String order, so capitalized words come
        // before lowercase ones; WORDS must be present, because a null array fails here.
        Arrays.sort(quizWords);
        // finalArray refers to the same array as quizWords, not a copy, which is why both halves
        // are copied out before being written back.
        String[] finalArray = quizWords;
        // Interleave the two halves so the sorted words read down two columns
        if(quizWords.length > 5){
            // With 7 words a to g, the halves are a,b,c,d and e,f,g, interleaved to a,e,b,f,c,g,d;
            // in two columns the left one reads a b c d and the right one e f g.
            int halfArraySize = (int) (Math.ceil((quizWords.length/2.0f)));
            String[] firstSubArray = new String[halfArraySize];
            // Rounding down here and up above makes the halves add up to the full length, with the
            // first half taking the extra word when the count is odd.
            String[] secondSubArray = new String[(int) (Math.floor((quizWords.length/2.0f)))];
            int firstNum = 0;
            int secNum = 0;
            for(int i = 0; i < quizWords.length; i++){
                if(i < halfArraySize){
                    firstSubArray[firstNum] = quizWords[i];
                    firstNum++;
                }else{
                    secondSubArray[secNum] = quizWords[i];
                    secNum++;
                }
            }
            firstNum = 0;
            secNum = 0;
            for(int i = 0; i < quizWords.length; i++){
                if(i%2 == 0){
                    finalArray[i] = firstSubArray[firstNum];
                    firstNum++;
                }else{
                    finalArray[i] = secondSubArray[secNum];
                    secNum++;
                }
            }
            quizWords = finalArray;
        }
        LayoutInflater inflater = (LayoutInflater)this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.ec_quiz_preroll, null);
        
        // Five or fewer words use the separate grid, and the words stay in plain sorted order.
        if (quizWords.length <= 5) {
            quizWordsLayout = (GridView) view.findViewById(R.id.quiz_words_layout_less_words);
        } else {
            quizWordsLayout = (GridView) view.findViewById(R.id.quiz_words_layout);
        }
        quizWordsLayout.setVisibility(View.VISIBLE);
        quizWordsLayout.setAdapter(new QuizWordAdapter(quizWords));
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setView(view);
        builder.setTitle(this.getString(R.string.quiz_title));
        setPositiveButton(builder, R.string.continue_button);
        setNegativeButton(builder, R.string.cancel);
        setCancelable(builder, false);
        return builder.create();
    }
    
    public class QuizWordAdapter extends BaseAdapter {
        
        private String[] words;
        
        public QuizWordAdapter(String[] words) {
            this.words = words;
        }
        
        @Override
        public int getCount() {
            return words.length;
        }
        
        @Override
        public Object getItem(int position) {
            return words[position];
        }
        
        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            TextView textView;

            // Only new views are shrunk by 10% and made bold; a recycled view goes through
            // initTextView again without those two steps.
            if(convertView == null) {
                textView = new TextView(QuizPreRollDialogFragment.this.getActivity());
                textView = initTextView(textView);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textView.getTextSize() * 0.90));
                textView.setTypeface(null, Typeface.BOLD);                
            } else {
                textView = initTextView(convertView);
            }
            // Gravity and text are set on both paths so a recycled view shows the word for its new
            // position.
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setText(words[position]);
            return textView;
        }
    }
}
