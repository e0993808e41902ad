/*
 * Drives the older account, settings, upgrade, RecipeScan and push screens under Robolectric, each
 * test starting an activity by intent against the stub API server that the StubServer rule
 * supplies. The helpers wait with Idle.until for a fragment to have a view, fill and click its
 * views by id, and collect the texts of dialogs that are showing. legacy() rereads what the app
 * stored on the phone, so polling lambdas see each change. Assertions check both sides: the local
 * preferences, and the server's Store, which every test here reads only while holding the Store's
 * monitor. Purchases use the default billing service unless a test first binds PaidStore to the
 * billing bind intent, and only then does a store purchase screen get launched.
 */
package com.mitefen.android.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.Session;
import com.mitefen.android.MiteFenPreferences;
import com.mitefen.android.PreferencesManager;
import com.mitefen.android.R;
import com.google.gson.Gson;
import com.mitefen.android.RecipeDetailActivity;
import com.mitefen.android.RecipeScan;
import com.mitefen.android.SearchResults;
import com.mitefen.android.Upsell;
import com.mitefen.android.api.API;
import com.mitefen.android.api.models.RecipeExtended;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.dialogs.Login;
import com.mitefen.android.dialogs.PreLoginRegisterDialogFragment;
import com.mitefen.android.dialogs.Registration;
import com.mitefen.android.dialogs.UserProfileDialogFragment;
import com.mitefen.android.dialogs.ResendPasswordDialog;
import com.mitefen.android.search.FeedsStub;
import com.mitefen.android.settings.EditPreferencesHC;
import com.mitefen.android.testing.Idle;
import com.mitefen.android.testing.StubServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.List;

import stubs.server.Store;
import stubs.server.StubApiServer;

/** The older generation's account, settings, Pro and RecipeScan screens, started by intent against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class OlderAccountsTest {

    /**
     * Supplies the stub server and its Store; start() takes the server from it before each test.
     */
    @Rule
    public final StubServer stub = new StubServer();

    private final MiteFenApplication app = MiteFenApplication.getINSTANCE();
    private StubApiServer server;

    @Before
    public void start() {
        // Cached once per test so assertions and lock blocks all use the same server's Store.
        server = stub.server();
    }

    /**
     * Polls until find sees a laid-out fragment of the type, then looks it up again, so the result
     * is never a fragment without a view.
     */
    private static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) throws InterruptedException {
        Idle.until(type.getSimpleName(), () -> find(activity, type) != null);
        return find(activity, type);
    }

    /**
     * Returns the first added fragment of the type, or null when there is none.
     */
    private static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // A fragment that is added but not yet laid out has no view; skipping it means callers
            // can call findViewById on the result at once.
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        return null;
    }

    /** The visible texts of every dialog the activity shows. */
    private static String dialogTexts(FragmentActivity activity) {
        StringBuilder texts = new StringBuilder();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Fragments that are not DialogFragments give null and are skipped, as are dialogs
            // already dismissed, so a message counts only while it is on screen.
            Dialog d = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
            // Each showing dialog's texts end with a newline, and tests match them with contains
            // on the whole string.
            if (d != null && d.isShowing()) texts.append(FeedsStub.texts(d.getWindow().getDecorView())).append('\n');
        }
        return texts.toString();
    }

    /**
     * Sets the text directly with no focus or key events; the id must name an EditText in the
     * fragment's view.
     */
    private static void type(Fragment f, int id, String text) {
        ((EditText) f.getView().findViewById(id)).setText(text);
    }

    /**
     * Throws if the id is not in the fragment's view, since findViewById then returns null.
     */
    private static void click(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
    }

    /**
     * Built again on every call rather than cached, so a lambda polling userId or username sees
     * values the app stores later.
     */
    private MiteFenPreferences legacy() {
        return new PreferencesManager().getPreferences(app);
    }

    private Upsell openUpsell() throws InterruptedException {
        // setup() runs create, start and resume, and storeSetUp then waits for billing before any
        // click.
        Upsell upsell = Robolectric.buildActivity(Upsell.class, new Intent(app, Upsell.class)).setup().get();
        storeSetUp(upsell);
        return upsell;
    }

    /** The screen's "Loading..." shows until the store's billing service has answered. */
    private static void storeSetUp(FragmentActivity activity) throws InterruptedException {
        // When no fragment with this tag was ever added, the condition is already true and the
        // wait returns at once.
        Idle.until("the store set up", () -> activity.getSupportFragmentManager().findFragmentByTag("dialogs_progress") == null);
    }

    /**
     * Works only while nobody is signed in; a signed-in user's upgrade skips the chooser and goes
     * to the store, as the test at the end of the upgrade cases shows.
     */
    private Login openLogin(Upsell upsell) throws InterruptedException {
        upsell.findViewById(R.id.upgrade_button).performClick();
        click(shown(upsell, PreLoginRegisterDialogFragment.class), R.id.button_sign_in);
        return shown(upsell, Login.class);
    }

    @Test
    public void aStoredUserSignsInThroughTheOlderLoginAfterAWrongPassword() throws Exception {
        Upsell upsell = openUpsell();
        Login login = openLogin(upsell);

        type(login, R.id.username_edit, "ana_cooks");
        type(login, R.id.password_edit, "basil-and-potato");
        click(login, R.id.login_button);
        Idle.until("the refusal", () -> dialogTexts(upsell).contains("The username or password is not correct."));
        // A refused sign-in must leave no user id stored; 0 is the unsigned value these tests
        // expect.
        assertEquals(0, legacy().userId);

        // The same Login stays open after the refusal, so only the password field is retyped.
        type(login, R.id.password_edit, "basil-and-tomato");
        click(login, R.id.login_button);
        // 101 is the stored user's id; the poll waits until the profile has reached the phone.
        Idle.until("the profile", () -> legacy().userId == 101);
        MiteFenPreferences p = legacy();
        assertEquals("ana_cooks", p.username);
        assertFalse(p.isPro);
        // Login closes only after the profile is stored, so this is polled separately.
        Idle.until("the login closed", () -> find(upsell, Login.class) == null);
    }

    @Test
    public void theKeyboardsDoneSignsInAfterADoneOnAnEmptyPassword() throws Exception {
        Upsell upsell = openUpsell();
        Login login = openLogin(upsell);
        EditText password = login.getView().findViewById(R.id.password_edit);

        type(login, R.id.username_edit, "ana_cooks");
        // The keyboard's Done on the password field signs in like the button; with an empty
        // password it gets the request for both fields instead.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Idle.until("the request for both fields", () -> dialogTexts(upsell).contains("Please enter a username and a password."));

        password.setText("basil-and-tomato");
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Idle.until("signed in", () -> legacy().userId == 101);
    }

    @Test
    public void aNewUserRegistersAndLandsInTheStore() throws Exception {
        Upsell upsell = openUpsell();
        upsell.findViewById(R.id.upgrade_button).performClick();
        click(shown(upsell, PreLoginRegisterDialogFragment.class), R.id.button_sign_up);
        Registration registration = shown(upsell, Registration.class);

        type(registration, R.id.username_edit, "eli_grills");
        type(registration, R.id.email_edit, "eli@example.com");
        type(registration, R.id.confirm_email_edit, "eli@example.com");
        type(registration, R.id.password_edit, "smoke-and-fire");
        type(registration, R.id.confirm_password_edit, "smoke-and-fire");
        click(registration, R.id.register_button);

        // Polls the server side under the Store's monitor until the new member exists.
        Idle.until("the new member", () -> {
            synchronized (server.store()) {
                return server.store().userByName("eli_grills") != null;
            }
        });
        synchronized (server.store()) {
            assertEquals("eli@example.com", server.store().userByName("eli_grills").email);
        }
        // The phone side is checked after the server side; the username reaches the preferences
        // later.
        Idle.until("the member stored on the phone", () -> "eli_grills".equals(legacy().username));
        assertEquals("eli@example.com", legacy().email);
    }

    @Test
    public void aTakenUsernameIsRefusedWithTheServersReason() throws Exception {
        Upsell upsell = openUpsell();
        upsell.findViewById(R.id.upgrade_button).performClick();
        click(shown(upsell, PreLoginRegisterDialogFragment.class), R.id.button_sign_up);
        Registration registration = shown(upsell, Registration.class);
        // The count taken before registering lets the test show that a refused registration adds
        // no member.
        int members;
        synchronized (server.store()) {
            members = server.store().users.size();
        }

        type(registration, R.id.username_edit, "ana_cooks");
        type(registration, R.id.email_edit, "ana2@example.com");
        type(registration, R.id.confirm_email_edit, "ana2@example.com");
        type(registration, R.id.password_edit, "another-pass");
        type(registration, R.id.confirm_password_edit, "another-pass");
        click(registration, R.id.register_button);

        Idle.until("the refusal", () -> dialogTexts(upsell).contains("That username is already taken."));
        // The registration screen stays added after the refusal, so the user can change the name.
        assertTrue(registration.isAdded());
        // A null username means no member was stored on the phone.
        assertEquals(null, legacy().username);
        synchronized (server.store()) {
            assertEquals(members, server.store().users.size());
        }
    }

    @Test
    public void aPasswordResetMailGoesOut() throws Exception {
        Upsell upsell = openUpsell();
        click(openLogin(upsell), R.id.reset_password);
        ResendPasswordDialog reset = shown(upsell, ResendPasswordDialog.class);

        type(reset, R.id.rp_email, "ana@example.com");
        click(reset, R.id.rp_reset);

        // The confirmation names the address, and exactly one password-reset mail to it sits in
        // the outbox.
        Idle.until("the answer", () -> dialogTexts(upsell).contains("We sent an email to ana@example.com"));
        synchronized (server.store()) {
            List<Store.Mail> mails = server.store().outbox;
            assertEquals(1, mails.size());
            assertEquals("ana@example.com", mails.get(0).to);
            assertEquals("password-reset", mails.get(0).kind);
        }
    }

    @Test
    public void aPasswordResetClosedBeforeTheAnswerCanBeSentAgain() throws Exception {
        Upsell upsell = openUpsell();
        click(openLogin(upsell), R.id.reset_password);
        ResendPasswordDialog reset = shown(upsell, ResendPasswordDialog.class);
        type(reset, R.id.rp_email, "ana@example.com");
        // While the monitor is held the test closes the dialog with Back and drains the main
        // looper, so the dialog is gone before the reset answers; the request completes only after
        // the block ends.
        synchronized (server.store()) { // the reset has not answered yet
            click(reset, R.id.rp_reset);
            reset.getDialog().onBackPressed();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }

        // The reopened dialog must be a new instance, not the closed one, and a second reset on it
        // must still bring the answer.
        click(openLogin(upsell), R.id.reset_password);
        Idle.until("the reset dialog again", () -> find(upsell, ResendPasswordDialog.class) != null
                && find(upsell, ResendPasswordDialog.class) != reset);
        ResendPasswordDialog again = find(upsell, ResendPasswordDialog.class);
        type(again, R.id.rp_email, "ana@example.com");
        click(again, R.id.rp_reset);
        Idle.until("the answer", () -> dialogTexts(upsell).contains("We sent an email to ana@example.com"));
    }

    @Test
    public void aResetForAnUnknownAddressShowsTheServersAnswerAndSendsNoMail() throws Exception {
        Upsell upsell = openUpsell();
        click(openLogin(upsell), R.id.reset_password);
        ResendPasswordDialog reset = shown(upsell, ResendPasswordDialog.class);

        type(reset, R.id.rp_email, "nobody@example.com");
        click(reset, R.id.rp_reset);

        Idle.until("the answer", () -> dialogTexts(upsell).contains("We could not find an account for nobody@example.com."));
        // After an unknown address the reset dialog stays open, and the outbox stays empty.
        assertTrue(reset.isAdded());
        synchronized (server.store()) {
            assertTrue(server.store().outbox.isEmpty());
        }
    }

    @Test
    public void theSettingsScreenKeepsAChangedSetting() throws Exception {
        // Shows that a changed setting outlives the activity that changed it.
        ActivityController<EditPreferencesHC> controller = Robolectric.buildActivity(EditPreferencesHC.class,
                new Intent(app, EditPreferencesHC.class)).setup();
        String key = app.getString(R.string.prefs_is_metric);
        // The settings screen is a platform PreferenceFragment in the content root, so the
        // platform fragment manager finds it, not the support one.
        PreferenceFragment fragment = (PreferenceFragment) controller.get().getFragmentManager().findFragmentById(android.R.id.content);
        CheckBoxPreference metric = (CheckBoxPreference) fragment.findPreference(key);
        // The check starts unchecked; the later assertions depend on it.
        assertFalse(metric.isChecked());

        ListView list = fragment.getView().findViewById(android.R.id.list);
        Idle.until("the settings listed", () -> list.getAdapter() != null);
        // Taps the metric row as a user would, finding it by identity among the adapter's items
        // rather than by position.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == metric) list.performItemClick(null, i, list.getAdapter().getItemId(i));
        }
        // The first activity is torn down so the second one can only read the stored value.
        controller.pause().stop().destroy();

        EditPreferencesHC again = Robolectric.buildActivity(EditPreferencesHC.class, new Intent(app, EditPreferencesHC.class)).setup().get();
        PreferenceFragment shownAgain = (PreferenceFragment) again.getFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(((CheckBoxPreference) shownAgain.findPreference(key)).isChecked());
        // Also checks the value in the "bigovenpreferences" file directly (mode 0, private), not
        // only through the screen.
        assertTrue(app.getSharedPreferences("bigovenpreferences", 0).getBoolean(key, false));
    }

    @Test
    public void theUpsellShowsItsOfferAndAPurchaseEndsUnpaid() throws Exception {
        // With a signed-in user, upgrade goes straight to the purchase instead of the sign-in
        // chooser.
        stub.signInOlder("ana_cooks");
        Upsell upsell = openUpsell();
        assertTrue(FeedsStub.texts(upsell.getWindow().getDecorView()).containsAll(List.of("MiteFen Pro", "No ads",
                "Unlimited recipe folders", "Print recipes", "Pro recipe collections", "Upgrade to Pro", "Not now")));

        upsell.findViewById(R.id.upgrade_button).performClick();

        // With no PaidStore bound, no purchase screen is launched, the phone keeps isPro false and
        // the server keeps the Free level.
        assertEquals(null, shadowOf(upsell).getLastIntentSenderRequest());
        assertFalse(legacy().isPro);
        synchronized (server.store()) {
            assertEquals("Free", server.store().userByName("ana_cooks").level);
        }
    }

    @Test
    public void recipeScanShowsItsOffersAndAPurchaseEndsUnpaid() throws Exception {
        // The member's credits are read first as the figure both screen and server must still show
        // afterwards.
        stub.signInOlder("ben_bakes");
        int credits;
        synchronized (server.store()) {
            credits = server.store().userByName("ben_bakes").credits;
        }
        RecipeScan scan = Robolectric.buildActivity(RecipeScan.class, new Intent(app, RecipeScan.class)).setup().get();
        // The credits text is filled first, and the store setup is awaited after it.
        Idle.until("the credits", () -> ((TextView) scan.findViewById(R.id.recipe_credit_text)).getText().length() > 0);
        storeSetUp(scan);

        // With 5 credits on the server, for example, the text must read exactly "You have 5
        // credits".
        assertEquals("You have " + credits + " credits", ((TextView) scan.findViewById(R.id.recipe_credit_text)).getText().toString());
        assertEquals(View.VISIBLE, scan.findViewById(R.id.scan_purchase_bar).getVisibility());
        assertEquals(List.of("Buy 12 RecipeScans", "Buy 40 RecipeScans", "Buy 100 RecipeScans"),
                FeedsStub.texts(scan.findViewById(R.id.scan_purchase_bar)));

        // The smallest bundle's button; it launches no purchase screen and leaves the credits
        // unchanged.
        scan.findViewById(R.id.small_credit_button).performClick();

        assertEquals(null, shadowOf(scan).getLastIntentSenderRequest());
        synchronized (server.store()) {
            assertEquals(credits, server.store().userByName("ben_bakes").credits);
        }
    }

    /** A store where the user pays, signing what it sells with its own key (only tests bind it). */
    static class PaidStore extends IInAppBillingService.UnpaidStore {
        /**
         * Keeps the developer payload the app passed, so tests can build matching purchase data or
         * compare it.
         */
        String payload;
        /**
         * Set only when the app consumes a purchase token.
         */
        boolean consumed;

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            // A response code of 0 and a BUY_INTENT pending intent are what let the app launch the
            // purchase screen, which Robolectric records as the last intent sender request.
            payload = developerPayload;
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(MiteFenApplication.getINSTANCE(), 0,
                    new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            // Always reports success (0) and notes the call.
            consumed = true;
            return 0;
        }
    }

    @Test
    public void aPaidRecipeScanPurchaseFailsTheSignatureCheckAndAddsNoCredits() throws Exception {
        stub.signInOlder("ben_bakes");
        int credits;
        synchronized (server.store()) {
            credits = server.store().userByName("ben_bakes").credits;
        }
        // Bound before the activity is built, so its billing setup connects to this store.
        PaidStore store = new PaidStore();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending"), new ComponentName("com.android.vending", "Store"), store);
        RecipeScan scan = Robolectric.buildActivity(RecipeScan.class, new Intent(app, RecipeScan.class)).setup().get();
        storeSetUp(scan);

        scan.findViewById(R.id.small_credit_button).performClick();
        // The purchase data echoes the payload the app sent, so the signature is the only part
        // that differs from a normal purchase.
        String data = "{\"orderId\":\"GPA.0002\",\"packageName\":\"com.mitefen.android\",\"productId\":\"com.mitefen.12recipescancredits\","
                + "\"purchaseTime\":1797000000000,\"purchaseState\":0,\"developerPayload\":\"" + store.payload
                + "\",\"purchaseToken\":\"token-12\"}";
        // A fresh 2048-bit RSA pair per run signs the data, so the SHA1withRSA signature is well
        // formed but made with a key the app cannot hold.
        KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
        keys.initialize(2048);
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.generateKeyPair().getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        Intent result = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
        // Answers with the request code the app used when it launched the purchase screen.
        shadowOf(scan).callOnActivityResult(shadowOf(scan).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, result);
        Idle.until("the credits", () -> ((TextView) scan.findViewById(R.id.recipe_credit_text)).getText().length() > 0);

        // The app neither consumes the purchase nor adds credits, on the screen or on the server.
        assertFalse(store.consumed);
        assertEquals("You have " + credits + " credits", ((TextView) scan.findViewById(R.id.recipe_credit_text)).getText().toString());
        synchronized (server.store()) {
            assertEquals(credits, server.store().userByName("ben_bakes").credits);
        }
    }

    @Test
    public void aPushMessageShowsANotificationThatOpensItsLink() throws Exception {
        // A C2DM receive intent for the app's own package and category, carrying the alert and
        // link extras that the ordered broadcast delivers.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra("alert", "Soup season is here").putExtra("link", "mitefen://recipe/1001 soup");
        app.sendOrderedBroadcast(push, null);
        NotificationManager notifications = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The app posts the notification with id 1.
        Idle.until("the notification", () -> shadowOf(notifications).getNotification(1) != null);

        Notification n = shadowOf(notifications).getNotification(1);
        assertEquals("Soup season is here", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SearchResults.class.getName(), opens.getComponent().getClassName());
        // The space in the link reaches the intent that SearchResults opens as %20.
        assertEquals("mitefen://recipe/1001%20soup", opens.getDataString());
    }

    @Test
    public void signingUpWithFacebookEndsOnItsNotSignedInPath() throws Exception {
        Upsell upsell = openUpsell();
        upsell.findViewById(R.id.upgrade_button).performClick();
        click(shown(upsell, PreLoginRegisterDialogFragment.class), R.id.button_sign_up);
        // Facebook sign-up is reached through the registration screen's button.
        click(shown(upsell, Registration.class), R.id.button_fb_sign_in);

        Idle.until("the Facebook prompt", () -> dialogTexts(upsell).contains("Facebook Application must be installed."));
        // The registration screen closes, and the install prompt is left showing.
        assertEquals(null, find(upsell, Registration.class));
        // Passes whether there is no session at all or an unopened one.
        assertTrue(Session.getActiveSession() == null || !Session.getActiveSession().isOpened());
        assertEquals(null, legacy().username);
    }

    @Test
    public void afterSigningInOnTheUpsellItsUpgradeGoesToTheStore() throws Exception {
        // Bound before the upsell opens so the upgrade after signing in reaches this store.
        PaidStore store = new PaidStore();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending"), new ComponentName("com.android.vending", "Store"), store);
        Upsell upsell = openUpsell();
        Login login = openLogin(upsell);
        type(login, R.id.username_edit, "ana_cooks");
        type(login, R.id.password_edit, "basil-and-tomato");
        click(login, R.id.login_button);
        // Waits for both the closed login and the stored profile before tapping upgrade again.
        Idle.until("signed in", () -> find(upsell, Login.class) == null && legacy().userId == 101);

        upsell.findViewById(R.id.upgrade_button).performClick();

        // Once signed in, upgrade shows no chooser and goes straight to the store.
        assertEquals(null, find(upsell, PreLoginRegisterDialogFragment.class));
        // The payload must be this fixed prefix followed by String.hashCode of the signed-in
        // username, which ties the purchase to that user.
        assertEquals("13213423421321342132132132132" + "ana_cooks".hashCode(), store.payload);
        // The purchase screen was launched.
        assertTrue(shadowOf(upsell).getLastIntentSenderRequest() != null);
    }

    @Test
    public void aMembersProfileLoadsFromItsLink() throws Exception {
        stub.signInOlder("ana_cooks");
        // An ACTION_VIEW intent with a profile link for member 102 makes SearchResults open that
        // member's profile dialog.
        SearchResults home = Robolectric.buildActivity(SearchResults.class, new Intent(app, SearchResults.class)
                .setAction(Intent.ACTION_VIEW).setData(Uri.parse("mitefen://profile/102"))).setup().get();

        UserProfileDialogFragment profile = shown(home, UserProfileDialogFragment.class);
        List<String> texts = FeedsStub.texts(profile.getView());
        assertTrue(texts.toString(), texts.contains("ben_bakes"));
        // The texts are included in each message so a failure shows what the profile listed.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("Pro user since ")));
    }

    @Test
    public void aRecipeIsSharedToGooglePlusWithItsLink() throws Exception {
        // Recipe 1001 comes from the stub through the API and reaches the detail screen as JSON in
        // the intent extra.
        RecipeExtended recipe = API.GetRecipeByID(null, 1001, app);
        ActivityController<RecipeDetailActivity> controller = Robolectric.buildActivity(RecipeDetailActivity.class,
                new Intent(app, RecipeDetailActivity.class).putExtra(RecipeDetailActivity.EXTRA_RECIPE_JSON, new Gson().toJson(recipe))).setup();

        controller.get().findViewById(R.id.btn_share_google_plus).performClick();

        // Read before teardown, while the started activity is still recorded.
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        controller.pause().stop().destroy();
        assertEquals("com.google.android.apps.plus", started.getPackage());
        // The shared text is the recipe's share link.
        assertEquals(recipe.getShareUrl(), started.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aProMemberSigningInFromRecipeScansUpgradeGetsTheCreditBundles() throws Exception {
        // Nobody is signed in here, so RecipeScan shows its upgrade layout.
        ActivityController<RecipeScan> controller = Robolectric.buildActivity(RecipeScan.class, new Intent(app, RecipeScan.class)).setup();
        RecipeScan scan = controller.get();
        storeSetUp(scan);
        assertEquals(View.VISIBLE, scan.findViewById(R.id.upgradeLayout).getVisibility());

        scan.findViewById(R.id.upgradeButton).performClick();
        // Upgrade starts the upsell; the test builds it from that exact intent and pauses
        // RecipeScan as if covered by it.
        Intent upgrade = shadowOf(scan).getNextStartedActivity();
        controller.pause();
        Upsell upsell = Robolectric.buildActivity(Upsell.class, upgrade).setup().get();
        storeSetUp(upsell);
        Login login = openLogin(upsell);
        type(login, R.id.username_edit, "ben_bakes");
        type(login, R.id.password_edit, "rye-starter-99");
        click(login, R.id.login_button);
        // The upsell finishes itself once a Pro member signs in; resuming RecipeScan then shows
        // the credit bundles and hides the upgrade layout.
        Idle.until("the Pro member back on RecipeScan", upsell::isFinishing);
        controller.resume();

        assertEquals(View.VISIBLE, scan.findViewById(R.id.scan_purchase_bar).getVisibility());
        assertEquals(View.GONE, scan.findViewById(R.id.upgradeLayout).getVisibility());
    }
}
