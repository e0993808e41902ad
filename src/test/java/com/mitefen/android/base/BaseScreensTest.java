/*
 * Runs the app's shared screens under Robolectric, with a stub server rule. Each test first opens
 * a WebViewActivity through openWebPage. It then drives one of three things inside that activity:
 * an alert dialog, the web view's loads, or the review prompt. After each show or click the main
 * looper is idled, so posted work has run before the asserts read the fragment manager or the
 * dialog. The sign-in test uses the rule to sign a user in before the page opens.
 */
package com.mitefen.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.mitefen.android.R;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.help.AppReviewBottomSheetDialogFragment;
import com.mitefen.android.network.utils.VolleyUtils;
import com.mitefen.android.testing.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** The base screens: the app's alert dialog, its web page screen and its review prompt. */
@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

    /**
     * JUnit builds this rule anew for every test, so a sign-in in one test does not carry into the
     * next.
     */
    @Rule
    public final StubServer stub = new StubServer();

    private WebViewActivity openWebPage(String url) {
        // The Title extra becomes the toolbar title, which the sign-in test reads back as "Add a
        // recipe".
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).putExtra("Title", "Add a recipe");
        // setup() takes the activity through create, start and resume, so its fragments and views
        // exist when it is returned.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // Idling runs whatever the activity posted during setup before the caller looks at its
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void alertDialogReplyReachesItsListener() {
        // Any address serves here, because the activity is only needed for its fragment manager.
        WebViewActivity activity = openWebPage("https://www.recipes.example/recipe/post");
        // Each callback records "positive tag" or "negative tag", so one assert checks which
        // button fired and that the show tag reached the listener.
        final List<String> replies = new ArrayList<>();
        AlertDialogFragment dialog = AlertDialogFragment.newInstance("Sign out", "Sign out of MiteFen?", "Sign out", "Cancel");
        dialog.setListener(new BaseDialogFragment.DialogFragmentListener() {
            @Override
            public void onNegativeButtonClicked(String tag) {
                replies.add("negative " + tag);
            }

            @Override
            public void onPositiveButtonClicked(String tag) {
                replies.add("positive " + tag);
            }
        });
        // The tag given to show() is what the listener receives, and what the fragment is looked
        // up by at the end.
        dialog.show(activity.getSupportFragmentManager(), "logOut");
        shadowOf(Looper.getMainLooper()).idle();

        // The latest dialog Robolectric recorded is the one this fragment built, and its buttons
        // are clicked directly.
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        // contentView shows the second newInstance argument, the message body.
        assertEquals("Sign out of MiteFen?", ((TextView) dialog.contentView).getText().toString());
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling again runs whatever the click posted before checking that the dialog closed and
        // the fragment was removed.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one entry means only the positive callback ran, once, with the show tag.
        assertEquals(List.of("positive logOut"), replies);
        assertFalse(shown.isShowing());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("logOut"));
    }

    @Test
    public void webPageOfTheAppsSiteLoadsAsTheSignedInUserOthersPlainly() throws Exception {
        // A signed-in user is what gives the page load below an Authorization value to compare.
        stub.signIn("ana_cooks");
        // A page on the API's host (the stub server on this machine), as Preferences names it.
        String ownPage = "https://" + Preferences.INSTANCE.getApiEnvironment() + "/recipe/post";

        WebViewActivity activity = openWebPage(ownPage);

        assertEquals("Add a recipe", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        ShadowWebView page = shadowOf(activity.webViewFragment.webView);
        assertEquals(ownPage, page.getLastLoadedUrl());
        // The page on the API's own host must carry the same Authorization value as the network
        // layer's header.
        assertEquals(VolleyUtils.getAuthenticationHeader().get("Authorization"), page.getLastAdditionalHttpHeaders().get("Authorization"));

        // A page on another host loaded through loadUri is reported by getUrl, and its load
        // carries no Authorization header.
        activity.webViewFragment.loadUri(Uri.parse("https://www.recipesite.example/recipe/12"));
        assertEquals("https://www.recipesite.example/recipe/12", activity.webViewFragment.getUrl());
        assertNull(page.getLastAdditionalHttpHeaders().get("Authorization"));
    }

    @Test
    public void reviewPromptsHappyButtonClosesItOnADeviceWithNoStoreApp() {
        WebViewActivity activity = openWebPage("https://www.recipes.example/recipe/post");
        // With checkActivities(true), starting an activity that nothing resolves throws, so this
        // test passes only if the happy button copes with that and still dismisses.
        shadowOf(activity.getApplication()).checkActivities(true);   // nothing here opens market: links
        AppReviewBottomSheetDialogFragment prompt = AppReviewBottomSheetDialogFragment.newInstance();
        // It is shown under the tag the final assert looks up.
        prompt.show(activity.getSupportFragmentManager(), "AppReviewPromptBottomSheet");
        shadowOf(Looper.getMainLooper()).idle();

        // The button lives in the prompt's dialog, not in the activity's own views.
        prompt.getDialog().findViewById(R.id.happy_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(activity.getSupportFragmentManager().findFragmentByTag("AppReviewPromptBottomSheet"));
    }
}
