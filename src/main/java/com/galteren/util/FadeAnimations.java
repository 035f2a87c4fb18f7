/*
 * Fades a view out with the platform fade_out animation over the given duration. The view is made
 * visible first so the fade can be seen, and it is set GONE at the end. Each callback is forwarded
 * to an optional listener.
 */
package com.galteren.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class FadeAnimations {
	
	public static final void fadeOut(final View view, final Animation.AnimationListener listener, int duration) {
		view.setVisibility(View.VISIBLE);
		Animation outAnim = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_out);
		outAnim.setDuration(duration);
		outAnim.setAnimationListener(
			new Animation.AnimationListener() {
				public void onAnimationStart(final Animation animation) {
					if(listener != null) {
						listener.onAnimationStart(animation);
					}
				}
				public void onAnimationRepeat(final Animation animation) {
					if(listener != null) {
						listener.onAnimationRepeat(animation);
					}
				}
				public void onAnimationEnd(final Animation animation) {
					// The view is set GONE before the caller's onAnimationEnd, so the listener
					// already sees the final state.
					view.setVisibility(View.GONE);
					if(listener != null) {
						listener.onAnimationEnd(animation);
					}
				}
			}
		);
		view.startAnimation(outAnim);
	}
}
