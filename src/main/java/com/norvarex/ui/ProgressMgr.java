/*
 * Keeps a per-dialog study progress record: a lazily created singleton holds a map from dialog id
 * to ProgressInfo, loaded from DBHelper in Init, which has to run before queryProgress or
 * getProgress since both read the map and the context. Once setCurPlayDialogId names a dialog,
 * getProgress recomputes its watch, learn and speak percentages on a worker thread, saves them to
 * the database and the map, and broadcasts a "refreshprogress" intent with the dialog id and the
 * 0/1/2 state from queryProgress. recordProgress and recordProgressByScore also send a StudyInfo
 * to NorvaRexAPI when the user is logged in; the first derives the speak score from a letter
 * grade, the second takes it as given.
 */
package com.norvarex.ui;

import android.content.Context;
import android.content.Intent;

import com.galteren.data.Content;
import com.galteren.data.Progress;
import com.galteren.data.models.Models;
import com.norvarex.bean.ProgressInfo;
import com.norvarex.bean.StudyInfo;
import com.norvarex.db.DBHelper;

import java.util.HashMap;

import org.apache.http.auth.AuthenticationException;

public class ProgressMgr {
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static ProgressMgr gProgressMgr = null;
	private Context mParentContext;
	/**
	 * 0 means no dialog is playing, and getProgress then does nothing. Both record methods look up
	 * activities by this field rather than by their dialogId argument.
	 */
	private int mCurPlayDialogId = 0;
	/**
	 * Stays null until Init.
	 */
	private	HashMap<Integer, ProgressInfo> mapProgress;
	
	public static ProgressMgr getInstance() {
		if (gProgressMgr == null) {
			gProgressMgr = new ProgressMgr();
		}

		return gProgressMgr;
	}

	/**
	 * The context is kept for content lookups and broadcasts; the map is replaced by whatever
	 * DBHelper returns.
	 */
	public void Init(Context context) {
		this.mParentContext = context;

		this.mapProgress = DBHelper.getInstance().getProgressList();
	}

	public void destroy() {

	}

	public void getProgress() {
		if (this.mCurPlayDialogId != 0) {
			singleDialog(this.mCurPlayDialogId);
		}
	}
	
	/**
	 * Returns 0 when there is no record or all three fields are empty. It returns 2 only when all
	 * three are "100" (percent done); any other mix returns 1. For example, watch "100", learn "",
	 * speak "100" gives 1.
	 */
	public int queryProgress(int dialogId) {
		int nProgressType = 0;
		if (this.mapProgress.containsKey(dialogId)) {
			ProgressInfo curInfo = this.mapProgress.get(dialogId);
			if (!curInfo.strProgressWatch.equals("") || !curInfo.strProgressLearn.equals("")  || !curInfo.strProgressSpeak.equals("") ) {
				if (!curInfo.strProgressWatch.equals("100") || !curInfo.strProgressLearn.equals("100") || !curInfo.strProgressSpeak.equals("100") ) {
					nProgressType = 1; // In Progress
				} else {
					nProgressType = 2; // Completed
				}
			}
		}
		
		return nProgressType;
	}

	/**
	 * The worker thread is joined at once, so the caller blocks until fetch, save and broadcast
	 * are done; an interrupted join is ignored. If getDialog throws AuthenticationException or
	 * returns null, nothing is saved or broadcast.
	 */
	private void singleDialog(final int dialogId) {
		final Thread t = new Thread() {
			public void run() {
				Models.Dialog d = null;
				try 
				{
					d = Content.getDialog(mParentContext, dialogId);
				}
				catch (AuthenticationException e) 
				{
					e.printStackTrace();
				}
				if(d != null) {
					ProgressInfo oldInfo = null;
					if (mapProgress.containsKey(dialogId))
						oldInfo = mapProgress.get(dialogId);
					final ProgressInfo curInfo = recordProgress(dialogId, oldInfo);
					DBHelper.getInstance().InsertProgress(curInfo);
					
					if (mapProgress.containsKey(dialogId))
						mapProgress.remove(dialogId);
					mapProgress.put(dialogId, curInfo);
					
					// The state is read after the map is updated, so the broadcast reflects the
					// new values.
					int nType = queryProgress(dialogId);
					Intent intent = new Intent(
							"com.norvarex.action.message.refreshprogress");
					intent.putExtra("dialogid", dialogId);
					intent.putExtra("type", nType);
					mParentContext.sendBroadcast(intent);
				}
			}
		};
		t.start();
		try {
			t.join();
		} catch (Exception e) {
		}
	}
	
	public void setCurPlayDialogId(int dialogId) {
		this.mCurPlayDialogId = dialogId;
	}

	/**
	 * With dialogId 0 an empty ProgressInfo is returned and nothing is uploaded. A lookup that
	 * throws leaves its field "", while a null from getProgress becomes "0", so queryProgress
	 * treats the first as not started and the second as started. For example, no watch activity,
	 * learn returning null and speak "100" give "", "0", "100", which queryProgress reports as 1.
	 */
	public ProgressInfo recordProgress(int dialogId, ProgressInfo oldInfo) {
		ProgressInfo curInfo = new ProgressInfo();
		if (dialogId != 0) {
			String strProgressWatch = "";
			String strProgressLearn = "";
			String strProgressSpeak = "";
			Models.ECActivity watchActivity = null;
			try {
				watchActivity = Content.getWatchActivity(mParentContext, mCurPlayDialogId);
			} catch (Exception e) {
			}

			Models.ECActivity	learnActivity = null;
			try {
				learnActivity = Content.getLearnActivity(mParentContext, mCurPlayDialogId);
			} catch (Exception e) {
			}
			
			Models.ECActivity	speakActivity = null;
			try {
				speakActivity = Content.getSpeakActivity(mParentContext, mCurPlayDialogId);
			} catch (Exception e) {
			}
			
			if (watchActivity != null) {
				strProgressWatch = Progress.getProgress(mParentContext,	watchActivity, "Activity%");
			}

			if (learnActivity != null) {
				strProgressLearn = Progress.getProgress(mParentContext,	learnActivity, "Activity%");
			}

			if (speakActivity != null) {
				strProgressSpeak = Progress.getProgress(mParentContext,	speakActivity, "Activity%");
			}

			if (strProgressWatch == null) {
				strProgressWatch = "0";
			}
			
			if (strProgressLearn == null) {
				strProgressLearn = "0";
			}
			
			if (strProgressSpeak == null) {
				strProgressSpeak = "0";
			}

			curInfo.dialogId = dialogId;
			curInfo.strProgressWatch = strProgressWatch;
			curInfo.strProgressLearn = strProgressLearn;
			curInfo.strProgressSpeak = strProgressSpeak;
			
			// Grades map to A+ 100, A 95, B+ 85, B 80, C+ 75, C 70, D 65, F 60; a null or any
			// other grade leaves 0. For example, "B+" is uploaded as speak score "85".
			String letterGrade = Progress.getLetterGrade(mParentContext, speakActivity);
			int nScore = 0;
            if(letterGrade != null) {
            	if(letterGrade.equals("A+"))
            		nScore = 100;
            	else if(letterGrade.equals("A"))
            		nScore = 95;
            	else if(letterGrade.equals("B+"))
            		nScore = 85;
            	else if(letterGrade.equals("B"))
            		nScore = 80;
            	else if(letterGrade.equals("C+"))
            		nScore = 75;
            	else if(letterGrade.equals("C"))
            		nScore = 70;
            	else if(letterGrade.equals("D"))
            		nScore = 65;
            	else if(letterGrade.equals("F"))
            		nScore = 60;
            }
            
            String strGrade = Integer.toString(nScore);
            StudyInfo info = new StudyInfo();
            if (strGrade == null) {
            	info.strSpeakScore = "0";
            } else {
            	info.strSpeakScore = strGrade;
            }
            info.strDialogId = Integer.toString(dialogId);
            info.strUserId = UserInfoMgr.getInstance().getUserId();
            info.fromSys = UserInfoMgr.getInstance().getFromSys();
            info.strWatchProgress = curInfo.strProgressWatch;
            info.strLearnProgress = curInfo.strProgressLearn;
            info.strSpeakProgress = curInfo.strProgressSpeak;
            // Only logged-in users are uploaded; the returned ProgressInfo is built either way.
            if (UserInfoMgr.getInstance().isLogin()) {
            	NorvaRexAPI.getInstance().setVideoStudyInfo(info);
            }
		}
		
		return curInfo;
	}

	/**
	 * Collects progress the same way as recordProgress but uploads nScore as the speak score (for
	 * example 90 goes up as "90"). It returns nothing and neither the database nor the map is
	 * updated here.
	 */
	public void recordProgressByScore(int dialogId, int nScore) {
		ProgressInfo curInfo = new ProgressInfo();
		if (dialogId != 0) {
			String strProgressWatch = "";
			String strProgressLearn = "";
			String strProgressSpeak = "";
			Models.ECActivity watchActivity = null;
			try {
				watchActivity = Content.getWatchActivity(mParentContext, mCurPlayDialogId);
			} catch (Exception e) {
			}

			Models.ECActivity	learnActivity = null;
			try {
				learnActivity = Content.getLearnActivity(mParentContext, mCurPlayDialogId);
			} catch (Exception e) {
			}
			
			Models.ECActivity	speakActivity = null;
			try {
				speakActivity = Content.getSpeakActivity(mParentContext, mCurPlayDialogId);
			} catch (Exception e) {
			}
			
			if (watchActivity != null) {
				strProgressWatch = Progress.getProgress(mParentContext,	watchActivity, "Activity%");
			}

			if (learnActivity != null) {
				strProgressLearn = Progress.getProgress(mParentContext,	learnActivity, "Activity%");
			}

			if (speakActivity != null) {
				strProgressSpeak = Progress.getProgress(mParentContext,	speakActivity, "Activity%");
			}

			if (strProgressWatch == null) {
				strProgressWatch = "0";
			}
			
			if (strProgressLearn == null) {
				strProgressLearn = "0";
			}
			
			if (strProgressSpeak == null) {
				strProgressSpeak = "0";
			}

			curInfo.dialogId = dialogId;
			curInfo.strProgressWatch = strProgressWatch;
			curInfo.strProgressLearn = strProgressLearn;
			curInfo.strProgressSpeak = strProgressSpeak;
			
            String strGrade = Integer.toString(nScore);
            StudyInfo info = new StudyInfo();
            if (strGrade == null) {
            	info.strSpeakScore = "0";
            } else {
            	info.strSpeakScore = strGrade;
            }
            info.strDialogId = Integer.toString(dialogId);
            info.strUserId = UserInfoMgr.getInstance().getUserId();
            info.fromSys = UserInfoMgr.getInstance().getFromSys();
            info.strWatchProgress = curInfo.strProgressWatch;
            info.strLearnProgress = curInfo.strProgressLearn;
            info.strSpeakProgress = curInfo.strProgressSpeak;
            if (UserInfoMgr.getInstance().isLogin()) {
            	NorvaRexAPI.getInstance().setVideoStudyInfo(info);
            }
		}
	}
}
