package net.mileren.chaino;

import static net.mileren.chaino.HomeTest.home;
import static net.mileren.chaino.HomeTest.intent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import net.mileren.chaino.util.Prefs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The e-mail banner in the home (job 18). */
@RunWith(RobolectricTestRunner.class)
public class EmailBannerTest {

    @Before
    public void setUp() {
        TestSupport.signIn("en");
        Prefs.getPreferences().edit().clear().commit();
        Prefs.putString("UserLanguage", "en");
    }

    static int resent() throws Exception {
        return new JSONObject(SiteStandIn.state()).getInt("resendVerificationEmail");
    }

    @Test
    public void unverifiedAddressShowsTheBannerToResendChangeOrClose() throws Exception {
        SiteStandIn.start();
        ActivityController<HomeActivity_> controller =
                Robolectric.buildActivity(HomeActivity_.class, intent().get()).setup();
        HomeActivity_ home = controller.get();
        final EmailVerificationFragment banner = home.emailChangeHandler;
        assertTrue(TestSupport.idleUntil(() -> banner.container.getVisibility() == View.VISIBLE, 10000));
        assertTrue(banner.messageText.getText().toString().contains("robin.avery@mail.example"));

        final int before = resent();
        banner.confirmButton.performClick();
        assertTrue(TestSupport.idleUntil(() -> resent() == before + 1
                && ShadowToast.getTextOfLatestToast() != null, 10000));
        assertEquals(home.getString(R.string.confirmation_email_sent), ShadowToast.getTextOfLatestToast());

        banner.cancelButton.performClick();
        assertEquals(View.GONE, banner.container.getVisibility());
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(ModalWebViewActivity_.class.getName(), started.getComponent().getClassName());
        assertEquals("https://www.app.example/profile", started.getStringExtra("urlToLoad"));

        // Back in the home, it asks again; the close icon hides it.
        controller.pause().resume();
        assertTrue(TestSupport.idleUntil(() -> banner.container.getVisibility() == View.VISIBLE, 10000));
        banner.closeButton.performClick();
        assertEquals(View.GONE, banner.container.getVisibility());
    }

    @Test
    public void verifiedAddressShowsNoBanner() {
        SiteStandIn.start(SiteStandIn.DEFAULT_DATA, "src/test/resources/site-email-verified.json");
        HomeActivity_ home = home(intent());
        assertTrue(TestSupport.idleUntil(Prefs::isEmailVerified, 10000));
        assertEquals(View.GONE, home.emailChangeHandler.container.getVisibility());
    }

    @Test
    public void hideExtraHidesTheBanner() {
        SiteStandIn.start();
        HomeActivity_ home = home(intent().setHideEmailConfirmation(true));
        assertTrue(home.emailChangeHandler.isHidden());
        assertEquals(View.GONE, home.emailChangeHandler.getView().getVisibility());
    }
}
