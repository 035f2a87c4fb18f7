/*
 * Robolectric tests of course and dialog storage and of grading. Before each test the same course
 * JSON is loaded twice, a dialog with two lines is inserted, and the static grades field of
 * Progress is cleared. So every test starts with course 501, units 5011 and 5012, and dialog
 * 10362. The tests read that content back, load malformed courses, reload a course over stored
 * progress, and turn stored speak points and line scores into letter grades.
 */
package com.galteren.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galteren.account.Preferences;
import com.galteren.data.db.ProgressDB;
import com.galteren.data.db.ReflectionDB;
import com.galteren.data.models.AbstractModel;
import com.galteren.data.models.InternalModels.Line;
import com.galteren.data.models.ModelHelper;
import com.galteren.data.models.Models;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {

	/**
	 * Unit 5011 holds three activities on dialog 10362, of types 1, 2 and 3, plus 9001 with no
	 * dialog; the type-2 activity lists the same word root and line twice.
	 */
	private static final String COURSE = "{courseID:501, name:'Everyday English', courseUnits:["
			+ "{unitID:5011, name:'Unit 1'}, {unitID:5012, name:'Unit 2'}], activities:["
			+ "{activityID:103621, dialogID:10362, activityTypeID:1, unitID:5011},"
			+ "{activityID:103622, dialogID:10362, activityTypeID:2, unitID:5011,"
			+ " words:[{wordRootID:2001, dialogLineID:1036201}, {wordRootID:2001, dialogLineID:1036201}]},"
			+ "{activityID:103623, dialogID:10362, activityTypeID:3, unitID:5011},"
			+ "{activityID:9001, activityTypeID:17, unitID:5011}, {activityID:103651, dialogID:10365, activityTypeID:1, unitID:5012}]}";

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void loadCourseAndDialog() throws Exception {
		// Loaded twice, as when a course is fetched again: rows and links are not doubled.
		Loader.loadCoursesFromJSON( context, new JSONArray( "[" + COURSE + "," + COURSE + "]" ) );

		// The dialog as Loader.loadDialog stores it, lines in the order the bridge sends them.
		ReflectionDB db = ReflectionDB.getInstance( context );
		// One raw database handle serves every insert and addLink below and is closed afterwards.
		SQLiteDatabase sql = db.openDB();
		Models.Dialog d = ModelHelper.buildDialog( new JSONObject( "{dialogID:10362, title:'Ordering Coffee',"
				+ " description:'At the counter', slowSpeakAudioURL:'a.mp3', demoPictureURL:'a.jpg', difficulty:'2'}" ) );
		db.insert( sql, d );
		for ( int id : new int[] { 1036202, 1036201 } ) {
			db.insert( sql, ModelHelper.buildLine( new JSONObject( "{dialogLineID:" + id + ", transcript:'Line " + id + "', cueStart:5}" ) ) );
			// Links each line id to dialog d.
			db.addLink( sql, d, d.getId(), id );
		}
		sql.close();

		// Reflection clears the static field, so no test sees a value an earlier test left in it.
		Field grades = Progress.class.getDeclaredField( "grades" );
		grades.setAccessible( true );
		grades.set( null, null );
	}

	@Test
	public void storedCourseAndDialogAreReadBack() throws Exception {
		Models.Course course = Content.getCourse( context, 501 );
		assertEquals( "Everyday English", course.getName() );
		// Unit count and order match a single load of COURSE.
		assertEquals( 2, course.getUnits( context ).size() );
		Models.Unit unit = (Models.Unit) course.getUnits( context ).get( 0 );
		assertEquals( "Unit 1", unit.getName() );
		// Activities come back in course order, with 9001 included although it has no dialog.
		assertEquals( "[ECActivity (103621), ECActivity (103622), ECActivity (103623), ECActivity (9001)]",
				unit.getActivities( context ).toString() );
		Models.ECActivity learn = (Models.ECActivity) unit.getActivities( context ).get( 1 );
		assertEquals( 10362, learn.getChildId() );
		// The two identical word entries count as one quizzable word.
		assertEquals( 1, InternalContent.getQuizzableWords( context, learn ).size() );
		// The progress copy of the unit was added by updateById.
		assertFalse( Content.isCompleteActivityEventSent( context, 5011 ) );

		Models.Dialog d = Content.getDialog( context, 10362 );
		assertEquals( "Ordering Coffee", d.getName() );
		assertEquals( 2, d.getDifficulty() );
		List<AbstractModel> lines = d.getLines( context );
		// The order follows link insertion, 1036202 first.
		assertEquals( "[Line (1036202), Line (1036201)]", lines.toString() );
		assertEquals( "Line 1036201", ( (Line) lines.get( 1 ) ).getText() );
		assertEquals( 5, ( (Line) lines.get( 1 ) ).getStartTime() );
		// The speak activity for the dialog is its type-3 activity, 103623.
		assertEquals( 103623, Content.getSpeakActivity( context, 10362 ).getId() );
	}

	@Test
	public void aCourseLoadSkipsAWordWithoutRootAndReportsABrokenCourse() throws Exception {
		// Returns true although the only word lacks wordRootID; that word is dropped and its
		// activity is kept.
		assertTrue( Loader.loadCoursesFromJSON( context, new JSONArray( "[{courseID:502, name:'Travel',"
				+ " courseUnits:[{unitID:5021, name:'Unit 1'}], activities:[{activityID:105021, dialogID:10363,"
				+ " activityTypeID:2, unitID:5021, words:[{dialogLineID:1036301}]},"
				+ " {activityID:105022, dialogID:10363, activityTypeID:3, unitID:5021}]}]" ) ) );
		Models.Unit unit = (Models.Unit) Content.getCourse( context, 502 ).getUnits( context ).get( 0 );
		assertEquals( "[ECActivity (105021), ECActivity (105022)]", unit.getActivities( context ).toString() );
		// No units: the load is rolled back and reported as failed.
		assertFalse( Loader.loadCoursesFromJSON( context, new JSONArray( "[{courseID:503, name:'Broken'}]" ) ) );
	}

	@Test
	public void aReloadedCourseKeepsTheCompleteEventOfItsUnit() throws Exception {
		// Unit 5013 is not in the course, so no event is recorded for it.
		assertFalse( Content.isCompleteActivityEventSent( context, 5013 ) );
		ReflectionDB progress = ProgressDB.getInstance( context );
		Models.Unit unit = progress.retrieveById( Models.Unit.class, 5011 );
		// Sets the event date on the progress copy of unit 5011; the reload that follows must
		// leave it in place.
		unit.setCompleteActivityEventDate( "1700000000000" );
		progress.updateById( unit );
		Loader.loadCoursesFromJSON( context, new JSONArray( "[" + COURSE + "]" ) );
		assertTrue( Content.isCompleteActivityEventSent( context, 5011 ) );
	}

	@Test
	public void speakScoresGiveTheGradesOfGradesJson() throws Exception {
		Models.ECActivity speak = Content.getSpeakActivity( context, 10362 );
		List<AbstractModel> lines = Content.getDialog( context, 10362 ).getLines( context );
		// As the player stores a line's result: points, maximum and line score.
		InternalProgress.setProgress( context, lines.get( 0 ), Line.SPEAK_POINTS_PROGRESS_NAME, "4" );
		InternalProgress.setProgress( context, lines.get( 0 ), Line.SPEAK_MAX_POINTS_PROGRESS_NAME, "5" );
		InternalProgress.setProgress( context, lines.get( 0 ), Line.SPEAK_LINE_SCORE_PROGRESS_NAME, "0.86" );
		InternalProgress.setProgress( context, lines.get( 1 ), Line.SPEAK_POINTS_PROGRESS_NAME, "5" );
		InternalProgress.setProgress( context, lines.get( 1 ), Line.SPEAK_MAX_POINTS_PROGRESS_NAME, "5" );
		assertEquals( "A", Progress.getLetterGrade( context, speak ) );

		// A line spoken again replaces its points: 7 of 10.
		InternalProgress.setProgress( context, lines.get( 1 ), Line.SPEAK_POINTS_PROGRESS_NAME, "3" );
		// Setting the points again overwrites the stored value instead of adding another one.
		assertEquals( "3", Progress.getProgress( context, lines.get( 1 ), Line.SPEAK_POINTS_PROGRESS_NAME ) );
		assertNull( Progress.getProgress( context, lines.get( 1 ), Line.SPEAK_LINE_SCORE_PROGRESS_NAME ) );
		assertEquals( "C+", Progress.getLetterGrade( context, speak ) );
		assertEquals( "B+", Progress.getLetterGrade( context, lines.get( 0 ) ) );
		assertEquals( "F", Progress.getLetterGrade( context, lines.get( 1 ) ) );
	}

	@Test
	public void aLanguageWithoutGradesUsesTheJapaneseOnes() throws Exception {
		// Switches the app language to zh; a line score of 0.95 still grades as A.
		new Preferences( context ).setLanguage( "zh" );
		AbstractModel line = Content.getDialog( context, 10362 ).getLines( context ).get( 0 );
		InternalProgress.setProgress( context, line, Line.SPEAK_LINE_SCORE_PROGRESS_NAME, "0.95" );
		assertEquals( "A", Progress.getLetterGrade( context, line ) );
	}
}
