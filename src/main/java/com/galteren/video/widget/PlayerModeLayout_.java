/*
 * Concrete PlayerModeLayout that inflates the player mode layout into itself and binds the
 * parent's view fields. Inflation happens once in onFinishInflate, guarded by a flag, and the
 * build factories call onFinishInflate directly because a view created in code never gets that
 * callback from an inflater.
 */
package com.galteren.video.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galteren.R;

public final class PlayerModeLayout_
    extends PlayerModeLayout
{

    private Context context_;
    /**
     * Guards against inflating the children twice when onFinishInflate is called both by build and
     * by the framework.
     */
    private boolean mAlreadyInflated_ = false;

    public PlayerModeLayout_(Context context) {
        super(context);
        init_();
    }

    public PlayerModeLayout_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    private void init_() {
        context_ = getContext();
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
    }

    private void afterSetContentView_() {
        wls_icon = ((ImageView) findViewById(R.id.wls_icon));
        wls_text = ((TextView) findViewById(R.id.wls_text));
        wls_status = ((TextView) findViewById(R.id.wls_status));
        player_mode_container = ((RelativeLayout) findViewById(R.id.player_mode_container));
        speak_grade_text = ((TextView) findViewById(R.id.speak_grade_text));
    }

    @Override
    public void onFinishInflate() {
        if (!mAlreadyInflated_) {
            mAlreadyInflated_ = true;
            inflate(getContext(), R.layout.ec_player_mode, this);
            afterSetContentView_();
        }
        // The parent's onFinishInflate runs on every call, including a guarded repeat.
        super.onFinishInflate();
    }

    public static PlayerModeLayout build(Context context) {
        PlayerModeLayout_ instance = new PlayerModeLayout_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static PlayerModeLayout build(Context context, AttributeSet attrs) {
        PlayerModeLayout_ instance = new PlayerModeLayout_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

}
