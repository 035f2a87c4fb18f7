/*
 * Shows the graded result from QuizActivity: the letter grade, plus a list of words with their
 * match and reverse-match flags, where tapping a word opens its definition dialog. It also manages
 * per-course return preferences. setReturnPreferences parks a unit id under a temporary key when a
 * quiz launches, and afterQuiz moves it to the final key that getReturnPreferences reads. The move
 * happens when this screen finishes or when the quiz's preroll is exited.
 */
package com.galteren.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galteren.R;
import com.galteren.data.models.InternalModels.QuizWord;
import com.galteren.fragments.AbstractDialogFragment.DialogFragmentListener;
import com.galteren.quiz.adapter.ResultListAdapter;
import com.galteren.quiz.fragments.QuizDefinitionDialogFragment;
import com.googlecode.androidannotations.annotations.EActivity;

@EActivity
public class QuizResultActivity extends AbstractLibraryActivity implements DialogFragmentListener{

	/**
	 * Keys take the form "QuizReturn-" plus the course id; the temporary key adds "-tmp".
	 */
	private static final String PREFERENCE_NAME = "ECQuizReturnPrefs";
	private static final String RETURN_PREF_PREFIX = "QuizReturn-";
	private static final String RETURN_PREF_TMP_SUFFIX = "-tmp"; 
	/**
	 * Course id from the result bundle, used by finish() to advance the return preference.
	 */
	private String parentKey = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.quiz_screen));
		infocusLogo(true);
		// The three arrays share one index per word, as QuizActivity.showQuizResult built them.
		Bundle b = getIntent().getExtras();
		int[] wordID = b.getIntArray(QuizActivity.QUIZ_RESULT_ID);
		boolean[] wordMatchStatus = b.getBooleanArray(QuizActivity.QUIZ_MATCH_STATUS);
		boolean[] wordReverseStatus = b.getBooleanArray(QuizActivity.QUIZ_REVERSE_STATUS);
		String grade = b.getString(QuizActivity.QUIZ_GRADE);
		parentKey = b.getString(QuizActivity.RETURN_PARENT_KEY_EXTRA);

		View view = getLayoutInflater().inflate(R.layout.ec_quiz_result, null);

		Button continueQuiz = (Button) view.findViewById(R.id.continue_quiz);
		continueQuiz.setOnClickListener(continueQuizListener);
		TextView quizGrade = (TextView) view.findViewById(R.id.quiz_grade);
		quizGrade.setText(grade);
		final QuizResultActivity myself = this;
		ListView lv = (ListView) view.findViewById(R.id.list_view);
		lv.setAdapter(new ResultListAdapter(this, wordID, wordMatchStatus, wordReverseStatus));
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int pos, long arg3) {
				// The adapter's items are cast to QuizWord, and the tapped word's id goes to the
				// definition dialog under "wordKey".
				QuizWord q = (QuizWord) parent.getAdapter().getItem(pos);
				myself.showWordDetails(q.getId());
			}
		});
		
		setContentView(view);
	}

	/**
	 * Call this to dismiss the quiz result view and return to the content/dashboard page.
	 * 
	 * @param activity - The quiz activity.
	 * @param parentKey - in the return preferences, this is the courseId.
	 * @param finishActivity - should ("finish()" be called on activity?)
	 */
	public final static void afterQuiz(Activity activity, String parentKey, boolean finishActivity) {
		// advance preferences data
		if (parentKey != null)
			advanceReturnPreferences(activity, parentKey);
		// This is false when called from the finish() override, because finishing again there
		// would re-enter that override without end.
		if (finishActivity)
			activity.finish();
	}
	
	@Override
	public void finish() {
		// Every way out of this screen passes through here, including the continue button, so the
		// return preference is always advanced.
		afterQuiz(this, parentKey, false);	// do the preferences using the return, but finish activity (in super)
		super.finish();
	}

	View.OnClickListener continueQuizListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			QuizResultActivity.this.finish();
		}
	};
	
	
	private void showWordDetails(int id){
		Bundle b = new Bundle(1);
		b.putInt("wordKey", id);
		QuizDefinitionDialogFragment definitionDialog = new QuizDefinitionDialogFragment();
		definitionDialog.setArguments(b);
		definitionDialog.show(getSupportFragmentManager(),"Word Detail");
	}

	@Override
	protected boolean showHomeAsUp() {
		return true;
	}

	/**
	 * The definition dialog's only button just closes it.
	 */
	@Override
	public void positiveDialogClick(DialogFragment dialog) {
		// only 1 button
		dialog.dismiss();		
	}

	@Override
	public void negativeDialogClick(DialogFragment dialog) {
		// no buttons
	}

	@Override
	public void cancelDialogClick(DialogFragment dialog) {
		// no buttons

	}
	
	public static void setReturnPreferences(Context ctx, String courseId, String unitId) {
		SharedPreferences sp = ctx.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Removing the final key means getReturnPreferences returns null for this course until the
		// temporary value is advanced. commit writes synchronously.
		sp.edit().remove(RETURN_PREF_PREFIX+courseId).putString(RETURN_PREF_PREFIX+courseId+RETURN_PREF_TMP_SUFFIX, unitId).commit();
	}

	/**
	 * Moves the temporary return value to the final key. Called from afterQuiz.
	 */
	private final static void advanceReturnPreferences(Context ctx, String parentKey) {
		SharedPreferences sp = ctx.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		String tmpKey = RETURN_PREF_PREFIX+parentKey+RETURN_PREF_TMP_SUFFIX;
		// If no temporary value exists, val is null, and putString with null removes the final key
		// as well.
		String val = sp.getString(tmpKey, null);
		sp.edit().remove(tmpKey).putString(RETURN_PREF_PREFIX+parentKey, val).commit();
	}
	
	/**
	 * Not advancing return preferences. In the case you want to clear the listed Unit.
	 */
	public static void clearReturnPreferences(Context ctx, String parentKey) {
		SharedPreferences sp = ctx.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Removes both keys, so neither a pending nor an advanced unit stays listed.
		sp.edit().remove(RETURN_PREF_PREFIX+parentKey).remove(RETURN_PREF_PREFIX+parentKey+RETURN_PREF_TMP_SUFFIX).commit();
	}

	/**
	 * return unitId whose return preferences are set on the given course.
	 */
	public static String getReturnPreferences(Context ctx, String parentKey) {
		SharedPreferences sp = ctx.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Null until a quiz on this course has been advanced.
		return sp.getString(RETURN_PREF_PREFIX+parentKey, null);
	}

	
	
}
