/*
 * A mode button row showing an icon, a label and a status badge, plus a speak grade display. Its
 * view fields are filled by PlayerModeLayout_ after inflation, so setDetails and
 * setButtonBackground need an instance built through that subclass. setDetails picks the badge
 * from the completion value and the app type and sets the highlight background, while
 * setSpeakGrade turns a letter grade into a numeric score.
 */
package com.galteren.video.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galteren.R;
import com.galteren.util.LibUtils;
import com.galteren.util.UITools;
import com.googlecode.androidannotations.annotations.EViewGroup;
import com.googlecode.androidannotations.annotations.ViewById;

@EViewGroup(resName = "ec_player_mode")
public class PlayerModeLayout extends RelativeLayout {

    Context _context;

    @ViewById
    protected TextView wls_status;
    @ViewById
    protected TextView wls_text;
    @ViewById
    protected ImageView wls_icon;
    @ViewById
    protected TextView speak_grade_text;
    @ViewById
    protected RelativeLayout player_mode_container;

    public PlayerModeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
    }

    public PlayerModeLayout(Context context) {
        super(context);
        _context = context;
    }

    /**
     * percentComplete 100 means complete, 0 or below means not started, and anything else,
     * including values over 100, counts as partial. In the GalteRen app the badge is a coin
     * showing the score, prefixed with "+" only when complete. Otherwise an icon is shown with no
     * text.
     */
    public void setDetails(int iconID, String text, int percentComplete, int score, boolean hilight) {
        wls_icon.setImageResource(iconID);
        wls_text.setText(text);

        // Completed
        if (percentComplete == 100) {
        	// Only the coin branches set a text colour; the icon branches clear the text but keep
        	// whatever colour was last set.
        	if (LibUtils.isGalteRenApp(_context)) {
        		wls_status.setBackgroundResource(R.drawable.ec_gold_coin);
        		wls_status.setTextColor(this.getResources().getColor(R.color.coin_text_color));
        		wls_status.setText("+" + score);
        	} else {
        		wls_status.setBackgroundResource(R.drawable.ec_icon_done);
        		wls_status.setText("");
        	}
        }
        // Not started
        else if (percentComplete <= 0) {
        	if (LibUtils.isGalteRenApp(_context)) {
        		wls_status.setBackgroundResource(R.drawable.ec_grey_coin);
        		wls_status.setTextColor(this.getResources().getColor(R.color.gray));
        		// With a coin, not started and partial look the same; only the icon branches tell
        		// them apart.
        		wls_status.setText("" + score);
        	} else {
        		wls_status.setBackgroundResource(R.drawable.ec_icon_default_carat);
        		wls_status.setText("");
        	}
        }
        // Partially complete
        else {
        	if (LibUtils.isGalteRenApp(_context)) {
        		wls_status.setBackgroundResource(R.drawable.ec_grey_coin);
        		wls_status.setTextColor(this.getResources().getColor(R.color.gray));
        		wls_status.setText("" + score);
        	} else {
        		wls_status.setBackgroundResource(R.drawable.ec_icon_learn_incomplete);
        		wls_status.setText("");
        	}
        }

        if (hilight) {
            setButtonBackground(R.drawable.ec_mode_selected_state);
        } else {
            setButtonBackground(R.drawable.ec_mode_bg);
        }
    }

    /**
     * Replaces the whole container background, which setDetails uses to mark the selected mode.
     */
    public void setButtonBackground(int res) {
        player_mode_container.setBackgroundResource(res);
    }
    
    public void setSpeakGrade(String grade) {
        // If the field was not bound from this layout, the view is looked up in the host activity,
        // which requires the context to be an Activity or the cast throws.
        if (speak_grade_text == null) {
        	speak_grade_text = (TextView) ((Activity)getContext()).findViewById(R.id.speak_grade_text);
        }
    	if (grade == null) {  //Hide it - otherwise show speak grade
    		UITools.hide(speak_grade_text);
    	} else {
    		UITools.show(speak_grade_text);

	        // Grades map to displayed scores, for example "B+" shows 85; a grade outside the list
	        // leaves the view visible with empty text.
	        String strShow = "";
	        if (grade.equals("A+")) {
            	strShow = "100";
            } else if (grade.equals("A")) {
            	strShow = "95";
            } else if (grade.equals("B+")) {
            	strShow = "85";
            } else if (grade.equals("B")) {
            	strShow = "80";
            } else if (grade.equals("C+")) {
            	strShow = "75";
            } else if (grade.equals("C")) {
            	strShow = "70";
            } else if (grade.equals("D")) {
            	strShow = "65";
            } else if (grade.equals("F")) {
            	strShow = "60";
            }
	        speak_grade_text.setText(strShow);
    	}
    }
}
