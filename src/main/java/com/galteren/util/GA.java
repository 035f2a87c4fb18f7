/*
 * Sends Google Analytics event, timing and exception hits through one static tracker, and times
 * named operations. init must run first: it stores the context and tracking ID, builds a hashed
 * session ID and opens the tracker. Every track call returns quietly before that, or after
 * close(true) drops the tracker. Only categories starting with '1' are sent, with their
 * two-character prefix stripped; others are only logged as disabled. startSpeedTracking pushes a
 * named start time onto metricStack, and stopSpeedTracking or cancelSpeedTracking later removes
 * the first entry with that name; the stop also sends the elapsed time as a timing hit.
 */
package com.galteren.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GA {
    /**
     * In these category values the leading '1' switches sending on in trackEvent and trackTiming,
     * which strip the first two characters, so "1:Android.Learn" is sent as "Android.Learn".
     */
    public static final String EVENT_VIDEO 	= "1:Android.Player.VideoLoad";
    public static final String EVENT_DATA 	= "1:Android.Data";
    public static final String EVENT_LEARN 	= "1:Android.Learn";
    public static final String EVENT_WATCH 	= "1:Android.Watch";
    public static final String EVENT_RECORD = "1:Android.Record";
    public static final String EVENT_MEMORY = "1:Android.Memory";
    public static final String EVENT_PLAYERSESSION = "1:Android.PlayerSession";
    public static final String EVENT_EVENT_SERVICE = "1:Android.EventService";
    
    public static final String EVENT_PLAYER_INIT_START 	= "1:Android.PlayerInit.START";
    public static final String EVENT_PLAYER_INIT_ERROR 	= "1:Android.PlayerInit.ERROR";
    public static final String EVENT_PLAYER_INIT_SUCCESS 	= "1:Android.PlayerInit.SUCCESS";
    
    public static final String EVENT_LOGIN_SUCCESS      	= "1:Android.Login.SUCCESS";
    public static final String EVENT_LOGIN_ERROR            = "1:Android.Login.ERROR";
    public static final String EVENT_REMOTESERVICE_SUCCESS  = "1:Android.RemoteService.SUCCESS";
    public static final String EVENT_REMOTESERVICE_ERROR    = "1:Android.RemoteService.ERROR";
    public static final String EVENT_RECSERVICE_ERROR       = "1:Android.RecognizerService.ERROR";
    public static final String EVENT_DOWNLOAD_ERROR         = "1:Android.Download.ERROR";
      
    public static final String EVENT_PLAYERMODE_START = "1:Android.PlayerMode.START";
    
    
    		   //DATA ACTIONS
    
    public static final String EVENT_DATA_NOPHONEME_ACTION 	  = "NoPhoneme";
    /**
     * Action names are sent unchanged as the event action, alongside one of the category constants
     * above.
     */
    public static final String EVENT_DATA_NOPARTOFSPEECH_ACTION   = "NoPartOfSpeech";
    public static final String EVENT_DATA_NODEFINITION_ACTION 	  = "NoDefinition";
    public static final String EVENT_DATA_NOAUDIOURL_ACTION 	  = "NoAudioURL";
    
    		   //VIDEO ACTIONS
    
    public static final String EVENT_VIDEO_READY_ACTION = "VideoLoadReady";
    public static final String EVENT_VIDEO_ERROR_ACTION = "VideoLoadError";
    
    			//WATCH ACTIONS
    
    public static final String EVENT_WATCH_LINEWATCH_ACTION 	= "WatchLline";
    
    			//LEARN ACTIONS
    
    public static final String EVENT_LEARN_CORRECT_ACTION = "LearnCorrect";
    public static final String EVENT_LEARN_INCORRECT_ACTION = "LearnIncorrect";
    
    			//RECORD ACTIONS
    
    public static final String EVENT_RECORD_START_ACTION      	   = "RecordStart";
    public static final String EVENT_RECORD_FAILED_ACTION     	   = "RecordFailed";
    public static final String EVENT_RECORD_MAXSPEECHTIMEOUT_ACTION = "RecordMaxSpeechTimeout";
    public static final String EVENT_RECORD_RESULT_TOOQUIET_ACTION  = "ResultTooQuiet";
    public static final String EVENT_RECORD_RESULT_TOOLOUD_ACTION   = "ResultTooLoud";
    public static final String EVENT_RECORD_RESULT_POORSNR_ACTION   = "ResultPoorSNR";
    public static final String EVENT_RECORD_RESULT_REJECTED_ACTION  = "ResultRejected";
    public static final String EVENT_RECORD_RESULT_JUNK_ACTION      = "ResultJunk";
    public static final String EVENT_RECORD_RESULT_FAILED_ACTION    = "ResultFailed";
    public static final String EVENT_RECORD_RESULT_GOOD_ACTION      = "ResultGood";
    public static final String EVENT_RECORD_RESULT_EMPTY_ACTION     = "ResultEmpty";
    public static final String EVENT_RECORD_RESULT_MISMATCH_ACTION  = "ResultMismatch";
    
                //MEMORY ACTIONS
    public static final String EVENT_MEMORY_LOW_ACTION = "Low";
 
                    //PLAYERSESSION ACTIONS
    public static final String EVENT_PLAYERSESSION_LEARN_REVISIT_ACTION = "LearnRevisited";
    public static final String EVENT_PLAYERSESSION_WATCH_REVISIT_ACTION = "WatchRevisited";
    public static final String EVENT_PLAYERSESSION_SPEAK_REVISIT_ACTION = "SpeakRevisited";
  
    public static final String EVENT_PLAYERSESSION_LEARN_COMPLETE_ACTION = "LearnComplete";
    public static final String EVENT_PLAYERSESSION_WATCH_COMPLETE_ACTION = "WatchComplete";
    public static final String EVENT_PLAYERSESSION_SPEAK_COMPLETE_ACTION = "SpeakComplete";
  
    public static final String EVENT_PLAYERSESSION_LEARN_NONE_ACTION = "LearnNone";
    public static final String EVENT_PLAYERSESSION_WATCH_NONE_ACTION = "WatchNone";
    public static final String EVENT_PLAYERSESSION_SPEAK_NONE_ACTION = "SpeakNone";
    
    public static final String EVENT_PLAYERSESSION_LEARN_PARTIAL_ACTION = "LearnPartial";
    public static final String EVENT_PLAYERSESSION_WATCH_PARTIAL_ACTION = "WatchPartial";
    public static final String EVENT_PLAYERSESSION_SPEAK_PARTIAL_ACTION = "SpeakPartial";
    
 
    		       //RECSERVICE ACTIONS
    public static final String EVENT_RECSERVICE_RECREQUEST_ACTION   = "recognitionRequest";
    
    
    
    			//REMOTESERVICE ACTIONS
    public static final String EVENT_REMOTESERVICE_COURSE_ACTION 		= "RemoteCourse";
    public static final String EVENT_REMOTESERVICE_ACTIVITIES_ACTION 	= "RemoteActivities";
    public static final String EVENT_REMOTESERVICE_DIALOG_ACTION 		= "RemoteDialog";
    
    				//EVENTSERVICE ACTIONS
    public static final String EVENT_EVENT_SERVICE_SENDFAILEDAUTH_ACTION 	  = "SendFailedAuthenticationException";
    public static final String EVENT_EVENT_SERVICE_SENDFAILEDJSON_ACTION 	  = "SendFailedJSONException";
    
    public static final String EVENT_DOWNLOADFAILED_ASSET_ACTION = "AssetDownloadFailed";
    
    
	private static final String TAG = "GoogleAnalyticsService";
	
	/**
	 * Set by the first init with a valid tracking ID and never cleared by close, so isInitialized
	 * alone does not mean a tracker is open; the track methods also check tracker.
	 */
	private static Context context = null;

	private static Tracker tracker = null;
	private static Logger logger = null;
	private static String trackingID = null;
	/**
	 * Hash of the device line number or of the installation ID, put in front of every sent event
	 * and timing label so hits from one device share a common prefix.
	 */
	private static String trackingSessionID = null;
	private static boolean isSessionStarted = false;
	
	/**
	 * One open speed measurement: its name and its start time in epoch milliseconds.
	 */
	private static class MeasurementMetric
	{
		public String speedMeasurementName;
		public long timeStarted;
		
		public MeasurementMetric(String _name, long _startTimestamp)
		{
			speedMeasurementName = _name;
			timeStarted = _startTimestamp;
		}
	}
	
	/**
	 * Open measurements in start order, oldest first; its size is the nesting depth used for log
	 * indentation. Null before init and again after close(true).
	 */
	private static ArrayList<MeasurementMetric> metricStack = null;
	
	/**
	 * A null or blank tracking ID returns at once and leaves any earlier session untouched; a
	 * repeat call closes the old tracker first, then rebuilds all state.
	 */
	public static void init(Context _context, String _trackingID)
	{
		if (_trackingID == null || _trackingID.trim().length() == 0) return;
		
		if (context != null) // already init, reset
		{
			close(true);
		}
		
		context = _context;
		trackingID = _trackingID;

		logger = GoogleAnalytics.getInstance(context).getLogger();

		if (metricStack != null)
			metricStack.clear();
		// The list is replaced, so measurements started before a re-init are dropped.
		metricStack = new ArrayList<GA.MeasurementMetric>();


		String line1Number = null;
		// Reading the line number can throw, for example a SecurityException without the
		// phone-state permission; any exception falls back to the installation ID.
		try
		{
			TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tMgr != null)
				line1Number = tMgr.getLine1Number();
		}
		catch (Exception e)
		{
			line1Number = null;
		}
		
		if (line1Number == null)
			trackingSessionID = MD5.hash(Installation.id(_context)); // show random md5 hash value in GA
		else
			trackingSessionID = MD5.hash(line1Number);

		// Passing true makes trackStartSession close any tracker still open and fetch a new one
		// for trackingID.
		trackStartSession(true);
	}

	private static boolean isInitialized()
	{
		if (context == null)
		{
			Log.i(TAG, "GoogleAnalyticsService not initialized!!");
			return false;
		}
		
		return true;
	}
	
	/**
	 * With _restart false an existing tracker is kept; with true it is closed by name and
	 * replaced.
	 */
	private static void trackStartSession(boolean _restart)
	{
		if (!isInitialized())
		{
			return;
		}
		
		isSessionStarted = true;
		
		if (tracker == null || _restart)
		{
			if (tracker != null)
			{
				GoogleAnalytics.getInstance(context).closeTracker(tracker.getName());
			}
			
			tracker = GoogleAnalytics.getInstance(context).getTracker(trackingID);
		}
	}

	// Indents log lines by the current nesting depth of speed measurements
	private static String alignLevelByTab(ArrayList<MeasurementMetric> metricStack)
	{
		String tabString = "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t";
		// Returns one tab fewer than the stack depth, e.g. depth 3 gives two tabs and depth 1
		// none; when the depth exceeds the string's length the whole string is returned. Callers
		// reach it only with at least one entry, because depth 0 would make the substring end
		// index -1.
		if (tabString.length() >= metricStack.size())
			tabString = tabString.substring(0, metricStack.size() - 1);
		return tabString;
	}
	
	public static void startSpeedTracking(String _measurementName)
	{
		// After close(true) the list is gone until init runs again.
		if (!isInitialized() || metricStack == null)
			return;
		
		MeasurementMetric mm = new MeasurementMetric(_measurementName, new Date().getTime());
		// The entry is added before logging, so its own level counts in the indentation.
		metricStack.add(mm);
		
		LogD(TAG, alignLevelByTab(metricStack) + "TBD" + ":" + _measurementName + "\t" + "TBM" + "\t" + "TBD" + "\t" + trackingSessionID + "|" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date(mm.timeStarted)));
	}
	
	public static synchronized void stopSpeedTracking(String _category, String _measurementName, String _label) // _category is really section name or whatever name you give this group of metrics
	{
		if (!isInitialized())
			return;
		
		int x = 0;
		// The search starts at the oldest entry and stops at the first matching name
		// (TextUtils.equals, so null matches null); with duplicate names the earliest start is
		// stopped first, and an unknown name does nothing.
		while (metricStack != null && x < metricStack.size() && !TextUtils.equals(metricStack.get(x).speedMeasurementName, _measurementName))
			x++;
		
		// We found it
		if (metricStack != null && x != metricStack.size())
		{
			// Elapsed milliseconds, e.g. started at 1000 and stopped at 1450 gives 450.
			long timeLapsed = new Date().getTime() - metricStack.get(x).timeStarted;
			if (tracker != null)
			{
				tracker.set(Fields.HIT_TYPE, "timing");
				// createTiming gets category "_category:_measurementName", the elapsed time,
				// _label as the timing name, and the session ID plus the start timestamp as the
				// label.
				tracker.send(MapBuilder.createTiming(_category + ":" + _measurementName, timeLapsed, _label, trackingSessionID + "|" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date(metricStack.get(x).timeStarted))).build());
			}
			
			// Logged before the removal, so the depth still includes this entry.
			LogD(TAG, alignLevelByTab(metricStack) + _category + ":" + _measurementName + "\t" + timeLapsed + "\t" + _label + "\t" + trackingSessionID + "|" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date(metricStack.get(x).timeStarted)));
			
			// Removing by index leaves later-started entries in place, so stopping a parent before
			// its children keeps the children open.
			metricStack.remove(x);
		}
	}

	// Any parent skeleton that is trying to be tracked must be cancelled if you won't finish it via stopSpeedTracking(...)
	public static synchronized void cancelSpeedTracking(String _measurementName)
	{
		if (!isInitialized())
			return;
		
		int x = 0;
		// Same first-match search as stopSpeedTracking; a match is removed without sending any
		// hit.
		while (metricStack != null && x < metricStack.size() && !TextUtils.equals(metricStack.get(x).speedMeasurementName, _measurementName))
			x++;
		
		// We found it
		if (metricStack != null && x != metricStack.size())
		{
			LogD(TAG, alignLevelByTab(metricStack) + "TBD" + ":" + _measurementName + "\t" + "cancelled");
			metricStack.remove(x);
		}
	}

	public static void trackTiming(String _contentDescription, String _category, String _name, String _label) // _category is really section name or whatever name you give this group of metrics
	{
		// The current epoch time in milliseconds from Date is passed as the timing value.
		trackTiming(_contentDescription, _category, new Date().getTime(), _name, _label);
	}
	
	public static void trackTiming(String _contentDescription, String _category, long _timingMillisecondValue, String _name, String _label)
	{
		if (!isInitialized())
			return;
		
		if (tracker == null)
			return;
		
		// Only a category starting with '1' is sent; a null category throws NullPointerException
		// and an empty one StringIndexOutOfBoundsException.
		if (_category.charAt(0) == '1')
		{
			// Unlike trackEvent, the screen name is set exactly as given, without the package
			// prefix.
			tracker.set(Fields.SCREEN_NAME, _contentDescription);
			tracker.set(Fields.HIT_TYPE, "timing");
			// createTiming receives the stripped category, the value, _name as the timing name,
			// and a label of sessionID|localTimestamp, then a space and _label.
			tracker.send(MapBuilder.createTiming(_category.substring(2), _timingMillisecondValue, _name, trackingSessionID + "|" + getLocalTimestamp() + " " + _label).build());
		}
		else
			logger.info("GoogleAnalyticsService" + "TIMING CATEGORY TRACKING DISABLED. category: " + _category + " name: " + _name);
	}
	
	/**
	 * For an int or long value.
	 */
	public static void trackEvent(String _contentDescription, String _category, String _action, String _label, long _value)
	{
		// Long.valueOf routes this call to the Long overload; passing the raw long would pick this
		// same method again and recurse without end.
		trackEvent(_contentDescription, _category, _action, _label, Long.valueOf(_value));
	}

	public static void trackEvent(String _contentDescription, String _category, String _action, String _label, Long _value)
	{
		if (!isInitialized())
			return;
		
		if (tracker == null)
			return;
		
		if (_category.charAt(0) == '1')
		{
			// A null description leaves any screen name an earlier set put on the tracker;
			// otherwise the screen name becomes packageName:description.
			if (_contentDescription != null)
				tracker.set(Fields.SCREEN_NAME, context.getPackageName() + ":" + _contentDescription);
			tracker.set(Fields.HIT_TYPE, "event");
			// The label becomes sessionID + "|" + local timestamp + " " + _label, matching the
			// timing format.
			tracker.send(MapBuilder.createEvent(_category.substring(2), _action, trackingSessionID + "|" + getLocalTimestamp() + " " + _label, _value).build());
		}
		else
			logger.info("GoogleAnalyticsService" + "EVENT CATEGORY TRACKING DISABLED. category: " + _category + " action: " + _action);
	
		// This is necessary to have a log to look at over time for every event sent when debugging
		LogD(TAG, _contentDescription + ":" + _category + "\t" + _action + "\t" + _label + ":" + _value + "\t" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date()));
	}

	public static void trackException(String _contentDescription, String _description, Throwable _exceptionContext, boolean _isFatalCrashing)
	{
		if (!isInitialized())
			return;

		if (tracker == null)
			return;
		
		tracker.set(Fields.SCREEN_NAME, _contentDescription);
		// Exception hits have no category gate: they are sent whenever a tracker is open.
		tracker.send(MapBuilder.createException(_description, _isFatalCrashing).build());
	}
	
	/**
	 * close(false) does nothing. close(true) closes the tracker by name and drops tracker, logger
	 * and metricStack, but keeps context and trackingID, so init can run again later.
	 */
	public static void close(boolean _sessionEnded)
	{
		if (!isInitialized())
			return;
		
		if (tracker == null)
			return;
		
        if (_sessionEnded)
        {
			GoogleAnalytics.getInstance(context).closeTracker(tracker.getName());
			tracker = null;
			logger = null;
			
			if (metricStack != null)
				metricStack.clear();
			metricStack = null;
        	
        	isSessionStarted = false;
        }
	}
	
	private static String getLocalTimestamp()
	{
		// A new SimpleDateFormat per call means no formatter instance is shared between threads.
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date());
	}
	
    private static void LogD(String TAG, String msg)
    {
    }

    private static void LogE(String TAG, String msg)
    {
    }
    
}
