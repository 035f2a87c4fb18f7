/*
 * Drives the account screens end to end under Robolectric against the SOAP server, covering: login
 * by user name, mobile code, e-mail and third-party buttons; registration and binding; profile
 * editing; choosing a face picture; logout; and behaviour while the server is stopped. Screens are
 * built with Robolectric.buildActivity and linked through AppRun.next, which turns the activity
 * just started into a live instance of the given class. The UserInfoMgr singleton holds login
 * state shared by every screen, so logout clears it between steps. The test that stops the server
 * relies on the @After method to start it again.
 */
package com.norvarex.ui;

import static com.norvarex.ui.AppRun.broadcast;
import static com.norvarex.ui.AppRun.click;
import static com.norvarex.ui.AppRun.dialogMessage;
import static com.norvarex.ui.AppRun.next;
import static com.norvarex.ui.AppRun.settle;
import static com.norvarex.ui.AppRun.text;
import static com.norvarex.ui.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.norvarex.R;
import com.norvarex.StandIns;
import com.norvarex.api.FileHelper;
import com.norvarex.api.StringUtils;
import com.norvarex.bean.UserInfo;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * The same singleton the screens update. Login state, id and name are asserted through it.
	 */
	private UserInfoMgr users;

	@Before
	public void start() throws Exception {
		AppRun.start();
		users = UserInfoMgr.getInstance();
	}

	@After
	public void serverBackUp() {
		// Runs after every test, so later tests find the SOAP server up again after
		// failuresWhileTheServerIsDownAreNotSuccesses stops it.
		StandIns.start(StandIns.SOAP);
	}

	private LoginActivity loginScreen() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private void logout() {
		// Clears both the login flag and the saved password, so the next step starts logged out.
		users.setLogin(false);
		users.ClearPasswd();
	}

	@Test
	public void emeLoginFromTheUserCentre() throws Exception {
		ActivityController<UsercenterActivity> c = Robolectric.buildActivity(UsercenterActivity.class).setup();
		UsercenterActivity centre = c.get();
		centre.findViewById(R.id.preview_layout).performClick();
		// Tapping the preview area opens a dialog, and its positive button leads on to
		// EmeLoginActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		EmeLoginActivity eme = next(centre, EmeLoginActivity.class);
		type(eme, R.id.login_username_edit, "emestudent");
		type(eme, R.id.login_password_edit, "eme12");
		click(eme, R.id.login_btnLogin);
		// A wrong password shows a toast and leaves the user logged out, so the screen stays open
		// for a second try.
		assertEquals("用户名或密码错误，请尝试用4.0密码登录！", ShadowToast.getTextOfLatestToast());
		assertFalse(users.isLogin());

		type(eme, R.id.login_password_edit, "eme123");
		click(eme, R.id.login_btnLogin);
		// A correct password finishes the login screen, and PreviewActivity is started from the
		// centre.
		assertTrue(eme.isFinishing());
		next(centre, PreviewActivity.class);
		// The centre shows the new name only after a pause and resume.
		c.pause().resume();
		assertEquals("emestudent", text(centre, R.id.textview_username));
	}

	@Test
	public void phoneLoginWithTheSentCodeOnly() throws Exception {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.login_btnLogin).performClick();
		MobileLoginActivity phone = next(login, MobileLoginActivity.class);
		type(phone, R.id.mobile_edit, "13900000002");
		click(phone, R.id.button_getcode);
		// The code is taken from the getMobileCode broadcast extra rather than from the UI, then
		// made wrong by appending one digit.
		String code = broadcast("getMobileCode").getStringExtra("mobilecode");
		type(phone, R.id.code_edit, code + "1");
		click(phone, R.id.button_login);
		assertEquals("验证码输入有误！", ShadowToast.getTextOfLatestToast());
		assertFalse(users.isLogin());

		type(phone, R.id.code_edit, code);
		click(phone, R.id.button_login);
		assertTrue(phone.isFinishing());
		// A successful phone login finishes both the phone screen and the login screen that
		// started it.
		assertTrue(login.isFinishing());
		assertEquals(10002, users.getUserInfo().UserId);
		assertEquals("Lily", users.getUserName());
	}

	/** Registers from the login screen; back there, the logged-in user leaves it. */
	private String register(String email) throws Exception {
		// The controller is kept so the screen can be paused, resumed and destroyed after
		// registering.
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = c.get();
		login.findViewById(R.id.login_btnRegist).performClick();
		RegisterActivity reg = next(login, RegisterActivity.class);
		type(reg, R.id.edittext_login_name, email);
		type(reg, R.id.edittext_login_password, "ann12345");
		type(reg, R.id.edittext_login_confirm_password, "ann12345");
		type(reg, R.id.edittext_login_username, "Ann");
		type(reg, R.id.edittext_login_mobile, "13600000004");
		((Spinner) reg.findViewById(R.id.spinner_target)).setSelection(3);
		click(reg, R.id.button_subject);
		String message = dialogMessage();
		// destroy releases the screen, so each call leaves no live LoginActivity behind.
		c.pause().resume().destroy();
		return message;
	}

	@Test
	public void registeredUserLogsInAndTakenEmailIsRefused() throws Exception {
		assertEquals("注册成功，您可以通过测试开始您的英语学习之旅了！现在就开始英语水平测试吗？",
				register("ann@enguo.example"));
		// The new account gets id 10004 and is logged in at once.
		assertEquals(10004, users.getUserInfo().UserId);
		logout();

		// e-mail login, as LoginActivity.Refirm sends it
		NorvaRexAPI.getInstance().login("ann@enguo.example", StringUtils.md5("ann1234"), "enguo");
		settle();
		// A password one character short gives a loginfailed broadcast with result 2.
		assertEquals(2, broadcast("loginfailed").getIntExtra("result", 0));
		NorvaRexAPI.getInstance().login("ann@enguo.example", StringUtils.md5("ann12345"), "enguo");
		settle();
		assertNotNull(broadcast("loginsuccees"));
		UserInfo ann = users.getUserInfo();
		assertEquals("10004 Ann CG 13600000004", ann.UserId + " " + ann.UserName + " " + ann.LearnObjective + " " + ann.Mobile);
		logout();

		// Registering again with an address the server already holds returns a refusal dialog and
		// leaves the user logged out.
		assertEquals("Email已经被注册 !", register("lily@enguo.example"));
		assertFalse(users.isLogin());
	}

	/** Signs in from a new login screen with QQ or Weibo; the screen closes, as the app closes it. */
	private Intent thirdPartyLogin(int button) throws Exception {
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		click(c.get(), button);
		// The screen finishes whether or not it started another, as the last call below shows.
		assertTrue(c.get().isFinishing());
		// Returns null when the screen started nothing.
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		c.pause().stop().destroy();
		return next;
	}

	@Test
	public void qqAndWeiboLoginsAndBinding() throws Exception {
		// a third-party account of its own is offered the binding to an old account
		Intent offer = thirdPartyLogin(R.id.layout_weibo);
		assertEquals("SINA SinaWeibo用户", users.getFromSys() + " " + users.getUserName());
		// A new third-party account is sent to BindActivity to be linked to an existing account.
		assertEquals(BindActivity.class.getName(), offer.getComponent().getClassName());
		logout();

		offer = thirdPartyLogin(R.id.layout_qq);
		assertEquals("QQ qzone-1001", users.getFromSys() + " " + users.getUserInfo().ThirdUserId);
		// The offer intent is passed on, so BindActivity starts exactly as the app started it.
		BindActivity bind = Robolectric.buildActivity(BindActivity.class, offer).setup().get();
		type(bind, R.id.login_username_edit, "lily@enguo.example");
		type(bind, R.id.login_password_edit, "lily123");
		click(bind, R.id.btn_bind);
		assertEquals("捆绑成功，您现在可以开始学习之旅了！", dialogMessage());
		// After binding, the session takes on the old account's id, name and e-mail.
		assertEquals("10002 Lily lily@enguo.example", users.getUserId() + " " + users.getUserName() + " " + users.getUserInfo().Email);
		logout();

		// Once bound, the same third-party sign-in starts no further screen and logs straight into
		// account 10002.
		assertNull(thirdPartyLogin(R.id.layout_qq));
		assertTrue(users.isLogin());
		assertEquals(10002, users.getUserInfo().UserId);
	}

	private ActivityController<UserInfoActivity> lilyProfile() throws Exception {
		// The password is sent as its md5 hash, as the app sends it, with enguo as the last
		// argument.
		NorvaRexAPI.getInstance().login("lily@enguo.example", StringUtils.md5("lily123"), "enguo");
		settle();
		return Robolectric.buildActivity(UserInfoActivity.class).setup();
	}

	@Test
	public void profileShowsAndSavesChanges() throws Exception {
		ActivityController<UserInfoActivity> c = lilyProfile();
		UserInfoActivity profile = c.get();
		assertEquals("lily@enguo.example Lily 工作 13900000002 enguo", text(profile, R.id.textview_info_account) + " "
				+ text(profile, R.id.textview_info_username) + " " + text(profile, R.id.textview_info_target) + " "
				+ text(profile, R.id.textview_info_mobile) + " " + text(profile, R.id.textview_info_sys));

		assertEquals(View.VISIBLE, profile.findViewById(R.id.button_mod).getVisibility());
		profile.findViewById(R.id.button_mod).performClick();
		ModUserInfoActivity mod = next(profile, ModUserInfoActivity.class);
		assertEquals("Lily", text(mod, R.id.edittext_login_username));
		// Saving before any edit shows a validation toast and stays on the screen.
		click(mod, R.id.button_mod);
		assertEquals("邮箱输入有误", ShadowToast.getTextOfLatestToast());
		type(mod, R.id.edittext_login_name, "lily.chen@enguo.example");
		type(mod, R.id.edittext_login_username, "Lily Chen");
		((Spinner) mod.findViewById(R.id.spinner_target)).setSelection(6);
		type(mod, R.id.edittext_login_mobile, "13700000003");
		click(mod, R.id.button_mod);
		// A mobile number already held by another account is refused in a dialog. Changing only
		// that field lets the next save succeed.
		assertEquals("该手机号已被其他账号使用", dialogMessage());
		type(mod, R.id.edittext_login_mobile, "13900000012");
		click(mod, R.id.button_mod);
		assertEquals("资料完善成功", dialogMessage());

		// The profile shows the edits only after a pause and resume.
		c.pause().resume();
		assertEquals("Lily Chen 旅游", text(profile, R.id.textview_info_username) + " " + text(profile, R.id.textview_info_target));
		logout();
		// Logging in with the new e-mail and the old password shows the change reached the server.
		NorvaRexAPI.getInstance().login("lily.chen@enguo.example", StringUtils.md5("lily123"), "enguo");
		settle();
		assertEquals("lily.chen@enguo.example 13900000012", users.getUserInfo().Email + " " + users.getUserInfo().Mobile);
	}

	@Test
	public void chosenPictureBecomesTheFaceAndLogoutClearsAll() throws Exception {
		UserInfoActivity profile = lilyProfile().get();
		profile.findViewById(R.id.textview_uploadhead).performClick();
		// The record is kept so the chooser's result can be handed back to the profile at the end.
		ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
		ChoosePicActivity chooser = Robolectric.buildActivity(ChoosePicActivity.class, pick.intent).setup().get();
		chooser.findViewById(R.id.picfromlib).performClick();
		Intent album = shadowOf(chooser).getNextStartedActivityForResult().intent;
		// Robolectric runs neither the album nor the crop screen, so each result is delivered by
		// hand: first a content URI, then the cropped bitmap in the data extra.
		shadowOf(chooser).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(chooser).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap face = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		face.eraseColor(0xFF2E7D32);
		shadowOf(chooser).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", face));
		// Polls up to 500 times at 20 ms, about 10 seconds in all, settling after each sleep,
		// until the chooser finishes.
		for (int i = 0; i < 500 && !chooser.isFinishing(); i++) {
			Thread.sleep(20); // the picture is saved by an AsyncTask
			settle();
		}
		shadowOf(profile).receiveResult(pick.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		// The picture is stored under the user's id, 10002, in the res folder.
		assertTrue(new File(FileHelper.getBasePath() + "/res/10002.jpg").length() > 0);
		assertTrue(face(profile) instanceof BitmapDrawable);
		// A centre built after the save also shows a bitmap face, so it reads the saved file
		// rather than the profile's view.
		ActivityController<UsercenterActivity> c = Robolectric.buildActivity(UsercenterActivity.class).setup();
		assertTrue(face(c.get()) instanceof BitmapDrawable);

		click(profile, R.id.button_exit);
		assertTrue(profile.isFinishing());
		assertFalse(users.isLogin());
		assertEquals("0 ", users.getUserId() + " " + users.getUserName());
		// getString would return the null default if the key were missing, so the empty string
		// shows the password was overwritten, not removed.
		assertEquals("", profile.getSharedPreferences("Meten", 0).getString("userPwd", null));
		c.pause().resume();
		assertEquals("点击登录", text(c.get(), R.id.textview_username));
		// After logout the centre shows the default prompt and drops the bitmap face.
		assertFalse(face(c.get()) instanceof BitmapDrawable);
	}

	private static Drawable face(Activity a) {
		return ((ImageView) a.findViewById(R.id.img_face)).getDrawable();
	}

	@Test
	public void failuresWhileTheServerIsDownAreNotSuccesses() throws Exception {
		// Every server call in this test fails; the @After method starts the server again.
		StandIns.stop(StandIns.SOAP);
		LoginActivity login = loginScreen();
		click(login, R.id.layout_qq);
		// With no server, the third-party button leaves the screen open and the login layout
		// visible.
		assertFalse(login.isFinishing());
		assertEquals("服务器开小差去了，亲，请稍候再试!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_totel_layout).getVisibility());

		BindActivity bind = Robolectric.buildActivity(BindActivity.class).setup().get();
		// Resetting toasts makes sure the toast checked next comes from the bind attempt, not from
		// the login screen.
		ShadowToast.reset();
		type(bind, R.id.login_username_edit, "lily@enguo.example");
		type(bind, R.id.login_password_edit, "lily123");
		click(bind, R.id.btn_bind);
		assertEquals("服务器开小差去了，亲，请稍候再试!", ShadowToast.getTextOfLatestToast());
		assertNotEquals("捆绑成功，您现在可以开始学习之旅了！", dialogMessage());
		// No success dialog appears and no user is set, so a server failure is not treated as a
		// bind.
		assertEquals(0, users.getUserInfo().UserId);
	}

	@Test
	public void cropReturningNoPictureClosesThePickerWithNone() throws Exception {
		UserInfoActivity profile = lilyProfile().get();
		profile.findViewById(R.id.textview_uploadhead).performClick();
		Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		ChoosePicActivity chooser = Robolectric.buildActivity(ChoosePicActivity.class, pick).setup().get();
		chooser.findViewById(R.id.picfromlib).performClick();
		Intent album = shadowOf(chooser).getNextStartedActivityForResult().intent;
		shadowOf(chooser).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(chooser).getNextStartedActivityForResult().intent;
		// The crop result carries no data extra.
		shadowOf(chooser).receiveResult(crop, Activity.RESULT_OK, new Intent());
		assertTrue(chooser.isFinishing());
		// getIntExtra falls back to 0, so -1 shows the chooser set the result extra itself before
		// finishing.
		assertEquals(-1, shadowOf(chooser).getResultIntent().getIntExtra("result", 0));
	}
}
