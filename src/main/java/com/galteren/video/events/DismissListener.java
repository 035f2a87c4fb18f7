/*
 * Dialog button listener that closes its dialog, whichever button was pressed.
 */
package com.galteren.video.events;

import android.content.DialogInterface;

public class DismissListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }   
}
