/*
 * Signs in, loads eight root quiz words through Content and answers all sixteen QuizEngine
 * questions, eight in match mode and then eight in reverse mode, with a fixed pattern of wrong
 * answers. It then checks the question, example and choices for each word and the right or wrong
 * result per word and mode. The answers must also be stored as WordState rows in ProgressDB under
 * the id 5011 passed to the engine.
 */
package com.galteren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galteren.data.Content;
import com.galteren.data.db.ProgressDB;
import com.galteren.data.models.AbstractModel;
import com.galteren.data.models.InternalModels.QuizWord;
import com.galteren.data.models.InternalModels.RootQuizWord;
import com.galteren.data.models.InternalModels.WordState;
import com.galteren.service.EventServiceTest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class QuizEngineTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void eachWordIsAskedInMatchThenReverseModeAndEachAnswerIsRecorded() throws Exception {
		EventServiceTest.signIn(app);
		Content.getCourse(app, 501);
		List<RootQuizWord> words = new ArrayList<RootQuizWord>();
		for (AbstractModel word : Content.getQuiz(app, 9001, 501).getRootQuizWords(app)) {
			words.add((RootQuizWord) word);
		}
		QuizEngine engine = new QuizEngine(app, "s", 9001, 17, 5011, words);
		// 16 questions: the 8 words, once in each mode.
		assertEquals(16, engine.getMaxProgress());

		for (int q = 0; q < 16; q++) {
			// Words come in list order, twice over: q % 8.
			assertSame(words.get(q % 8), engine.getNextWord());
			boolean match = q < 8;
			assertEquals(match, engine.isMatchWord());
			QuizWord word = words.get(q % 8).getWordDetail(app);
			// Match mode asks with the name and expects the description; reverse mode asks the
			// other way round.
			String answer = match ? word.getDescription() : word.getName();
			assertEquals(match ? word.getName() : word.getDescription(), engine.getQuestion());
			// the word is blanked out of its example only where it is the answer
			assertEquals(match, engine.getExample().toLowerCase().contains(word.getName()));

			List<String> choices = engine.getShuffledChoices();
			// Four distinct choices, with the answer among them exactly once.
			assertEquals(4, new HashSet<String>(choices).size());
			assertEquals(1, Collections.frequency(choices, answer));
			// every third answer is wrong: match for words 0, 3, 6; reverse for words 1, 4, 7
			int right = choices.indexOf(answer);
			// recordAnswer returns the index of the right choice whatever index is given. Here q =
			// 0, 3, 6 are wrong matches and q = 9, 12, 15 are wrong reverses, on words 1, 4 and 7.
			assertEquals(right, engine.recordAnswer(q % 3 == 0 ? (right + 1) % 4 : right));
			assertEquals(q + 1, engine.getProgress());
		}
		// After the last answer there is no next or current word.
		assertNull(engine.getNextWord());
		assertNull(engine.getCurrentWord());

		StringBuilder results = new StringBuilder();
		for (QuizEngine.Word w : engine.getAllWords()) {
			results.append(engine.isModeCorrect(w, RootQuizWord.MATCH_MODE_PROGRESS) ? "+" : "-")
					.append(engine.isModeCorrect(w, RootQuizWord.REVERSE_MATCH_MODE_PROGRESS) ? "+ " : "- ");
		}
		// One pair per word, match result then reverse result: word 0 "-+", word 1 "+-", word 2
		// "++", and the pattern repeats.
		assertEquals("-+ +- ++ -+ +- ++ -+ +- ", results.toString());

		List<WordState> states = ProgressDB.getInstance(app).retrieveAllWordStates(WordState.class, 5011);
		assertEquals(8, states.size());
		for (WordState state : states) {
			assertNotNull(state.getMatchModeDate());
			assertNotNull(state.getReverseMatchModeDate());
		}
		// The first row reads 0 for the wrong match and 1 for the right reverse, like word 0
		// above.
		assertEquals("0 1", states.get(0).getMatchMode() + " " + states.get(0).getReverseMatchMode());
		// No rows exist under an id the engine was not given.
		assertTrue(ProgressDB.getInstance(app).retrieveAllWordStates(WordState.class, 5012).isEmpty());
	}
}
