/*
 * Base screen that, on creation, finds the action bar by reflection, sets its home-as-up mode from
 * the subclass and its logo icon, then applies the saved language as the app locale. Choosing the
 * platform home item closes the screen; all other items go to the superclass. Start and stop are
 * reported to an application state monitor after the superclass call. On low memory, GA.trackEvent
 * is called with the SDK level.
 */
package com.galteren.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.galteren.R;
import com.galteren.account.Preferences;
import com.galteren.util.GA;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.Method;
import java.util.Locale;

@NBSInstrumented
public abstract class AbstractLibraryActivity extends FragmentActivity {
    /**
     * Cached value of android.R.id.home, read by reflection on the first successful creation;
     * while it stays 0, onOptionsItemSelected compares item ids against 0.
     */
    private static int androidHomeId = 0;

    /**
     * Read once in onCreate and passed to setDisplayHomeAsUpEnabled; true shows the up arrow on
     * the home icon.
     */
    protected abstract boolean showHomeAsUp();

    /**
     * Maps the stored language code to a Locale: "zh" gives Locale.CHINESE, "ja" gives
     * Locale.JAPANESE, and any other value falls back to Locale.US.
     */
    private void setLanguage() {
        String setting = new Preferences(this).getLanguage();
        Locale current = Locale.US;

        if (setting.equals("zh")) {
            current = Locale.CHINESE;
        } else if (setting.equals("ja")) {
            current = Locale.JAPANESE;
        }

        setLocale(current);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // Action bar exists from API level 11

            try {
                // The action bar is reached by reflection so the class still loads on older API levels
                Method getActionBar = Activity.class.getDeclaredMethod("getActionBar");

                Object actionbar = getActionBar.invoke(this);

                Method setDisplayHomeAsUpEnabled = actionbar.getClass().getDeclaredMethod("setDisplayHomeAsUpEnabled",
                        boolean.class);

                setDisplayHomeAsUpEnabled.invoke(actionbar, showHomeAsUp());

                Method setIcon = actionbar.getClass().getDeclaredMethod("setIcon", int.class);
                setIcon.invoke(actionbar, R.drawable.logo);

                // Only this first lookup touches the field; later creations reuse the cached id.
                if (androidHomeId == 0)
                    androidHomeId = android.R.id.class.getField("home").getInt(null);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setLanguage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;

        // If the user hit the home button, close this screen
        if (item.getItemId() == androidHomeId) {
            finish();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        GA.trackEvent(null, "1:Android.Memory", "Low", "Build.VERSION.SDK_INT: " + Build.VERSION.SDK_INT, 1L);
    }

    /**
     * Sets the JVM default locale, then applies a fresh Configuration that carries only the locale
     * to the base context's resources, keeping the current display metrics.
     */
    private void setLocale(Locale locale) {
        Locale.setDefault(locale);
        Resources appResources = getResources();
        Configuration appConfig = new Configuration();
        appConfig.locale = locale;
        getBaseContext().getResources().updateConfiguration(appConfig, appResources.getDisplayMetrics());
    }


    /**
     * With true, the action bar icon becomes the in-focus icon; with false, nothing changes, so
     * the logo set in onCreate is not restored here. Failures are only printed.
     */
    public void infocusLogo(boolean infocus) {
        try {
            Method getActionBar = Activity.class.getDeclaredMethod("getActionBar");
            Object actionbar = getActionBar.invoke(this);

            if (infocus) {
                Method setIcon = actionbar.getClass().getDeclaredMethod("setIcon", int.class);
                setIcon.invoke(actionbar, R.drawable.infocus_app_icon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        NBSApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        NBSApplicationStateMonitor.getInstance().activityStopped();
    }
}
