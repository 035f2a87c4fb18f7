package com.galteren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

public abstract class AbstractDialogFragment extends DialogFragment {
	private ColorStateList textColor = null;
	
    /**
     * The activity that implements this interface gets notifications on dialog
     * events.
     */
    public static interface DialogFragmentListener {
    	public void positiveDialogClick(DialogFragment dialog);
    	public void negativeDialogClick(DialogFragment dialog);
    	public void cancelDialogClick(DialogFragment dialog);
    }
    
    // Use this instance of the interface to communicate.
    protected DialogFragmentListener mListener;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/*
		 * This is to obtain the original text color, so we can re-use
		 * when we change the dialog message.   We use the messageTextView
		 * as the default initial message view object.
		 */
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("");
		AlertDialog dialog = builder.create();
		dialog.show();
		TextView messageTextView = (TextView) dialog.findViewById(android.R.id.message);     
		if(null != messageTextView) {
			textColor = messageTextView.getTextColors();
		}
		dialog.dismiss();
	}

	
	protected AlertDialog.Builder setPositiveButton(AlertDialog.Builder builder, int textId) {
		return setPositiveButton(builder,textId,null);
	}
	/**
	 * The caller's listener runs first, then the host is notified. Both need mListener, so the
	 * fragment must be attached.
	 */
	protected AlertDialog.Builder setPositiveButton(AlertDialog.Builder builder, int textId, final DialogInterface.OnClickListener initialListener) {
		return builder.setPositiveButton(textId, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	if (initialListener != null) {
	        		initialListener.onClick(dialog, which);
	        	}
	         	// Send the positive button event back to the host activity
	        	mListener.positiveDialogClick(AbstractDialogFragment.this);
	        }               
	    });        
	}
	/**
	 * Unlike the positive button, this takes no extra listener; only the host is notified.
	 */
	protected AlertDialog.Builder setNegativeButton(AlertDialog.Builder builder, int textId) {
		return builder.setNegativeButton(textId, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	// Send the negative button event back to the host activity
	        	mListener.negativeDialogClick(AbstractDialogFragment.this);
	        }
	    });        
	}	
	protected AlertDialog.Builder setCancelable(AlertDialog.Builder builder, boolean cancelable) {
		return setCancelable(builder, cancelable, null);
	}
	/**
	 * Sets both the builder and the fragment, because the fragment's flag governs the dialog it
	 * shows. Without cancelable, no back-key hook is installed.
	 */
	protected AlertDialog.Builder setCancelable(AlertDialog.Builder builder, boolean cancelable, final DialogInterface.OnKeyListener initialListener) {
		builder.setCancelable(cancelable);
		this.setCancelable(cancelable);
		return (cancelable) ? 
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean handled = false;
					// Acts only on the back key's release, and only if the release was not
					// canceled, so one press notifies once. Returning true keeps the dialog from
					// handling back itself; the host decides.
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
						mListener.cancelDialogClick(AbstractDialogFragment.this);
						handled = true;
					}
					return handled;
						
				}
			})
			:
			builder;
	}
	
	/**
	 * Override the text color of the view with the 
	 * default color of the original message text view.
	 */
	protected TextView initTextView(View _tv) {
		TextView tv = (TextView)_tv;
		if(null == textColor) {
			tv.setTextColor(0xFF808080);
		} else {
			tv.setTextColor(textColor);
		}
		return tv;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		 
		// Verify that the host activity implements the callback interface
	    try {
	         // Keep the host as the DialogFragmentListener so we can send events to it
	         mListener = (DialogFragmentListener) activity;
	    } catch (ClassCastException e) {
	         // The activity doesn't implement the interface, throw exception
	         throw new ClassCastException(activity.toString()
	                 + " must implement NoticeDialogListener");
	    }
	}
		
}
