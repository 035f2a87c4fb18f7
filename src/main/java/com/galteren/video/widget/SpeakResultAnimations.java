/*
 * Plays the feedback sequence for a graded spoken line: a status icon slides across speak_result,
 * then speak_grade blinks in a status color, and then the fragment gets the outcome. animate
 * stores grade, status and line position in fields and posts the view work to the fragment's view,
 * which also dims the video and reports speak progress. The translate listener chains into the
 * blink, and the blink listener reads those fields only when it fires, so a second animate call
 * before the blink ends changes what gets reported.
 */
package com.galteren.video.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.galteren.R;
import com.galteren.video.fragments.VideoPlayerFragment;

public class SpeakResultAnimations {

    private String grade = null;
    private String status = null;
    private VideoPlayerFragment videoFragment;
    private final Animation blink;
    private int linePosition;
    private View speak_grade;
    private View speak_result;
    private final Animation translateAnimation;

    /**
     * At blink end, the grade view gets its neutral background back and the result counts as
     * passed for any status other than "BAD", including null; for example, "OKAY" reports true.
     */
    private Animation.AnimationListener blinkListener = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation) {
            speak_grade.setBackgroundResource(R.drawable.ec_grade_bg);
            videoFragment.gradingComplete(!"BAD".equals(status), grade, linePosition);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
            setSpeakResultContainerBackground();
        }
    };

    private final Animation.AnimationListener translateListener = new Animation.AnimationListener() {

        // Hiding the icon before the blink starts leaves only the grade view on screen for the
        // second stage.
        public void onAnimationEnd(Animation animation) {
            speak_result.setVisibility(View.INVISIBLE);
            speak_grade.startAnimation(blink);
        }

        public void onAnimationRepeat(Animation animation) {}

        public void onAnimationStart(Animation animation) {}
    };

    /**
     * Both animations are loaded through the fragment's activity, so the fragment must be attached
     * when this object is built.
     */
    public SpeakResultAnimations(VideoPlayerFragment videoFragment, View speak_grade, View speak_result) {
        this.videoFragment = videoFragment;
        this.blink = AnimationUtils.loadAnimation(videoFragment.getActivity(), R.anim.ec_alpha);
        this.blink.setAnimationListener(blinkListener);
        this.translateAnimation = AnimationUtils.loadAnimation(videoFragment.getActivity(), R.anim.ec_translate);
        this.speak_grade = speak_grade;
        this.speak_result = speak_result;
    }

    public void animate(final String grade, final String status, int position) {
        this.grade = grade;
        this.status = status;
        this.linePosition = position;
        // Posting runs the view changes on the UI thread whichever thread calls animate; getView
        // must not return null at this point.
        videoFragment.getView().post(new Runnable() {
            @Override
            public void run() {
                setSpeakResultImage();
                if (speak_grade.getVisibility() == View.INVISIBLE) {
                    speak_grade.setVisibility(View.VISIBLE);
                }
                // The listener is set before the animation starts so that its end callback starts
                // the blink.
                translateAnimation.setAnimationListener(translateListener);

                speak_result.setVisibility(View.VISIBLE);
                videoFragment.setVideoDimmed(true);
                speak_result.startAnimation(translateAnimation);
            }
        });
    }

    void setSpeakResultImage() {
        if ("GOOD".equals(status)) {
            speak_result.setBackgroundResource(R.drawable.ec_icon_speak_done);
        } else if ("OKAY".equals(status)) {
            speak_result.setBackgroundResource(R.drawable.ec_icon_speak_incomplete);
        } else {
            speak_result.setBackgroundResource(R.drawable.ec_icon_speak_failed);
        }
        speak_result.bringToFront();
        videoFragment.getPlayerPM().reportSpeakProgress();
    }

    /**
     * Runs at blink start: "BAD" gives red, "GOOD" gives green, and anything else, including
     * "OKAY" or null, gives yellow.
     */
    void setSpeakResultContainerBackground() {
        if ("BAD".equals(status)) {
            speak_grade.setBackgroundResource(R.drawable.ec_grade_bg_red);
        } else if ("GOOD".equals(status)) {
            speak_grade.setBackgroundResource(R.drawable.ec_grade_bg_green);
        } else {
            speak_grade.setBackgroundResource(R.drawable.ec_grade_bg_yellow);
        }
    }

}
