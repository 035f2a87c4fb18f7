/*
 * Alert dialog shown while recording: it displays the line text passed under TEXT_KEY, offers Done
 * and Cancel buttons, and resizes a ring view as the volume changes.
 */
package com.galteren.audio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.galteren.R;
import com.galteren.fragments.AbstractDialogFragment;

public class RecordDialogFragment extends AbstractDialogFragment {
    public static final String TEXT_KEY = "TextKey";

	View pulseView = null;
	int initialRadius = 0;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Speak Now");
		View v = getActivity().getLayoutInflater().inflate(R.layout.ec_recording_dialog, null);
		initTextView(v.findViewById(R.id.text)).setText(getArguments().getString(TEXT_KEY));
		pulseView = v.findViewById(R.id.rings);
		
		builder.setView(v);
		setPositiveButton(builder, R.string.done);
		setNegativeButton(builder, R.string.cancel);
		setCancelable(builder, true);
		AlertDialog alertDialog = builder.create();
		// Touches outside the dialog do not cancel it.
		alertDialog.setCanceledOnTouchOutside(false);
		return alertDialog;
	}

	/**
	 * Adds diff pixels to both the ring view's layout width and height, so repeated calls grow or
	 * shrink it; its layout params must be FrameLayout.LayoutParams or the cast fails.
	 */
	void pulse(int diff) {
		if (pulseView != null) {
			if (initialRadius < 1) {
				initialRadius = pulseView.getHeight() / 2;
			}
			FrameLayout.LayoutParams lp =
					(FrameLayout.LayoutParams) pulseView.getLayoutParams();
			
			lp.width  += diff;
			lp.height  += diff;
			pulseView.setLayoutParams(lp);
		}
	}
	
	/**
	 * Exposes the inherited listener so RecordDialog's timer can trigger the positive click.
	 */
	DialogFragmentListener getListener(){
		return mListener;
	}
}
