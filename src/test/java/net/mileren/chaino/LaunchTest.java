package net.mileren.chaino;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void signedOutLauncherShowsTheSignInPage() {
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://www.app.example/signin", shadowOf(activity.webView).getLastLoadedUrl());
    }
}
