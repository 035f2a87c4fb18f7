/*
 * Shows the lines of a player model as swipeable pages and keeps a page indicator, the pager and
 * the model's current position in step. init builds the adapter from the model's lines, finds the
 * pager and indicator in the host activity, and routes page selections back into the model.
 * refreshLine and refreshLinePosition then push model changes out to the adapter and the
 * indicator, so both need init to have run first.
 */
package com.galteren.video.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galteren.R;
import com.galteren.util.LibUtils;
import com.galteren.video.PlayerPM;
import com.galteren.video.adapter.LineFragmentAdapter;
import com.galteren.widget.pageIndicator.IPageChangeListener;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;

@EFragment
public class SwipeableTranscriptAreaFragment extends AbstractVideoFragment {

    ViewPager pager;
    IPageChangeListener indicator;
    LineFragmentAdapter mAdapter;
    /**
     * Last page pushed to the indicator; init reapplies it, and refreshLinePosition compares
     * against it to skip moves that change nothing.
     */
    private int pagePosition = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.ec_transcript_container, container, false);
        }
        
        // On tablets the container gets a half-transparent black background (ARGB with alpha
        // 0x80).
        if (LibUtils.isTablet(contentView.getContext())){
        	contentView.setBackgroundColor(0x80000000);
        }

        return contentView;
    }

    @UiThread
    public void refreshLine() {
        mAdapter.invalidateLine(playerPM.getCurrentLine().getId());
        mAdapter.notifyDataSetChanged();
        
        if (playerPM.isWatchMode()) {
        	// In watch mode the indicator icon is one behind the model position: position 3
        	// refreshes icon 2, and position 0 is clamped to icon 0 instead of -1.
        	if (playerPM.getPosition() != 0) {
        		indicator.refreshIcon(playerPM.getPosition() - 1);
        	}
        	else {
        		indicator.refreshIcon(0);
        	}
        }
        else {
        	indicator.refreshIcon(playerPM.getPosition());	
        }
    }

    @Override
    public void init(PlayerPM pPM) {
        super.init(pPM);
        mAdapter = new LineFragmentAdapter(getFragmentManager(), getActivity(), playerPM, playerPM.getLines());
        // The views are looked up in the activity, not in this fragment's view, and kept once
        // found, so a repeated init reuses them but always builds a new adapter.
        if (pager == null) pager = (ViewPager) getActivity().findViewById(R.id.pager);
        if (indicator == null) indicator = (IPageChangeListener) getActivity().findViewById(R.id.indicator);
        pager.setAdapter(mAdapter);
        indicator.setViewPager(pager);
        indicator.setCurrentItem(pagePosition);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int i) {
                playerPM.setPosition(i);
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }
        });
    }
    
    public void setEnabled(boolean enabled) {
    	pager.setEnabled(enabled);
    }

    public void refreshLinePosition() {
        if (pagePosition != playerPM.getPosition()) {
            pagePosition = playerPM.getPosition();
            indicator.setCurrentItem(pagePosition);
        }
    }

}
