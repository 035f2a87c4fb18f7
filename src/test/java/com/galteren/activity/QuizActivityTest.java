/*
 * Robolectric tests that run QuizActivity from start to finish. Each signs in, loads course 501,
 * starts activity 9001 and builds the activity from the started intent, then taps answer views
 * directly and advances the main looper so posted steps run. The first test plays all 16 cards,
 * two of them answered wrong. It checks sounds, progress, question order, the result grade and
 * word list, and the events sent for the session. The second test leaves the quiz at its preroll,
 * marks every root word as bucket 1, then reopens and finishes the quiz and checks the stored word
 * states.
 */
package com.galteren.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galteren.R;
import com.galteren.account.AccountAccess;
import com.galteren.data.Content;
import com.galteren.data.db.ProgressDB;
import com.galteren.data.db.ReflectionDB;
import com.galteren.data.models.InternalModels.QuizWord;
import com.galteren.data.models.InternalModels.RootQuizWord;
import com.galteren.data.models.InternalModels.WordState;
import com.galteren.data.models.ModelHelper;
import com.galteren.service.EventServiceTest;
import com.galteren.util.ECStringUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class QuizActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Filled by the create listener with the shadow of every MediaPlayer the quiz creates;
	 * copy-on-write, so clearing and iterating do not clash with players added meanwhile.
	 */
	private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<ShadowMediaPlayer>();

	@Test
	public void aServedQuizAsksEachWordInBothModesAndGradesTheAnswers() throws Exception {
		EventServiceTest.signIn(app);
		// Session id for activity 9001 and the signed-in account, used below to read the events
		// sent for this run.
		String session = ECStringUtils.getActivitySessionId(app, 9001, AccountAccess.getCurrentAccount(app).getId());
		// Gives every data source an empty MediaInfo so the shadow players accept the quiz's sound
		// resources.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> players.add(shadow));

		Content.getCourse(app, 501);
		QuizActivity.start(app, 9001, 17, "501", "5011");
		// QuizActivity.start only records an intent on the shadow application; building
		// QuizActivity_ from that intent creates the quiz.
		QuizActivity quiz = Robolectric.buildActivity(QuizActivity_.class, shadowOf(app).getNextStartedActivity())
				.setup().get();
		idle(0);
		// The preroll dialog lists the eight quiz words; clicking its positive button starts the
		// questions.
		AlertDialog preroll = dialog(quiz, "");
		GridView grid = (GridView) preroll.findViewById(R.id.quiz_words_layout);
		assertEquals("coffee milk left nice medium station meet straight", items(grid.getAdapter(), 0));
		click(preroll);

		Map<String, String> meanings = meanings();
		List<String> asked = new ArrayList<String>();
		// 16 cards: each of the eight words once with the speaker shown (word asked) and once
		// without it (meaning asked), which asked records as the word prefixed with ~.
		for (int q = 0; q < 16; q++) {
			String question = text(quiz.findViewById(R.id.quiz_root_word));
			boolean match = quiz.findViewById(R.id.quiz_speaker).getVisibility() == View.VISIBLE;
			// Without the speaker the question is a meaning, so meanings maps it back to its word,
			// keeping both modes comparable in asked.
			asked.add((match ? "" : "~") + (match ? question : meanings.get(question)));
			// Cards 0 and 9 are answered wrong, which are coffee in the first mode and ~medium in
			// the second, leaving 14 of 16 right.
			boolean wrong = q == 0 || q == 9;
			// Cleared before each answer, so sounds sees only this card's players: index 0 is the
			// answer feedback and index 1 the sound after the 2600 ms wait.
			players.clear();
			answer(quiz, meanings, wrong);
			assertEquals(wrong ? R.raw.ec_quiz_answer_incorrect : R.raw.ec_quiz_answer_correct, sounds().get(0).intValue());
			idle(2600);
			if (!wrong) {
				// a new card follows a right answer, the session's end the last one
				assertEquals(q == 15 ? R.raw.ec_quiz_session_complete : R.raw.ec_quiz_show_new_flashcard,
						sounds().get(1).intValue());
			}
			// The bar counts answered cards, right or wrong, so after card q it reads q + 1.
			assertEquals(q + 1, ((ProgressBar) quiz.findViewById(R.id.quiz_progress)).getProgress());
			if (wrong) {
				// a wrong answer shows the word's definition; continuing moves on
				click(dialog(quiz, "Word Detail"));
			}
		}
		// Each word is asked once per mode, with no repeat after a wrong answer; both passes share
		// one order, which differs from the preroll grid's.
		assertEquals("[coffee, medium, milk, meet, nice, station, straight, left, ~coffee, ~medium, ~milk, ~meet,"
				+ " ~nice, ~station, ~straight, ~left]", asked.toString());

		// The next started intent is the result screen; 14 of 16 grades B+.
		Intent result = shadowOf(app).getNextStartedActivity();
		QuizResultActivity results = Robolectric.buildActivity(QuizResultActivity_.class, result).setup().get();
		assertEquals("B+", text(results.findViewById(R.id.quiz_grade)));
		ListView list = (ListView) results.findViewById(R.id.list_view);
		// The result list is alphabetical, unlike the preroll and question orders.
		assertEquals("coffee left medium meet milk nice station straight", items(list.getAdapter(), R.id.word_label));

		// The same two events before and after awaitIdle show that the background work sends no
		// extra event for this session.
		assertEquals("[StartActivity, CompleteActivity 14/16 B+]", EventServiceTest.sentEvents(session, 2).toString());
		EventServiceTest.awaitIdle();
		assertEquals("[StartActivity, CompleteActivity 14/16 B+]", EventServiceTest.sentEvents(session, 2).toString());
	}

	@Test
	public void aQuizLeftAtItsPrerollCompletesWhenOpenedAgainAndKeepsBucketedWordsDone() throws Exception {
		EventServiceTest.signIn(app);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		Content.getCourse(app, 501);
		QuizActivity.start(app, 9001, 17, "501", "5011");
		Intent intent = shadowOf(app).getNextStartedActivity();
		// setup followed by destroy leaves the quiz while its preroll is showing, before any
		// answer.
		Robolectric.buildActivity(QuizActivity_.class, intent).setup().destroy();
		ReflectionDB progress = ProgressDB.getInstance(app);
		// Stores a WordState at bucket 1 for every root word, then reopens the quiz from the same
		// intent.
		for (RootQuizWord w : ReflectionDB.getInstance(app).retrieveAll(RootQuizWord.class)) {
			progress.updateById(ModelHelper.buildWordState(new JSONObject().put("wordHeadID", w.getId()).put("bucket", 1)));
		}

		QuizActivity quiz = Robolectric.buildActivity(QuizActivity_.class, intent).setup().get();
		idle(0);
		Map<String, String> meanings = meanings();
		for (int q = 0; q < 16; q++) {
			// Only the last card, q == 15, is answered wrong; each 2600 ms idle lets that card's
			// follow-up step run.
			answer(quiz, meanings, q == 15);
			idle(2600);
		}
		// The result activity starts only after the Word Detail dialog for the wrong last answer
		// is continued.
		click(dialog(quiz, "Word Detail"));
		assertEquals(QuizResultActivity_.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// the last word's wrong answer gives way to its bucket
		for (WordState state : progress.retrieveAll(WordState.class)) {
			// matchMode times reverseMatchMode must be 1 for every stored state, including the
			// word answered wrong.
			assertEquals(1, state.getMatchMode() * state.getReverseMatchMode());
		}
	}

	/**
	 * Maps each word to its description and each description back to its word, so one lookup gives
	 * the right answer in either mode.
	 */
	private Map<String, String> meanings() {
		Map<String, String> meanings = new HashMap<String, String>();
		for (QuizWord w : ReflectionDB.getInstance(app).retrieveAll(QuizWord.class)) {
			meanings.put(w.getName(), w.getDescription());
			meanings.put(w.getDescription(), w.getName());
		}
		return meanings;
	}

	/** Taps the right choice, or a wrong one. */
	private void answer(QuizActivity quiz, Map<String, String> meanings, boolean wrong) {
		String question = text(quiz.findViewById(R.id.quiz_root_word));
		View tap = null;
		for (int id : new int[] { R.id.first_choice, R.id.second_choice, R.id.third_choice, R.id.forth_choice }) {
			// The comparison against wrong flips the choice: with wrong false the choice showing
			// the right answer is kept; with wrong true the last choice that doesn't show it is
			// kept.
			if (text(quiz.findViewById(id).findViewById(R.id.quiz_choice)).equals(meanings.get(question)) != wrong) {
				tap = quiz.findViewById(id);
			}
		}
		tap.performClick();
	}

	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private AlertDialog dialog(QuizActivity quiz, String tag) {
		// Idling first lets a pending dialog fragment be added before it is looked up by tag.
		idle(0);
		return (AlertDialog) ((DialogFragment) quiz.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	private void click(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs whatever the click posted before the test goes on.
		idle(0);
	}

	private List<Integer> sounds() {
		List<Integer> ids = new ArrayList<Integer>();
		for (ShadowMediaPlayer player : players) {
			// Players with no resource source are skipped, so only raw sound resources are listed,
			// in creation order.
			if (player.getSourceResId() != 0) {
				ids.add(player.getSourceResId());
			}
		}
		return ids;
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** The texts of an adapter's rows (of the view with the given id in each row, or the row itself). */
	private String items(ListAdapter adapter, int id) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, null);
			// An id of 0 reads the row view itself, as for the preroll grid; any other id reads
			// that child of the row.
			sb.append(i == 0 ? "" : " ").append(text(id == 0 ? row : row.findViewById(id)));
		}
		return sb.toString();
	}
}
