/*
 * Wraps a ProgressDialog that shows its message as soon as it is constructed and stays up until
 * hide is called.
 */
package com.galteren.widget;

import android.app.ProgressDialog;
import android.content.Context;

public class ECProgressDialog {
	
	private ProgressDialog mDialog;
	
	public ECProgressDialog(Context c, int stringResourceId) {
		mDialog = new ProgressDialog(c);
		mDialog.setMessage(c.getString(stringResourceId));
		// The dialog is not cancelable, so the back key cannot close it and only hide can.
		mDialog.setCancelable(false);
		mDialog.show();
	}
	
	/**
	 * A null argument does nothing. Dismissal is posted to the dialog's window, so it runs on the
	 * UI thread.
	 */
	public static void hide(final ECProgressDialog theDialog) {
	    if (theDialog != null) {
	        theDialog.mDialog.getWindow().getDecorView().post(new Runnable() {
               @Override
                public void run() {
                    theDialog.mDialog.dismiss();
                    theDialog.mDialog = null; 
                }
            });
        }
	}	
}
