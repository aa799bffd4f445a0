/*
 * Applies per-activity setup and counts activity lifecycle transitions so that other code can ask
 * whether an activity is in the foreground. On creation, each activity gets a fixed orientation,
 * and the application context's configuration is copied into its resources. On start, an AppCompat
 * activity that has an action bar gets the header background. The four static counters are shared
 * by every activity and only ever increase; foreground status compares the resumed and paused
 * totals.
 */
package net.mileren.chaino.util;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import net.mileren.chaino.ChainoApp;
import net.mileren.chaino.R;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private static int startedCount = 0;
    private static int stoppedCount = 0;
    private static int resumedCount = 0;
    private static int pausedCount = 0;

    /**
     * Every resume bumps resumedCount and every pause bumps pausedCount. If A resumes, then A
     * pauses and B resumes, the counts are 2 against 1 and the result is true. In the gap between
     * a pause and the next resume, the counts are equal and the result is false.
     */
    public static boolean isInForeground() {
        return resumedCount > pausedCount;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Ignore sensor-based rotation.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        // Apply the application's configuration to the activity's resources.
        Resources res = activity.getResources();
        // The configuration comes from ChainoApp.appContext, so the activity's resources follow
        // what the application context holds rather than the activity's own configuration.
        Configuration config = ChainoApp.appContext.getResources().getConfiguration();
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;

        if (activity instanceof AppCompatActivity) {
            AppCompatActivity actionBarActivity = (AppCompatActivity) activity;
            // getSupportActionBar returns null when the activity has no action bar, hence the
            // check before styling it.
            ActionBar bar = actionBarActivity.getSupportActionBar();
            if (bar != null) {
                bar.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.header_bg));
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedCount++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        pausedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        stoppedCount++;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
