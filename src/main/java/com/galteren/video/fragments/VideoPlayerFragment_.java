/*
 * Subclass of VideoPlayerFragment that supplies its layout, binds its view fields and click
 * handlers, and moves several player callbacks onto other threads. onCreateView inflates the video
 * layout when the parent returns none. onViewCreated then binds views from that content view and
 * calls afterViews last, so the parent's afterViews sees bound fields. The UI callbacks are posted
 * to a Handler and postRoll goes to a background executor, so each returns to its caller before
 * the work runs, and any RuntimeException is logged instead of thrown. FragmentBuilder_ creates
 * instances with an argument Bundle attached.
 */
package com.galteren.video.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.galteren.R;
import com.galteren.data.models.Models;
import com.galteren.video.VideoPlayerActivity;
import com.googlecode.androidannotations.api.BackgroundExecutor;

public final class VideoPlayerFragment_
    extends VideoPlayerFragment
{

    private View contentView_;
    /**
     * Created with the fragment, so it posts to the Looper of the thread that constructs the
     * fragment; that thread must have a Looper or construction fails.
     */
    private Handler handler_ = new Handler();

    public VideoPlayerFragment_() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ has an empty body and runs before the parent's onCreate.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
    }

    /**
     * Runs only from onViewCreated, after contentView_ is set; each lookup goes through
     * findViewById below and yields null for ids missing from the layout, so those fields stay
     * null.
     */
    private void afterSetContentView_() {
        loading = ((View) findViewById(R.id.loading));
        playButton = ((View) findViewById(R.id.playButton));
        speak_grade_text = ((TextView) findViewById(R.id.speak_grade_text));
        speakSmallComp = ((View) findViewById(R.id.speakSmallComp));
        compareButton = ((View) findViewById(R.id.compareButton));
        playAgain = ((View) findViewById(R.id.playAgain));
        cc = ((View) findViewById(R.id.cc));
        speak_result = ((ImageView) findViewById(R.id.speak_result));
        recordButton = ((View) findViewById(R.id.recordButton));
        bigText = ((TextView) findViewById(R.id.bigText));
        counter_text = ((TextView) findViewById(R.id.counter_text));
        start_time = ((TextView) findViewById(R.id.start_time));
        speakSmallRec = ((View) findViewById(R.id.speakSmallRec));
        end_time = ((TextView) findViewById(R.id.end_time));
        videoView = ((VideoView) findViewById(R.id.videoView));
        speak_grade = ((LinearLayout) findViewById(R.id.speak_grade));
        View view = this.findViewById(R.id.playAgainButton);
        // Click listeners are attached only when the view exists, so a layout without one of these
        // buttons silently loses that action.
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    playAgainButton();
                }

            }
            );
        }
        view = this.findViewById(R.id.doneButton);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    doneButton();
                }

            }
            );
        }
        view = this.findViewById(R.id.cc);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    cc();
                }

            }
            );
        }
        view = this.findViewById(R.id.playButton);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    playButton();
                }

            }
            );
        }
        // Called last so that afterViews runs with every field above already bound and every
        // listener in place.
        afterViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.ec_video_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterSetContentView_();
    }

    /**
     * Searches only this fragment's content view; before onCreateView has stored it, every lookup
     * returns null.
     */
    public View findViewById(int id) {
        return (contentView_ == null)?null:contentView_.findViewById(id);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void hideRecordingControls() {
        // Posting defers the work even when the caller is already on the Handler's thread, so the
        // controls change after this call returns, not during it.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    // The qualified super call reaches the parent's implementation directly,
                    // bypassing this override and so avoiding a second post.
                    VideoPlayerFragment_.super.hideRecordingControls();
                } catch (final RuntimeException e) {
                    Log.e("VideoPlayerFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void updateText(final String status, final boolean perfect) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    VideoPlayerFragment_.super.updateText(status, perfect);
                } catch (final RuntimeException e) {
                    Log.e("VideoPlayerFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void recordStarted() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    VideoPlayerFragment_.super.recordStarted();
                } catch (final RuntimeException e) {
                    Log.e("VideoPlayerFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void setPosition() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    VideoPlayerFragment_.super.setPosition();
                } catch (final RuntimeException e) {
                    Log.e("VideoPlayerFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void tabletDoneAction(final VideoPlayerActivity vpAct, final Models.ECActivity curr) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    VideoPlayerFragment_.super.tabletDoneAction(vpAct, curr);
                } catch (final RuntimeException e) {
                    Log.e("VideoPlayerFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void postRoll() {
        // Unlike the other overrides, postRoll runs off the UI thread on the background executor.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    VideoPlayerFragment_.super.postRoll();
                } catch (final RuntimeException e) {
                    Log.e("VideoPlayerFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    /**
     * Holds the Bundle handed to each built fragment; nothing shown adds entries, so fragments get
     * empty arguments, and two build calls on one builder share the same Bundle.
     */
    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public VideoPlayerFragment build() {
            VideoPlayerFragment_ fragment_ = new VideoPlayerFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
