/*
 * Static Android view helpers: visibility and z-order changes, a post-roll summary view for the
 * video player, a custom toast and a difficulty icon lookup. The Activity-plus-resource-id
 * overloads find the view and pass it to the View overloads. Bring-to-front and visibility changes
 * are posted to the view's message queue instead of being applied at once, so they run in the
 * order they were posted. show, hide and the boolean setVisibility all end in the private int
 * setVisibility, which ignores a null view.
 */
package com.galteren.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galteren.R;

public class UITools {

	/**
	 * Dispatches a key down and then a key up straight to the view, with repeat count 0; flags is
	 * passed as the meta state of both events.
	 */
	public static final void simulateKeyPress(View view, int keyCode, int flags){
		
		KeyEvent downEvent = new KeyEvent(9L, 9L, KeyEvent.ACTION_DOWN, keyCode, 0, flags);
		view.dispatchKeyEvent(downEvent);

		KeyEvent upEvent = new KeyEvent(9L, 9L, KeyEvent.ACTION_UP, keyCode, 0, flags);
		view.dispatchKeyEvent(upEvent);
		
	}
	
	public static final void bringToFront(Activity activity, int resourceId){
		bringToFront(activity.findViewById(resourceId));
	}

	/**
	 * Posts the call instead of running it, so it takes effect only after whatever is already
	 * queued on the view.
	 */
	public static final void bringToFront(final View v){

		v.post(new Runnable() {
			public void run() {
				v.bringToFront();
			}
		});

	}

	public static final void setVisibility(Activity activity, int resourceId, boolean isVisible){
		setVisibility(activity.findViewById(resourceId), isVisible);
	}

	public static final void showInFrontAndDoNothingOnTouch(Activity activity, int resourceId){
		showInFrontAndDoNothingOnTouch(activity.findViewById(resourceId));
	}
	
	public static final void show(Activity activity, int resourceId){
		show(activity.findViewById(resourceId));
	}
	
	public static final void hide(Activity activity, int resourceId){
		hide(activity.findViewById(resourceId));
	}
	
	/**
	 * Both posted steps run in queue order, so the view is raised before it becomes visible; the
	 * touch listener is set at once and consumes every touch, so touches never reach the views
	 * behind it.
	 */
	public static final void showInFrontAndDoNothingOnTouch(View v){
		bringToFront(v);
		setDoNothingOnTouch(v);
		setVisibility(v, View.VISIBLE);
	}

	public static final void show(View v){
		setVisibility(v, View.VISIBLE);
	}

	public static final void hide(View v){
		setVisibility(v, View.GONE);
	}

	public static final void setVisibility(View v, boolean isVisible){
		if (isVisible){
			show(v);
		} else {
			hide(v);
		}
	}

	private static final void setDoNothingOnTouch(View view){

		if (view != null){
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}

	}

	/**
	 * Every visibility change ends here; a null view is ignored, and the change is applied later
	 * through the view's message queue.
	 */
	private static final void setVisibility(final View v, final int visibility){

		if (v != null){
			v.post(new Runnable() {
				
				@Override
				public void run() {
					v.setVisibility(visibility);
				}
				
			}) ;
		}
		
	}

	/**
	 * Inflates the post-roll layout and fills it by mode: the mode icon, the coin points or a
	 * hidden coin field, and the message from ECStringUtils; in SPEAK mode the message is hidden
	 * and a numeric grade is shown instead.
	 */
	public static final View getPostRollView(Activity activity, String player_mode, int targetWords, String speak_grade){

		LayoutInflater li = activity.getLayoutInflater();
		View v = li.inflate(R.layout.ec_video_postroll, null);
		v.setBackgroundResource(R.drawable.post_roll_bg);

		ImageView mode_imageview = (ImageView) v.findViewById(R.id.postroll_mode);
		TextView msg = (TextView)v.findViewById(R.id.postroll_msg2);
		TextView speak_grade_txt = (TextView)v.findViewById(R.id.postroll_speak_grade);

		int img = getPostRollImage(player_mode);
		mode_imageview.setImageResource(img);

		// Coin points are shown only in the GalteRen app
		TextView coin_points_txt = (TextView)v.findViewById(R.id.postroll_coin_points);
		if (LibUtils.isGalteRenApp(activity)){
			coin_points_txt.setText("+" + getCoinPoints(player_mode));
		} else {
			coin_points_txt.setVisibility(View.GONE);
		}
		msg.setText(ECStringUtils.getPostRollMessage(activity, targetWords, player_mode));
		
		if(player_mode.equalsIgnoreCase("SPEAK")){
			 speak_grade_txt.setVisibility(View.VISIBLE);
			 msg.setVisibility(View.GONE);
			 String txtgrade = "";
			
			// Maps the letter grade to a number, e.g. B+ gives 85; any grade not in this list
			// leaves the text empty.
			if(speak_grade.equals("A+")){
				txtgrade = "100";
			}else if(speak_grade.equals("A")){
				txtgrade = "95";
			}else if(speak_grade.equals("B+")){
				txtgrade = "85";
			}else if(speak_grade.equals("B")){
				txtgrade = "80";
			}else if(speak_grade.equals("C+")){
				txtgrade = "75";
			}else if(speak_grade.equals("C")){
				txtgrade = "70";
			}else if(speak_grade.equals("D")){
				txtgrade = "65";
			}else if(speak_grade.equals("F")){
				txtgrade = "60";
			}
			speak_grade_txt.setText(txtgrade);
		}

		return v;

	}

	/**
	 * Matching ignores case, so watch gives 10; any other mode gives 0.
	 */
	private static int getCoinPoints(String player_mode){

		if (player_mode.equalsIgnoreCase("WATCH")){
			return 10;
		} else if (player_mode.equalsIgnoreCase("LEARN")){
			return 20;
		} else if (player_mode.equalsIgnoreCase("SPEAK")){
			return 30;
		} else {
			return 0;
		}

	}

	/**
	 * Any mode other than WATCH or LEARN, unknown values included, gets the speak icon.
	 */
	private static int getPostRollImage(String player_mode){

		int img = 0;
		
		if (player_mode.equalsIgnoreCase("WATCH")){
			img = R.drawable.watch_icon;
		} else if (player_mode.equalsIgnoreCase("LEARN")){
			img = R.drawable.learn_icon;
		} else {
			img = R.drawable.speak_icon;
		}

		return img;

	}
	
	/**
	 * Puts the view, placed by viewGravity, inside a frame of the given size and background color;
	 * a width or height of MATCH_PARENT is first replaced by the display's pixel size. The toast
	 * is then created and shown on the UI thread with the long duration and the given offsets.
	 */
	public static final void showToast(final Activity caller, View view, final int viewGravity, int toastWidth, int toastHeight, final int toastXOffset, final int toastYOffset, int backgroundColor){
		
		
		int screenHeight = 0,
			screenWidth  = 0;
		
		if (toastWidth == FrameLayout.LayoutParams.MATCH_PARENT || toastHeight == FrameLayout.LayoutParams.MATCH_PARENT ){
			
			DisplayMetrics dm = new DisplayMetrics();
			caller.getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			screenHeight = dm.heightPixels;
			screenWidth = dm.widthPixels;
			
		} 
		
		toastWidth = (toastWidth == FrameLayout.LayoutParams.MATCH_PARENT ? screenWidth : toastWidth);
		toastHeight = (toastHeight == FrameLayout.LayoutParams.MATCH_PARENT ? screenHeight : toastHeight);
		
		
		final FrameLayout top = new FrameLayout(caller);
		final FrameLayout inner = new FrameLayout(caller);

		inner.setLayoutParams(new FrameLayout.LayoutParams(toastWidth, toastHeight));
		inner.setBackgroundColor(backgroundColor);

		final FrameLayout.LayoutParams dstLP = StandardLayoutParams.FrameLayout.WRAP_BOTH;
		dstLP.gravity = viewGravity;

		view.setLayoutParams(dstLP);

		inner.addView(view);
		top.addView(inner);

		caller.runOnUiThread(new Runnable() {

			public void run() {

				final Toast t = new Toast(caller);
				t.setView(top);
				int duration = Toast.LENGTH_LONG;
				t.setDuration(duration);
				t.setGravity(Gravity.BOTTOM | Gravity.FILL, toastXOffset, toastYOffset);
				t.show();

			}

		});

	}

	/**
	 * Levels below 3 give easy, 3 through 5 give intermediate, and 6 or more give hard; e.g. 4
	 * gives intermediate.
	 */
	public static int getDifficultyDrawableRes(Context context, int difficulty_level) {
		int r = 0;
		if(difficulty_level < 3)
			r = R.drawable.easy;
		else if(difficulty_level < 6)
			r = R.drawable.intermediate;
		else
			r = R.drawable.hard;
			
		return r;
	}
	
}
