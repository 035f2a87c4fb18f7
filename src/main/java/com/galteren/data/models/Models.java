/*
 * Defines the content hierarchy the app reads through ReflectionDB: an Account, and a Course whose
 * children are Units, whose children are ECActivity entries, plus a Dialog whose children are
 * lines. Each model's constructor registers its child class, and the typed getters such as
 * getUnits, getActivities and getLines all go through the inherited getChildren. ECActivity links
 * to a Dialog through childId. It turns its typeId into a runnable action, and it computes a
 * speak-points grade by reading per-line entries from ProgressDB.
 */
package com.galteren.data.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galteren.R;
import com.galteren.data.Content;
import com.galteren.data.InternalProgress;
import com.galteren.data.db.ProgressDB;
import com.galteren.data.db.ReflectionDB;
import com.galteren.util.ContextRunnable;
import com.galteren.util.GA;
import com.galteren.util.LibUtils;

import java.io.File;
import java.net.URI;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings("serial")
public class Models {

	/**
	 * Adds no members, so it keeps every Dialog field and the Line child class set by the Dialog
	 * constructor.
	 */
	public static class DialogMetaData extends Dialog {			
	}
	
	/**
	 * The language field starts as "en" until a setter replaces it, and classList keeps the raw
	 * JSON text, which is parsed again on every getClassList call.
	 */
	public static class Account extends AbstractNameModel {
		private String email;
		private String language = "en";
		private String classList;
		private int teacher;
		
		// getters/setters
		public String getEmail() {
			return email;
		}
		protected void setClassList(String json) {
			classList = json;
		}
		/**
		 * Parses the stored JSON array into a new list on each call, so changes to the returned
		 * list never reach the stored text; for example "[3,7]" yields [3, 7].
		 */
		public List<Integer> getClassList(){
			List<Integer> classes = new LinkedList<Integer>();
			// Null text or text of at most two characters, such as "[]", gives an empty list
			// without parsing.
			if (classList == null || classList.length() <= 2) {
				return classes;
			}
			try {
				JSONArray jar = new JSONArray(classList);
				for (int i = 0; i < jar.length(); i++) {
					classes.add(jar.getInt(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return classes;
		}
		void setEmail(String email) {
			this.email = email;
		}
		public String getLanguage() {
			return language;
		}
		void setLanguage(String language) {
			this.language = language;
		}
		/**
		 * Returns the stored int as it is rather than a boolean; callers decide what a nonzero
		 * value means.
		 */
		public int isTeacher() {
			return teacher;
		}
		public void setTeacher(int teacher) {
			this.teacher = teacher;
		}			
	}
	
	@SuppressWarnings("serial")
	public static class Course extends AbstractNameDescModel {
		/**
		 * Cost starts at 650 and difficulty at 0 until the setters change them.
		 */
		private int cost=650;
		private String thumbnailURL;
		private int difficulty =0;
		
		// public constructor for reflection db use
		public Course() {
			setChildClass(Unit.class);
		}
		
		// getters/setters
		public int getCost() {
			return cost;
		}
		void setCost(int cost) {
			this.cost = cost;
		}
		public String getThumbnailURL() {
			return thumbnailURL;
		}
		void setThumbnailURL(String thumbnailURL) {
			this.thumbnailURL = thumbnailURL;
		}	
		/**
		 * Delegates to getChildren, which works from the Unit child class registered in the
		 * constructor.
		 */
		public List<AbstractModel> getUnits(Context context) {
			return super.getChildren(context);
		}
		public int getDifficulty() {
			return difficulty;
		}
		void setDifficulty(int difficulty) {
			this.difficulty = difficulty;
		}
	}
	
	public static class Unit extends AbstractNameModel {
		private String startActivityEventDate;
		private String completeActivityEventDate;

		// public constructor for reflection db use
		public Unit() {
			// ECActivity is the child class here, so getActivities returns the unit's activities.
			setChildClass(ECActivity.class);
		}
		
		public List<AbstractModel> getActivities(Context context) {
			return super.getChildren(context);
		}
		
		public String getStartActivityEventDate() { return startActivityEventDate; }
		public void setStartActivityEventDate(String startActivityEventDate) { this.startActivityEventDate = startActivityEventDate;}
		public String getCompleteActivityEventDate() {return completeActivityEventDate; }
		public void setCompleteActivityEventDate(String completeActivityEventDate){ this.completeActivityEventDate = completeActivityEventDate;}
	}
	
	/**
	 * Each media item is kept as a pair, a local file given as a URI string and a remote URL;
	 * getPath picks between them when a path is asked for.
	 */
	public static class Dialog extends AbstractNameDescModel {
		private String videoURL;
		private String videoFile;
		private int videoFileSize;
		private String thumbnailURL;
		private String thumbnailFile;
		private String duration;		
		private int difficulty=0;
		private String slowAudioFile;
		private String slowAudioUrl;
		
		// public constructor for reflection db use
		public Dialog() {
			setChildClass(InternalModels.Line.class);
		}
		
		// getters/setters
		public int getVideoFileSize() {
			return videoFileSize;
		}
		void setVideoFileSize(int videoFileSize) {
			this.videoFileSize = videoFileSize;
		}
		String getThumbnailURL() {
			return thumbnailURL;
		}
		void setThumbnailURL(String thumbnailURL) {
			this.thumbnailURL = thumbnailURL;
		}	
		public String getVideoPath() {
			return getPath(videoFile, videoURL);
		}
		public String getAudioPath() {
			return getPath(slowAudioFile, slowAudioUrl);
		}
		public String getThumbnailPath() {
			return getPath(thumbnailFile, thumbnailURL);
		}
		/**
		 * Returns the local file string only when it parses as a URI and points to an existing
		 * file; otherwise it returns the URL.
		 */
		private String getPath(String file, String url) {
			boolean useFile = false;
			try {
				// A null file, a malformed URI or a non-file URI throws here, and the catch turns
				// all of these into a fall back to the URL.
				File f = new File(new URI(file));
				useFile = f.exists();
			} catch (Exception e) {
				// ignore
			}		
			return useFile ? file : url;
		}
		String getVideoURL() {
			return videoURL;
		}
		void setVideoURL(String videoURL) {
			this.videoURL = videoURL;
		}
		public List<AbstractModel> getLines(Context context) {
			return super.getChildren(context);
		}

		void setSlowAudioUrl(String slowAudioUrl) {
			this.slowAudioUrl = slowAudioUrl;
			
		}

		String getSlowAudioUrl() {
			return slowAudioUrl;		
		}
		void setSlowAudioFile(String slowAudioFile) {
			this.slowAudioFile = slowAudioFile;
			
		}

		void setVideoFile(String videoFile) {
			this.videoFile = videoFile;
		}
		void setThumbnailFile(String thumbnailFile) {
			this.thumbnailFile = thumbnailFile;
		}
		/**
		 * Starts the TimeToShowWLS speed timer before choosing. On tablets it asks Content for the
		 * dialog's watch activity and uses that activity's action.
		 */
		public ContextRunnable get1234Action(Context ctx) {
			GA.startSpeedTracking("TimeToShowWLS");
			if (LibUtils.isTablet(ctx)) {
				try {
					return Content.getWatchActivity(ctx, getId()).getAction(ctx);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		    // Reached on phones, or when the tablet lookup throws, or when it returns without an
		    // action.
		    return  new Actions.OneTwoThreeFourAction(getId());
		}
		public int getDifficulty() {
			return difficulty;
		}
		void setDifficulty(int difficulty) {
			this.difficulty = difficulty;
		}
		public String getDuration() {
			return duration;
		}
		void setDuration(String duration) {
			this.duration = duration;
		}
	} 
	
	/**
	 * The typeId indexes the R.array.activityTypes string array, and the entry's text decides the
	 * activity kind; childId holds the id of the Dialog the activity works on.
	 */
	public static class ECActivity extends AbstractModel {
		private int typeId;
		private int childId;
		
		//These names are stored in the activity progress table for activities
		public static final String STATE_PROGRESS_NAME 		= "ActivityState";
		public static final String PERCENT_PROGRESS_NAME 	= "Activity%";
		
		// getters/setters
		public int getTypeId() {
			return typeId;
		}
		void setTypeId(int activityTypeId) {
			this.typeId = activityTypeId;
		}
		public boolean isQuiz(Context ctx) {
			String[] types = ctx.getResources().getStringArray(R.array.activityTypes);
			// A typeId past the end of the array counts as not a quiz rather than throwing; the
			// check is a substring match on the type entry.
			return (typeId >= types.length) ? false : types[typeId].contains("|wordquiz");
		}
		public boolean isDialog(Context ctx) {
			String[] types = ctx.getResources().getStringArray(R.array.activityTypes);
			return (typeId >= types.length) ? false : types[typeId].contains("dialog");
		}
		private boolean isWatch(Context ctx) {
			String[] types = ctx.getResources().getStringArray(R.array.activityTypes);
			return (typeId >= types.length) ? false : types[typeId].contains("|watch");
		}
		private boolean isLearn(Context ctx) {
			String[] types = ctx.getResources().getStringArray(R.array.activityTypes);
			return (typeId >= types.length) ? false : types[typeId].contains("|learn");
		}
		private boolean isSpeak(Context ctx) {
			String[] types = ctx.getResources().getStringArray(R.array.activityTypes);
			return (typeId >= types.length) ? false : types[typeId].contains("|speak");
		}
		void setChildId(int childId) {
			this.childId = childId;
		}
		public int getChildId() {
			return childId;
		}
		/**
		 * The quiz check comes first, so a type entry that matches both quiz and dialog gives a
		 * QuizAction. Inside the dialog branch the order is watch, then learn, then speak.
		 */
		public ContextRunnable getAction(Context ctx) {
			if (isQuiz(ctx)==true) {
				return new Actions.QuizAction(getId());
			}
			if (isDialog(ctx)) {
				if (isWatch(ctx)) {
					return new Actions.WatchAction(getId());
				}
				if (isLearn(ctx)) {
					return new Actions.LearnAction(getId());
				}
				if (isSpeak(ctx)) {
					return new Actions.SpeakAction(getId());
				}
			}
			// Null comes back when the type is neither a quiz nor a dialog, or is a dialog without
			// watch, learn or speak in its entry.
			return null;
			
		}
	    /**
	     * This returns the ratio of earned to possible speak points over the dialog's lines
	     * @param ctx
	     */
	    @Override
	    double getNumericGrade(Context ctx) {
			// Loads the linked Dialog by childId, then adds up each line's speak points and max
			// points from its progress entries.
			ReflectionDB refDB = ReflectionDB.getInstance(ctx);
			Dialog dialog = (Dialog) refDB.retrieveById(Dialog.class, childId);
			double earned = 0, possible = 0;
			ReflectionDB progRefDB = ProgressDB.getInstance(ctx);
			List<AbstractModel> lines = new LinkedList<AbstractModel>(dialog.getLines(ctx));
			// The progress database is opened once and reused for all line lookups, then closed
			// after the loop.
			SQLiteDatabase progSQLdb = progRefDB.openDB();
			for (AbstractModel line : lines) {
				InternalModels.ProgressEntry lineObj = InternalProgress.getProgressEntry(progRefDB, progSQLdb, ctx, line, InternalModels.Line.SPEAK_POINTS_PROGRESS_NAME);
				String lineSpeakPoints = (lineObj == null) ? null : lineObj.getProgressDetail();
				lineObj = InternalProgress.getProgressEntry(progRefDB, progSQLdb, ctx, line, InternalModels.Line.SPEAK_MAX_POINTS_PROGRESS_NAME);
				String lineSpeakMaxPoints = (lineObj == null) ? null : lineObj.getProgressDetail();
				// A line counts only when both values are present and non-empty; a non-numeric
				// value makes parseInt throw NumberFormatException.
				if ((lineSpeakPoints != null && lineSpeakPoints.length()!=0) 
						&&
						(lineSpeakMaxPoints != null && lineSpeakMaxPoints.length()!=0)) {
					earned += Integer.parseInt(lineSpeakPoints);
					possible += Integer.parseInt(lineSpeakMaxPoints);
				}
			}
			progSQLdb.close();
			// For example, lines with 3 of 5 and 4 of 5 and a third line with no entries give 7/10
			// = 0.7. If no line counts, the result is 0.0/0.0, which is NaN.
			return earned / possible;
		}
	}

}
