/*
 * Tests that IntentActivity, started by a deep link or by shared text, finishes and starts the
 * screen the link names: the app's store page for a review link, the recipe clipper for text
 * without a scheme, or home on the videos tab. Each test builds the router through Robolectric
 * with a hand-made intent and reads the intents it started, in order, from its shadow. When no one
 * is signed in, the router instead starts sign-in for a result and stays open. The last test
 * drives that sign-in screen and hands its result back to the router, which only then starts home
 * and finishes.
 */
package com.mitefen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mitefen.android.authentication.controller.AuthenticationActivity;
import com.mitefen.android.testing.Idle;
import com.mitefen.android.recipeclipper.RecipeClipperActivity;
import com.mitefen.android.testing.StubServer;
import com.mitefen.android.util.intent.IntentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Deep links enter through IntentActivity, which routes them to the screen they name. */
@RunWith(RobolectricTestRunner.class)
public class IntentActivityTest {

    /**
     * A JUnit rule, so a fresh stub is set up and torn down around every test.
     */
    @Rule
    public final StubServer stub = new StubServer();

    @Test
    public void aRateTheAppLinkOpensOnlyTheStore() throws Exception {
        // Signing in first lets the router route at once; the last test covers the signed-out
        // path, where sign-in comes first.
        HomeStub.signIn("ana_cooks", "basil-and-tomato");
        Context context = ApplicationProvider.getApplicationContext();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mitefen://app-review"), context, IntentActivity.class);

        // setup() runs create, start, resume and visible, so whatever routing the router does in
        // those steps has happened by the time get() returns.
        IntentActivity router = Robolectric.buildActivity(IntentActivity.class, link).setup().get();
        assertTrue(router.isFinishing());
        Intent store = shadowOf(router).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only the suffix is checked, so any store address passes as long as it ends with this
        // app's package id; the message argument prints the whole address on failure.
        assertTrue(store.getDataString(), store.getDataString().endsWith("details?id=" + context.getPackageName()));
        // A second call gives null, so the store page was the only screen started.
        assertNull(shadowOf(router).getNextStartedActivity());
    }

    @Test
    public void aLinkSharedWithoutHttpOpensTheClipper() throws Exception {
        HomeStub.signIn("ana_cooks", "basil-and-tomato");
        Context context = ApplicationProvider.getApplicationContext();
        // ACTION_SEND with plain text, as a share from another app arrives; the text has no
        // scheme, which is the case under test.
        Intent share = new Intent(Intent.ACTION_SEND, null, context, IntentActivity.class)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "www.example.org/pancakes");

        IntentActivity router = Robolectric.buildActivity(IntentActivity.class, share).setup().get();
        assertTrue(router.isFinishing());
        Intent clipper = shadowOf(router).getNextStartedActivity();
        assertEquals(RecipeClipperActivity.class.getName(), clipper.getComponent().getClassName());
        // The shared text reaches the clipper unchanged under WEB_URL_EXTRA, with no scheme added.
        assertEquals("www.example.org/pancakes", clipper.getStringExtra("WEB_URL_EXTRA"));
    }

    @Test
    public void videosDeepLinkOpensHomeOnTheVideosTab() throws Exception {
        HomeStub.signIn("ana_cooks", "basil-and-tomato");
        Context context = ApplicationProvider.getApplicationContext();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mitefen://videos"), context, IntentActivity.class);

        IntentActivity router = Robolectric.buildActivity(IntentActivity.class, link).setup().get();
        assertTrue(router.isFinishing());
        Intent home = shadowOf(router).getNextStartedActivity();
        // The router only names home; the tab to show travels inside this intent, which is why
        // home is built from it next.
        assertEquals(HomescreenActivity.class.getName(), home.getComponent().getClassName());

        HomescreenActivity activity = Robolectric.buildActivity(HomescreenActivity.class, home).setup().get();
        // Waits for the promo text, so the tab's content has loaded before its position and title
        // are checked.
        Idle.until("the videos tab's promo", () -> HomeStub.visibleTexts(activity.findViewById(R.id.viewpager)).contains("Cookies with soft middles"));
        // Page index 2 is the videos page; the tab title check below confirms the two agree.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals("Videos", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        // the videos tab's promo, from the stub's videos
        assertTrue(HomeStub.visibleTexts(activity.findViewById(R.id.viewpager)).contains("Cookies with soft middles"));
    }

    @Test
    public void aSignedOutLinkWaitsForSignInAndThenOpensItsScreen() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mitefen://videos"), context, IntentActivity.class);

        IntentActivity router = Robolectric.buildActivity(IntentActivity.class, link).setup().get();
        // Sign-in is started for a result with the app's authentication_required integer as
        // request code, so its answer comes back to the router.
        ShadowActivity.IntentForResult signIn = shadowOf(router).getNextStartedActivityForResult();
        assertEquals(AuthenticationActivity.class.getName(), signIn.intent.getComponent().getClassName());
        assertEquals(context.getResources().getInteger(R.integer.authentication_required), signIn.requestCode);
        // the sign-in screen is the only one started: the link waits for it
        assertEquals(AuthenticationActivity.class.getName(), shadowOf(router).getNextStartedActivity().getComponent().getClassName());
        // Nothing else was started, and the router keeps running while it waits for the result.
        assertNull(shadowOf(router).getNextStartedActivity());
        assertFalse(router.isFinishing());

        // the user signs in on that screen, which sits above the router in its task
        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class, signIn.intent).setup().get();
        shadowOf(auth).setIsTaskRoot(false);
        // The screen opens on a choice; tapping sign in brings up the form, which the next line
        // waits for.
        auth.findViewById(R.id.action_sign_in).performClick();
        Idle.until("the sign-in form", () -> auth.findViewById(R.id.sign_in_button) != null);
        ((TextView) auth.findViewById(R.id.email)).setText("ana_cooks");
        ((TextView) auth.findViewById(R.id.password)).setText("basil-and-tomato");
        auth.findViewById(R.id.sign_in_button).performClick();
        // Signing in is asynchronous; the screen finishes only once the stub has answered.
        Idle.until("the signed-in answer", auth::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());

        // Robolectric does not pass results between activities by itself, so the sign-in result is
        // handed to the router by hand, with the intent it started.
        shadowOf(router).receiveResult(signIn.intent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        Intent home = shadowOf(router).getNextStartedActivity();
        assertEquals(HomescreenActivity.class.getName(), home.getComponent().getClassName());
        // Having got a successful result, the router starts home and finishes.
        assertTrue(router.isFinishing());
    }
}
