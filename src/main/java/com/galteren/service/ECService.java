/*
 * Runs a set of background jobs on a worker thread each time this Android service is started, then
 * makes sure a repeating alarm restarts it. A pass runs the built-in job classes first, then every
 * class whose name was registered through addToSchedule. For each class it calls run(Context) on a
 * new instance by reflection. After the pass it schedules the alarm, stops itself and clears
 * runThread so the next start command can launch a new pass.
 */
package com.galteren.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.lang.reflect.Method;
import java.util.Date;

public class ECService extends Service {

	private static final String PREFERENCES_NAME = "ECServicePreferences";

	/**
	 * Each class listed here needs a public no-argument constructor and a public run(Context)
	 * method, because runForClass reaches both by reflection.
	 */
	private static final Class<?>[] internalServices = { EventService.class };

	private Thread runThread = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start command that arrives while a pass is still running does not start a second pass.
		if (runThread == null) {
			runThread = new RunServicesThread();
			runThread.start();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	private class RunServicesThread extends Thread {

		public void run(){

			Context ctx = getApplicationContext();

			// Each failure is logged and skipped, so one broken class does not stop the others
			// from running.
			for (Class<?> c: internalServices) {
				try {
					runForClass(ctx, c, c.getCanonicalName());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			SharedPreferences sp = ctx.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);

			// Only the keys matter here; addToSchedule always stores true as the value.
			for (String className: sp.getAll().keySet()) {
				try {
					Class<?> c = Class.forName(className);
					runForClass(ctx, c, className);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			schedule(ctx);

			stopSelf();
			runThread = null;
		}
	}

	private static final int FREQUENCY_IN_MINUTES = 2;

	/**
	 * 2 * 1000 * 60 = 120000 ms between alarm firings.
	 */
	private static final int FREQUENCY_IN_MS = FREQUENCY_IN_MINUTES * 1000 * 60;

	private void runForClass(Context ctx, Class<?> c, String name) throws Exception {
		Method m = c.getMethod("run", Context.class);
		System.out.println("GalteRen to run " + name + ". " + new Date());
		m.invoke(c.newInstance(), ctx);
	}

	public static final void schedule(Context ctx) {
		Intent intent = new Intent(ctx, ECService.class);
		// FLAG_NO_CREATE returns null when no matching PendingIntent exists yet, so the alarm is
		// registered only once and later calls change nothing.
		PendingIntent pintent = PendingIntent.getService(ctx, 0, intent, PendingIntent.FLAG_NO_CREATE);
		if (pintent == null) {
			pintent = PendingIntent.getService(ctx, 0, intent, 0);

			AlarmManager alarm = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
			// The alarm first fires 500 ms from now, then every 120000 ms, and wakes the device
			// when it fires.
			alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 500, FREQUENCY_IN_MS, pintent);
		}
	}

	public static final void addToSchedule(Context ctx, Class<?> contextRunnableClass) {
		SharedPreferences sp = ctx.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);

		// getName gives the binary name, which Class.forName in the pass can load again; a key
		// that is already present is not written a second time.
		String key = contextRunnableClass.getName();

		if (!sp.contains(key)) {
			sp.edit().putBoolean(key, true).commit();
		}
	}
}
