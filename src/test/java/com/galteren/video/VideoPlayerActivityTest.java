/*
 * Drives the lesson screens under Robolectric. Setup waits until dialog 10362 has its media
 * cached, then opens the detail screen through the dialog's own action. Each test taps a mode
 * there to start VideoPlayerActivity and steps it through watch, learn or speak with a shadowed
 * VideoView, keyboard and microphone. The main looper runs only when idle or waitFor advances its
 * clock, while caching, recording and grading threads run in real time, so waitFor interleaves
 * both. The controllers, the loaded dialog and the sample counter written by the mic thread are
 * shared between the helpers and the tests.
 */
package com.galteren.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.inputmethodservice.KeyboardView;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.galteren.R;
import com.galteren.account.AccountAccess;
import com.galteren.account.Preferences;
import com.galteren.activity.DialogDetailActivity;
import com.galteren.activity.DialogDetailActivity_;
import com.galteren.data.Content;
import com.galteren.data.Progress;
import com.galteren.data.db.ReflectionDB;
import com.galteren.data.models.AbstractModel;
import com.galteren.data.models.InternalModels;
import com.galteren.data.models.Models;
import com.galteren.util.Colors;
import com.galteren.video.widget.LearnModeEditText;
import com.norvarex.StandIns;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/**
 * The lesson from the detail screen on, as the app opens it (Content.getDialog, get1234Action), against the
 * content stand-in server: the video is driven through its VideoView, speech through the mic.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VideoPlayerActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<DialogDetailActivity_> detail;
	/**
	 * Set by play() and used again when a test sends configuration changes.
	 */
	private ActivityController<VideoPlayerActivity_> player;
	/**
	 * Assigned inside the setup callable, so it holds the last reload, the one with all media
	 * cached.
	 */
	private Models.Dialog dialog;
	/** Samples the mic gave. */
	private volatile int samples;

	@BeforeClass
	public static void server() {
		StandIns.start(StandIns.CONTENT);
	}

	@Before
	public void openDetailScreen() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertNotNull(AccountAccess.getDefaultAccount(app, app.getString(com.norvarex.R.string.oauth_key),
				app.getString(com.norvarex.R.string.oauth_secret), app.getString(com.norvarex.R.string.partner_id)));
		// This first load starts the caching, and the loop below reloads until all three paths are
		// file: URIs. Splitting on "file:" then gives 4 parts: an empty leading part plus one per
		// path.
		Content.getDialog(app, 10362);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				dialog = Content.getDialog(app, 10362);
				return (dialog.getVideoPath() + dialog.getAudioPath() + dialog.getThumbnailPath()).split("file:").length == 4;
			}
		});
		// The action starts the detail screen through the application. Its intent is taken from
		// the application shadow and the activity is built and set up from it.
		dialog.get1234Action(app).run(app);
		detail = Robolectric.buildActivity(DialogDetailActivity_.class, shadowOf(app).getNextStartedActivity()).setup();
	}

	@Test
	public void detailScreenShowsTheDialogAndShares() throws Exception {
		final DialogDetailActivity a = detail.get();
		// The thumbnail is set asynchronously, so the test waits for a drawable.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) a.findViewById(R.id.video_thumbnail)).getDrawable() != null;
			}
		});
		assertEquals("Ordering Coffee", ((TextView) a.findViewById(R.id.video_title)).getText().toString());
		assertEquals(R.drawable.ec_icon_default_carat, badge(a, R.id.watch_only));
		assertEquals(app.getString(R.string.speak_video), ((TextView) a.findViewById(R.id.speak_only).findViewById(R.id.wls_text)).getText().toString());
		a.findViewById(R.id.share_only).performClick();
		// Sharing is checked only by the action of the broadcast it sends.
		assertEquals("com.norvarex.action.message.getshare", lastBroadcast().getAction());
	}

	@Test
	public void watchPlaysThroughTheLinesWithWordsAndSubtitles() throws Exception {
		VideoPlayerActivity p = play(R.id.watch_only);
		for (AbstractModel line : dialog.getLines(app)) {
			// Each line counts as watched once the video is past its end and 300 ms of clock have
			// run.
			pastEnd(p, line);
			assertEquals("COMPLETE", Progress.getProgress(app, line, "LineWatchState"));
		}
		assertEquals("100", Progress.getProgress(app, p.pm.getECActivity(), "Activity%"));

		// The first word of the last line opens its definition.
		p.getWindow().getDecorView().findViewWithTag(p.pm.getCurrentLine().getWords(app).get(0)).performClick();
		// Word views carry their word model as tag. idle(0) runs the posted click work, so the
		// dialog fragment exists.
		idle(0);
		AlertDialog definition = dialog(p, "Word Detail");
		assertEquals("No", ((TextView) definition.findViewById(R.id.word_title)).getText().toString());
		assertTrue(((TextView) definition.findViewById(R.id.word_desc)).getText().toString().contains("used to refuse or disagree"));
		definition.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// CC: the local transcript off.
		p.findViewById(R.id.cc).performClick();
		idle(0);
		AlertDialog cc = dialog(p, "transcript");
		// Item 1 of the list turns the local transcript off, as the preference check below shows.
		shadowOf(cc).clickOnItem(1);
		cc.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertFalse(new Preferences(app).isLocalTranscriptEnabled());
		assertEquals(View.GONE, p.findViewById(R.id.translationText).getVisibility());
		assertEquals(View.VISIBLE, p.findViewById(R.id.transcriptLayout).getVisibility());

		// The end: done; the detail screen starts learn mode next and shows watch done.
		shadowOf((VideoView) p.findViewById(R.id.videoView)).getOnCompletionListener().onCompletion(null);
		// The shadow VideoView never plays, so its completion listener is fired directly before
		// Done is clicked.
		p.findViewById(R.id.doneButton).performClick();
		waitFor(finishing(p));
		// The two activities are built separately, so the player's result is handed to the detail
		// screen by hand.
		shadowOf(detail.get()).receiveResult(p.getIntent(), shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		assertEquals("LEARN", shadowOf(detail.get()).getNextStartedActivityForResult().intent.getStringExtra("extra_string"));
		// The badge is checked after a pause and resume of the detail screen.
		detail.pause().resume();
		assertEquals(R.drawable.ec_icon_done, badge(detail.get(), R.id.watch_only));
	}

	@Test
	public void learnMarksAndRecordsRightAndWrongAnswers() throws Exception {
		VideoPlayerActivity p = play(R.id.learn_only);
		InternalModels.Line line = p.pm.getCurrentLine();
		// Words here are "A" at index 0, "medium" at 1 and "coffee" at 2; the blanks are asked in
		// that order.
		assertEquals("A medium coffee with milk, please.", line.getText());
		pastEnd(p, line);
		type(p, "medium");
		p.findViewById(R.id.playAgainButton).performClick();
		idle(0);
		// After the replay the line ends again and the next blank, "coffee", is asked.
		pastEnd(p, line);
		type(p, "cofee");

		List<AbstractModel> words = line.getWords(app);
		AbstractModel medium = words.get(1), coffee = words.get(2);
		assertEquals("GOOD", Progress.getProgress(app, medium, "LearnProgress"));
		assertEquals("BAD", Progress.getProgress(app, coffee, "LearnProgress"));
		// The misspelt input is kept on the LineWord row.
		assertEquals("cofee", ((InternalModels.LineWord) ReflectionDB.getInstance(app).retrieveById(InternalModels.LineWord.class, coffee.getId())).getLearnModeInput());
		// One wrong word leaves the line INCOMPLETE.
		assertEquals("INCOMPLETE", Progress.getProgress(app, line, "LineLearnState"));
		Colors colors = new Colors(app.getResources());
		// Word views take the word model's id as their view id.
		assertEquals(colors.green, ((TextView) p.findViewById(medium.getId())).getCurrentTextColor());
		assertEquals(colors.red, ((TextView) p.findViewById(coffee.getId())).getCurrentTextColor());

		// Replay plays the line's slow audio, then asks again.
		idle(2000);
		// Gives the shadow media player information for the dialog's audio source, so replay can
		// prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(dialog.getAudioPath())), new ShadowMediaPlayer.MediaInfo(16264, 0));
		p.findViewById(R.id.learnReplay).performClick();
		// Idles for the line's audio span plus 100 ms, so the replay finishes, the keyboard
		// returns and the wrong word's box is cleared.
		idle(line.getAudioEnd() - line.getAudioStart() + 100);
		assertEquals(View.VISIBLE, p.findViewById(R.id.keyboardview).getVisibility());
		assertEquals("", ((TextView) p.findViewById(coffee.getId())).getText().toString());
	}

	@Test
	public void learnAnswersIgnoreCaseAndMayDropApostrophesOrSpaceHyphens() throws Exception {
		VideoPlayerActivity p = play(R.id.learn_only);
		InternalModels.Line line = p.pm.getCurrentLine();
		InternalModels.LineWord word = (InternalModels.LineWord) line.getWords(app).get(1);
		String[][] cases = { { "don't", "DONT", "GOOD" }, { "don't", " Don't ", "GOOD" }, { "don't", "do not", "BAD" },
				{ "well-known", "well known", "GOOD" }, { "well-known", "wellknown", "BAD" } };
		for (String[] c : cases) {
			SQLiteDatabase db = ReflectionDB.getInstance(app).openDB();
			// Renames the word straight in the BaseWord table, so each case checks a new expected
			// word through a fresh LearnModeEditText.
			db.execSQL("UPDATE BaseWord SET name = ? WHERE id = ?", new Object[] { c[0], word.getBaseWordId() });
			db.close();
			LearnModeEditText box = new LearnModeEditText(p, line, p.pm, word);
			box.setText(c[1]);
			box.onEditorAction(EditorInfo.IME_ACTION_DONE);
			// The message names the word and the input, so a failing case identifies itself.
			assertEquals(c[0] + " / " + c[1], c[2], Progress.getProgress(app, word, "LearnProgress"));
		}
	}

	@Test
	public void speakGradesARecordingAndRejectsSilence() throws Exception {
		final VideoPlayerActivity p = play(R.id.speak_only);
		final InternalModels.Line line = p.pm.getCurrentLine();
		pastEnd(p, line);
		// The tone lasts exactly the line's length in ms.
		int length = line.getEndTime() - line.getStartTime();
		record(p, length, 0, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) p.findViewById(R.id.bigText)).getText().length() > 0;
			}
		});
		// 5 s of clock after the feedback appears let the remaining timed steps run.
		idle(5000);
		String grade = Progress.getLetterGrade(app, line);
		assertEquals("GOOD", Progress.getProgress(app, line, "LineSpeakStatus"));
		assertEquals("A+", grade);
		assertEquals("5", Progress.getProgress(app, line, "LineSpeakPoints"));
		// A+ shows as 100 and is stored as 5 points.
		assertEquals("100", ((TextView) p.findViewById(R.id.speak_grade_text)).getText().toString());
		assertEquals("GOOD", Progress.getProgress(app, line.getWords(app).get(1), "SpeakProgress"));
		Intent score = lastBroadcast();
		assertEquals("com.norvarex.action.message.getSpeakScore", score.getAction());
		// The broadcast carries the letter grade and the dialog id.
		assertEquals(grade, score.getStringExtra("speak_score"));
		assertEquals(10362, score.getIntExtra("dialogid", 0));

		// A 0 ms tone is pure silence. It must be rejected with a toast, bring the record button
		// back and leave the earlier GOOD result unchanged.
		record(p, 0, 0, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals(app.getString(R.string.too_quiet), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, p.findViewById(R.id.recordButton).getVisibility());
		assertEquals("GOOD", Progress.getProgress(app, line, "LineSpeakStatus"));

		// A pause inside "with": a word said in part makes a good grade OKAY.
		record(p, length, 1200, 1450);
		// The pause covers 1200 to 1450 ms, samples 19200 to 23200, inside word index 3.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "OKAY".equals(Progress.getProgress(app, line, "LineSpeakStatus"));
			}
		});
		assertEquals("OKAY", Progress.getProgress(app, line.getWords(app).get(3), "SpeakProgress"));
		assertEquals("A", Progress.getLetterGrade(app, line));
		final List<String> okay = new ArrayList<String>();
		// The eight feedback strings okay1 to okay8 are looked up by name; bigText must show one
		// of them.
		for (int i = 1; i <= 8; i++) {
			okay.add(app.getString(app.getResources().getIdentifier("okay" + i, "string", app.getPackageName())));
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return okay.contains(((TextView) p.findViewById(R.id.bigText)).getText().toString());
			}
		});
	}

	@Test
	public void theSpeakPrerollPreviewsTheDialog() throws Exception {
		detail.get().findViewById(R.id.speak_only).performClick();
		final VideoPlayerActivity p = Robolectric.buildActivity(VideoPlayerActivity_.class,
				shadowOf(detail.get()).getNextStartedActivityForResult().intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return p.getSupportFragmentManager().findFragmentByTag("SPEAK Preroll") != null;
			}
		});
		TextView preview = (TextView) dialog(p, "SPEAK Preroll").findViewById(R.id.preroll_text);
		assertEquals(View.VISIBLE, preview.getVisibility());
		// The preview is cut short and ends in an ellipsis.
		assertEquals("Order a coffee at a \u2026", preview.getText().toString());
	}

	@Test
	public void theTranscriptStaysPutWhileAnAnswerIsTyped() throws Exception {
		VideoPlayerActivity p = play(R.id.learn_only);
		pastEnd(p, p.pm.getCurrentLine());
		// a swipe across the transcript that starts on the word being typed stays with the word
		View pager = p.findViewById(R.id.pager), word = p.findViewById(p.pm.getCurrentLine().featuredWords.get(0));
		int[] at = new int[2], from = new int[2];
		word.getLocationInWindow(at);
		pager.getLocationInWindow(from);
		// The word's centre in the pager's coordinates: the window positions' difference plus half
		// the word's size.
		int x = at[0] - from[0] + word.getWidth() / 2, y = at[1] - from[1] + word.getHeight() / 2;
		for (int i = 0; i <= 10; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// 11 events, 20 ms apart, move left 40 px each, 400 px in all. Every event must be
			// consumed.
			assertTrue(pager.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, action, x - i * 40, y, 0)));
		}
	}

	@Test
	public void thePlayerTurnsTwiceWhileShown() throws Exception {
		VideoPlayerActivity p = play(R.id.watch_only);
		Configuration config = new Configuration(p.getResources().getConfiguration());
		// the platform throws SuperNotCalledException unless onConfigurationChanged reaches Activity's
		Field called = android.app.Activity.class.getDeclaredField("mCalled");
		called.setAccessible(true);
		// Landscape, then back to portrait.
		for (int turn : new int[] { Configuration.ORIENTATION_LANDSCAPE, Configuration.ORIENTATION_PORTRAIT }) {
			config.orientation = turn;
			called.setBoolean(p, false);
			player.configurationChange(config);
			assertTrue(called.getBoolean(p));
		}
	}

	/** Taps a mode on the detail screen, opens the player it starts, leaves the preroll and lets the video play. */
	private VideoPlayerActivity play(int mode) throws Exception {
		detail.get().findViewById(mode).performClick();
		Intent intent = shadowOf(detail.get()).getNextStartedActivityForResult().intent;
		player = Robolectric.buildActivity(VideoPlayerActivity_.class, intent).setup();
		VideoPlayerActivity p = player.get();
		final ShadowVideoView video = shadowOf((VideoView) p.findViewById(R.id.videoView));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A video URI appears once the player has loaded the dialog's media.
				return video.getVideoURIString() != null;
			}
		});
		// The preroll is tagged with the mode name, for example "LEARN Preroll"; its positive
		// button leaves it.
		dialog(p, intent.getStringExtra("extra_string") + " Preroll").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		video.setDuration(12000);
		// The shadow never prepares on its own, so a 12000 ms duration is set and onPrepared is
		// fired directly.
		video.getOnPreparedListener().onPrepared(null);
		return p;
	}

	private static void pastEnd(VideoPlayerActivity p, AbstractModel line) {
		((VideoView) p.findViewById(R.id.videoView)).seekTo(((InternalModels.Line) line).getEndTime() + 1);
		// 1 ms past the end, then 300 ms of clock, so the player's timed checks see the line as
		// ended.
		idle(300);
	}

	/** Types on the player's keyboard, then enter. */
	private static void type(VideoPlayerActivity p, String s) throws Exception {
		Method m = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
		m.setAccessible(true);
		KeyboardView.OnKeyboardActionListener keys = (KeyboardView.OnKeyboardActionListener) m.invoke(p.findViewById(R.id.keyboardview));
		for (char c : s.toCharArray()) {
			// Letter codes count up from 29 for 'a', so only lowercase letters map.
			keys.onKey(c - 'a' + 29, null);
		}
		// Code 10 ends the input, the enter of the doc comment.
		keys.onKey(10, null);
		idle(0);
	}

	/** Records a line: toneMs of a loud tone but for a pause, then silence, until Done. */
	private void record(VideoPlayerActivity p, final int toneMs, final int pauseFromMs, final int pauseToMs) throws Exception {
		// volatile because the mic thread increments it while the test thread polls it.
		samples = 0;
		// Robolectric asks this provider for a source for each AudioRecord, and the source fills
		// every read.
		ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
			public ShadowAudioRecord.AudioRecordSource get(final AudioRecord record) {
				return new ShadowAudioRecord.AudioRecordSource() {
					public int readInByteArray(byte[] b, int offset, int size, boolean blocking) {
						// No data unless the record is actually recording.
						if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
							return 0;
						}
						// Each sample is 16 bits, low byte first, 2 bytes each. The code writes 16
						// samples per ms, so a 1000 ms tone is 16000 samples.
						for (int i = offset; i < offset + size; i += 2, samples++) {
							boolean pause = samples >= pauseFromMs * 16 && samples < pauseToMs * 16;
							// A sine with a period of 50 samples and an amplitude of 12000, or
							// zero inside the pause and after the tone.
							int v = samples < toneMs * 16 && !pause ? (int) (12000 * Math.sin(samples * Math.PI / 25)) : 0;
							b[i] = (byte) v;
							b[i + 1] = (byte) (v >> 8);
						}
						if (samples >= toneMs * 16) {
							// silence comes at the pace of a mic
							try {
								// size bytes are size / 2 samples, which is size / 32 ms at 16
								// samples per ms; 3200 bytes sleep 100 ms.
								Thread.sleep(size / 32);
							} catch (InterruptedException e) {
							}
						}
						return size;
					}
				};
			}
		});
		ShadowToast.reset();
		p.findViewById(R.id.recordButton).performClick();
		// idle(0) runs the work the record click posted, so recording starts.
		idle(0);
		// Waits until the tone plus 3200 samples, or 200 ms, of silence have been read. It gives
		// up after 500 × 20 ms, about 10 s.
		for (int i = 0; samples < toneMs * 16 + 3200; i++) {
			assertTrue("the mic is read", i < 500);
			Thread.sleep(20);
		}
		// Done on the Recording dialog ends the recording and starts grading.
		dialog(p, "Recording").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static AlertDialog dialog(VideoPlayerActivity p, String tag) {
		return (AlertDialog) ((DialogFragment) p.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	private static int badge(DialogDetailActivity a, int mode) {
		// The resource id the status background was created from shows which badge is set.
		return shadowOf(a.findViewById(mode).findViewById(R.id.wls_status).getBackground()).getCreatedFromResId();
	}

	private Intent lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The newest broadcast the app sent.
		return sent.get(sent.size() - 1);
	}

	private static Callable<Boolean> finishing(final VideoPlayerActivity p) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return p.isFinishing();
			}
		};
	}

	private static void idle(int ms) {
		// Advances the main looper's clock by ms and runs what falls due; idle(0) runs only what
		// is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper and the clock until the condition holds, while background threads work. */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 500 passes, each with 10 ms of looper clock and 20 ms of real time, for about 5 s
		// of clock. The condition is checked after each advance.
		for (int i = 0; i < 500; i++) {
			idle(10);
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
