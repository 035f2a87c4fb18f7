/*
 * Extends DialogDetailActivity with its view binding. onCreate runs the parent's onCreate and then
 * sets ec_video_details, and the overridden setContentView binds the thumbnail, the buttons
 * fragment and five click handlers before calling afterViews. Each handler only forwards to the
 * parent method of the same name, so the behaviour lives in DialogDetailActivity.
 * requestAndPrepareNextAction is rerouted onto BackgroundExecutor, so its callers return at once.
 */
package com.galteren.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.galteren.R;
import com.galteren.fragments.VideoButtonsFragment;
import com.googlecode.androidannotations.api.BackgroundExecutor;

/**
 * Sets the ec_video_details layout, binds its views and fragment, wires the clicks, then calls
 * afterViews. requestAndPrepareNextAction runs on a background executor.
 */
public final class DialogDetailActivity_
    extends DialogDetailActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Setting the layout after super.onCreate means afterViews runs at the end of onCreate,
        // with every bound field already set.
        setContentView(R.layout.ec_video_details);
    }

    private void init_(Bundle savedInstanceState) {
    }

    private void afterSetContentView_() {
        video_thumbnail = ((ImageView) findViewById(R.id.video_thumbnail));
        // The fragment is declared in the layout, so it exists once the layout is inflated and can
        // be found by its id here.
        buttonsFragment = ((VideoButtonsFragment) getSupportFragmentManager().findFragmentById(R.id.buttonsFragment));
        View view = findViewById(R.id.watch_only);
        // A view absent from the layout gives null and simply gets no listener, so its click
        // method is never called from here.
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DialogDetailActivity_.this.watch_only();
                }

            }
            );
        }
        view = findViewById(R.id.learn_only);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DialogDetailActivity_.this.learn_only();
                }

            }
            );
        }
        view = findViewById(R.id.speak_only);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DialogDetailActivity_.this.speak_only();
                }

            }
            );
        }
        view = findViewById(R.id.video_desc_container);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DialogDetailActivity_.this.video_desc_container();
                }

            }
            );
        }
        view = findViewById(R.id.nextvideo_button);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DialogDetailActivity_.this.nextvideo_button();
                }

            }
            );
        }
        // afterViews runs last, so it may use every field bound above.
        afterViews();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload rebinds, so setting any layout again reruns the lookups
        // and afterViews; ids the new layout lacks bind to null.
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

    @Override
    public void requestAndPrepareNextAction() {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    // The parent's method runs on a background thread, so touching views from it
                    // would be off the main thread. A RuntimeException it throws is only logged
                    // and never reaches the caller.
                    DialogDetailActivity_.super.requestAndPrepareNextAction();
                } catch (final RuntimeException e) {
                    Log.e("DialogDetailActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
