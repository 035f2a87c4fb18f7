/*
 * Imports course content into the ReflectionDB SQLite store from JSON fetched through
 * ContentService or read from bundled "content/" assets. A course load inserts the course, its
 * units and its activities. A deep load also fetches vocab quizzes and dialogs with their lines
 * and words. The public entry points open the database and begin a transaction, then pass both the
 * ReflectionDB and the SQLiteDatabase handle down, so the helpers write through the same
 * transaction and one failure can roll back the whole load. loadQuizzes pairs a background
 * download thread with an import loop on the calling thread. cacheMediaForDialog caches dialog
 * media on its own thread. The static priorityQuizzes and dialogCacheSize fields are the state
 * both paths read.
 */
package com.galteren.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.galteren.account.AccountAccess;
import com.galteren.constants.Constants;
import com.galteren.data.db.ProgressDB;
import com.galteren.data.db.ReflectionDB;
import com.galteren.data.models.AbstractModel;
import com.galteren.data.models.InternalModels.BaseWord;
import com.galteren.data.models.InternalModels.Line;
import com.galteren.data.models.InternalModels.LineWord;
import com.galteren.data.models.InternalModels.QuizExample;
import com.galteren.data.models.InternalModels.QuizExampleList;
import com.galteren.data.models.InternalModels.QuizExampleWordOrthogrophy;
import com.galteren.data.models.InternalModels.QuizWord;
import com.galteren.data.models.InternalModels.RootQuizWord;
import com.galteren.data.models.InternalModels.VocabQuiz;
import com.galteren.data.models.ModelHelper;
import com.galteren.data.models.Models.Course;
import com.galteren.data.models.Models.Dialog;
import com.galteren.data.models.Models.DialogMetaData;
import com.galteren.data.models.Models.ECActivity;
import com.galteren.data.models.Models.Unit;
import com.galteren.data.models.ParentChildHolder;
import com.galteren.server.ContentService;
import com.galteren.util.ECStringUtils;
import com.galteren.util.GA;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.auth.AuthenticationException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Loader {
	/**
	 * Number of dialogs whose cached media is kept; passed to the eviction step in
	 * cacheMediaForDialog and changed by setDialogCacheSize.
	 */
	static int dialogCacheSize = 12;
	/**
	 * Quiz ids to fetch and import first. Both loadQuizzes threads iterate over a copy taken on
	 * each pass, and list order sets precedence.
	 */
	public static LinkedList<Integer> priorityQuizzes = new LinkedList<Integer>();

	/**
	 * Reads the single LineWord with the highest id (ordered "id DESC", limit "1") and returns the
	 * next free id, or 1 when the table is empty or the query returns null; if the highest id is
	 * 41, the result is 42.
	 */
	private static int getWordCounter(ReflectionDB refDB, SQLiteDatabase db) {
		List<LineWord> highestWord = refDB.retrieveAll(db, LineWord.class,
				"id DESC", "1");
		int wordCounter = 1;
		if (highestWord != null && highestWord.size() != 0) {
			wordCounter = highestWord.get(0).getId() + 1;
		}
		return wordCounter;
	}

	/**
	 * All courses share one transaction, so an exception in any course rolls all of them back and
	 * false is returned. They are loaded shallow, with no quizzes or dialogs.
	 */
	public static boolean loadCoursesFromJSON(Context ctx, JSONArray courses) throws AuthenticationException {
		boolean success = true;
		ReflectionDB refDB = ReflectionDB.getInstance(ctx);
		SQLiteDatabase db = refDB.openDB();
		db.beginTransaction();
		try {
			// Each course is loaded shallow (deep is false), so only courses, units, activities
			// and featured words are written here.
			for (int i = 0; i < courses.length(); i++) {
				loadCourseFromJSON(ctx, courses.getJSONObject(i), false,
						refDB, db);

			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		// If setTransactionSuccessful was never reached because of an exception, ending the
		// transaction rolls back every course written in this call.
		db.endTransaction();
		db.close();
		return success;
	}

	public static boolean loadCourseFromNetwork(Context ctx, int courseId,
			boolean deep) throws AuthenticationException {

		// An account is required before any database work starts, so a missing account fails fast
		// without opening a transaction.
		if (AccountAccess.getCurrentAccount(ctx) == null) {
			throw new AuthenticationException("Account is null!");
		}

		AuthenticationException ae = null;
		boolean result = false;
		final ReflectionDB reflectionDB = ReflectionDB.getInstance(ctx);
		SQLiteDatabase db = reflectionDB.openDB();
		db.beginTransaction();
		// An AuthenticationException is held rather than thrown here, so that the transaction is
		// still ended and the database closed before it is rethrown below.
		try {
			result = loadCourseFromNetwork(ctx, courseId, deep, reflectionDB, db);
		} catch (AuthenticationException e) {
			e.printStackTrace();
			ae = e; 
		}
		
		// Only a true result commits; a false result or an auth failure rolls the course back and
		// reports a RemoteService error event whose label gains ", auth_error" for auth failures.
		if (result) {
			db.setTransactionSuccessful();
		} else {
			String label = "CouseID:" + courseId;
			if(ae != null) {
				label += ", auth_error";
			}
			GA.trackEvent(null, "1:Android.RemoteService.ERROR",
					"RemoteCourse", label, 1);
		}
		db.endTransaction();
		db.close();
		if(ae != null) {
			throw ae;
		}
		return result;
	}

	/**
	 * Runs inside the caller's transaction. A JSONException, including the one thrown when
	 * ContentService returns no course JSON, is printed and turned into a false result.
	 */
	static boolean loadCourseFromNetwork(final Context ctx, int courseId,
			final boolean deep, final ReflectionDB reflectionDB,
			SQLiteDatabase db) throws AuthenticationException {
		boolean loaded = false;
		try {
			loaded = loadCourseFromJSON(ctx,
					ContentService.getCourse(ctx, courseId),
					true, reflectionDB, db);
		} catch (JSONException jse) {
			jse.printStackTrace();
		}
		return loaded;
	}

	private static boolean loadCourseFromJSON(final Context ctx,
			JSONObject courseJson, boolean deep,
			ReflectionDB reflectionDB, SQLiteDatabase db) throws JSONException {
		if (courseJson != null) {
			Course course = ModelHelper.buildCourse(courseJson);
			reflectionDB.insert(db, course);
			JSONArray jsonArray = courseJson.getJSONArray("courseUnits");
			int unitCounter = 0;
			// Unit progress dates live in ProgressDB. Its calls here take no db handle, so they
			// are not part of the transaction held on db.
			ReflectionDB progDB = ProgressDB.getInstance(ctx);
			for (unitCounter = 0; unitCounter < jsonArray.length(); unitCounter++) {
				JSONObject currentUnitJson = jsonArray.getJSONObject(unitCounter);
				Unit unit = ModelHelper.buildUnit(currentUnitJson);
				reflectionDB.insert(db, unit);

				// Links the unit as a child of the course, using the course id as the parent key.
				reflectionDB.addLink(db, course,
						Integer.valueOf(course.getId()), unit.getId());

				// carry the stored progress dates over to the fresh unit
				Unit unitInProgDB = progDB.retrieveById(Unit.class, unit.getId());
				if(unitInProgDB != null) {
					unit.setCompleteActivityEventDate(unitInProgDB.getCompleteActivityEventDate());
					unit.setStartActivityEventDate(unitInProgDB.getStartActivityEventDate());
				}

				// the progress copy of the unit is added or refreshed, dates included
				try {
					// An update failure in the progress store is only printed, so it never aborts
					// the course load.
					progDB.updateById(unit);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Reaching the return means every activity was processed. An AuthenticationException
			// from a deep quiz or dialog fetch yields false, while a JSONException propagates to
			// the caller.
			try {
				loadActivities(ctx, reflectionDB, db,
						courseJson.getJSONArray("activities"), 
						course.getId(),
						deep);
				return true;
			} catch (AuthenticationException e) {
				e.printStackTrace();
			}
		} else {
			throw new JSONException("Course JSON == null!");
		}
		return false;

	}

	/*
	 * Load activities; when deep, also load their quizzes and dialogs.
	 */
	private static void loadActivities(Context context,
			ReflectionDB reflectionDB, SQLiteDatabase db,
			JSONArray activityArr, Integer courseId, boolean deep)
			throws JSONException, AuthenticationException {
		// courseId may be null when called from loadSingleDialog; it is only passed through to the
		// vocab quiz fetch.
		if (activityArr != null) {
			// An empty Unit serves only as the parent model for addLink; the parent id comes from
			// each activity's unitID.
			Unit unitExample = new Unit();
			// go through every activity
			for (int activityCounter = 0; activityCounter < activityArr.length(); activityCounter++) {
				JSONObject actJson = activityArr.getJSONObject(activityCounter);
				ECActivity activity = ModelHelper.buildActivity(actJson);

				// save the activity to the DB with no links
				reflectionDB.insert(db, activity);

				// A null or negative unitID leaves the activity stored but not linked to any unit.
				if(!actJson.isNull("unitID")) {
					int unitId = actJson.getInt("unitID");
					if(unitId >= 0) {
						// link the activity with the unit (previously inserted)
						reflectionDB.addLink(db, unitExample,
								Integer.valueOf(unitId), activity.getId());
					}

				}
				if(!actJson.isNull("words")) {
					JSONArray quizWords = actJson.getJSONArray("words");
					for (int qC = 0; qC < quizWords.length(); qC++) {
						JSONObject quizWordJson = quizWords.getJSONObject(qC);
						// Featured-word entries without a wordRootID are skipped; the rest are
						// stored with the activity id, dialogLineID and wordRootID.
						if(quizWordJson.isNull("wordRootID")) {
							continue;
						}
						reflectionDB.insert(db, ModelHelper.buildFeaturedWord(activity.getId(),
								quizWordJson.getInt("dialogLineID"), quizWordJson.getInt("wordRootID")));
					}

				}
				if (deep) {
					if (activity.isQuiz(context)) {
						// Among quiz activities, only type 17 has its vocab quiz loaded; other
						// quiz types are stored without content.
						if (activity.getTypeId() == 17) {
							loadVocabQuiz(context, reflectionDB, db, activity,
									courseId);
						}
					} else if(activity.isDialog(context)) {
						// A dialog already present by id is not reloaded, so several activities
						// that share a dialog fetch it only once.
						Dialog d = reflectionDB.retrieve(db, new Dialog(), "id", Integer.valueOf(activity.getChildId()));
						if(d == null) {
							try {
								loadDialog(context, activity.getChildId(), reflectionDB, db);
							} catch (android.content.res.Resources.NotFoundException e) {
								try {
									reflectionDB.delete(db, activity, "id");
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}

						}

					}
				}
			}
		}
	}
	
	/**
	 * For each unit, only the first quiz activity among its activities is compared with quizId.
	 * The unit whose first quiz matches gives the course id, and with no match the result is null.
	 */
	private static Integer getCourseIdFromUnitsToLoadMap(Context context, HashMap<Unit, Course> unitsToLoad, Integer quizId) {
		Integer courseId = null;
		Unit foundUnit = null;
		for (Unit unit : unitsToLoad.keySet()) {
			ECActivity quizActivity = null;
			for (AbstractModel model : unit.getActivities(context)) {
				ECActivity eca = (ECActivity)model;
				if(eca != null && eca.isQuiz(context)) {
					quizActivity = eca;
					break;
				}
			}

			if(quizActivity != null && quizId.equals(quizActivity.getId())) {
				foundUnit = unit;
				break;
			}
		}

		if(foundUnit != null) {
			Course foundCourse = unitsToLoad.get(foundUnit);
			if(foundCourse != null)
				courseId = foundCourse.getId();
		}

		return courseId;
	}
	
	public static void loadQuizzes(final Context ctx, 
			List<Integer> quizzesToDownload, 
			final HashMap<Unit, Course> unitsToLoad, 
			final Handler handlerForCallback) throws JSONException {
		// quizzesToImport is a separate copy so the import loop can track its own progress while
		// the download thread removes ids from quizzesToDownload.
		List<Integer> quizzesToImport = new LinkedList<Integer>();
		for (Integer i : quizzesToDownload) {
			quizzesToImport.add(i);
		}
		final SparseArray<File> downloads = new SparseArray<File>();
		Thread downloadThread = new Thread() {
			public void run() {
				// Each pass picks the first priority quiz still pending, else the head of the
				// list. Priorities added to priorityQuizzes while downloads run are seen on the
				// next pass.
				while(!quizzesToDownload.isEmpty()) {
					Integer quizId = null;
					LinkedList<Integer> tmpPriorityQuizzes = new LinkedList<Integer>(
							priorityQuizzes);
					for (Integer i : tmpPriorityQuizzes) {
						if(quizzesToDownload.contains(i)) {
							quizId = i;
							break;
						}
					}

					if(quizId == null)
						quizId = quizzesToDownload.get(0);

					Thread.yield();
					String quiz = null;
					try {
						quiz = ContentService.getVocabQuiz(ctx, quizId, getCourseIdFromUnitsToLoadMap(ctx, unitsToLoad, quizId));
					} catch (Exception e) {
						//Do nothing
					}

					Thread.yield();
					File tmpFile = null;
					// A failed download leaves tmpFile null, but the id is still appended, so the
					// import loop receives an entry for every quiz and cannot wait forever on it.
					if(quiz != null)
						tmpFile = ECStringUtils.saveTmpFile(ctx, quiz, "activityQuiz"+quizId);

					synchronized (downloads) {
						downloads.append(quizId, tmpFile);
					}
					quizzesToDownload.remove(quizId);
				}
			}
		};
		
		downloadThread.setPriority(Thread.MIN_PRIORITY);
		downloadThread.start();
		
		while(!quizzesToImport.isEmpty()) {
			Integer quizId = null;
			File jsonFile;
			// The download thread appends under the same lock; waiting for data releases it.
			synchronized (downloads) {
				// The download thread appends without notifying, so each wait returns after its
				// 150 ms timeout and rechecks the size.
				while(downloads.size() == 0) {
					try {
						Thread.yield();
						downloads.wait(150); //wait for data
					} catch (InterruptedException e) {
					}
				}
				LinkedList<Integer> tmpPriorityQuizzes = new LinkedList<Integer>(priorityQuizzes);
				for (Integer priority : tmpPriorityQuizzes) {
					// Entries holding a null file read back as null from get, so a priority quiz
					// whose download failed is not chosen here. It is still taken later through
					// keyAt(0).
					if(downloads.get(priority) != null) {
						quizId = priority;
						break;
					}
				}
			
				if(quizId == null)
					quizId = downloads.keyAt(0);
			
				quizzesToImport.remove(quizId);
				jsonFile = downloads.get(quizId);
				downloads.remove(quizId);
			}
			// A null file means the download failed; the quiz is dropped from the import list
			// without storing anything or sending a callback.
			if(jsonFile != null) {
				String jsonStr = ECStringUtils.getTmpFile(ctx, jsonFile);
				if(jsonStr != null) {
	    			JSONObject json = null;
	    			try {
	    				json = new JSONObject(jsonStr);
						// This overload opens its own database and transaction, and its storage
						// errors are swallowed there.
						loadVocabQuiz(ctx, json, quizId);
	    			} catch (Exception e) {
						e.printStackTrace();
					}
	    			
	    			// The callback message carries the quiz id in what and its number of quiz
	    			// words in arg1. It is sent whenever the JSON parsed, even if storing the quiz
	    			// failed, and it is not sent when parsing failed.
	    			if(handlerForCallback != null && json != null) {
	    				JSONArray quizWords = json.getJSONArray("quizWords");
	        			Message msg = new Message();
	        			msg.arg1 = quizWords.length();
	        			msg.what = quizId.intValue();
	        			handlerForCallback.sendMessage(msg);
	    			}

				}
			}
		}
		
	}

	private static void loadVocabQuiz(Context ctx, ReflectionDB reflectionDB, SQLiteDatabase db,
			ECActivity activity, Integer courseId)
					throws AuthenticationException, JSONException {
		// Fetches the quiz over the network for this activity and course, then stores it through
		// the caller's database handle.
		String jsonStr = ContentService.getVocabQuiz(ctx, activity.getId(), courseId);
		JSONObject quiz = new JSONObject(jsonStr); // get quiz json
		loadVocabQuiz(ctx, reflectionDB, db, quiz, activity.getId());
	}

	private static void loadVocabQuiz(Context ctx, ReflectionDB reflectionDB,
			SQLiteDatabase db, JSONObject quiz, int activityId) throws JSONException {
		if (quiz != null) {
			List<AbstractModel> thingsToInsert = new LinkedList<AbstractModel>();
			List<ParentChildHolder> links = new LinkedList<ParentChildHolder>();
			VocabQuiz theQuiz = ModelHelper.buildVocabQuiz(activityId);
			
			JSONArray quizWords = quiz.getJSONArray("quizWords");
			prepareVocabQuiz(quizWords, theQuiz, thingsToInsert, links);
			//we still need to save the number of terms.
			InternalProgress.setProgress(ctx, theQuiz,
					VocabQuiz.TOTAL_BUCKETS, Integer.toString(quizWords.length()
							* Constants.MAX_BUCKET));

			loadVocabQuiz(ctx, reflectionDB, db, quiz, activityId, thingsToInsert, links);
		}
	}
	
	/**
	 * When the caller already holds a transaction, as on the loadActivities path, this one is
	 * nested. On Android, ending a nested transaction without marking it successful makes the
	 * outer transaction roll back as well, so a failed write is thrown on as a JSONException, which
	 * the callers take as a failed load.
	 */
	private static void loadVocabQuiz(Context ctx, ReflectionDB reflectionDB,
			SQLiteDatabase db, JSONObject quiz, int activityId, List<AbstractModel> thingsToInsert, List<ParentChildHolder> links) throws JSONException {
		

		db.beginTransaction();
		try {
			// Rows whose id already exists are skipped, so words shared between quizzes are
			// inserted once. Links are added every time.
			for (AbstractModel am : thingsToInsert) {
				insertIfNotExists(reflectionDB, db, am);
			}

			for (ParentChildHolder pch : links) {
				reflectionDB.addLink(db, pch.parent, Integer.valueOf(pch.parent.getId()), Integer.valueOf(pch.child.getId()));
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			throw new JSONException("Quiz " + activityId + " not stored: " + e);
		} finally {
			db.endTransaction(); // done with de quiz
		}
		
	}

	private static void loadVocabQuiz(Context ctx, JSONObject quiz, int activityId) throws JSONException {
		if (quiz != null) {
			List<AbstractModel> thingsToInsert = new LinkedList<AbstractModel>();
			List<ParentChildHolder> links = new LinkedList<ParentChildHolder>();
			VocabQuiz theQuiz = ModelHelper.buildVocabQuiz(activityId);
			
			JSONArray quizWords = quiz.getJSONArray("quizWords");
			prepareVocabQuiz(quizWords, theQuiz, thingsToInsert, links);
			//we still need to save the number of terms.
			InternalProgress.setProgress(ctx, theQuiz,
					VocabQuiz.TOTAL_BUCKETS, Integer.toString(quizWords.length()
							* Constants.MAX_BUCKET));

			loadVocabQuiz(ctx, quiz, activityId, thingsToInsert, links);
		}
	}

	private static void prepareVocabQuiz(JSONArray quizWords,
			VocabQuiz theQuiz, List<AbstractModel> thingsToInsert,
			List<ParentChildHolder> links) throws JSONException {
		// The lists are filled in dependency order: the quiz, then for each word its root, the
		// word, its distractors, an example list, the examples and any orthographies. Links go
		// quiz to root, root to distractor, and example list to example.
		thingsToInsert.add(theQuiz);
		// go through each quiz word in the quiz
		for (int quizWordCounter = 0; quizWordCounter < quizWords.length(); quizWordCounter++) {
			JSONObject quizWordJson = quizWords.getJSONObject(quizWordCounter);
			JSONObject rootJson = quizWordJson.getJSONObject("word");
			QuizWord quizWord = ModelHelper.buildQuizWord(rootJson);
			RootQuizWord rootQuizWord = ModelHelper.buildRootQuizWord(rootJson, quizWord.getId());
			
			thingsToInsert.add(rootQuizWord);
			thingsToInsert.add(quizWord);
			links.add(new ParentChildHolder(theQuiz, rootQuizWord));

			// now time for all the distractors
			JSONArray distractors = quizWordJson.getJSONArray("distractors");
			for (int distCounter = 0; distCounter < distractors.length(); distCounter++) {
				QuizWord distractor = ModelHelper.buildQuizWord(distractors.getJSONObject(distCounter));
				thingsToInsert.add(distractor);
				links.add(new ParentChildHolder(rootQuizWord, distractor));
			}

			JSONArray examples = null;
			// A word without "examples" is logged as bad content and still gets an empty example
			// list, keyed by the root word id.
			if(quizWordJson.has("examples")) {
				examples = quizWordJson.getJSONArray("examples");
			} else {
				System.out.println("BADCONTENT: quiz word:"+quizWord.getName()+" in activity:"+theQuiz.getId()+" has 0 examples! :"+quizWordJson);
				examples = new JSONArray();
			}
			QuizExampleList exampleList = ModelHelper.buildQuizExampleList(rootQuizWord.getId());
			thingsToInsert.add(exampleList);

			// each example sentence, with its orthography when present
			for (int exCounter = 0; exCounter < examples.length(); exCounter++) {
				JSONObject exJson = examples.getJSONObject(exCounter);
				QuizExample example = ModelHelper.buildQuizExample(exJson);
				thingsToInsert.add(example);
				links.add(new ParentChildHolder(exampleList, example));

				// Orthography is stored only when the example has a non-null "word" object; it is
				// keyed by the root word id and the example id.
				if(!exJson.isNull("word")) {
					QuizExampleWordOrthogrophy ortho = ModelHelper.buildExampleOrthography(rootQuizWord.getId(),
							example.getId(), exJson.getJSONObject("word"));
					thingsToInsert.add(ortho);
				}	
			}
		}
	}

	/**
	 * Stores a prepared quiz in its own transaction. Any failure is printed and rolled back
	 * without being reported to the caller.
	 */
	private static void loadVocabQuiz(Context ctx, JSONObject quiz,
			int activityId, List<AbstractModel> thingsToInsert,
			List<ParentChildHolder> links) {
		
		ReflectionDB reflectionDB = ReflectionDB.getInstance(ctx);
		
		SQLiteDatabase db = reflectionDB.openDB();
		db.beginTransaction();
		try {
			for (AbstractModel am : thingsToInsert) {
				insertIfNotExists(reflectionDB, db, am);
			}

			for (ParentChildHolder pch : links) {
				reflectionDB.addLink(db, pch.parent, Integer.valueOf(pch.parent.getId()), Integer.valueOf(pch.child.getId()));
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.endTransaction(); // done with de quiz
		db.close();
	}

	/**
	 * No transaction is opened at this level; the nested loadVocabQuiz begins and ends its own
	 * around the writes.
	 */
	static void loadVocabQuiz(Context ctx, ECActivity activity, int courseId)
			throws AuthenticationException, JSONException {
		ReflectionDB refDB = ReflectionDB.getInstance(ctx);
		SQLiteDatabase db = refDB.openDB();
		loadVocabQuiz(ctx, refDB, db, activity, Integer.valueOf(courseId));
		db.close();
	}
	
	/**
	 * Returns true only when the id lookup found no row and an insert was issued.
	 */
	public static final boolean insertIfNotExists(ReflectionDB refDb, SQLiteDatabase db, AbstractModel model) {
		boolean inserted = false;
		if(!alreadyExists(refDb, db, model)) {
			refDb.insert(db, model);
			inserted = true;
		}
		return inserted;
	}

	private static final boolean alreadyExists(ReflectionDB refDb, SQLiteDatabase db, AbstractModel model) {
		boolean exists = false;
		try {
			// Existence is checked only by the model's id column. A failed lookup is treated as
			// absent, which leads to an insert attempt.
			exists = refDb.exists(db, model, "id", Integer.valueOf(model.getId()));
		} catch (Exception e) {
			// any lookup failure counts as not existing
		}
		return exists;
	}

	
	/**
	 * Always returns "content", whatever the context.
	 */
	private static String getContentFolderName(Context c) {
		return "content";
	}

	static DialogMetaData loadDialogMetaData(Context c, int id)
			throws JSONException, AuthenticationException,
			android.content.res.Resources.NotFoundException {
		DialogMetaData dmd = null;
		// Ids below 1 return null without any lookup.
		if (id < 1) {
			return null;
		}

		// Bundled assets are tried first; the server is asked only when the asset is missing. A
		// null response becomes a NotFoundException.
		String dialogString = getStringFromAssets(c, "content/dialog" + id);
		JSONObject dialogJson = null;
		if (dialogString == null) {
			dialogJson = ContentService.getDialog(c, id, false);
		} else {
			dialogJson = new JSONObject(dialogString);
		}
		if(dialogJson == null) {
			throw new android.content.res.Resources.NotFoundException();
		}
		dmd = ModelHelper.buildDialogMetaData(dialogJson);
		ReflectionDB refDb = ReflectionDB.getInstance(c);
		// Insert is called without a db handle, so it does not join any transaction held by a
		// caller.
		refDb.insert(dmd);
		return dmd;
	}

	private static void loadDialog(Context c, int id,
			ReflectionDB reflectionDB, SQLiteDatabase db) throws JSONException,
			AuthenticationException, 
			android.content.res.Resources.NotFoundException {

		// Ids below 1 return without writing anything or throwing.
		if (id < 1) {
			return;
		}

		String dialogString = getStringFromAssets(c,
				getContentFolderName(c) + "/" + "dialog" + id);
		JSONObject dialogJson = null;
		if (dialogString == null) {
			dialogJson = ContentService.getDialog(c, id, true);
		} else {
			dialogJson = new JSONObject(dialogString);
		}
		
		// No dialog from either source raises NotFoundException, which loadActivities handles by
		// deleting the activity.
		if(dialogJson == null) {
			GA.trackEvent(null, "1:Android.RemoteService.ERROR",
					"RemoteDialog", "DialogID:" + id, 1);
			throw new android.content.res.Resources.NotFoundException();
		}
		
		Dialog d = ModelHelper.buildDialog(dialogJson);
		reflectionDB.insert(db, d);

		JSONArray lines = dialogJson.getJSONArray("dialogLines");

		// go through each line!
		for (int lineCounter = 0; lineCounter < lines.length(); lineCounter++) {
			JSONObject lineJson = lines.getJSONObject(lineCounter);
			Line line = ModelHelper.buildLine(lineJson);

			reflectionDB.insert(db, line);
			reflectionDB.addLink(db, d, Integer.valueOf(d.getId()),
					Integer.valueOf(line.getId()));
			// now get all the words for this line!
			JSONArray words = null;
			if(lineJson.has("words")) {
				words = lineJson.getJSONArray("words");
			} else {
				System.out.println("BADCONTENT: Line JSON doesn't have words!:"+lineJson);
				// A line whose JSON lacks words has them fetched from the server by line id.
				words = ContentService.getWords(c, line.getId());
			}

			// Recomputed for each line, so ids continue after the LineWords already written in
			// this transaction. If the highest id is 41 and a line has 3 words, they get 42, 43
			// and 44.
			int wordCounter = getWordCounter(reflectionDB, db);

			for (int i = 0; i < words.length(); i++) {
				BaseWord baseWord = ModelHelper.buildBaseWord(words.getJSONObject(i));
				// Base words may repeat across lines and are inserted once; each occurrence still
				// gets its own LineWord row.
				insertIfNotExists(reflectionDB, db, baseWord);
				reflectionDB
				.insert(db,
						ModelHelper.buildLineWord(wordCounter + i, baseWord, line));
			}
		}
	}
	
	/**
	 * Returns null when the asset is missing or unreadable, which callers take as a signal to ask
	 * the server. The close attempt also swallows the error raised when no stream was opened.
	 */
	private static String getStringFromAssets(Context c, String filename) {
		InputStream is = null;
		String theFile = null;
		try {
			is = c.getAssets().open(filename);
			theFile = ECStringUtils.convertStreamToString(is); // try to load
		} catch (Exception e) {
			// we do nothing
		}
		try {
			is.close();
		} catch (Exception e) {
			// we just close the stremz
		}
		return theFile;

	}

	/**
	 * Loads the activities for one dialog id, from "content/activities<id>" or the server, deep
	 * and without a course id, in one transaction. Only a clean run commits and returns true. A
	 * JSONException rolls back, reports an error event and cancels the speed timer.
	 */
	static boolean loadSingleDialog(Context c, int id)
			throws AuthenticationException {
		boolean success = false;
		GA.startSpeedTracking("loadSingleDialog");
		final ReflectionDB refDb = ReflectionDB.getInstance(c);
		final SQLiteDatabase db = refDb.openDB();
		db.beginTransaction();
		try {
			JSONArray activities;
			try {
				String activitiesString = getStringFromAssets(c, getContentFolderName(c)+"/" + "activities" + id);
				if (activitiesString == null) {
					activities = ContentService.getDialogActivities(c, id);
				} else {
					activities = new JSONArray(activitiesString);
				}
				loadActivities(c, refDb, db, activities, null, true);
				db.setTransactionSuccessful();
				GA.stopSpeedTracking("API", "loadSingleDialog", "DialogID:"+id);
				success = true;
			} catch (JSONException e) {
				e.printStackTrace();
				GA.trackEvent(null, "1:Android.RemoteService.ERROR",
						"RemoteActivities", "DialogID:" + id, 1);
				GA.cancelSpeedTracking("loadSingleDialog");
			}
		} finally {
			// The transaction is ended in finally, so an AuthenticationException from
			// loadActivities still rolls back before it propagates.
			db.endTransaction();
		}
		db.close();
		return success;
	}


	public static void cacheMediaForDialog(Context c, final int dialogId) {
		// The background thread keeps only the application context, not the caller's.
		final Context appContext = c.getApplicationContext(); 
		 new Thread() {
	         public void run() {
	        	ReflectionDB db = ReflectionDB.getInstance(appContext);
	 			Dialog d = db.retrieveById(Dialog.class, dialogId);

	 			if(d != null) {
	 				if(!ModelHelper.isDialogCached(appContext, dialogId)) {
	 					// Video is cached on a further thread while thumbnail and audio are cached
	 					// in turn here. The dialog row is updated after each step that reports a
	 					// change.
	 					new Thread(new Runnable() {
	 							public void run() {
		 							ModelHelper.cacheVideo(appContext, d, db);
	 							}
	 					}).start();
	 					
	 					if(ModelHelper.cacheThumbnail(appContext, d)) {
	 						try {
	 							db.updateById(d);
	 						} catch (Exception e) {
	 							e.printStackTrace();
	 						}
	 					}
	 					
	 					if(ModelHelper.cacheAudio(appContext, d)) {
	 						try {
	 							db.updateById(d);
	 						} catch (Exception e) {
	 							e.printStackTrace();
	 						}
	 					}
	 					
	 					// After new assets are cached, the least recently used dialog assets
	 					// beyond dialogCacheSize are removed.
	 					ModelHelper.removeLeastRecentCachedDialogAssets(appContext, dialogCacheSize);
	 				} else {
	 					// An already cached dialog is only marked as recently used and saved,
	 					// which keeps it away from eviction.
	 					ModelHelper.touchCachedDialogAsset(appContext, d);
	 					try {
							db.updateById(d);
						} catch (Exception e) {
							e.printStackTrace();
						}
	 				}
	 			}
	 		 }
	       }.start();
	}

	/**
	 * Takes effect on the next eviction in cacheMediaForDialog; cached assets are not trimmed when
	 * it is called.
	 */
	public static void setDialogCacheSize(int numOfDialogs) {
		dialogCacheSize = numOfDialogs;		
	}
}
