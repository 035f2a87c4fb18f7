/*
 * Click listener that broadcasts a "com.norvarex.action.message.jump" intent carrying the type
 * given at construction, leaving any receiver registered for that action to decide what to do.
 */
package com.norvarex.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

final class RecommendTitleListener implements View.OnClickListener {
	private Context mParentContext;
	private int mType;
	
	RecommendTitleListener(Context context, int type)
	{
		mParentContext = context;
		mType = type;
	}
	@Override
	public final void onClick(View v) {
		Intent intentMain = new Intent(
				"com.norvarex.action.message.jump");		
		intentMain.putExtra("type", mType);		
		mParentContext.sendBroadcast(intentMain);
	}
}
