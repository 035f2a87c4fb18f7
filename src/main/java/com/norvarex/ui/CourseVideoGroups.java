/*
 * Builds a list of video groups for one course and keeps it in static state that every caller
 * shares. init loads the course for an id. loadVideoGroups then turns each unit into a VideoGroup
 * that holds one VideoItem per dialog activity, and it reports progress to a Handler. init must
 * run first: loadVideoGroups returns false while no course is loaded. Progress goes out as one
 * SHOW message whose arg1 is the maximum, one ADVANCE per item added, and one DISMISS at the end.
 * All of these are sent from the thread that calls loadVideoGroups.
 */
package com.norvarex.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galteren.account.AccountAccess;
import com.galteren.data.Content;
import com.galteren.data.models.Models;
import com.norvarex.R;
import com.norvarex.bean.VideoGroup;
import com.norvarex.bean.VideoItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.auth.AuthenticationException;

public class CourseVideoGroups {	
	public static final int MESSAGE_PROGRESS_SHOW = 16;
	public static final int MESSAGE_PROGRESS_ADVANCE = 17;
	public static final int MESSAGE_PROGRESS_DISMISS = 18;
	/**
	 * Set only by init. loadVideoGroups does nothing and returns false while this is null.
	 */
	private static Models.Course theCourse = null;
	private static Context theContext = null;	
	/**
	 * Replaced by a new list each time loadVideoGroups runs, so a list obtained earlier from
	 * getVideoGroups keeps the older groups.
	 */
	private static ArrayList<VideoGroup> videoGroups;
	public static void init(Context ctx,int courseId)
	{
		// Kept for anonLogin and loadVideoGroups, which read resources and content through it.
		theContext = ctx;
		// The course is fetched only when hasCourse is false; when it is true, it is read from the
		// store.
		if(!Content.hasCourse(theContext, courseId))
		{
			try
			{
				theCourse = Content.getCourse(theContext, courseId);
			}
			catch (AuthenticationException e)
			{
				// After an authentication failure, a default account is obtained from resource
				// credentials and getCourse is tried once more. A second authentication failure is
				// swallowed, leaving theCourse unchanged.
				Models.Account userAccount = anonLogin();
				if (userAccount == null)
				{
					theCourse = null;
				}
				try
				{
					theCourse = Content.getCourse(theContext, courseId);
				}
				catch(AuthenticationException e1)
				{
				}
			}	
			catch(Exception e)
			{
				// Any other failure is only printed, so theCourse keeps the value from an earlier
				// init.
				e.printStackTrace();
			}
		}
		else
		{
			// Only an authentication failure is caught here, so runtime exceptions from this call
			// reach the caller of init.
			try
			{
				theCourse = Content.getCourse(theContext, courseId);
			}
			catch (AuthenticationException e)
			{
			}
		}
	}
	/**
	 * Returns null until a loadVideoGroups call has run with a course loaded.
	 */
	public static List getVideoGroups()
	{
		return videoGroups;
	}
	
	/**
	 * Counts the dialog activities of every unit; a dialog repeated right after itself sends no
	 * second ADVANCE message, so it can still exceed the number sent.
	 */
	private static int countVideoActivities(Context ctx, Models.Course course)
	{
		int videoActivities = 0;
		for(int i=0; i< course.getUnits(ctx).size();i++)
		{
			Models.Unit unit = (Models.Unit) course.getUnits(ctx).get(i);
			for(int j=0; j<unit.getActivities(ctx).size();j++)
			{
				if(((Models.ECActivity) unit.getActivities(ctx).get(j)).isDialog(ctx))
					videoActivities++;
				
			}
		}
		return videoActivities;
	}
	
	public static boolean loadVideoGroups(Handler handler)
	{
		if(theCourse != null)
		{
			videoGroups = new ArrayList<VideoGroup>();
			String strLanguageLocale = Locale.getDefault().getLanguage();
			Message msg = Message.obtain();
			msg.what = MESSAGE_PROGRESS_SHOW;
			// Progress maximum is the number of dialog activities (see countVideoActivities).
			msg.arg1 = countVideoActivities(theContext, theCourse);
			handler.sendMessage(msg);
			//初始化课程单元
			for(int i=0;i<theCourse.getUnits(theContext).size();i++)
			{
				Models.Unit unit = (Models.Unit) theCourse.getUnits(theContext).get(i);
			
				VideoGroup videoGroup = new VideoGroup();
				videoGroup.setList(new ArrayList<VideoItem>());
				// Reset for each unit and compared with each dialog's child id, so consecutive
				// activities with the same child id produce one item. For example, child ids 5, 5,
				// 7 give items 5 and 7 and two ADVANCE messages, while the count sent in SHOW is
				// 3. A first dialog whose child id is 0 is also skipped.
				int previousActivityDialogId = 0;
				for(int j=0;j<unit.getActivities(theContext).size();j++)
				{
					Models.ECActivity activity = (Models.ECActivity) unit.getActivities(theContext).get(j);
					//判断当前活动是否为对话
					if(activity.isDialog(theContext) && previousActivityDialogId != activity.getChildId() )
					{
						VideoItem videoItem = new VideoItem();
						videoItem.id = activity.getChildId();
						try
						{
							// If getDialog returns null or throws, the item is still added with
							// only its id set.
							Models.Dialog d = Content.getDialog(theContext, videoItem.id);
							if(d != null) {
								videoItem.setId(d.getId());
								videoItem.setPicUrl(d.getThumbnailPath());
								videoItem.setVideoUrl(d.getVideoPath());
								// The cast keeps only the low 32 bits of the current time in
								// milliseconds, so the stored value can be negative.
								videoItem.setnTime((int)(new Date().getTime()));
								videoItem.title_zh=d.getName();
								videoItem.title_ja=d.getName();
								videoItem.title=d.getName();
							}
							
						}
						catch(AuthenticationException e)
						{
		
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						
						videoGroup.addVideoItem(videoItem);
						previousActivityDialogId = activity.getChildId();
						msg = Message.obtain();
						msg.what = MESSAGE_PROGRESS_ADVANCE;
						handler.sendMessage(msg);
					}
				}
				
				// A unit with no dialog activities still gets an empty group in the list.
				videoGroup.strName=unit.getName();
				videoGroup.strName_ja=unit.getName();
				videoGroup.strName_zh=unit.getName();
				videoGroups.add(videoGroup);
			}

			msg = Message.obtain();
			msg.what = MESSAGE_PROGRESS_DISMISS;
			handler.sendMessage(msg);
			
			return true;
		}
		return false;
	}
	
	/**
	 * Reads the OAuth key, secret and partner id from string resources and returns whatever
	 * AccountAccess gives back; init only checks whether the result is null.
	 */
	private static Models.Account anonLogin() {
		String oAuthKey = theContext.getResources().getString(R.string.oauth_key);
		String oAuthSecret = theContext.getResources().getString(R.string.oauth_secret);
		String partnerId = theContext.getResources().getString(R.string.partner_id);

		Models.Account defaultAccount = AccountAccess.getDefaultAccount(theContext, oAuthKey, oAuthSecret, partnerId);

		return defaultAccount;
	}
	
}
