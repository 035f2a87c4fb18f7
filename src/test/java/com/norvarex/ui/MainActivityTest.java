package com.norvarex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norvarex.EmbeddedActivities;
import com.galteren.account.AccountAccess;
import com.galteren.activity.DialogDetailActivity;
import com.galteren.activity.DialogDetailActivity_;
import com.galteren.data.Content;
import com.galteren.data.InternalProgress;
import com.galteren.data.models.AbstractModel;
import com.galteren.data.models.InternalModels;
import com.galteren.data.models.Models;
import com.norvarex.R;
import com.norvarex.StandIns;
import com.norvarex.bean.HistoryInfo;
import com.norvarex.bean.VideoItem;
import com.norvarex.broadCastReceiver.MessageReceiver;
import com.norvarex.db.DBHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EmbeddedActivities.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MainActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Static so start() can run more than once in a test; the list is emptied only by
	 * destroyLaunchers(), which reset() and some tests call.
	 */
	private static final List<ActivityController<MainActivity>> launchers = new ArrayList<ActivityController<MainActivity>>();

	@Before
	public void servers() {
		StandIns.start(StandIns.SOAP);
		// Closes a database an earlier test may have left open.
		DBHelper.getInstance().CloseDB();
	}

	@After
	public void reset() {
		// Launchers are destroyed first, taking their hosted tabs with them; then the image loader
		// and the login flag are cleared for the next test.
		destroyLaunchers();
		ImageLoader.getInstance().destroy();
		UserInfoMgr.getInstance().setLogin(false);
	}

	private static void destroyLaunchers() {
		for (ActivityController<MainActivity> launcher : launchers) {
			launcher.destroy();
		}
		launchers.clear();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * n counts only matching intents, from zero, in send order; the post-decrement runs only once
	 * the action has matched. Example: with sends X, Y, X and n = 1, the first X takes n to 0 and
	 * the second X is returned. Null comes back when fewer than n + 1 match.
	 */
	static Intent sent(String action, int n) {
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(intent.getAction()) && n-- == 0) {
				return intent;
			}
		}
		return null;
	}

	static Intent await(String action, int n) throws InterruptedException {
		// Polls up to 500 times at 20 ms, about 10 s, then idles the main looper so receivers have
		// handled the broadcast. The result is still null on timeout.
		for (int i = 0; i < 500 && sent(action, n) == null; i++) {
			Thread.sleep(20);
		}
		idle();
		return sent(action, n);
	}

	/** Starts the launcher (destroyed after the test) and waits for the server's version reply. */
	static MainActivity start() throws InterruptedException {
		int n = 0;
		// Skips checkUpdate broadcasts left by earlier launchers, so the wait is for this
		// launcher's reply: with two already sent, n is 2 and the third is awaited.
		while (sent(MessageReceiver.checkUpdate, n) != null) {
			n++;
		}
		ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
		launchers.add(launcher);
		await(MessageReceiver.checkUpdate, n);
		return launcher.get();
	}

	private static Activity tab(MainActivity main, int radio) {
		((RadioGroup) main.findViewById(R.id.main_tab_radios)).check(radio);
		// Idling after the check lets any work the switch posted run before the current hosted
		// activity is read.
		idle();
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** Dialog ids of every grid under root, one group per grid. */
	private static String ids(View root) {
		// An AdapterView ends the descent and gives its items joined by spaces. An empty one gives
		// "" rather than null, so it still takes its place: "|||10364" means three empty grids
		// followed by one holding 10364.
		if (root instanceof AdapterView) {
			AdapterView<?> grid = (AdapterView<?>) root;
			String s = "";
			for (int i = 0; i < grid.getCount(); i++) {
				s += (i == 0 ? "" : " ") + idOf(grid.getItemAtPosition(i));
			}
			return s;
		}
		// A view holding no grid gives null, and such children are skipped, so only grids appear
		// between the "|" separators, in child order.
		String s = null;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				String child = ids(((ViewGroup) root).getChildAt(i));
				s = child == null ? s : s == null ? child : s + "|" + child;
			}
		}
		return s;
	}

	private static int idOf(Object item) {
		// History rows give their dialogId; any other item is cast to VideoItem, so a list of
		// another type fails with ClassCastException.
		return item instanceof HistoryInfo ? ((HistoryInfo) item).dialogId : ((VideoItem) item).getId();
	}

	/** Taps a hot video on the home tab and waits for its player: the detail screen it starts. */
	private Intent play(MainActivity main, int position) throws InterruptedException {
		// the start signs in to the lessons' server on its own thread
		for (int i = 0; i < 500 && AccountAccess.getCurrentAccount(app) == null; i++) {
			// The wait lasts up to 500 × 20 ms; the loop ends without failing if no account
			// appears.
			Thread.sleep(20);
		}
		// Clearing the dialog record makes the wait below watch only the player's loading dialog,
		// not one left from before.
		ShadowDialog.reset();
		GridView hotVideos = (GridView) main.getLocalActivityManager().getActivity(HomeActivity.class.getName()).findViewById(R.id.list_hot);
		// No row view is passed, and the position also serves as the id.
		hotVideos.performItemClick(null, position, position);
		// the player's loading dialog closes when its thread is done
		for (int i = 0; i < 500 && (ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().isShowing()); i++) {
			// The wait ends once a dialog exists and is no longer showing, or after about 10 s.
			Thread.sleep(20);
			idle();
		}
		Intent detail = shadowOf(app).getNextStartedActivity();
		// Started activities queued ahead of the detail screen, such as the share gift from
		// start(), are consumed and dropped here.
		while (!DialogDetailActivity_.class.getName().equals(detail.getComponent().getClassName())) {
			detail = shadowOf(app).getNextStartedActivity();
		}
		return detail;
	}

	private void ok(AlertDialog dialog) {
		// Presses the positive button, then lets the main looper run what the press posted.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void startShowsHomeWithBannerAndHotVideosAndTheShareGiftOnce() throws Exception {
		Activity home = start().getLocalActivityManager().getCurrentActivity();
		assertTrue(home instanceof HomeActivity);
		assertEquals(2, ((AdapterView<?>) home.findViewById(R.id.banner_gallery)).getCount());
		// play() relies on this order: position 0 is 10362 and position 1 is 10363.
		assertEquals("10362 10363 10366 10364", ids((View) home.findViewById(R.id.list_hot)));

		// The first activity the launch starts is the share gift. Skipping it means a second
		// launch starts nothing at all.
		Intent gift = shadowOf(app).getNextStartedActivity();
		assertEquals(ShareGiftActivity.class.getName(), gift.getComponent().getClassName());
		Robolectric.buildActivity(ShareGiftActivity.class, gift).setup().get().findViewById(R.id.button_skip)
				.performClick();
		start();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void tabsOpenTheirScreensAndBroadcastsSwitchThem() throws Exception {
		MainActivity main = start();
		assertTrue(tab(main, R.id.hotcourse_radio) instanceof HotCourseActivity);
		assertTrue(tab(main, R.id.more_radio) instanceof OfflineActivity);
		assertTrue(tab(main, R.id.myec_radio) instanceof UsercenterActivity);
		// Each broadcast is followed by an idle so the launcher's receiver has switched tabs
		// before the check.
		app.sendBroadcast(new Intent(MessageReceiver.autojumphome));
		idle();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof HomeActivity);
		app.sendBroadcast(new Intent(MessageReceiver.autojumpoffline));
		idle();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof OfflineActivity);
		// The autojump "type" extra picks the hot course tab's pager page, so 2 leaves the pager
		// on page 2.
		app.sendBroadcast(new Intent(MessageReceiver.autojump).putExtra("type", 2));
		idle();
		Activity hot = main.getLocalActivityManager().getCurrentActivity();
		assertEquals(2, ((ViewPager) hot.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void hotCoursesShowEachLevelAndCategoryAndMoreShowsAll() throws Exception {
		// Each entry of aViews is a pager page holding four grids, in the order the comment below
		// gives.
		HotCourseActivity hot = (HotCourseActivity) tab(start(), R.id.hotcourse_radio);
		// grids: daily, travel, education, workplace
		assertEquals("10362 11039|10365|11039|11039", ids(hot.aViews.get(0)));
		assertEquals("10363|10363|10366|", ids(hot.aViews.get(1)));
		assertEquals("|||10364", ids(hot.aViews.get(2)));

		// The page's group title opens MoreActivity, and other queued activities are skipped. It
		// opens on the same page index with the same grids.
		hot.aViews.get(1).findViewById(R.id.group_title).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		while (!MoreActivity.class.getName().equals(intent.getComponent().getClassName())) {
			intent = shadowOf(app).getNextStartedActivity();
		}
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
		assertEquals(1, ((ViewPager) more.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("10363|10363|10366|", ids(more.aViews.get(1)));
	}

	@Test
	public void levelTestPlaysItsQuestionsAndEndsOnTheLevelScreen() throws Exception {
		HotCourseActivity hot = (HotCourseActivity) tab(start(), R.id.hotcourse_radio);
		// The fourth page's test button opens TestActivity.
		hot.aViews.get(3).findViewById(R.id.btn_test).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		while (!TestActivity.class.getName().equals(intent.getComponent().getClassName())) {
			intent = shadowOf(app).getNextStartedActivity();
		}
		TestActivity test = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
		int[] answers = { R.id.answer_a, R.id.answer_b, R.id.answer_c, R.id.answer_d };
		// One letter per question; charAt(i) - 'A' maps 'A' to 'D' onto indexes 0 to 3, so 'D'
		// taps answer_d.
		String right = "DDCBADDACB";
		for (int i = 0; i < 10; i++) {
			// The play layout is hidden for the first four questions and shown from the fifth on.
			assertEquals(i >= 4, test.findViewById(R.id.layout_play).getVisibility() == View.VISIBLE);
			test.findViewById(answers[right.charAt(i) - 'A']).performClick();
			// Moving the clock on 2 s runs what the activity posted with a delay, before the next
			// answer is tapped.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}
		assertEquals("当前完成: 10/10", ((TextView) test.findViewById(R.id.text_progress)).getText().toString());
		// Confirming the result dialog starts LevelActivity with the level reached and its
		// lessons.
		ok(ShadowAlertDialog.getLatestAlertDialog());

		intent = shadowOf(app).getNextStartedActivity();
		assertEquals(LevelActivity.class.getName(), intent.getComponent().getClassName());
		LevelActivity level = Robolectric.buildActivity(LevelActivity.class, intent).setup().get();
		assertEquals("高级", ((TextView) level.findViewById(R.id.head_title)).getText().toString());
		assertEquals("10364", ids(level.findViewById(R.id.gridview_level)));
	}

	@Test
	public void historyListsWhatWasPlayedAndClears() throws Exception {
		StandIns.start(StandIns.CONTENT);
		MainActivity main = start();
		// The list view is taken once here; the same instance is read after the tab is shown
		// again.
		ListView list = (ListView) tab(main, R.id.more_radio).findViewById(R.id.list_history);
		tab(main, R.id.home_radio);
		// the tapped lesson opens on its detail screen
		assertEquals(10363, play(main, 1).getIntExtra("dialogID", 0));
		OfflineActivity history = (OfflineActivity) tab(main, R.id.more_radio);
		assertEquals("10363", ids(list));
		// The short clock step lets the pending layout pass run before the children are counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// the row is laid out on screen, not only held by the adapter
		assertEquals(1, list.getChildCount());

		// The header's right button asks to clear. Confirming empties both the shown list and the
		// stored history of the signed-out user.
		history.findViewById(R.id.headRightBtn).performClick();
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("", ids(list));
		assertEquals(0, DBHelper.getInstance().getNoLoginHistoryList().size());
	}

	private static void setAppVersion(String version) throws Exception {
		ClassLoader.getSystemClassLoader().loadClass(StandIns.SOAP).getMethod("setAppVersion", String.class)
				.invoke(null, version);
	}

	@Test
	public void newerServerVersionBringsTheUpgradeTipEqualOneDoesNot() throws Exception {
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		setAppVersion("2.0.6");
		try {
			// each fresh start shows the tip itself: no earlier launcher is left to receive the reply
			for (int i = 0; i < 3; i++) {
				destroyLaunchers();
				ShadowAlertDialog.reset();
				// Each round begins with no "upgradetip" entry in the "Meten" preferences and no
				// recorded dialog, so the tip checked is the one this start showed.
				app.getSharedPreferences("Meten", 0).edit().remove("upgradetip").commit();
				start();
				AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
				assertEquals("最新版本: 2.0.6", ((TextView) tip.findViewById(R.id.textview_ver)).getText().toString());
			}
		} finally {
			setAppVersion("2.0.5");
		}
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		start();
		// The same dialog object still being the latest shows that the equal version brought no
		// new tip.
		assertSame(tip, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void updatedSectionReplacesItsOwnCategory() throws Exception {
		start();
		// Services started by the launch are taken in order until the one downloading travel.xml;
		// the others are dropped.
		Intent download = shadowOf(app).getNextStartedService();
		while (!download.getStringExtra("fileName").endsWith("/travel.xml")) {
			download = shadowOf(app).getNextStartedService();
		}
		// Robolectric does not run a started service by itself, so the service is created and
		// handed the intent here.
		Robolectric.buildService(DownLoadFileService.class, download).create().startCommand(0, 1);
		// A non-empty "travel" version shows the section has been applied; the wait lasts up to
		// about 10 s.
		for (int i = 0; i < 500 && UpdateListMgr.getInstance().getVersion("travel").isEmpty(); i++) {
			Thread.sleep(20);
			idle();
		}
		// The lists are read straight from UserInfoMgr after the update rather than through a
		// screen.
		assertEquals("10362 11039 10363", idList(UserInfoMgr.getInstance().getHotCourseByType(0, -1)));
		assertEquals("10363 10365", idList(UserInfoMgr.getInstance().getHotCourseByType(1, -1)));
	}

	private static String idList(List<VideoItem> items) {
		String s = "";
		for (VideoItem item : items) {
			s += (s.isEmpty() ? "" : " ") + item.getId();
		}
		return s;
	}

	@Test
	public void speakScoreGoesToTheLoggedInUserAsItsNumber() throws Exception {
		StandIns.stop(StandIns.SOAP);
		StandIns.start(StandIns.SOAP);
		start();
		logIn();
		// Grade and dialog id go in as extras; the test expects "B+" to end up as 85 in the user's
		// speak total.
		app.sendBroadcast(new Intent(MessageReceiver.getSpeakScore).putExtra("speak_score", "B+").putExtra("dialogid", 10365));
		idle();
		String total = null;
		// Each round asks for the rank detail again and waits for the i-th getRankDetail
		// broadcast, since the score may reach the server after an earlier reply. There are at
		// most 50 rounds.
		for (int i = 0; i < 50 && !"85".equals(total); i++) {
			NorvaRexAPI.getInstance().getIntegralOfUser("10002", "enguo");
			total = await("com.norvarex.action.message.getRankDetail", i).getStringExtra("speakScore");
		}
		assertEquals("85", total);
	}

	private static void logIn() {
		// Login state is set directly, as user 10002 of "enguo", with no request to the server.
		UserInfoMgr.getInstance().setLogin(true);
		UserInfoMgr.getInstance().getUserInfo().UserId = 10002;
		UserInfoMgr.getInstance().getUserInfo().FromSys = "enguo";
	}

	/** The logged-in user's points and 口语 total in the ranking, after the app's requests are done. */
	private static String ranking() throws Exception {
		// The first settle lets requests the app already made finish, so their replies don't mix
		// with this one. The second settle waits for this request's reply broadcast.
		AppRun.settle();
		NorvaRexAPI.getInstance().getIntegralOfUser("10002", "enguo");
		AppRun.settle();
		Intent detail = AppRun.broadcast("getRankDetail");
		// Gives points and speak total separated by one space, which the callers split on.
		return detail.getStringExtra("integral") + " " + detail.getStringExtra("speakScore");
	}

	@Test
	public void aLessonOnlyWatchedAddsNoSpeakScoreSpeakingItAddsItsGrade() throws Exception {
		StandIns.stop(StandIns.SOAP);
		StandIns.start(StandIns.SOAP);
		StandIns.start(StandIns.CONTENT);
		MainActivity main = start();
		logIn();
		String before = ranking();
		play(main, 0);
		// Only the watch activity of 10362 is marked complete.
		InternalProgress.setProgress(app, Content.getWatchActivity(app, 10362), "Activity%", "100");
		// a tab shown again records the lesson played
		tab(main, R.id.more_radio);
		// Watching alone leaves both numbers unchanged.
		assertEquals(before, ranking());

		// 4 of 5 points on a line: B
		AbstractModel line = Content.getDialog(app, 10362).getLines(app).get(0);
		InternalProgress.setProgress(app, line, InternalModels.Line.SPEAK_POINTS_PROGRESS_NAME, "4");
		InternalProgress.setProgress(app, line, InternalModels.Line.SPEAK_MAX_POINTS_PROGRESS_NAME, "5");
		tab(main, R.id.home_radio);
		// Points stay the same and the speak total rises by 80: a "120 30" before must read "120
		// 110" after.
		assertEquals(before.split(" ")[0] + " " + (Integer.parseInt(before.split(" ")[1]) + 80), ranking());
	}

	@Test
	public void sharingAnswersOnlyTheLessonLastPlayed() throws Exception {
		StandIns.start(StandIns.CONTENT);
		MainActivity main = start();
		logIn();
		// Two lessons are played, yet the share broadcast adds 10 points only once and leaves the
		// speak total alone.
		play(main, 0);
		play(main, 1);
		String[] before = ranking().split(" ");
		app.sendBroadcast(new Intent(MessageReceiver.getshare));
		idle();
		assertEquals((Integer.parseInt(before[0]) + 10) + " " + before[1], ranking());
	}

	@Test
	public void aFinishedLessonOffersTheNextUnfinishedOneOfItsHotCourseList() throws Exception {
		StandIns.start(StandIns.CONTENT);
		MainActivity main = start();
		tab(main, R.id.hotcourse_radio);
		tab(main, R.id.home_radio);
		// 10362 is an easy daily lesson, as 11039 is
		Intent intent = play(main, 0);
		// All three activities of 10362 at 100 mark the lesson finished before its detail screen
		// is built.
		for (Models.ECActivity activity : new Models.ECActivity[] { Content.getWatchActivity(app, 10362),
				Content.getLearnActivity(app, 10362), Content.getSpeakActivity(app, 10362) }) {
			InternalProgress.setProgress(app, activity, "Activity%", "100");
		}
		DialogDetailActivity detail = Robolectric.buildActivity(DialogDetailActivity_.class, intent).setup().get();
		View next = detail.findViewById(com.galteren.R.id.nextvideo_button);
		// the thumbnail's load, then a background check, show it
		for (int i = 0; i < 500 && next.getVisibility() != View.VISIBLE; i++) {
			// Each of up to 500 rounds sleeps 20 ms and moves the looper clock on 10 ms.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		// The tap moves this same detail activity on to 11039, which getDialogId reports.
		next.performClick();
		idle();
		assertEquals(11039, detail.getDialogId());
		// with 10362 done, 11039 has no unfinished neighbour
		assertEquals(11039, HotCourseActivity.getNextDialogIdOnTheRecommendList(11039));
	}

	@Test
	public void closedTabsLeaveNoReceiverBehind() throws Exception {
		// Besides home, only the user centre tab is opened; destroying the launcher must leave
		// neither tab's receiver registered.
		tab(start(), R.id.myec_radio);
		destroyLaunchers();
		// the home and user centre tabs' own actions
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("com.norvarex.action.message.refreshHot")));
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("com.norvarex.action.message.gotopreview")));
	}

	@Test
	public void aLessonPlayedReleasesTheShareReceiverOfTheOneBefore() throws Exception {
		StandIns.start(StandIns.CONTENT);
		MainActivity main = start();
		play(main, 0);
		play(main, 1);
		// Counts every registered receiver whose filter has the getshare action; after two plays
		// exactly one must remain.
		int shareReceivers = 0;
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			shareReceivers += w.getIntentFilter().hasAction(MessageReceiver.getshare) ? 1 : 0;
		}
		assertEquals(1, shareReceivers);
	}
}
