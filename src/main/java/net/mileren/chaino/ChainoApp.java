/*
 * Application subclass that sets up process-wide services once at launch. It starts crash
 * reporting through Crashlytics on Fabric, stores a static application context, tracks activity
 * lifecycles, initialises the Facebook SDK and app-event logging, and then runs AppStartup.
 */
package net.mileren.chaino;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatDelegate;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import io.fabric.sdk.android.Fabric;

import net.mileren.chaino.util.ActivityLifecycleTracker;
import net.mileren.chaino.util.AppStartup;

public class ChainoApp extends Application {
	/**
	 * Assigned in onCreate, so it is null until the Application has been created.
	 */
	public static Context appContext;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// AppStartup.start runs again on every configuration change, such as a rotation or a
		// locale change, not only at launch.
		AppStartup.start();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		CrashlyticsCore.Builder coreBuilder = new CrashlyticsCore.Builder();
		// disabled(false) keeps crash reporting switched on.
		coreBuilder.disabled(false);
		CrashlyticsCore core = coreBuilder.build();

		// Set up Crashlytics
		Crashlytics.Builder crashlyticsBuilder = new Crashlytics.Builder();
		crashlyticsBuilder.core(core);
		Fabric.with(this, crashlyticsBuilder.build());

		appContext = getApplicationContext();

		registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());

		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);

		AppStartup.start();

		// Lets AppCompat load vector drawables from resources on older platform versions.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}
}
