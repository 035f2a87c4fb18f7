/*
 * Holds model classes, most extending AbstractModel, as nested static classes. Models that set a
 * child class load children through AbstractModel's link lookup and cache them, while Line fills
 * the same cache by filtering LineWord rows on lineId. Quiz data runs from VocabQuiz through its
 * linked RootQuizWord items to each item's QuizWord detail, its distractors and a QuizExampleList
 * with the same id. VocabQuiz writes its own state changes back with updateById, and WordState
 * decides quiz readiness from a date and queued events.
 */
package com.galteren.data.models;

import android.content.Context;

import com.galteren.constants.Constants;
import com.galteren.data.Progress;
import com.galteren.data.db.ReflectionDB;
import com.galteren.data.events.EventQueue;
import com.galteren.util.ECStringUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * <p>
 * ReflectionDB only understands classes that directly map into the Database.
 * These models support complex relationships and other functions of the objects
 * that don't quite seem to fit onto the objects or are just helper classes
 * needed to get the objects from the database.
 * 
 */

public class InternalModels {

	/**
	 * Column name used as a filter key in QuizExample.getOrthogrophy, where it is matched against
	 * the root quiz word's id.
	 */
	public static final String ID_KEY = "id";

	/**
	 * Named numerator and denominator pair; both start at 0 until a setter runs.
	 */
	public static class Fraction extends AbstractNameModel {

		int numerator = 0;
		int denominator = 0;

		public int getNumerator() {
			return numerator;
		}

		void setNumerator( int numerator ) {
			this.numerator = numerator;
		}

		public int getDenominator() {
			return denominator;
		}

		void setDenominator( int denominator ) {
			this.denominator = denominator;
		}
	}

	/**
	 * One word occurrence within a line: the line it belongs to (lineId, the column Line.getWords
	 * filters on), its base and root word ids, and its timing.
	 */
	public static class LineWord extends AbstractModel {

		public static final String START_TIME_PROGRESS_NAME = "StartTime";
		public static final String END_TIME_PROGRESS_NAME = "EndTime";
		public static final String LEARN_PROGRESS_NAME = "LearnProgress";
		public static final String SPEAK_PROGRESS_NAME = "SpeakProgress";

		int lineId;
		int baseWordId;
		int rootWordId;
		int startTime;
		int endTime;
		String learnModeInput;

		public int getBaseWordId() {
			return baseWordId;
		}

		void setBaseWordId( int baseWordId ) {
			this.baseWordId = baseWordId;
		}

		public int getRootWordId() {
			return rootWordId;
		}

		void setRootWordId( int rootWordId ) {
			this.rootWordId = rootWordId;
		}

		public int getStartTime() {
			return startTime;
		}

		void setStartTime( int startTime ) {
			this.startTime = startTime;
		}

		public int getEndTime() {
			return endTime;
		}

		void setEndTime( int endTime ) {
			this.endTime = endTime;
		}

		public int getLineId() {
			return lineId;
		}

		void setLineId( int lineId ) {
			this.lineId = lineId;
		}

		public String getLearnModeInput() {
			return learnModeInput;
		}

		public void setLearnModeInput( String learnModeInput ) {
			this.learnModeInput = learnModeInput;
		}
	}

	/**
	 * Its courses are the Course rows linked to this goal's id, fetched once and cached by
	 * AbstractModel.getChildren.
	 */
	public static class Goal extends AbstractNameModel {

		public Goal() {
			setChildClass( Models.Course.class );
		}

		public List<AbstractModel> getCourses( Context context ) {
			return getChildren( context );
		}
	}

	/**
	 * Text line with a speaker, a translation and separate video and audio time ranges; the
	 * constants name the progress entries kept per line.
	 */
	public static class Line extends AbstractTextModel {

		public static final String LEARN_STATE_PROGRESS_NAME = "LineLearnState";
		public static final String WATCH_STATE_PROGRESS_NAME = "LineWatchState";
		public static final String SPEAK_STATUS_PROGRESS_NAME = "LineSpeakStatus";
		public static final String SPEAK_POINTS_PROGRESS_NAME = "LineSpeakPoints";
		public static final String SPEAK_MAX_POINTS_PROGRESS_NAME = "LineMaxSpeakPoints";
		public static final String SPEAK_LINE_SCORE_PROGRESS_NAME = "LineSpeakLineScore";

		private int characterId;
		private String translation;
		private int startTime;
		private int endTime;
		private int audioStart;
		private int audioEnd;

		// These are the featured words in the line.
		public List<Integer> featuredWords = new LinkedList<Integer>();

		/**
		 * The child class is LineWord, though getWords fills the cache by filtering on lineId
		 * rather than through the link lookup.
		 */
		public Line() {
			setChildClass( LineWord.class );
		}

		public int getStartTime() {
			return startTime;
		}

		void setStartTime( int startTime ) {
			this.startTime = startTime;
		}

		public int getEndTime() {
			return endTime;
		}

		void setEndTime( int endTime ) {
			this.endTime = endTime;
		}

		public int getCharacterId() {
			return characterId;
		}

		public void setCharacterId( int characterId ) {
			this.characterId = characterId;
		}

		/**
		 * Shares the children cache with AbstractModel.getChildren: the first call fills it with
		 * every LineWord whose lineId equals this line's id, and later calls return that same list
		 * until invalidateChildren clears it.
		 */
		public List<AbstractModel> getWords( Context ctx ) {

			ReflectionDB db = ReflectionDB.getInstance( ctx );
			if ( children == null ) {
				// The cache is assigned before the query, so an empty result still leaves a
				// non-null empty list and the query is not repeated.
				children = new LinkedList<AbstractModel>();
				List<AbstractModel> other = db.retrieveAllFiltered( InternalModels.LineWord.class,
						"lineId", Integer.toString( getId() ), "id" );
				for ( AbstractModel model : other ) {
					children.add( model );
				}
			}

			return children;
		}

		public String getTranslation() {
			return translation;
		}

		void setTranslation( String translation ) {
			this.translation = translation;
		}

		/**
		 * Overrides the base 0.0 with the stored speak line score parsed as a double; a stored
		 * "87.5" gives 87.5.
		 */
		double getNumericGrade( Context ctx ) {
			double ret = 0.0;

			// Any exception from the lookup or the parse, such as a missing or non-numeric value,
			// is swallowed and leaves 0.0.
			try {
				ret = Double.valueOf( Progress.getProgress( ctx, this,
						Line.SPEAK_LINE_SCORE_PROGRESS_NAME ) );
			} catch ( Exception e ) {
			}

			return ret;
		}

		public int getAudioStart() {
			return audioStart;
		}

		void setAudioStart( int audioStart ) {
			this.audioStart = audioStart;
		}

		public int getAudioEnd() {
			return audioEnd;
		}

		void setAudioEnd( int audioEnd ) {
			this.audioEnd = audioEnd;
		}

	}

	/**
	 * Dictionary entry for a word: name, description, pronunciation, part of speech, audio URL and
	 * the ids of related word records.
	 */
	public static class BaseWord extends AbstractNameDescModel {
		private String pronunciation;

		private String partOfSpeech;

		private String audioURL;

		int wordDefinitionId;
		int wordRootId;
		int wordHeadId;
		int wordInstanceId;

		/**
		 * @return the wordDefinitionId
		 */
		public int getWordDefinitionId() {
			return wordDefinitionId;
		}

		void setWordDefinitionId( int wordDefinitionId ) {
			this.wordDefinitionId = wordDefinitionId;
		}

		public int getWordRootId() {
			return wordRootId;
		}

		void setWordRootId( int wordRootId ) {
			this.wordRootId = wordRootId;
		}

		public int getWordHeadId() {
			return wordHeadId;
		}

		void setWordHeadId( int wordHeadId ) {
			this.wordHeadId = wordHeadId;
		}

		/**
		 * @return the wordInstanceId
		 */
		public int getWordInstanceId() {
			return wordInstanceId;
		}

		void setWordInstanceId( int wordInstanceId ) {
			this.wordInstanceId = wordInstanceId;
		}

		public String getPronunciation() {
			return pronunciation;
		}

		void setPronunciation( String pronunciation ) {
			this.pronunciation = pronunciation;
		}

		public String getPartOfSpeech() {
			return partOfSpeech;
		}

		void setPartOfSpeech( String partOfSpeech ) {
			this.partOfSpeech = partOfSpeech;
		}

		public String getAudioURL() {
			return audioURL;
		}

		void setAudioURL( String audioURL ) {
			this.audioURL = audioURL;
		}
	}

	/**
	 * Base word that also carries the learner's WordState, attached through the public setter.
	 */
	public static class QuizWord extends BaseWord {

		private WordState wordState;

		public WordState getWordState() {
			return wordState;
		}

		public void setWordState( WordState wordState ) {
			this.wordState = wordState;
		}
	}

	/**
	 * One quiz item: theQuizWord holds the id of the QuizWord actually quizzed, linked QuizWord
	 * rows are its distractors, and examples come from the QuizExampleList sharing this item's id.
	 */
	public static class RootQuizWord extends AbstractModel {

		public static final String MATCH_MODE_PROGRESS = "MatchModeProgress";
		public static final String REVERSE_MATCH_MODE_PROGRESS = "ReverseMatchModeProgress";

		private int theQuizWord;

		void setTheQuizWordId( int theQuizWord ) {
			this.theQuizWord = theQuizWord;
		}

		public RootQuizWord() {
			setChildClass( QuizWord.class );
		}

		public List<AbstractModel> getDistractors( Context context ) {

			return getChildren( context );
		}

		public List<AbstractModel> getExamples( Context context ) {
			ReflectionDB db = ReflectionDB.getInstance( context );
			// Relies on a QuizExampleList stored under the same id as this root quiz word; its
			// linked QuizExample rows become the examples.
			QuizExampleList examples = (QuizExampleList) db.retrieveById(
					InternalModels.QuizExampleList.class, this.getId() );

			return examples.getChildren( context );
		}

		/**
		 * 
		 * @return The 'Base Word' for this root word.
		 * @description This method will return the specific 'quiz word object'
		 *              that was actually quizzed, and which has the word detail,
		 *              pronunciation, etc. for this quizword.
		 */
		public QuizWord getWordDetail( Context context ) {
			ReflectionDB db = ReflectionDB.getInstance( context );
			// Looks up by the stored quizzed-word id, not by this item's own id.
			return (QuizWord) db.retrieveById( QuizWord.class, this.theQuizWord );
		}
	}

	/**
	 * Holder whose role is its linked QuizExample children, reached through getChildren.
	 */
	public static class QuizExampleList extends AbstractModel {

		public QuizExampleList() {
			setChildClass( QuizExample.class );
		}
	}

	public static class QuizExample extends Line {

		/**
		 * Line's constructor runs first and sets LineWord; this clears the child class again so
		 * examples have none.
		 */
		public QuizExample() {
			setChildClass( null );
		}

		/**
		 * Returns the word's spelling as written in this example, falling back to the plain word
		 * name.
		 */
		public String getOrthogrophy( Context ctx, RootQuizWord rqw ) {
			List<QuizExampleWordOrthogrophy> list;

			// Filters on id equal to the root quiz word's id and exampleId equal to this example's
			// id; word 12 in example 5 queries id "12" and exampleId "5".
			list = ReflectionDB.getInstance( ctx ).retrieveAll(
					QuizExampleWordOrthogrophy.class,
					new String[] { InternalModels.ID_KEY, "exampleId" },
					new String[] { rqw.getId() + "", this.getId() + "" }, null, false );

			// With no matching row the name comes from the quizzed word's detail; with several
			// rows only the first is used.
			if ( list == null || list.size() == 0 ) {
				return rqw.getWordDetail( ctx ).getName();
			} else {
				return list.get( 0 ).getName();

			}
		}
	}

	public static class QuizExampleWordOrthogrophy extends AbstractNameModel {

		private int exampleId;

		void setExampleId( int exampleId ) {
			this.exampleId = exampleId;
		}
	}

	/**
	 * Plain value holder, not an AbstractModel, tying an activity, a line and a word root
	 * together.
	 */
	public static class FeaturedWord {
		int activityId;
		int lineId;
		int wordRootId;

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();

			sb.append( FeaturedWord.class.getSimpleName() );
			sb.append( "\tA:" ).append( activityId );
			sb.append( "\tL:" ).append( lineId );
			sb.append( "\tWR:" ).append( wordRootId );

			return sb.toString();
		}

		public int getActivityId() {
			return activityId;
		}

		void setActivityId( int activityId ) {
			this.activityId = activityId;
		}

		public int getLineId() {
			return lineId;
		}

		void setLineId( int lineId ) {
			this.lineId = lineId;
		}

		public int getWordRootId() {
			return wordRootId;
		}

		void setWordRootId( int wordRootId ) {
			this.wordRootId = wordRootId;
		}

	}

	/**
	 * Queued event stored as JSON text; status starts as PENDING and can be changed through
	 * setStatus, for example to RETRY.
	 */
	public static class EventLogEntry extends AbstractModel {
		public static final String PENDING = "pending";
		public static final String RETRY = "retry";

		private String json;

		private String status = PENDING;

		/**
		 * refId and knownId both stay -1 until their setters run.
		 */
		private int refId = -1;

		private int knownId = -1;

		public String getJson() {
			return json;
		}

		void setJson( String json ) {
			this.json = json;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus( String status ) {
			this.status = status;
		}

		public int getRefId() {
			return refId;
		}

		void setRefId( int refId ) {
			this.refId = refId;
		}

		void setKnownId( int knownId ) {
			this.knownId = knownId;
		}

	}

	/**
	 * Per-word learning record: bucket, ready date, known and favorite flags held as ints, and a
	 * value and a date for each of the two match modes.
	 */
	public static class WordState extends AbstractModel {

		private int bucket;
		private String readyDate;
		private int known;
		private int favorite;
		private int matchMode;
		private int reverseMatchMode;

		private String matchModeDate;
		private String reverseMatchModeDate;

		public WordState() {
			super();
		}

		public int isFavorite() {
			return favorite;
		}

		public void setFavorite( int favorite ) {
			this.favorite = favorite;
		}

		public int isKnown() {
			return known;
		}

		public void setKnown( int known ) {
			this.known = known;
		}

		public int getBucket() {
			return bucket;
		}

		public void setBucket( int bucket ) {
			this.bucket = bucket;
		}

		public String getReadyDate() {
			return readyDate;
		}

		public void setReadyDate( String readyDate ) {
			this.readyDate = readyDate;
		}

		/**
		 * Asks EventQueue whether local sleep is forced on this word and passes that answer to the
		 * four-argument form.
		 */
		public static boolean isReadyToQuiz( Context ctx, int wordId, String readyDate ) {
			final boolean shouldSleep = EventQueue.shouldForceLocalSleepOnWord( ctx, wordId );

			return isReadyToQuiz( ctx, wordId, readyDate, shouldSleep );
		}

		public static boolean isReadyToQuiz( Context ctx, int wordId, String readyDate,
				boolean forceSleepingFromEvents ) {
			boolean readyToQuiz = false;

			// A forced sleep wins over the date, so the word is not ready whatever readyDate
			// holds; otherwise ECStringUtils judges the date with DATE_PATTERN_1.
			if ( forceSleepingFromEvents )
				readyToQuiz = false;
			else
				readyToQuiz = ECStringUtils.isReadyToQuiz( ctx, readyDate,
						Constants.DATE_PATTERN_1 );

			return readyToQuiz;
		}

		public int getMatchMode() {
			return matchMode;
		}

		public void setMatchMode( int matchMode ) {
			this.matchMode = matchMode;
		}

		public int getReverseMatchMode() {
			return reverseMatchMode;
		}

		public void setReverseMatchMode( int reverseMatchMode ) {
			this.reverseMatchMode = reverseMatchMode;
		}

		public String getMatchModeDate() {
			return matchModeDate;
		}

		public void setMatchModeDate( String matchModeDate ) {
			this.matchModeDate = matchModeDate;
		}

		public String getReverseMatchModeDate() {
			return reverseMatchModeDate;
		}

		public void setReverseMatchModeDate( String reverseMatchModeDate ) {
			this.reverseMatchModeDate = reverseMatchModeDate;
		}

	}

	/**
	 * Vocabulary quiz session: started is a 0/1 flag, state is the semicolon-separated list of
	 * root word ids being quizzed, and children are the linked RootQuizWord rows.
	 */
	public static class VocabQuiz extends AbstractModel {

		private String state;
		private int started = 0;

		public static final String COMPLETED_BUCKETS = "UserBucketCount";
		public static final String TOTAL_BUCKETS = "TotalBucketCount";

		public VocabQuiz() {
			this.setChildClass( RootQuizWord.class );
		}

		/**
		 * Sets the in-memory flag first; a failed database write is only printed, so the object
		 * can then differ from the stored row.
		 */
		public void flagAsStarted( Context c ) {
			this.started = 1;
			try {
				ReflectionDB.getInstance( c ).updateById( this );
			} catch ( Exception e ) {
				e.printStackTrace();
			}
		}

		public void setWordsToQuiz( int[] rootWordsToQuiz, Context c ) {
			// An empty array returns at once: state is left as it was and nothing is written.
			if ( rootWordsToQuiz.length == 0 ) {
				return;
			}
			// The capacity is only an initial guess of four characters per id.
			StringBuffer sb = new StringBuffer( rootWordsToQuiz.length * 4 );
			boolean includeSeparator = false;
			// Joins ids with ';' and no trailing separator, so {3, 17, 42} becomes "3;17;42".
			for ( int i : rootWordsToQuiz ) {

				if ( includeSeparator ) {
					sb.append( ';' );
				} else {
					includeSeparator = true;
				}
				sb.append( i );
			}
			this.state = sb.toString();
			try {
				ReflectionDB.getInstance( c ).updateById( this );
			} catch ( Exception e ) {
				e.printStackTrace();
			}
		}

		/**
		 * Clears both fields and writes them back, so isStarted and isInProgress then return
		 * false.
		 */
		public void end( Context c ) {
			this.state = null;
			this.started = 0;
			try {
				ReflectionDB.getInstance( c ).updateById( this );
			} catch ( Exception e ) {
				e.printStackTrace();
			}
		}

		/**
		 * True only when started is 1 and state holds at least one character.
		 */
		public boolean isInProgress() {
			return isStarted() && state != null && state.length() > 0;
		}

		public boolean isStarted() {
			return started == 1;
		}

		public int[] getRootWordIdsInCurrentQuiz() {
			int[] ret;

			// A null or empty state gives an empty array.
			if ( this.state == null || this.state.length() == 0 ) {
				ret = new int[0];
			} else {
				// String.split drops trailing empty strings; an empty segment inside, as in
				// "3;;5", leaves 0 in that slot, giving {3, 0, 5}, and a non-numeric segment
				// throws NumberFormatException.
				String[] ints = this.state.split( ";" );
				ret = new int[ints.length];
				for ( int i = 0; i < ret.length; i++ ) {
					String s = ints[i];
					if ( s.length() != 0 ) {
						ret[i] = Integer.valueOf( ints[i] );
					}
				}
			}

			return ret;
		}

		public List<AbstractModel> getRootQuizWords( Context ctx ) {
			return getChildren( ctx );
		}
	}

	/**
	 * Progress record for one object, identified by objectType and objectId, with its detail text
	 * in progressDetail.
	 */
	public static class ProgressEntry extends AbstractNameModel {

		private String objectType;
		private int objectId;
		private String progressDetail;

		/**
		 * Starts the name as an empty string instead of null.
		 */
		public ProgressEntry() {
			setName( "" );
		}

		public String getObjectType() {
			return objectType;
		}

		void setObjectType( String objectType ) {
			this.objectType = objectType;
		}

		public int getObjectId() {
			return objectId;
		}

		void setObjectId( int objectId ) {
			this.objectId = objectId;
		}

		public String getProgressDetail() {
			return progressDetail;
		}

		void setProgressDetail( String progressDetail ) {
			this.progressDetail = progressDetail;
		}
	}
}
