package net.mileren.chaino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;

import net.mileren.chaino.webviews.BaseWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The screens opened over the home: the modal web view, community creation and
 * the full-screen image.
 */
@RunWith(RobolectricTestRunner.class)
public class ModalScreensTest {

    @Before
    public void signIn() {
        SiteStandIn.start();
        TestSupport.signIn("en");
    }

    @Test
    public void modalWebViewLoadsItsUrlUnderAToolbarThatCloses() {
        Intent intent = new Intent().putExtra("urlToLoad", "https://www.app.example/privacypolicy");
        ModalWebViewActivity_ modal = Robolectric.buildActivity(ModalWebViewActivity_.class, intent).setup().get();
        assertEquals("https://www.app.example/privacypolicy", shadowOf(modal.webView).getLastLoadedUrl());

        ActionBar toolbar = modal.getSupportActionBar();
        // The flag is a bit in the options; any non-zero result means the back arrow shows.
        assertNotEquals(0, toolbar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // The toolbar takes the page title only after a finished load, delivered here by hand.
        shadowOf(modal.webView).getWebViewClient().onPageFinished(modal.webView, "https://www.app.example/privacypolicy");
        assertEquals(modal.webView.getTitle(), toolbar.getTitle());

        assertTrue(shadowOf(modal).clickMenuItem(R.id.action_close));
        assertTrue(modal.isFinishing());
    }

    @Test
    public void communityCreationOpensHomeOnTheCommunityOrReturnsToTheLauncherWhenSkipped() {
        ActivityController<HomeActivity_> controller = Robolectric.buildActivity(HomeActivity_.class).setup();
        HomeActivity_ home = controller.get();
        home.bottomBar.selectTabWithId(R.id.bottomBarItemMore);
        BaseWebView more = home.moreFragment.getWebView();
        // True means the client took the link instead of the web view, and home started the
        // creation screen.
        assertTrue(shadowOf(more).getWebViewClient().shouldOverrideUrlLoading(more, "https://www.example-app.example/community/new"));
        Intent create = shadowOf(home).getNextStartedActivity();

        CommunityOnboardingActivity_ community = Robolectric.buildActivity(CommunityOnboardingActivity_.class, create).setup().get();
        // The creation screen opens the form at its second step.
        assertEquals("https://www.example-app.example/community/new?step2=true", shadowOf(community.webView).getLastLoadedUrl());
        // The GoToCommunity link closes the screen and passes the community name back to home.
        assertTrue(shadowOf(community.webView).getWebViewClient().shouldOverrideUrlLoading(community.webView,
                "https://www.example-app.example/GoToCommunity?communityname=runners"));
        assertTrue(community.isFinishing());

        // HomeActivity_ is singleTask: the running home gets the intent.
        controller.newIntent(shadowOf(community).getNextStartedActivity());
        assertSame(home.moreFragment, home.currentFragment);
        // The name "runners" becomes a path on the site, loaded in the More tab.
        assertEquals("https://www.app.example/runners", shadowOf(home.moreFragment.getWebView()).getLastLoadedUrl());

        // The same intent opens a second screen to try the skip path.
        CommunityOnboardingActivity_ skipped = Robolectric.buildActivity(CommunityOnboardingActivity_.class, create).setup().get();
        assertTrue(shadowOf(skipped.webView).getWebViewClient().shouldOverrideUrlLoading(skipped.webView,
                "https://www.example-app.example/community/new?JustSkippedCreatingCommunityInNativeApp=1"));
        assertTrue(skipped.isFinishing());
        // Skipping returns to the launcher, not to home.
        assertEquals(MainActivity_.class.getName(), shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fullscreenImageShowsTheImageOfImageUrlAndClosesOnTap() {
        Intent intent = new Intent().putExtra("imageUrl",
                "https://www.app.example/profileimage/get?collection=x_large&webp=true&context=profile&ProfileOwnerId=1001&ProfileVersion=17");
        ImageFullscreenActivity_ activity = Robolectric.buildActivity(ImageFullscreenActivity_.class, intent).setup().get();
        ImageView image = activity.findViewById(R.id.fullscreenImage);
        // Picasso fetches it from the stand-in and hands it over on the main looper, in batches.

        assertTrue(TestSupport.idleUntil(() -> {
            // Each poll moves the main looper clock on 250 ms, for up to 10 s in all.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return image.getDrawable() instanceof BitmapDrawable;
        }, 10000));
        // A width above zero shows that a bitmap was really decoded.
        assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 0);

        image.performClick();
        assertTrue(activity.isFinishing());
    }
}
