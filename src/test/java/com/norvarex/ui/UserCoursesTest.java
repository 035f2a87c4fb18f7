package com.norvarex.ui;

import static com.norvarex.ui.AppRun.click;
import static com.norvarex.ui.AppRun.next;
import static com.norvarex.ui.AppRun.settle;
import static com.norvarex.ui.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norvarex.R;
import com.norvarex.api.StringUtils;
import com.norvarex.bean.CourseInfo;
import com.norvarex.bean.RankInfo;
import com.norvarex.bean.VideoItem;
import com.norvarex.db.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The eme student's contract courses and preview tasks, and the ranking, as the user centre opens them. */
@RunWith(RobolectricTestRunner.class)
public class UserCoursesTest {
	/**
	 * Built after AppRun.start(), so it works with the freshly set up singletons.
	 */
	private UsercenterActivity centre;

	@Before
	public void start() throws Exception {
		AppRun.start();
		centre = Robolectric.buildActivity(UsercenterActivity.class).setup().get();
	}

	private void login(String name, String password, String fromSys) throws Exception {
		// login returns before the reply arrives; settle waits for the worker and delivers its
		// broadcast.
		NorvaRexAPI.getInstance().login(name, password, fromSys);
		settle();
	}

	/** The items an adapter view shows, by what tells them apart. */
	private static String items(AdapterView<?> list) {
		// Items are read from the adapter, not from the child views, so rows that are not laid out
		// still count. CourseInfo gives name:status, VideoItem gives its id, and anything else is
		// cast to RankInfo for its UserName.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			sb.append(o instanceof CourseInfo ? ((CourseInfo) o).CourseName + ":" + ((CourseInfo) o).CourseStatus
					: o instanceof VideoItem ? "" + ((VideoItem) o).getId() : ((RankInfo) o).UserName).append(' ');
		}
		return sb.toString().trim();
	}

	private static void open(AdapterView<?> list, int position) throws Exception {
		// getChildAt counts visible children, so the view passed matches the position only while
		// the list is scrolled to its top.
		list.performItemClick(list.getChildAt(position), position, position);
		settle();
	}

	@Test
	public void contractCoursesOpenTheirDialogs() throws Exception {
		login("emestudent", "eme123", "eme");
		// For the eme login this row leads to PreviewCourseActivity; the enguo login below reaches
		// a survey instead.
		centre.findViewById(R.id.mycourse_layout).performClick();
		PreviewCourseActivity courses = next(centre, PreviewCourseActivity.class);
		AdapterView<?> list = (AdapterView<?>) courses.findViewById(R.id.list_course);
		assertEquals("Daily Conversation:2 Getting Around:1", items(list));
		// btn_pc swaps the list to another set of courses; click settles, so the new reply is
		// already shown.
		click(courses, R.id.btn_pc);
		assertEquals("Study and Work:3", items(list));

		open(list, 0);
		CourseActivity course = next(courses, CourseActivity.class);
		// The course screen loads its lessons after it is created, so a second settle is needed.
		settle();
		assertEquals("Study and Work", text(course, R.id.text_coursename));
		AdapterView<?> grid = (AdapterView<?>) course.findViewById(R.id.gridview);
		assertEquals("10366 10364", items(grid));
		open(grid, 1);
		// Opening a lesson records it as watched for user 10001, the id the eme login gets.
		assertTrue(DBHelper.getInstance().isWatched(10001, 10364));
		// the watched lesson's row, reused for an unwatched one, loses the watched mark
		View row = grid.getAdapter().getView(1, null, grid);
		assertEquals(View.VISIBLE, row.findViewById(R.id.image_status).getVisibility());
		assertEquals(View.GONE, grid.getAdapter().getView(0, row, grid).findViewById(R.id.image_status).getVisibility());
	}

	@Test
	public void previewTasksOpenTheirDialogs() throws Exception {
		login("emestudent", "eme123", "eme");
		centre.findViewById(R.id.preview_layout).performClick();
		PreviewActivity preview = next(centre, PreviewActivity.class);
		// Two parents up from the first group title is the box holding one block per course, each
		// block with a title and a grid.
		ViewGroup box = (ViewGroup) ((ViewGroup) preview.findViewById(R.id.scrollListView)).findViewById(R.id.group_title).getParent().getParent();
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < box.getChildCount(); i++) {
			View course = box.getChildAt(i);
			shown.append(((TextView) course.findViewById(R.id.titletextview)).getText()).append(' ')
					.append(items((AdapterView<?>) course.findViewById(R.id.gridview))).append(' ');
		}
		assertEquals("Getting Around 10363 10365 Study and Work 10366 10364", shown.toString().trim());
		// The first course's second lesson is 10365.
		open((AdapterView<?>) box.getChildAt(0).findViewById(R.id.gridview), 1);
		assertTrue(DBHelper.getInstance().isWatched(10001, 10365));
	}

	@Test
	public void surveyLeadsToTheUsersOwnCourses() throws Exception {
		// The enguo login sends the MD5 of the password, while the eme one sends it plain.
		login("lily@enguo.example", StringUtils.md5("lily123"), "enguo");
		centre.findViewById(R.id.mycourse_layout).performClick();
		XiaoMeiActivity survey = next(centre, XiaoMeiActivity.class);
		// Two survey answers are given, then the button that moves on to the user's own courses.
		click(survey, R.id.button_yxwl);
		click(survey, R.id.button_hwlx);
		click(survey, R.id.button_gotocourse);
		MyOwnerCourseActivity mine = next(survey, MyOwnerCourseActivity.class);
		AdapterView<?> grid = (AdapterView<?>) mine.findViewById(R.id.list_hot);
		assertEquals("10366 10362 10363 10364", items(grid));
		open(grid, 0);
		assertTrue(DBHelper.getInstance().isWatched(10002, 10366));
		// Position 1 plays no lesson: it opens GetMoreCourseActivity, whose call row and contact
		// button both start a dial intent.
		open(grid, 1);
		GetMoreCourseActivity more = next(mine, GetMoreCourseActivity.class);
		more.findViewById(R.id.layout_call).performClick();
		assertEquals("tel:4000000000", shadowOf(more).getNextStartedActivity().getDataString());
		more.findViewById(R.id.button_contactteacher).performClick();
		assertEquals("tel:4000000000", shadowOf(more).getNextStartedActivity().getDataString());
	}

	@Test
	public void rankingShowsTheServersOrderAndTheUsersPlace() throws Exception {
		login("tom@enguo.example", StringUtils.md5("tom123"), "enguo");
		centre.findViewById(R.id.rank_layout).performClick();
		RankActivity rank = next(centre, RankActivity.class);
		// The ranking arrives after the screen opens, and settle waits for it.
		settle();
		AdapterView<?> list = (AdapterView<?>) rank.findViewById(R.id.list_history);
		assertEquals("emestudent Tom Lily", items(list));
		// The user's own row shows name, place, total, study and share points, and share count.
		assertEquals("Tom 2 140 90 50 5", text(rank, R.id.username) + " " + text(rank, R.id.user_rank) + " "
				+ text(rank, R.id.user_score) + " " + text(rank, R.id.study_score) + " "
				+ text(rank, R.id.share_score) + " " + text(rank, R.id.share_time));

		open(list, 0);
		// Opening a row shows a popup window with that user's details, not a new activity.
		View detail = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("emestudent 195", ((TextView) detail.findViewById(R.id.username)).getText() + " "
				+ ((TextView) detail.findViewById(R.id.user_score)).getText());
	}

	@Test
	public void contractCoursesClosedWhileWaitingLeaveNoDialog() throws Exception {
		login("emestudent", "eme123", "eme");
		// Setting the flag to false makes the course screen wait on a dialog, as if the contract
		// reply were still pending.
		UserInfoMgr.getInstance().mbGetContractSucceed = false; // its reply not in yet
		centre.findViewById(R.id.mycourse_layout).performClick();
		ActivityController<PreviewCourseActivity> c = Robolectric.buildActivity(PreviewCourseActivity.class,
				shadowOf(centre).getNextStartedActivity()).setup();
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		// Taking the activity through pause, stop and destroy must dismiss that dialog.
		c.pause().stop().destroy();
		assertFalse(wait.isShowing());
	}
}
