/*
 * Makes the parent's UI and background methods asynchronous: each override wraps the super call in
 * a Runnable, posts it to handler_ or hands it to BackgroundExecutor, and returns at once. A
 * RuntimeException thrown by the wrapped call is logged and dropped, so callers neither wait for
 * the work nor learn whether it failed. The binding in afterSetContentView_ runs from each
 * setContentView overload, after the parent has set the view.
 */
package com.galteren.video;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.galteren.R;
import com.galteren.fragments.VideoButtonsFragment;
import com.galteren.video.fragments.SwipeableTranscriptAreaFragment;
import com.galteren.video.fragments.VideoPlayerFragment;
import com.googlecode.androidannotations.api.BackgroundExecutor;

/**
 * Sets the ec_video_player layout, binds the indicator and the three fragments, wires the record
 * and compare clicks, then calls afterViews. The @UiThread methods are posted to a Handler of the
 * main thread, the @Background ones run on a background executor.
 */
public final class VideoPlayerActivity_
    extends VideoPlayerActivity
{

    /**
     * Made when the activity is constructed, so its posts run on the looper of the constructing
     * thread.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ is empty; setContentView comes after super.onCreate and does the binding itself.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ec_video_player);
    }

    private void init_(Bundle savedInstanceState) {
    }

    private void afterSetContentView_() {
        indicator = ((View) findViewById(R.id.indicator));
        // The fragment fields are found by id in the inflated layout; an id missing from it leaves
        // its field null.
        buttonsFragment = ((VideoButtonsFragment) getSupportFragmentManager().findFragmentById(R.id.buttonsFragment));
        transcriptFragment = ((SwipeableTranscriptAreaFragment) getSupportFragmentManager().findFragmentById(R.id.transcriptFragment));
        videoFragment = ((VideoPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.videoFragment));
        View view;
        view = findViewById(R.id.compareButton);
        // Each button is optional: a missing id skips only its own listener.
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VideoPlayerActivity_.this.compareButton();
                }

            }
            );
        }
        view = findViewById(R.id.speakSmallComp);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VideoPlayerActivity_.this.speakSmallComp();
                }

            }
            );
        }
        view = findViewById(R.id.recordButton);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VideoPlayerActivity_.this.recordButton();
                }

            }
            );
        }
        view = findViewById(R.id.speakSmallRec);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VideoPlayerActivity_.this.speakSmallRec();
                }

            }
            );
        }
        // afterViews runs last, once every field and listener is in place.
        afterViews();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // All three overloads bind after the parent sets the view, so each further setContentView
        // rebinds the fields, replaces the listeners and runs afterViews again.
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
    public void toast(final String msg) {
        // Posting runs the toast on the handler's thread even when called from a background task,
        // and later than the call.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    // super reaches the parent's toast; calling toast here would post again
                    // without end.
                    VideoPlayerActivity_.super.toast(msg);
                } catch (final RuntimeException e) {
                    // The exception is logged under the class name and not rethrown.
                    Log.e("VideoPlayerActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void refreshTabletButtons() {
        // Like toast, only queued here; the parent's refresh runs later on the handler's thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    VideoPlayerActivity_.super.refreshTabletButtons();
                } catch (final RuntimeException e) {
                    Log.e("VideoPlayerActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void uiInit() {
        // Every call posts its own runnable, so repeated calls run the parent's uiInit that many
        // times, in the order posted.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    VideoPlayerActivity_.super.uiInit();
                } catch (final RuntimeException e) {
                    Log.e("VideoPlayerActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void learnModeJustPlay() {
        // Posted like uiInit; a learnModeJustPlay call made right after uiInit runs after it,
        // since the handler keeps posting order.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    VideoPlayerActivity_.super.learnModeJustPlay();
                } catch (final RuntimeException e) {
                    Log.e("VideoPlayerActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void learnModeTextEntryInternal(final int wordId) {
        // wordId is final so the runnable can capture it; its value at the call is what the parent
        // gets.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    VideoPlayerActivity_.super.learnModeTextEntryInternal(wordId);
                } catch (final RuntimeException e) {
                    Log.e("VideoPlayerActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void pauseCorrectLearnMode(final int wordId) {
        // Posts to the same handler as the other UI methods, so it runs in call order relative to
        // them.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    VideoPlayerActivity_.super.pauseCorrectLearnMode(wordId);
                } catch (final RuntimeException e) {
                    Log.e("VideoPlayerActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void learnModeResult(final Boolean correct, final int lineId) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    VideoPlayerActivity_.super.learnModeResult(correct, lineId);
                } catch (final RuntimeException e) {
                    Log.e("VideoPlayerActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void replaySection() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    VideoPlayerActivity_.super.replaySection();
                } catch (final RuntimeException e) {
                    Log.e("VideoPlayerActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void initFragments() {
        // These three run on BackgroundExecutor, off the handler's thread and in no order set here
        // relative to the posted methods.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    VideoPlayerActivity_.super.initFragments();
                } catch (final RuntimeException e) {
                    Log.e("VideoPlayerActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void trackSessionProgress() {
        // Each call queues its own background task.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    VideoPlayerActivity_.super.trackSessionProgress();
                } catch (final RuntimeException e) {
                    Log.e("VideoPlayerActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void clearAudioFiles() {
        // Returns before any file is cleared.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    VideoPlayerActivity_.super.clearAudioFiles();
                } catch (final RuntimeException e) {
                    Log.e("VideoPlayerActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
