package com.norvarex.api;

import android.content.Context;

import com.galteren.data.DialogNavigation;
import com.norvarex.ui.HomeActivity;
import com.norvarex.ui.HotCourseActivity;
import com.norvarex.ui.ProgressMgr;

public class ECDialogNavigationCallback implements DialogNavigation.DialogCallback{ 
	
	@Override
	public DialogNavigation.DialogNavigationIds getNextAndPreviousDialogIds(Context appContext, int dialogId){
		// nPrev is never changed, so no previous dialog is offered. nNext stays -1 unless the
		// dialog's state is 2.
		int nPrev = -1; 
		int nNext = -1; 
		ProgressMgr.getInstance().getProgress();
		// The stored "last" screen decides which list supplies the next id: HomeActivity when
		// unset, HotCourseActivity for any other name.
		String className = appContext.getSharedPreferences("EC-CT-App", Context.MODE_PRIVATE).getString("last", HomeActivity.class.getName());
		
		int nState = ProgressMgr.getInstance().queryProgress(dialogId);
		
		// Only a finished dialog gets a "next" dialog from the recommend list
		if (nState == 2){	
			if (HomeActivity.class.getName().equals(className)){
				nNext = HomeActivity.getNextDialogIdOnTheRecommendList(dialogId);	
			}else{
				nNext = HotCourseActivity.getNextDialogIdOnTheRecommendList(dialogId);
			}
		}
		
		return new DialogNavigation.DialogNavigationIds(nPrev, nNext);
	}

}
