package net.mileren.chaino;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.facebook.n;

import net.mileren.chaino.util.ActivityLifecycleTracker;
import net.mileren.chaino.util.AppStartup;

public class ChainoApp extends Application {
	/**
	 * Assigned in onCreate; null until then.
	 */
	public static Context appContext;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Startup also runs again on every configuration change, not only at launch.
		AppStartup.start();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Built first so crash reporting is in place before the rest of onCreate runs.
		com.crashlytics.android.e.l.d_2 coreBuilder = new com.crashlytics.android.e.l.d_2();
		coreBuilder.a(false);
		com.crashlytics.android.e.l core = coreBuilder.a();

		// Set up Crashlytics
		e.a.a.a.i_2[] kits = new e.a.a.a.i_2[1];
		com.crashlytics.android.a_2.a_3 crashlyticsBuilder = new com.crashlytics.android.a_2.a_3();
		crashlyticsBuilder.a(core);
		kits[0] = crashlyticsBuilder.a();
		e.a.a.a.c_2.a(this, kits);

		// Holds the application context, which lives as long as the process.
		appContext = getApplicationContext();

		registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());

		n.c(getApplicationContext());
		com.facebook.f0.g_2.a(this);

		AppStartup.start();

		androidx.appcompat.app.e_2.a(true);
	}
}
