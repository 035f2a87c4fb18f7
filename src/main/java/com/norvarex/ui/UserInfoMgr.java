/*
 * Holds the app-wide login state, course data, free-video choices and hot-course lists in one
 * lazily created instance, and keeps the values that must survive restarts in one private
 * shared-preferences file. Init must be given a Context before any method that touches
 * preferences, reads hot-course files or builds a platform object. getUserLoginInfo reads the
 * saved credentials and hands them to NorvaRexAPI. Without them it falls back to a valid QZone or
 * SinaWeibo session through thirdLogin, or to a stored 11-character mobile number. Server XML for
 * contracts, courses and previews is parsed into in-memory lists, while local hot-course XML files
 * are parsed on background threads into a map that synchronized methods read and write.
 */
package com.norvarex.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.norvarex.R;
import com.norvarex.api.FileUtils;
import com.norvarex.api.StringUtils;
import com.norvarex.api.XmlParse;
import com.norvarex.bean.ContractInfo;
import com.norvarex.bean.CourseInfo;
import com.norvarex.bean.PreviewItem;
import com.norvarex.bean.PullInfoParse;
import com.norvarex.bean.UserInfo;
import com.norvarex.bean.VersionInfo;
import com.norvarex.bean.VideoItem;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class UserInfoMgr {

    /**
     * Created on the first getInstance call; every later call returns this same object.
     */
    private static UserInfoMgr gUserInfoMgr;
	private Context mParentContext;
	/**
	 * Set to true by thirdLogin before the server replies, and reset by ClearPasswd on logout.
	 */
	public boolean mbLoginsucceed = false; //是否自动登录过
	public boolean mbShowSplash = false;
	public boolean mLoginECSucceed = false;
	/**
	 * Set by setContractCourse before parsing starts and reset by ClearPasswd.
	 */
	public boolean mbGetContractSucceed = false; //是否成功获取合同
	public UserInfo mUserInfo = new UserInfo();
	/**
	 * Dialog ids of the two videos saved as free ones; getFreeInfo loads them from preferences
	 * with 0 as the default.
	 */
	public int mFreedialogId1 = 0;
	public int mFreedialogId2 = 0;
	/**
	 * Selects which slot saveFreeVideo fills: 1 writes the first slot and 2 writes the second.
	 */
	public int mFreenum = 0;
	private int mEnglishLevel = 0;
	public CourseInfo mSelectInfo = new CourseInfo();
	private ArrayList<VideoItem> mPreviewList =  new ArrayList<VideoItem>();
	private ArrayList<ContractInfo> mContractList = new ArrayList<ContractInfo>();
	/**
	 * Filled one course per setCourseContent call and never cleared here, so repeated calls keep
	 * adding entries.
	 */
	private ArrayList<CourseInfo> mContractCourseList = 
			new ArrayList<CourseInfo>();
	private ArrayList<CourseInfo> mPreviewCourseList = 
			new ArrayList<CourseInfo>();
	/**
	 * Key 0 to 3 hold the category files loaded by getAllHotCourse, and key 5 holds the hot-point
	 * file.
	 */
	private HashMap<Integer, ArrayList<VideoItem>> mapVideo =
			new HashMap<Integer, ArrayList<VideoItem>>();
	public static UserInfoMgr getInstance(){
        if(gUserInfoMgr == null){
        	gUserInfoMgr = new UserInfoMgr();
        }
        return gUserInfoMgr;
    }
	
	/**
	 * Every preference access and file load uses this context, so calling them before Init
	 * dereferences null.
	 */
	public void Init(Context context){
		mParentContext = context;
	}
	
	public void setSplashShow(boolean bshow){
		mbShowSplash = bshow;
	}
	
	public boolean getSplashShow(){
		return mbShowSplash;
	}
	
	public void setLogin(boolean blogin){
		mbLoginsucceed = blogin;
	}
	
	public boolean isLogin(){
		return mbLoginsucceed;
	}
	
	public void setFirstRun(String firstRun){
		SharedPreferences mSettings = mParentContext.getSharedPreferences("Meten", Context.MODE_PRIVATE);
		Editor e = mSettings.edit();
		e.putString("firstrun", firstRun);
		e.commit();    
	}
	
	public String getFirstRun(){
		SharedPreferences mSettings = mParentContext.getSharedPreferences("Meten", Context.MODE_PRIVATE);
		// Defaults to "1" when nothing is stored, so a fresh install reads as a first run.
		String bFirstRun = mSettings.getString("firstrun", "1");  
		return bFirstRun;   
	}
	
	private void setUserStatus(int status){
		SharedPreferences mSettings = mParentContext.getSharedPreferences("Meten", Context.MODE_PRIVATE);
		Editor e = mSettings.edit();
		e.putInt("userStatus", status);
		e.commit();    
	}
	
	/**
	 * getUserLoginInfo uses password login only when all three of these values are non-empty.
	 */
	public void setUserLoginInfo(String userAccount, String userPwd, String fromsys){
		SharedPreferences mSettings = mParentContext.getSharedPreferences("Meten", Context.MODE_PRIVATE);
		Editor e = mSettings.edit();  
		e.putString("userAccount", userAccount);
		e.putString("userPwd", userPwd);
		e.putString("fromsys", fromsys);
		e.commit();   
	}
	
	/**
	 * Blanks the password and mobile but keeps the account and fromsys, so getEnguoAccount and
	 * getEmeAccount can still return the last account.
	 */
	public void ClearPasswd(){
		SharedPreferences mSettings = mParentContext.getSharedPreferences("Meten", Context.MODE_PRIVATE);
		Editor e = mSettings.edit(); 
		e.putString("userPwd", "");
		e.putString("mobile", "");
		e.commit();
		mbGetContractSucceed = false;
		mbLoginsucceed = false;
		// This reads FromSys before the field is blanked below; after that point the platform
		// session could no longer be chosen.
		if (mUserInfo.FromSys.equals("QQ")){
			QZone curZone = new QZone(mParentContext);
			curZone.removeAccount();
		}else if (mUserInfo.FromSys.equals("SINA")){
			SinaWeibo curSinaWeibo = new SinaWeibo(mParentContext);
			curSinaWeibo.removeAccount();
		}
		mUserInfo.Email = "";
		mUserInfo.Passwd = "";
		mUserInfo.FromSys = "";
		mUserInfo.LearnObjective = "";
		mUserInfo.Mobile = "";
		mUserInfo.ThirdUserId = "";
		mUserInfo.UserName = "";
		mUserInfo.UserId = 0;
	}
	
	/**
	 * Returns the stored account only when it was saved with fromsys "enguo"; any other source
	 * gives an empty string.
	 */
	public String getEnguoAccount(){
		SharedPreferences mSettings = mParentContext.getSharedPreferences("Meten", Context.MODE_PRIVATE);
		String userAccount = mSettings.getString("userAccount", "");
		String fromSys = mSettings.getString("fromsys", "");
		if(!fromSys.equals("enguo")){
			userAccount = "";
		}
		return userAccount;
	}
	
	public String getEmeAccount(){
		SharedPreferences mSettings = mParentContext.getSharedPreferences("Meten", Context.MODE_PRIVATE);
		String userAccount = mSettings.getString("userAccount", "");
		String fromSys = mSettings.getString("fromsys", "");
		if(!fromSys.equals("eme")){
			userAccount = "";
		}
		return userAccount;
	}
	
	/**
	 * Precedence: saved credentials, then a QZone session, then a Sina Weibo session, then a
	 * stored mobile number; if none applies, no login is attempted.
	 */
	public void getUserLoginInfo (){	
		SharedPreferences mSettings = mParentContext.getSharedPreferences("Meten", Context.MODE_PRIVATE);
		String userAccount = mSettings.getString("userAccount", "");
		String userPwd = mSettings.getString("userPwd", "");
		String fromsys = mSettings.getString("fromsys", "");
		String strMobile = mSettings.getString("mobile", "");
		if (userAccount.equals("") || userPwd.equals("") || fromsys.equals("")){
			QZone curQZone = new QZone(mParentContext);
			SinaWeibo curSinaWeibo = new SinaWeibo(mParentContext);
			if (curQZone.isValid()){
				thirdLogin(curQZone);
			}else if (curSinaWeibo.isValid()){
				thirdLogin(curSinaWeibo);
			}else if (strMobile.length() == 11){
				NorvaRexAPI.getInstance().phoneLoginForEnguo(strMobile); 		
			}
		}else{
			NorvaRexAPI.getInstance().login(userAccount, userPwd, fromsys);
		}
	}
	
	/**
	 * Does nothing unless the session is valid and has a non-empty user id.
	 */
	public void thirdLogin(Platform plat){
		if (plat.isValid()){
			String userId = plat.getDb().getUserId();
			if (!TextUtils.isEmpty(userId)) {
				String fromsys = "QQ";
				String strPlatName = plat.getName();
				// Only the platform name "QZone" maps to "QQ"; every other platform name is
				// recorded as "SINA".
				if(!strPlatName.equals("QZone")){
					fromsys = "SINA"; 	
				}
				UserInfo curInfo = new UserInfo();
		    	curInfo.UserName = plat.getDb().getUserName();
		    	curInfo.FromSys = fromsys;
		    	curInfo.ThirdUserId = plat.getDb().getUserId();
		    	// Marks the user as logged in locally before unionLogin sends the platform
		    	// identity to the server.
		    	UserInfoMgr.getInstance().setUserInfo(curInfo);	
		    	UserInfoMgr.getInstance().setLogin(true);
		    	NorvaRexAPI.getInstance().unionLogin(plat.getDb().getUserName(),
		    			fromsys, plat.getDb().getUserId());
			}
		}
		
	}
	
	/**
	 * Copies the fields into the existing object rather than replacing it, so references already
	 * returned by getUserInfo stay current.
	 */
	public void setUserInfo(UserInfo info){
		mUserInfo.UserId = info.UserId;
		mUserInfo.Email = info.Email;
		mUserInfo.Passwd = info.Passwd;
		mUserInfo.Mobile = info.Mobile;
		mUserInfo.UserName = info.UserName;
		mUserInfo.LearnObjective = info.LearnObjective;
		mUserInfo.FromSys = info.FromSys;
		mUserInfo.ThirdUserId = info.ThirdUserId;
	}
	
	public UserInfo getUserInfo(){
		return mUserInfo;
	}
	
	public String getUserName(){
		return mUserInfo.UserName;
	}
	
	public String getFromSys(){
		return mUserInfo.FromSys;
	}
	
	public String getUserId(){
		// A logged-out user, whose id ClearPasswd sets to 0, gives "0".
		return Integer.toString(mUserInfo.UserId);
	}
	
	/**
	 * Replaces the whole preview video list, converting each parsed PreviewItem into a VideoItem
	 * through FromPreview.
	 */
	public void setPreviewTask(String strXml){
		XmlParse curParse = new XmlParse();
		mPreviewList.clear();
		InputStream in = StringUtils.getStringStream(strXml);
		ArrayList<PreviewItem> curList = 
				(ArrayList<PreviewItem>) curParse.getXmlList(in, 
				PreviewItem.class, "VideoItem");
		for(int i = 0; i < curList.size(); i++){
			VideoItem curItem = new VideoItem();
			PreviewItem oldItem = curList.get(i);
			curItem.FromPreview(oldItem);
			mPreviewList.add(curItem);
		}
	}
	
	public void setContractCourse(String strXml){
		mbGetContractSucceed = true;
		PullInfoParse curParse = new PullInfoParse();
		mContractList.clear();
		InputStream in = StringUtils.getStringStream(strXml);
		ArrayList<ContractInfo> curList = 
				(ArrayList<ContractInfo>) curParse.parseContract(in);
		mContractList.addAll(curList);
	}
	
	public boolean isGetContractSucceed(){
		return mbGetContractSucceed;
	}
	
	public void setCourseContent(String strXml){
		PullInfoParse curParse = new PullInfoParse();
		InputStream in = StringUtils.getStringStream(strXml);
		CourseInfo curInfo = curParse.parseCourse(in);
		// Nothing stops duplicates here; getCourseContent returns the first course whose id
		// matches.
		mContractCourseList.add(curInfo);
	}
	
	public void setPreviewCourse(String strXml){
		PullInfoParse curParse = new PullInfoParse();
		mPreviewCourseList.clear();
		InputStream in = StringUtils.getStringStream(strXml);
		ArrayList<CourseInfo> curList = 
				(ArrayList<CourseInfo>) curParse.parsePreview(in);
		mPreviewCourseList.addAll(curList);
	}
	
	/**
	 * Builds a new list holding every contract's aclist in contract order and skips contracts
	 * whose list is null.
	 */
	public ArrayList<CourseInfo> getACCourse(){
		ArrayList<CourseInfo> curList = new ArrayList<CourseInfo>();
		for(int i = 0; i < mContractList.size(); i++){
			if(mContractList.get(i).aclist != null){
				curList.addAll(mContractList.get(i).aclist);
			}
		}
		return curList;
	}
	
	public ArrayList<CourseInfo> getPCCourse(){
		ArrayList<CourseInfo> curList = new ArrayList<CourseInfo>();
		for(int i = 0; i < mContractList.size(); i++){
			if(mContractList.get(i).pclist != null){
				curList.addAll(mContractList.get(i).pclist); 
			}
		}
		return curList;
	}
	
	/**
	 * Returns null when no loaded course has this id, so callers must check the result.
	 */
	public ArrayList<VideoItem> getCourseContent(String strCourseId){
		for(int i = 0; i < mContractCourseList.size(); i++){
			CourseInfo curInfo = mContractCourseList.get(i);
			if(curInfo.CourseId.equals(strCourseId)){
				return curInfo.getList();
			}
		}
		return null;
	}
	
	/**
	 * Returns the stored list itself, so changes made by the caller alter the manager's data.
	 */
	public ArrayList<CourseInfo> getPreviewTask(){
		return mPreviewCourseList;
	}
	
	/**
	 * Writes the count to preferences and to the in-memory field, keeping getFreeNum in step
	 * without a reload.
	 */
	public void setFreeNum(int nNum){
		SharedPreferences mSettings = mParentContext.getSharedPreferences("Meten", Context.MODE_PRIVATE);
		Editor e = mSettings.edit();
		e.putInt("freenum", nNum);
		e.commit(); 
		mFreenum = nNum;
	}
	
	public int getFreeNum(){
		return mFreenum;
	}
	
	public boolean IsFreeVideo(int dialogId){
		 if(dialogId == mFreedialogId1 || dialogId == mFreedialogId2){
			 return true;
		 }
		 return false;
	}
	
	/**
	 * For example, with mFreenum 2 and dialogId 57, freeid2 becomes 57. With any count other than
	 * 1 or 2 the commit writes nothing.
	 */
	public void saveFreeVideo(int dialogId){
		SharedPreferences mSettings = mParentContext.getSharedPreferences("Meten", Context.MODE_PRIVATE);
		Editor e = mSettings.edit();
		if (mFreenum == 1){
			e.putInt("freeid1", dialogId);
			mFreedialogId1 = dialogId;
		}else if(mFreenum ==2){
			e.putInt("freeid2", dialogId);
			mFreedialogId2 = dialogId;
		}
		e.commit(); 
	}
	
	/**
	 * Loads the free count and both slots from preferences, and each one defaults to 0 when
	 * missing.
	 */
	public void getFreeInfo(){
		SharedPreferences mSettings = mParentContext.getSharedPreferences("Meten",  Context.MODE_PRIVATE);
		mFreenum = mSettings.getInt("freenum", 0);
		mFreedialogId1 = mSettings.getInt("freeid1",  0);
		mFreedialogId2 = mSettings.getInt("freeid2", 0);
	}
	
	public void setSelectCourse(CourseInfo info){
		mSelectInfo = info;
	}
	
	public CourseInfo getSelectCourse(){
		return mSelectInfo;
	}
	
	/**
	 * nLevel -1 returns every item, and any other value keeps only items of that level. An unknown
	 * index gives an empty list. The result is a new list, and the synchronized lock shares the
	 * object monitor with parseHotCourse, so a read never runs during a map update.
	 */
	public synchronized ArrayList<VideoItem> getHotCourseByType(int nIndex, int nLevel){
		ArrayList<VideoItem> curList = new ArrayList<VideoItem>();
		if(mapVideo.containsKey(nIndex)){
			ArrayList<VideoItem> tempList  = mapVideo.get(nIndex);
			if(nLevel == -1){
				curList.addAll(tempList);
			}else{
				for(int i = 0; i < tempList.size(); i++){
					VideoItem curItem = tempList.get(i);
					if(curItem.level == nLevel){
						curList.add(curItem);
					}
				}
			}
		}
		return curList;
	}
	
	/**
	 * One background thread loads the four category files in order into map keys 0 to 3. The
	 * switch sets the file name for each pass, so the starting value is always overwritten.
	 */
	public void getAllHotCourse(){
		Thread thr = new Thread()  
		{public void run(){
			String strPathName = "workplace.xml";
			for(int i = 0; i < 4; i ++){
				switch(i){
				case 0:
					strPathName = "daily.xml";
					break;
				case 1:
					strPathName = "travel.xml";
					break;
				case 2:
					strPathName = "education.xml";
					break;
				case 3:
					strPathName = "workplace.xml";
					break;
				}
            	parseHotCourse(i, strPathName);			
			}
		}}; 
		thr.start();
	}
	
	/**
	 * Loads the hot-point file on its own thread under key 5, separate from the category keys.
	 */
	public void getHotPointVideo(){
		Thread thr = new Thread()  
		{public void run(){
			String strPathName = "hotpoint.xml";
            parseHotCourse(5, strPathName);			
		}}; 
		thr.start();
	}
	
	/**
	 * Each item's nTime is filled from the progress saved in ProgressMgr. The key's previous list
	 * is replaced entirely.
	 */
	public synchronized void parseHotCourse(int nIndex, String strPathName){
		XmlParse curParse = new XmlParse();
		InputStream in = FileUtils.getXMLInputStream(strPathName, mParentContext);
		ArrayList<VideoItem> curList = (ArrayList<VideoItem>) curParse.getXmlList(in, VideoItem.class, "VideoItem");
		for(int i = 0; i < curList.size(); i++){
			VideoItem curItem = curList.get(i);
			curItem.nTime = ProgressMgr.getInstance().queryProgress(curItem.getId());
		}
		mapVideo.put(nIndex, curList);
	}
	
	/**
	 * The limit applies only when the stored mobile is not 11 characters long. The learned string
	 * holds comma-terminated ids, so its comma count equals the number saved; with 10 saved ids,
	 * an unseen id returns true.
	 */
	public boolean isOutLearnedNum(String dialogId){
		boolean ret = false;
		if (mUserInfo.Mobile.length() != 11){
			SharedPreferences mSettings = mParentContext.getSharedPreferences("Meten", Context.MODE_PRIVATE);
			String strLearn = mSettings.getString("learned",  "");   
			if (StringUtils.strCountinstring(strLearn, ",") >= 10 && !strLearn.contains(dialogId)){
			     ret = true;//当前视频未学习过，并且超过限额
			}
		}
		return ret;
	}
	
	/**
	 * Appends "id," only when the id is not already in the string, which keeps the comma count
	 * equal to the number of saved videos.
	 */
	public void saveLearnVideo(String dialogId){
		SharedPreferences mSettings = mParentContext.getSharedPreferences("Meten", Context.MODE_PRIVATE);
		String strLearn = mSettings.getString("learned",  "");  
		if (!strLearn.contains(dialogId)){
			Editor e = mSettings.edit(); 
			strLearn += dialogId;
			strLearn += ",";
			e.putString("learned", strLearn);
			e.commit(); 
		}
	}
	
	public void saveEnglishLevel(int nLevel){
		mEnglishLevel = nLevel;
	}
	
	public int getEnglishLevel(){
		return mEnglishLevel;
	}
	
	/**
	 * Any non-empty mobile counts here, unlike the exact 11-character check in isOutLearnedNum.
	 */
	public boolean isMobileUser(){
		if(mUserInfo.Mobile.length() > 0){
			return true;
		}
		return false;
	}
	
	public int getUserInterest(){
		SharedPreferences mSettings = mParentContext.getSharedPreferences("Meten", Context.MODE_PRIVATE);
		// -1 means the interest was never saved.
		int nInterest = mSettings.getInt("interest", -1);   
		return nInterest;    
	}
	
	public void saveUserInterest(int nInterest){
		SharedPreferences mSettings = mParentContext.getSharedPreferences("Meten", Context.MODE_PRIVATE);
		Editor e = mSettings.edit(); 
		e.putInt("interest", nInterest);
		e.commit(); 
	}

	public int getUserShare(){
		SharedPreferences mSettings = mParentContext.getSharedPreferences("Meten", Context.MODE_PRIVATE);
		// -1 means the share flag was never saved.
		int nShare = mSettings.getInt("firstshare", -1);   
		return nShare;    
	}
	
	public void saveUserShare(int nShare){
		SharedPreferences mSettings = mParentContext.getSharedPreferences("Meten", Context.MODE_PRIVATE);
		Editor e = mSettings.edit(); 
		e.putInt("firstshare", nShare);
		e.commit(); 
	}
	
	public String getUserMobile(){
		SharedPreferences mSettings = mParentContext.getSharedPreferences("Meten", Context.MODE_PRIVATE);
		String strMobile = mSettings.getString("mobile", "");   
		return strMobile;
	}
	
	public void saveUserMobile(String strMobile){
		SharedPreferences mSettings = mParentContext.getSharedPreferences("Meten", Context.MODE_PRIVATE);
		Editor e = mSettings.edit();
		e.putString("mobile", strMobile);
		e.commit(); 
	}
	
	/**
	 * Shows the dialog only when UpdateListMgr reports an upgrade and the marker is not yet
	 * stored. The marker is saved first, so the tip appears once until that marker string changes.
	 */
	public void showUpgredeTip(Context parent){
		if(UpdateListMgr.getInstance().IsNeedUpgrade() 
				&& isNeedShowUpgradeTip()){	
			saveUpgradeStatus();
			VersionInfo info =  UpdateListMgr.getInstance().getSrvVer();
			AlertDialog dlg = new AlertDialog.Builder(parent).create();
			// The custom layout is set after show(), because AlertDialog builds its default
			// content when first shown and would otherwise replace it.
			dlg.show();
			Window window = dlg.getWindow();
			window.setContentView(R.layout.upgrade_dialog);
			TextView verView = (TextView) window.findViewById(R.id.textview_ver);
			TextView upgradeView = (TextView) window.findViewById(R.id.textview_dec);
			verView.setText("最新版本: " +info.appandroid);
			upgradeView.setText(info.androiddesc);
			Button btnUpgrade = (Button) window.findViewById(R.id.btn_upgrade);
			btnUpgrade.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the download URL in whatever activity handles ACTION_VIEW, then closes
					// the dialog.
					Uri uri = Uri.parse(UpdateListMgr.getInstance().getAppDownloadUrl());
					 Intent it = new Intent(Intent.ACTION_VIEW, uri);
					 parent.startActivity(it);
					 dlg.cancel();
				}
			});
			
			Button cancel = (Button) window.findViewById(R.id.btn_cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
	
				public void onClick(View v) {
					dlg.cancel();
				}
			});
		}

	}
	
	/**
	 * Stores the same fixed marker string that isNeedShowUpgradeTip compares against.
	 */
	public void saveUpgradeStatus(){
		SharedPreferences mSettings = mParentContext.getSharedPreferences("Meten", Context.MODE_PRIVATE);
		Editor e = mSettings.edit();
		e.putString("upgradetip", "2.0.5");
		e.commit();  
	}
	
	/**
	 * Returns true whenever the stored marker is absent or different from the fixed string.
	 */
	public boolean isNeedShowUpgradeTip(){
		SharedPreferences mSettings = mParentContext.getSharedPreferences("Meten", Context.MODE_PRIVATE);
		String strversion = mSettings.getString("upgradetip", "");  
		if(!strversion.equals("2.0.5")){
			return true;
		}
		return false;
	}
}
