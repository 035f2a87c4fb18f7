/*
 * Runs a vocabulary quiz. On view setup it reads the quiz, unit and course ids from the launching
 * intent, builds a QuizEngine over the quiz's root words, and then either shows a preroll dialog
 * on the first run or goes straight to the next word. nextWord hands each word to the question and
 * choices fragments until the engine returns null. showQuizResult then scores both match modes,
 * queues a completion event when one is due, and passes parallel result arrays to
 * QuizResultActivity. Start and completion events depend on dates stored on the unit row in
 * ProgressDB, and that row carries this state from one launch to the next.
 */
package com.galteren.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ProgressBar;

import com.galteren.R;
import com.galteren.account.AccountAccess;
import com.galteren.audio.player.SimpleMediaPlayer;
import com.galteren.data.Content;
import com.galteren.data.db.ProgressDB;
import com.galteren.data.db.ReflectionDB;
import com.galteren.data.events.EventQueue;
import com.galteren.data.models.AbstractModel;
import com.galteren.data.models.InternalModels.QuizWord;
import com.galteren.data.models.InternalModels.RootQuizWord;
import com.galteren.data.models.InternalModels.VocabQuiz;
import com.galteren.data.models.InternalModels.WordState;
import com.galteren.data.models.Models.Unit;
import com.galteren.fragments.AbstractDialogFragment.DialogFragmentListener;
import com.galteren.quiz.fragments.QuizChoicesFragment;
import com.galteren.quiz.fragments.SwipeableQuizQuestionFragment;
import com.galteren.service.EventService;
import com.galteren.util.ECStringUtils;
import com.galteren.util.GA;
import com.galteren.util.IntentHelper;
import com.galteren.util.QuizEngine;
import com.galteren.util.QuizEngine.Word;
import com.galteren.video.fragments.QuizPreRollDialogFragment;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.FragmentById;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;

import java.util.LinkedList;
import java.util.List;

/**
 * The main quiz screen. See {@link IntentHelper} for launch intents.
 */
@EActivity(resName="ec_quiz")
public class QuizActivity extends AbstractLibraryActivity implements DialogFragmentListener {

	@FragmentById
	SwipeableQuizQuestionFragment questionFragment;
	@FragmentById
	QuizChoicesFragment choicesFragment;

	@ViewById
	ProgressBar quiz_progress;

	/**
	 * Root words resolved once in afterViews from the ids the quiz holds. The same list feeds the
	 * engine, the preroll labels and trackData.
	 */
	private List<RootQuizWord> wordsToQuiz = null;

	private VocabQuiz theQuiz;

	private int quizId;
	private int quizTypeId;
	private int unitId;
	private int accountId;
	private int courseId;

	/**
	 * Sent with both the start and complete events, and deleted from storage once the quiz is
	 * scored.
	 */
	private String activitySessionId;

	private QuizEngine quizEngine = null;

	/**
	 * Course id in string form, as start() put it under RETURN_PARENT_KEY_EXTRA. It is forwarded
	 * to QuizResultActivity as the key for the return preferences.
	 */
	private String returnToParentKey = null;

	/**
	 * Runs once the injected views and fragments are bound, so quiz_progress and both fragments
	 * are non-null from here on.
	 */
	@AfterViews
	protected void afterViews() {
		infocusLogo(true);
		setTitle(getString(R.string.quiz_screen));
		final Intent intent = getIntent();
		final Context appContext = getApplicationContext();
		accountId = AccountAccess.getCurrentAccount(appContext).getId();

		quizId = IntentHelper.getIdFromIntent(intent);
		quizTypeId = IntentHelper.getTypeIdFromIntent(intent);
		// Falls back to -1 when the launching intent did not set CHILD_KEY.
		unitId = intent.getIntExtra(CHILD_KEY, -1);
		returnToParentKey = intent.getStringExtra(RETURN_PARENT_KEY_EXTRA);
		// Throws NumberFormatException if the extra is absent or not numeric; start() always
		// supplies it.
		courseId = Integer.parseInt(returnToParentKey);

		// get the activity session ID
		activitySessionId = ECStringUtils.getActivitySessionId(appContext, quizId, accountId);

		theQuiz = Content.getQuiz(this, quizId, courseId);
		// a quiz that is not in progress quizzes all its root words
		if (!theQuiz.isInProgress()) {
			List<AbstractModel> rootWords = theQuiz.getRootQuizWords(this);
			// The ids keep the order of getRootQuizWords, so the words to quiz follow the same
			// order.
			int[] ids = new int[rootWords.size()];
			for (int i = 0; i < ids.length; i++)
				ids[i] = rootWords.get(i).getId();
			theQuiz.setWordsToQuiz(ids, this);
		}

		// Must come after setWordsToQuiz, because it reads the ids the quiz holds at this point.
		wordsToQuiz = getWordsToQuiz();
		quizEngine = new QuizEngine(this, activitySessionId, quizId, quizTypeId, unitId, wordsToQuiz);
		// set the maximum progress bar
		quiz_progress.setMax(quizEngine.getMaxProgress());

		// if we haven't started the quiz yet, show the preroll
		if (!theQuiz.isStarted()) {
			// not started yet
			theQuiz.flagAsStarted(this);
			// No word is loaded yet; the first word is prepared only when a preroll button calls
			// nextWord.
			showQuizPreroll(getWordLabels(wordsToQuiz));
		}
		else {
			// otherwise go right to the next word; a preroll left unanswered has not queued the
			// start yet.
			nextWord();
			if (!isStartActivityEventSent())
				queueStartActivityEvent();
		}

		// Shows the engine's starting progress against the maximum set above.
		updateProgressBar();
		trackData(wordsToQuiz);
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Prepares both fragments for the engine's next word. When the engine has no next word, it
	 * ends the quiz through showQuizResult, which finishes this activity.
	 */
	public void nextWord() {
		RootQuizWord rWord = quizEngine.getNextWord();
		if (rWord != null) {
			questionFragment.prepare(quizEngine);
			choicesFragment.prepare(quizEngine);
			// if it is a match word, then show the audio image button, and start playing
			if (quizEngine.isMatchWord()) {
				questionFragment.setSpeakerVisibility(true);
				startPlayCurrentAudioURL();
			}
			else
				// not the match mode, show full text
				questionFragment.setSpeakerVisibility(false);
		}
		else {
			// all question are answered.
			showQuizResult(quizEngine.getAllWords());
		}

	}

	/**
	 * Posted to the main thread by the annotation, so it can be called from background work too.
	 */
	@UiThread
	public void updateProgressBar() {
		quiz_progress.setProgress(quizEngine.getProgress());
	}

	/**
	 * Runs on a background thread, so audio setup does not block the UI while the fragments show
	 * the word.
	 */
	@Background
	public void startPlayCurrentAudioURL() {
		SimpleMediaPlayer.play(this, quizEngine.getAudioURL());
	}

	/**
	 * This method is used to get the labels of the root word included in the quiz.
	 * 
	 * @param wordsToQuiz
	 */
	private String[] getWordLabels(List<RootQuizWord> wordsToQuiz) {
		// Labels are indexed like wordsToQuiz, one per root word, taken from each word's detail
		// name.
		final String[] labels = new String[wordsToQuiz.size()];

		for (int i = 0; i < wordsToQuiz.size(); i++) {
			final RootQuizWord rWord = wordsToQuiz.get(i);
			final QuizWord theWord = rWord.getWordDetail(this);

			labels[i] = theWord.getName();
		}

		return labels;
	}

	/**
	 * get a list of {@link RootQuizWord} which is to be included in the quiz.
	 */
	private List<RootQuizWord> getWordsToQuiz() {
		// Does one lookup per id and keeps the quiz's id order.
		ReflectionDB refDB = ReflectionDB.getInstance(this);
		List<RootQuizWord> words = new LinkedList<RootQuizWord>();
		for (int id : theQuiz.getRootWordIdsInCurrentQuiz()) {
			words.add(refDB.retrieveById(RootQuizWord.class, id));
		}
		return words;
	}

	/**
	 * Show the preroll screen.
	 */
	void showQuizPreroll(String[] quizWords) {
		Bundle b = new Bundle();
		// The preroll receives the labels under the "words" argument key and is shown with an
		// empty tag.
		b.putStringArray("words", quizWords);
		QuizPreRollDialogFragment quizPreRoll = new QuizPreRollDialogFragment();
		quizPreRoll.setArguments(b);
		quizPreRoll.show(getSupportFragmentManager(), "");
	}

	/**
	 * Scores each word once per mode, so every word is worth two points. It fills three arrays
	 * with the same index per word, queues the completion event when due, and opens the result
	 * screen.
	 */
	void showQuizResult(List<Word> words) {
		// put result in a bundle, so the result activity knows what to show
		int[] wordID = new int[words.size()];
		boolean[] wordMatchStatus = new boolean[words.size()];
		boolean[] wordReverseStatus = new boolean[words.size()];
		int correctCount = 0;
		for (int i = 0; i < words.size(); i++) {
			Word word = words.get(i);
			// Stores the id of the word detail, not the root word id. The result list and
			// definition dialog work with these ids.
			wordID[i] = word.getRootQuizWord().getWordDetail(this).getId();
			if (quizEngine.isModeCorrect(word, "MatchModeProgress")) {
				wordMatchStatus[i] = true;
				correctCount++;
			}
			if (quizEngine.isModeCorrect(word, "ReverseMatchModeProgress")) {
				wordReverseStatus[i] = true;
				correctCount++;
			}
		}
		
		// queue a complete activity event
		float rawScore = (float)correctCount/(float)(words.size()*2);	// number of correctly-answered questions divided by total possible points
		String grade = ECStringUtils.getGrade(rawScore);	// the letter grade
		if (!Content.isCompleteActivityEventSent(this, unitId)) {
			queueCompleteActivityEvent(correctCount, grade);
		}
		// Deleted here regardless of whether the completion event was queued.
		ECStringUtils.deleteActivitySessionId(getApplicationContext());

		// send events to update buckets
		sendEventsToUpdateBuckets();

		// now go to the result activity
		Bundle b = new Bundle(5);
		// These keys are read back by QuizResultActivity.onCreate, which expects the arrays to be
		// parallel.
		b.putIntArray(QuizActivity.QUIZ_RESULT_ID, wordID);
		b.putBooleanArray(QuizActivity.QUIZ_MATCH_STATUS, wordMatchStatus);
		b.putBooleanArray(QuizActivity.QUIZ_REVERSE_STATUS, wordReverseStatus);
		b.putString(QuizActivity.QUIZ_GRADE, grade);
		b.putString(QuizActivity.RETURN_PARENT_KEY_EXTRA, returnToParentKey);
		Intent intent = new Intent(this.getApplicationContext(), QuizResultActivity_.class);
		intent.putExtras(b);
		startActivity(intent);
		// The quiz is ended and this screen finished, so Back from the result screen does not
		// return to it.
		theQuiz.end(this);
		finish();
	}

	/**
	 * Launch entry point. parentId is the course id, kept as a string, and childId is the unit id.
	 */
	public static void start(Context from, int quizId, int quizTypeId, String parentId, String childId) {
		// setReturnPreferences clears the course's final return key and parks childId under a
		// temporary key until afterQuiz advances it.
		Intent intent = IntentHelper.getIntentForClassWithId(from, QuizActivity_.class, quizId, quizTypeId);
		// FLAG_ACTIVITY_NEW_TASK allows the caller to pass a non-Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// set return preference
		QuizResultActivity.setReturnPreferences(from, parentId, childId);

		// extra information

		intent.putExtra(QuizActivity.RETURN_PARENT_KEY_EXTRA, parentId);
		// Throws NumberFormatException if childId is not numeric.
		intent.putExtra(QuizActivity.CHILD_KEY, Integer.parseInt(childId));
		from.startActivity(intent);
	}

	@Override
	protected boolean showHomeAsUp() {
		return true;
	}

	/**
	 * The first word is loaded before the dialog is dismissed. The OK button, like a later launch,
	 * queues the start event, and only when the unit has no stored start date. Not Now skips it.
	 */
	@Override
	public void positiveDialogClick(DialogFragment dialog) {
		// OK button
		nextWord();
		dialog.dismiss();
		if (!isStartActivityEventSent())
			queueStartActivityEvent();
		// Called after nextWord so the instructions appear over a prepared first word.
		choicesFragment.showInstructions();
	}

	/**
	 * Ends the quiz without a result screen. afterQuiz advances the return preference and finishes
	 * this activity.
	 */
	@Override
	public void negativeDialogClick(DialogFragment dialog) {
		// Exit button
		theQuiz.end(this);
		QuizResultActivity.afterQuiz(this, returnToParentKey, true);
	}

	/**
	 * No start event is queued here; the next launch takes the started branch in afterViews and
	 * queues it if the unit has no start date.
	 */
	@Override
	public void cancelDialogClick(DialogFragment dialog) {
		// Not Now button
		nextWord();
		dialog.dismiss();
	}
	
	/**
	 * Queues the start event with a synchronized timestamp in the given UTC-style pattern, then
	 * records local epoch milliseconds on the unit row.
	 */
	private void queueStartActivityEvent() {
		ReflectionDB progDB = ProgressDB.getInstance(this);
		Unit unit = progDB.retrieveById(Unit.class, unitId);
		
		EventQueue.queueStartActivityEvent(this, activitySessionId, quizId, quizTypeId
				, ECStringUtils.getSynchronizedDateString(getApplicationContext(),"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));

		// Stored as an epoch-millisecond string. isStartActivityEventSent checks it for null, and
		// queueCompleteActivityEvent parses it back to compute time on task.
		unit.setStartActivityEventDate(""+System.currentTimeMillis());
		// A failed save is printed and ignored, which leaves the date null, so a later launch may
		// queue the start event again.
		try {
			progDB.updateById(unit);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Marks both modes done on the unit's bucketed word states and decides whether the unit counts
	 * as complete.
	 */
	private void queueCompleteActivityEvent(int correctCount, String grade) {
		ReflectionDB progDB = ProgressDB.getInstance(this);
		Unit unit = progDB.retrieveById(Unit.class, unitId);
		List<WordState> words = progDB.retrieveAllWordStates(WordState.class, unit.getId());
		
		boolean queueCompleteActivity = true;
		// Only word states before the first one with bucket 0 or less are marked, because the loop
		// stops there.
		for (int i = 0; i < words.size(); i++) {
			if (words.get(i).getBucket() > 0) {
				words.get(i).setMatchMode(1);
				words.get(i).setReverseMatchMode(1);
				words.get(i).setMatchModeDate("" + System.currentTimeMillis());
				words.get(i).setReverseMatchModeDate("" + System.currentTimeMillis());
				try {
					progDB.updateById(words.get(i));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// the first word without a bucket decides
				if (words.get(i).getMatchModeDate() == null) {
					queueCompleteActivity = false;
				}
				if (words.get(i).getReverseMatchModeDate() == null) {
					queueCompleteActivity = false;
				}
				break;
			}
		}
		
		// Stays true only when the loop ended without a stop, or when it stopped at a word with
		// both mode dates set.
		if (queueCompleteActivity) {
			unit.setCompleteActivityEventDate(""+System.currentTimeMillis());
			ECStringUtils.deleteActivitySessionId(getApplicationContext());
			// Seconds between the start and completion dates, for example (1090000 - 1000000) /
			// 1000 = 90.
			long timeOnTask = (Long.parseLong(unit.getCompleteActivityEventDate()) - Long.parseLong(unit.getStartActivityEventDate()))/1000;
			
			// The possible score sent is the unit's word-state count times two, which may differ
			// from the quiz's word count used for the grade.
			EventQueue.queueCompleteActivityEvent(this, activitySessionId, quizId, quizTypeId
					, ECStringUtils.getSynchronizedDateString(getApplicationContext(),"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
					, correctCount, words.size()*2, grade, timeOnTask);
			
			try {
				// Saves the completion date; on failure it is printed and the date is not kept.
				progDB.updateById(unit);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * The start event counts as sent when the unit row has any start date.
	 */
	private boolean isStartActivityEventSent() {
		ReflectionDB progDB = ProgressDB.getInstance(this);
		Unit unit = progDB.retrieveById(Unit.class, unitId);
		if (unit.getStartActivityEventDate() == null) {
			return false;
		}
		return true;
	}
	
	/**
	 * Calls run directly on the calling thread rather than starting the service through the
	 * system.
	 */
	private void sendEventsToUpdateBuckets() {
		EventService eventService = new EventService();
		eventService.run(this);
	}
	
	/**
	 * Reports one analytics event per word and per missing field. Null, empty or whitespace-only
	 * description, part of speech, pronunciation or audio URL each count as missing, keyed by
	 * wordHeadId.
	 */
	private void trackData(List<RootQuizWord> wordsToQuiz) {
		for (RootQuizWord rWord : wordsToQuiz) {
			QuizWord word = rWord.getWordDetail(this);
			if (word.getDescription() == null || word.getDescription().trim().length() <= 0) {
				GA.trackEvent("QUIZ", "1:Android.Data", "NoDefinition", "wordHeadId", word.getWordHeadId());
			}

			if (word.getPartOfSpeech() == null || word.getPartOfSpeech().trim().length() <= 0) {
				GA.trackEvent("QUIZ", "1:Android.Data", "NoPartOfSpeech", "wordHeadId", word.getWordHeadId());
			}

			if (word.getPronunciation() == null || word.getPronunciation().trim().length() <= 0) {
				GA.trackEvent("QUIZ", "1:Android.Data", "NoPhoneme", "wordHeadId", word.getWordHeadId());
			}

			if (word.getAudioURL() == null || word.getAudioURL().trim().length() <= 0) {
				GA.trackEvent("QUIZ", "1:Android.Data", "NoAudioURL", "wordHeadId", word.getWordHeadId());
			}
		}
	}

	/**
	 * Bundle keys shared with QuizResultActivity for the scored results.
	 */
	public final static String QUIZ_RESULT_ID  = "quiz_result_id";
	public final static String QUIZ_MATCH_STATUS = "quiz_match_status";
	public final static String QUIZ_REVERSE_STATUS = "quiz_reverse_status";
	public final static String QUIZ_GRADE = "quiz_grade";

	/**
	 * RETURN_PARENT_KEY_EXTRA carries the course id as a string, both in the launch intent and in
	 * the result bundle.
	 */
	public static final String RETURN_PARENT_KEY_EXTRA = "ParentKey";
	public static final String CHILD_KEY = "child_key";
	
}
