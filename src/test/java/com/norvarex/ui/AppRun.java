package com.norvarex.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.norvarex.StandIns;
import com.norvarex.db.DBHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.lang.reflect.Field;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The app as MainActivity starts it, against a fresh SOAP stand-in; and what the tests do with its screens. */
final class AppRun {
	private AppRun() {
	}

	static Application start() throws Exception {
		StandIns.stop(StandIns.SOAP);
		StandIns.start(StandIns.SOAP);
		// a new process: no singleton of an earlier test
		for (Class<?> c : new Class<?>[] { UpdateListMgr.class, UserInfoMgr.class, NorvaRexAPI.class, ProgressMgr.class }) {
			// Every field whose type is its own class is taken to be the static instance and is
			// set to null, so the next getInstance() builds a new object. This needs such fields
			// to be static, because set(null, …) on an instance field throws.
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		Application app = RuntimeEnvironment.getApplication();
		// These Init calls must come after the reset above, or they would configure the previous
		// test's objects.
		UpdateListMgr.getInstance().Init(app);
		UserInfoMgr.getInstance().Init(app);
		NorvaRexAPI.getInstance().init(app);
		DBHelper.getInstance().CloseDB();
		DBHelper.getInstance().Init(app);
		ProgressMgr.getInstance().Init(app);
		// Universal Image Loader ignores a second init on an instance that is already configured,
		// so the instance is destroyed first to take this application's configuration.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
		return app;
	}

	/** Waits for the app's worker threads and delivers the broadcasts they sent. */
	static void settle() throws InterruptedException {
		int quiet = 0;
		// The loop runs at most 1500 rounds, and busy rounds sleep 20 ms, so the wait ends within
		// about 30 s plus looper work. Two quiet rounds in a row are required: the looper is idled
		// once more after the workers end, so anything they posted just before ending is still
		// delivered.
		for (int i = 0; i < 1500 && quiet < 2; i++) {
			ShadowLooper.idleMainLooper();
			boolean busy = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				// Only threads whose own class lies in com.norvarex count. A plain Thread running
				// an app Runnable has class java.lang.Thread and is not waited for.
				busy |= t.isAlive() && t.getClass().getName().startsWith("com.norvarex.");
			}
			quiet = busy ? 0 : quiet + 1;
			if (busy) {
				Thread.sleep(20);
			}
		}
		if (quiet < 2) {
			throw new AssertionError("the app's workers did not finish");
		}
	}

	/** The activity the given one started last, created and resumed. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each call sees the
		// next started activity.
		Intent it = shadowOf(from).getNextStartedActivity();
		if (!it.getComponent().getClassName().equals(cls.getName())) {
			throw new AssertionError("started " + it.getComponent());
		}
		// setup() takes the activity through create, start and resume with the started intent.
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) throws InterruptedException {
		a.findViewById(id).performClick();
		settle();
	}

	static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert dialog has been shown since the shadow's record was last reset.
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	/** The extras of the last broadcast of that action (com.norvarex.action.message.<action>). */
	static Intent broadcast(String action) {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The search runs from the end so the most recent matching broadcast wins; null is
		// returned when none matches.
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (sent.get(i).getAction().equals("com.norvarex.action.message." + action)) {
				return sent.get(i);
			}
		}
		return null;
	}
}
