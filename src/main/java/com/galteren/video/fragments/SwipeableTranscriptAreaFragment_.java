/*
 * Subclass of SwipeableTranscriptAreaFragment that keeps the view returned by the parent's
 * onCreateView so findViewById can search it, and turns refreshLine into a posted call to the
 * parent method.
 */
package com.galteren.video.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The fragment has no layout of its own to set and nothing to bind; refreshLine is posted to the
 * Handler's thread.
 */
public final class SwipeableTranscriptAreaFragment_
    extends SwipeableTranscriptAreaFragment
{

    private View contentView_;
    /**
     * Built with the no-argument Handler, so it binds to the Looper of the thread that constructs
     * the fragment, and refreshLine's work runs there.
     */
    private Handler handler_ = new Handler();

    public SwipeableTranscriptAreaFragment_() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    /**
     * Returns null before onCreateView has run, or when the parent returned no view.
     */
    public View findViewById(int id) {
        return (contentView_ == null)?null:contentView_.findViewById(id);
    }

    @Override
    public void refreshLine() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                // A RuntimeException from the parent's refreshLine is logged and swallowed, so it
                // never leaves the posted Runnable.
                try {
                    SwipeableTranscriptAreaFragment_.super.refreshLine();
                } catch (final RuntimeException e) {
                    Log.e("SwipeableTranscriptAreaFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
