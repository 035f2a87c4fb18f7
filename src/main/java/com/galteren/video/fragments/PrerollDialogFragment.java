/*
 * Instruction dialog shown before playback, with its title and icon chosen from the MODE argument:
 * SPEAK, LEARN, or anything else treated as watch. Only speak mode keeps the text line, filled
 * from the TEXT argument with its first three words colored green, red and yellow. On tablets the
 * dialog is shifted left by a third of the screen width and has no cancel button. Cancelling the
 * dialog is reported to the listener as a positive click.
 */
package com.galteren.video.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galteren.R;
import com.galteren.fragments.AbstractDialogFragment;
import com.galteren.util.Colors;
import com.galteren.util.LibUtils;
import com.galteren.util.UITools;

public class PrerollDialogFragment extends AbstractDialogFragment {
    public static final String MODE = "mode";
    public static final String TEXT = "text";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String playerMode = args.getString(MODE);
        
        Activity activity = getActivity();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.ec_video_preroll, null);
        ImageView topImage = (ImageView) view.findViewById(R.id.preroll_image);
        TextView bottomText = (TextView) view.findViewById(R.id.preroll_text);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        
        if ("SPEAK".equals(playerMode)) {
            builder.setTitle(R.string.speak_instructions);
            topImage.setImageResource(R.drawable.speak_icon);
            populateSpeakText(args.getString(TEXT), bottomText);
        }
        else if ("LEARN".equals(playerMode)) {
            builder.setTitle(R.string.learn_instructions);
            topImage.setImageResource(R.drawable.learn_icon);
        }
        else {
            builder.setTitle(R.string.watch_instructions);
            topImage.setImageResource(R.drawable.watch_icon);
        }
        
        // Speak is the only mode that fills bottomText, so the other modes hide it.
        if (!"SPEAK".equals(playerMode)) {
            UITools.hide(bottomText);
        }
        builder.setView(view);
        setPositiveButton(builder, R.string.continue_button);
        // Tablets get only the continue button; phones also get cancel.
        if(!LibUtils.isTablet(activity)) {
            setNegativeButton(builder, R.string.cancel);
        }
        // builder.setCancelable(true) and the fragment's setCancelable(true) run after the helper
        // and leave the dialog cancelable; a cancel then reaches onCancel below.
        setCancelable(builder, false);
        builder.setCancelable(true);
        setCancelable(true);

        return builder.create();
    }
    
    
    @Override
    public void onCancel(DialogInterface dialog) {
       // A cancel is reported to mListener through positiveDialogClick, not through a negative
       // callback.
       mListener.positiveDialogClick(this);
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity a = getActivity();
        
        // DialogFragment creates its dialog before onCreateView, so getDialog returns it here.
        if(LibUtils.isTablet(a)) {
            Dialog d = getDialog();
            Window w = d.getWindow();
            WindowManager.LayoutParams p = w.getAttributes();
            DisplayMetrics dm = new DisplayMetrics();
            a.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // x is an offset from the window's gravity position; a negative third of the width,
            // for example -400 on a 1200px screen, moves the dialog left.
            p.x = -dm.widthPixels / 3;
            w.setAttributes(p);
        }
        
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    

    private void populateSpeakText(String from, TextView to) {
        Resources res = getResources();
        Colors colors = new Colors(res);
        // Falls back to the speak instruction string when no TEXT argument was given.
        if(from == null) {
            from = res.getString(R.string.speak_instructions);
        }
        
        if(from != null) {
            SpannableStringBuilder displayText = new SpannableStringBuilder();
            // Splitting on single spaces means repeated spaces produce empty words, and each one
            // still takes a slot among the first five.
            String [] words =  from.split(" ");
      
            // At most five words are shown, each followed by a space. For example, "Say the words
            // you see now" becomes "Say the words you see …" with Say green, the red and words
            // yellow, while the fourth and fifth words keep the default color.
            for(int i = 0; i < 5 && i < words.length; i++)  {
                int startChar = displayText.length();
                displayText.append(words[i]).append(' ');
                switch(i) {
                    case 0:
                        // The span covers only the word, not the space appended after it.
                        displayText.setSpan(new ForegroundColorSpan(colors.green), startChar, startChar + words[i].length(), 0);
                        break;
                    case 1:
                        displayText.setSpan(new ForegroundColorSpan(colors.red), startChar, startChar + words[i].length(), 0);
                        break;
                    case 2:
                        displayText.setSpan(new ForegroundColorSpan(colors.yellow), startChar, startChar + words[i].length(), 0);
                        break;
                    default:
                        break;
                }
            }
            
            // The ellipsis is always appended, even when the text had five words or fewer.
            displayText.append('\u2026');
            to.setText(displayText);
        }
    }
}
