/*
 * Holds a fixed list of n root words and an index over 2n questions: indexes below n are match
 * questions, the rest reverse ones, and both map to a word by question % n. getNextWord advances
 * the index and builds the shuffled choices, the getters describe the current question, and
 * recordAnswer stores the result and counts it.
 */
package com.galteren.util;

import android.content.Context;

import com.galteren.data.InternalProgress;
import com.galteren.data.Progress;
import com.galteren.data.db.ProgressDB;
import com.galteren.data.db.ReflectionDB;
import com.galteren.data.models.AbstractModel;
import com.galteren.data.models.InternalModels.QuizExample;
import com.galteren.data.models.InternalModels.QuizWord;
import com.galteren.data.models.InternalModels.RootQuizWord;
import com.galteren.data.models.InternalModels.WordState;
import com.galteren.data.models.ModelHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Asks every quiz word twice: first each word in match mode (the word is shown, its meaning is
 * chosen), then each word in reverse mode (the meaning is shown, the word is chosen). The choices
 * are the word and its distractors, shuffled. An answer is kept as the root word's match or
 * reverse progress (GOOD/BAD) and in its word state, with the time it was given.
 */
public class QuizEngine {

	/**
	 * Handed out by getAllWords so a caller can pass it back to isModeCorrect.
	 */
	public static class Word {
		private final RootQuizWord rootQuizWord;

		Word(RootQuizWord rootQuizWord) {
			this.rootQuizWord = rootQuizWord;
		}

		public RootQuizWord getRootQuizWord() {
			return rootQuizWord;
		}
	}

	private final Context context;
	private final List<Word> words = new ArrayList<Word>();
	/** The current question: words.size() match questions, then as many reverse ones. */
	private int question = -1;
	/**
	 * Counts recordAnswer calls, so it trails question until the current one is answered.
	 */
	private int answered = 0;
	/**
	 * choices and correctIndex are rebuilt only when getNextWord returns a word, so after the last
	 * question they keep the last one's values.
	 */
	private List<String> choices;
	private int correctIndex;

	public QuizEngine(Context context, String activitySessionId, int quizId, int quizTypeId, int unitId,
			List<RootQuizWord> rootWords) {
		this.context = context;
		for (RootQuizWord rootWord : rootWords) {
			words.add(new Word(rootWord));
		}
	}

	public int getMaxProgress() {
		return words.size() * 2;
	}

	public int getProgress() {
		return answered;
	}

	public List<Word> getAllWords() {
		return words;
	}

	/**
	 * Moves to the next question and shuffles its choices; null when every question was asked.
	 */
	public RootQuizWord getNextWord() {
		question++;
		// With 3 words, indexes 0 to 2 give the words in order in match mode, 3 to 5 the same
		// words in reverse mode, and 6 gives null.
		RootQuizWord word = getCurrentWord();
		if (word != null) {
			// choice reads isMatchWord, so it must run after question has been advanced.
			String answer = choice(word.getWordDetail(context));
			choices = new ArrayList<String>();
			choices.add(answer);
			for (AbstractModel distractor : word.getDistractors(context)) {
				choices.add(choice((QuizWord) distractor));
			}
			Collections.shuffle(choices);
			// The answer's position is found after the shuffle, so recordAnswer can compare a
			// tapped index directly.
			correctIndex = choices.indexOf(answer);
		}
		return word;
	}

	public RootQuizWord getCurrentWord() {
		// question is -1 before the first getNextWord; getAudioURL, getQuestion, getExample and
		// recordAnswer dereference the result, so they need a current question.
		if (question < 0 || question >= getMaxProgress()) {
			return null;
		}
		return words.get(question % words.size()).getRootQuizWord();
	}

	public boolean isMatchWord() {
		return question < words.size();
	}

	public String getAudioURL() {
		return getCurrentWord().getWordDetail(context).getAudioURL();
	}

	/** The word in match mode, its meaning in reverse mode. */
	public String getQuestion() {
		QuizWord word = getCurrentWord().getWordDetail(context);
		return isMatchWord() ? word.getName() : word.getDescription();
	}

	/**
	 * The word's first example sentence; in reverse mode, where the word is the answer, with the
	 * word blanked. Empty when the word has no example.
	 */
	public String getExample() {
		RootQuizWord word = getCurrentWord();
		List<AbstractModel> examples = word.getExamples(context);
		if (examples.isEmpty()) {
			return "";
		}
		QuizExample example = (QuizExample) examples.get(0);
		String text = example.getText();
		if (!isMatchWord()) {
			String orthography = example.getOrthogrophy(context, word);
			// replace swaps every occurrence in the sentence, not only the first.
			text = text.replace(orthography, ECStringUtils.blankWord(orthography));
		}
		return text;
	}

	public List<String> getShuffledChoices() {
		return choices;
	}

	/**
	 * Records the answer given by the tapped choice and returns the index of the right choice.
	 */
	public int recordAnswer(int tappedIndex) {
		RootQuizWord word = getCurrentWord();
		boolean correct = tappedIndex == correctIndex;
		boolean match = isMatchWord();
		// The progress entry is set before the word state is touched, so it is kept even if
		// storing the state fails.
		InternalProgress.setProgress(context, word, match ? RootQuizWord.MATCH_MODE_PROGRESS
				: RootQuizWord.REVERSE_MATCH_MODE_PROGRESS, correct ? Progress.States.GOOD : Progress.States.BAD);

		ReflectionDB progDB = ProgressDB.getInstance(context);
		String now = "" + System.currentTimeMillis();
		try {
			WordState state = progDB.retrieveById(WordState.class, word.getId());
			if (state == null) {
				// A word without stored state gets a new one keyed by its id.
				state = ModelHelper.buildWordState(new JSONObject().put("wordHeadID", word.getId()));
			}
			if (match) {
				// Only the current mode's result and time change, so the other mode's last result
				// is kept; 1 means correct, 0 wrong.
				state.setMatchMode(correct ? 1 : 0);
				state.setMatchModeDate(now);
			} else {
				state.setReverseMatchMode(correct ? 1 : 0);
				state.setReverseMatchModeDate(now);
			}
			progDB.updateById(state);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Counted even when storing the state failed.
		answered++;
		return correctIndex;
	}

	public boolean isModeCorrect(Word word, String progressName) {
		return Progress.States.GOOD.equals(Progress.getProgress(context, word.getRootQuizWord(), progressName));
	}

	/** What is chosen: the meaning in match mode, the word in reverse mode. */
	private String choice(QuizWord word) {
		return isMatchWord() ? word.getDescription() : word.getName();
	}
}
