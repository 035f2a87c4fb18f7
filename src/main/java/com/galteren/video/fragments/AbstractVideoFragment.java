/*
 * Base fragment for the video player screens. It holds the PlayerPM passed to init and gives
 * access to the hosting VideoPlayerActivity. Subclasses read playerPM directly, and it stays null
 * until init is called.
 */
package com.galteren.video.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.galteren.video.PlayerPM;
import com.galteren.video.VideoPlayerActivity;

public abstract class AbstractVideoFragment extends Fragment {
    private VideoPlayerActivity activity = null;
    
    /**
     * Package-private so subclasses in this package can read it directly; it is null until init
     * runs.
     */
    PlayerPM playerPM = null;
    
    public void init(PlayerPM pm) {
        this.playerPM = pm;
    }

    /**
     * Returns the hosting activity if it is a VideoPlayerActivity, caching it after the first lookup.
     */
    public VideoPlayerActivity getVideoPlayerActivity() {
        if(activity == null) {
            Activity a = getActivity();
            if(a instanceof VideoPlayerActivity) {
                activity = (VideoPlayerActivity) getActivity();
            }
        }
        return activity;
    }
    
    public PlayerPM getPlayerPM() {
        return playerPM;
    }
}
