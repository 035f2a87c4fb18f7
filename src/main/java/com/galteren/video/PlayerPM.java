/*
 * Holds the state of one video-player session for a dialog: the current line position, the player
 * mode and per-mode scores, and reports changes by dispatching PlayerChangeEvents. The constructor
 * loads the dialog for the activity's child id. getLines builds and caches the line list on first
 * use, so setPlayerMode and setIsRolePlay must be called before that, as they decide which lines
 * are kept. Progress updates write a line or word state through InternalProgress and save it
 * through ModelHelper; checkModeScore then recounts finished lines and fires the matching progress
 * event.
 */
package com.galteren.video;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.galteren.data.Content;
import com.galteren.data.InternalContent;
import com.galteren.data.InternalProgress;
import com.galteren.data.Progress;
import com.galteren.data.db.ProgressDB;
import com.galteren.data.db.ReflectionDB;
import com.galteren.data.models.AbstractModel;
import com.galteren.data.models.InternalModels;
import com.galteren.data.models.ModelHelper;
import com.galteren.data.models.Models;
import com.galteren.video.events.EventDispatcher;
import com.galteren.video.events.SimpleEvent;

import java.util.LinkedList;
import java.util.List;

public class PlayerPM extends EventDispatcher {
	
	public static class PlayerChangeEvent extends SimpleEvent {
		
		public static final String PLAYER_POSITION_CHANGED = "playerPositionChanged";
		public static final String PLAYER_VIDEO_TO_PAUSE = "playerVideoToPause";
		public static final String PLAYER_VIDEO_TO_PLAY = "playerVideoToPlay";
		public static final String LEARN_PROGRESS_CHANGED = "learnProgressChanged";
		public static final String SPEAK_PROGRESS_CHANGED = "speakProgressChanged";
		public static final String WATCH_PROGRESS_CHANGED = "watchProgressChanged";
		
		public PlayerChangeEvent(String type) {
			super(type);
		}

	}
	
	/**
	 * Index into getLines(), not into the dialog's full line list; it must stay between 0 and size
	 * minus one for getCurrentLine.
	 */
	private int position = 0;
	private Models.Dialog dialog;
	private int characterId;
	private Models.ECActivity ecActivity;
	private Context appContext;
	private String playerMode;
	private boolean isHiddenChallengeMode;
	private boolean isRolePlay;
	/**
	 * Set only while getLines builds its list; learn scores are updated only when it is true.
	 */
	private boolean hasAtLeastOneQuizWord = false;
	
	// progress 
	private int watchScore;
	private int speakScore;
	private int learnScore;

	public Models.ECActivity getECActivity() {
		return ecActivity;
	}

	/**
	 * Keeps the application context rather than the one passed in, so the model holds no reference
	 * to a passed Activity.
	 */
	public PlayerPM(Models.ECActivity ecActivity, Context appContext){
		super();
		this.ecActivity = ecActivity;
		this.appContext = appContext.getApplicationContext();
		dialog = ReflectionDB.getInstance(this.appContext).retrieveById(Models.Dialog.class, ecActivity.getChildId());
	}
	
	public String getPlayerMode() {
		return playerMode;
	}

	public boolean isWatchMode(){
		return "WATCH".equals(playerMode);
	}
	
	public boolean isLearnMode(){
		return "LEARN".equals(playerMode);
	}
	
	public boolean isSpeakMode(){
		return "SPEAK".equals(playerMode);
	}
	
	public void setPlayerMode(String player_mode) {
		this.playerMode = player_mode;
	}

	public int getPosition() {
		return position;
	}
	
	/**
	 * True when position is the last index of the possibly filtered list, e.g. 4 for a five-line
	 * list.
	 */
	public boolean lastLine(){
		return getPosition() == getLines().size() - 1;
	}
	
	public InternalModels.Line getCurrentLine(){
		return (InternalModels.Line) getLines().get(position);
	}
	
	public void setPosition(int position) {
		this.position = position;
		notifyChange(PlayerChangeEvent.PLAYER_POSITION_CHANGED);
	}
	
	public Models.Dialog getDialog() {
		return dialog;
	}
	
	public int getCharacterId() {
		return characterId;
	}
	
	public void setCharacterId(int characterId) {
		this.characterId = characterId;
	}
	
	public Uri getVideoUri(){
		return Uri.parse(this.dialog.getVideoPath());
	}
	
	public void playerVideoToPause(){
		notifyChange(PlayerChangeEvent.PLAYER_VIDEO_TO_PAUSE);
	}

	public void playerVideoToPlay(){
		notifyChange(PlayerChangeEvent.PLAYER_VIDEO_TO_PLAY);
	}
	
	/**
	 * Filled on the first getLines call and not rebuilt after that.
	 */
	List<AbstractModel> lines = null;

	
	/**
	 * When the activity has no quizzable words, those of the dialog's learn activity are tried,
	 * and a failure there is printed and ignored. Lines with a featured word become quiz lines;
	 * learn mode and non-role-play speak mode keep only those, other modes keep all lines, and
	 * with no quiz lines the dialog's lines are used unchanged.
	 */
	public List<AbstractModel> getLines(){
		
		if(lines == null){
			lines = this.dialog.getLines(appContext);
			List<AbstractModel> quizLines = new LinkedList<AbstractModel>();
			List<AbstractModel> allLines = new LinkedList<AbstractModel>();
			List<InternalModels.FeaturedWord> quizzes = InternalContent.getQuizzableWords(appContext, this.ecActivity);
			if(quizzes.size() == 0){
				// fall back to the quizzable words of the learn activity
				try {
					Models.ECActivity learnActivity = Content.getLearnActivity(appContext, this.ecActivity.getChildId());
					quizzes = InternalContent.getQuizzableWords(appContext, learnActivity);
				} catch (Exception e) {e.printStackTrace();}
			} 
			if(quizzes.size() > 0) {
				
				for (AbstractModel abstractLine : lines) {
					InternalModels.Line line = (InternalModels.Line)abstractLine;
					if(initQuizzableLine(line, quizzes)){
						quizLines.add(abstractLine);
						hasAtLeastOneQuizWord = true;
					}
					allLines.add(abstractLine);
				}
				if(quizLines.size() != 0){
					if (isLearnMode() || (isSpeakMode() && !isRolePlay)) {
						lines = quizLines;
					} else {
						lines = allLines;
					}
				}
				
			}
		}
		
		return lines;
	}
	
	/**
	 * Adds to the line's featuredWords the ids of its words whose root id matches a quiz word for
	 * this line, skipping ids already present so that repeated calls add no duplicates. Returns
	 * true when the list is non-empty, which also counts ids added earlier.
	 */
	private boolean initQuizzableLine(InternalModels.Line line, List<InternalModels.FeaturedWord> quizzes){
		
		for (InternalModels.FeaturedWord quiz : quizzes) {
			if (quiz.getLineId() == line.getId()) {
				List<AbstractModel> words = line.getWords(appContext);
				for (AbstractModel word : words) {
					InternalModels.LineWord lineWord = (InternalModels.LineWord)word;
					int wordId = lineWord.getId();
					if( !line.featuredWords.contains(wordId) ){
						if (quiz.getWordRootId() == lineWord.getRootWordId())
							line.featuredWords.add(wordId);
					}
				}
			} 
		}
		return line.featuredWords.size() != 0;
	}
	
	/**
	 * The stored state depends on mode: watch stores COMPLETE or INCOMPLETE from isLearned, learn
	 * ignores isLearned and derives the state from the line's words, and speak stores status as
	 * given.
	 */
	public void updateLineLearned(InternalModels.Line line, Boolean isLearned, String status) {
		String data = isLearned ? "COMPLETE" : "INCOMPLETE";
		String progress = "LineWatchState";
		
		if (isLearnMode()) {
			data = learnProgressState(line);
			progress = "LineLearnState";
		} else if (isSpeakMode()) {
			progress = "LineSpeakStatus";
			data = status;
		}
		InternalProgress.setProgress(appContext, line, progress, data);
		updateLine(line);
	}
	
	public boolean isLineLearned(){
		return "COMPLETE".equals(learnProgressState(getCurrentLine()));
	}
	
	/**
	 * Counts featured words whose LearnProgress is missing or BAD. With three featured words, none
	 * faulty gives COMPLETE, one gives INCOMPLETE and three give FAILED; a line with no featured
	 * words also gives FAILED, since 0 equals 0.
	 */
	private String learnProgressState(InternalModels.Line line){
		
		List<AbstractModel> words = line.getWords(appContext);
		List<Integer> quizzes = line.featuredWords;
		int countFault = 0;
		
		for (int i = 0; i < words.size(); i++) {
			InternalModels.LineWord wordInstance = (InternalModels.LineWord) words.get(i);
			
			String progressState = Progress.getProgress(appContext, wordInstance, "LearnProgress");
			boolean isQuiz = quizzes.contains(wordInstance.getId());
			if (isQuiz && ( progressState == null || progressState.equals("BAD") )){
				countFault++;
			}
		}
		
		String data;
		if (countFault == quizzes.size()) {
			data = "FAILED";
		} else if (countFault > 0) {
			data = "INCOMPLETE";
		} else {
			data =  "COMPLETE";
		}
		
		return data;
		
	}
	
	public void updateLine(InternalModels.Line line) {
		ModelHelper.updateChild(appContext, dialog, line);
		checkModeScore();
	}
	
	public void updateLineWordLearned(InternalModels.LineWord word, String isLearned) {
		InternalProgress.setProgress(appContext, word, "LearnProgress", isLearned);
		updateLineWord(word);
	}
		
	public void updateLineWord(InternalModels.LineWord word) {
		ModelHelper.updateChild(appContext, dialog, word);
		checkModeScore();
	}

	/**
	 * Writes the current mode's score as the activity percentage unless the stored value is
	 * already 100, so a finished activity keeps 100; with no mode set it writes 0.
	 */
	public void refreshScore(Context appContext) {
		String progress = Progress.getProgress(appContext, this.ecActivity, "Activity%");
		if (!"100".equals(progress)) {
			int score = 0;
			if(isWatchMode()) score = getWatchScore();
			else if(isLearnMode()) score = getLearnScore();
			else if(isSpeakMode()) score = getSpeakScore();
			InternalProgress.setProgress(appContext, this.ecActivity, "Activity%", Integer.toString(score));
		}
	}
	
	public int getLearnScore() {
		return learnScore;
	}
	
	public int getWatchScore() {
		return watchScore;
	}
	
	public int getSpeakScore() {
		return speakScore;
	}
	
	public void reportSpeakProgress() {
		notifyChange(PlayerChangeEvent.SPEAK_PROGRESS_CHANGED);
	}
	
	/**
	 * A line counts when it has a progress entry for the current mode that is neither INCOMPLETE
	 * nor FAILED, and the score is the truncated percentage, e.g. 2 of 3 lines gives 66. Watch and
	 * speak fire only when the score changes; learn updates and fires every time, but only if some
	 * line had a quiz word.
	 */
	public void checkModeScore(){
		
		int cntScore = 0;
		List<AbstractModel> ls = getLines();
		
		String progressName = "LineWatchState";
		if (isLearnMode()) {
			progressName = "LineLearnState";
		} else if (isSpeakMode()) {
			progressName = "LineSpeakStatus";
		}
		
		// One database handle serves the whole loop and is closed after it.
		ReflectionDB progRefDb = ProgressDB.getInstance(this.appContext);
		SQLiteDatabase progSQLdb = progRefDb.openDB(); 		
	
		for(AbstractModel l : ls) {
			InternalModels.Line line = (InternalModels.Line)l;
			InternalModels.ProgressEntry pe = InternalProgress.getProgressEntry(progRefDb, progSQLdb, this.appContext, line, progressName);
			if(pe != null && !"INCOMPLETE".equals(pe.getProgressDetail()) && !"FAILED".equals(pe.getProgressDetail()))
				cntScore++;
		}
		progSQLdb.close();
		
		int score = (int)(100f * cntScore / ls.size());
		
		if(isWatchMode()){
			if(watchScore != score){
				this.watchScore = score;
				notifyChange(PlayerChangeEvent.WATCH_PROGRESS_CHANGED);
			}
		}
		else if(isLearnMode() && hasAtLeastOneQuizWord){
			learnScore = score;
			notifyChange(PlayerChangeEvent.LEARN_PROGRESS_CHANGED);
		}
		else if(isSpeakMode()){
			if(speakScore != score){
				speakScore = score;
				notifyChange(PlayerChangeEvent.SPEAK_PROGRESS_CHANGED);
			}
		}
		
	}
	
	public void setHiddenChallengeMode(boolean isHiddenChallengeMode) {
		this.isHiddenChallengeMode = isHiddenChallengeMode;
	}
	
	public boolean isHiddenChallengeMode() {
		return isHiddenChallengeMode;
	}
	
	public void setIsRolePlay(boolean isRolePlay) {
		this.isRolePlay = isRolePlay;
	}
	
	public boolean isRolePlay() {
		return isRolePlay;
	}
	
	private void notifyChange(String event) {
		dispatchEvent(new PlayerChangeEvent(event));
	}
	
}
