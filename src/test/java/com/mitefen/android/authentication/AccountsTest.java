/*
 * Runs the sign-in, registration, password-reset, guest, sign-out and upsell screens, plus the
 * token-exchange and profile-refresh jobs, under Robolectric against the StubServer. The helpers
 * act like a user: they build an activity, type into fields, click, drain the main looper, and
 * collect the visible texts of a view tree. Replies do not arrive within a click, so tests wait
 * with Idle.until on a visible sign of the answer, or run jobs through JobWork. Only then do they
 * assert on Preferences, MiteFenAccountUtils, the started intents and the store.
 */
package com.mitefen.android.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.mitefen.android.HomescreenActivity;
import com.mitefen.android.R;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.authentication.controller.AccountCreationActivity;
import com.mitefen.android.authentication.controller.AccountUpsellActivity;
import com.mitefen.android.authentication.controller.AuthenticationActivity;
import com.mitefen.android.authentication.model.service.MiteFenTokenExchangeJobIntentService;
import com.mitefen.android.authentication.model.service.UserProfileJobIntentService;
import com.mitefen.android.network.utils.VolleyUtils;
import com.mitefen.android.testing.Idle;
import com.mitefen.android.testing.JobWork;
import com.mitefen.android.testing.StubServer;
import com.mitefen.android.util.MiteFenAccountUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.server.Store;

/** The accounts screens and services (authentication/) against the stub API server. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Each test gets the stub server and its store. No one is signed in beforehand, so each test
     * signs in, continues as a guest or stays signed out.
     */
    @Rule
    public final StubServer stub = new StubServer();

    // ---- helpers: the user's hands and eyes ----

    private static void idle() {
        // Runs the tasks queued on the main looper, so click handlers and posted UI updates finish
        // before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        // performClick runs the listener at once, and the idle afterwards runs whatever the
        // listener posted.
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Sets the field's text in one call without idling. The next click's idle lets anything that
     * reacted to the text run.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Walks a view tree depth first and collects the non-empty text of each visible TextView. A
     * view that is not VISIBLE returns an empty list and its children are skipped. For example, a
     * visible layout holding a visible label and a GONE button yields only the label's text.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    private static List<String> shown(Activity activity) {
        // Starts from the activity window's decor view, which leaves out dialogs in their own
        // windows. Dialog texts are read from their own windows below.
        return texts(activity.getWindow().getDecorView());
    }

    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        // Looks up a dialog fragment by tag. Null means it is not shown yet, and several waits use
        // that as their condition.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, and the idle then
        // runs whatever those steps posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static AuthenticationActivity openSignIn() {
        // A null intent opens the options screen, and clicking the sign-in action brings up the
        // form that has the email and password fields.
        AuthenticationActivity activity = open(AuthenticationActivity.class, null);
        click(activity, R.id.action_sign_in);
        return activity;
    }

    private AuthenticationActivity signIn(String login, String password) throws Exception {
        AuthenticationActivity activity = openSignIn();
        type(activity, R.id.email, login);
        type(activity, R.id.password, password);
        click(activity, R.id.sign_in_button);
        // A sign-in ends in one of three ways: the activity finishes, the password field gets an
        // error, or the login-error dialog appears. Waiting for any of them lets each test assert
        // its own outcome.
        Idle.until("the sign-in's answer", () -> activity.isFinishing() || ((TextInputLayout) activity.findViewById(R.id.password_wrapper)).getError() != null
                || dialog(activity, "LOGIN_ERROR_DIALOG_TAG") != null);
        return activity;
    }

    private AuthenticationActivity continueAsGuest() throws Exception {
        AuthenticationActivity activity = open(AuthenticationActivity.class, null);
        click(activity, R.id.action_guest_sign_in);
        // A guest sign-in ends by finishing the activity, and that is the only signal waited on.
        Idle.until("the guest signed in", activity::isFinishing);
        return activity;
    }

    private static void fillRegistration(Activity activity, String username, String email, String password) {
        type(activity, R.id.username, username);
        type(activity, R.id.email, email);
        type(activity, R.id.password, password);
        // The join click is made after the fields are filled, and the reply is not awaited here,
        // so callers wait on their own sign.
        click(activity, R.id.join_button);
    }

    // ---- jobs ----

    @Test
    public void signInWithAStoredUserSavesItAndGoesHome() throws Exception {
        // Success leaves user 101 in Preferences with level Free and a token the store maps back
        // to 101. It also starts HomescreenActivity and shows the welcome toast.
        AuthenticationActivity activity = signIn("ana_cooks", "basil-and-tomato");

        assertTrue(activity.isFinishing());
        assertEquals(101, Preferences.INSTANCE.getUserId());
        assertEquals("Free", Preferences.INSTANCE.getUserLevel());
        assertEquals(101, stub.store().userByToken(Preferences.INSTANCE.getAuthToken()).id);
        assertEquals(HomescreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Welcome back, ana_cooks!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordShowsTheError() throws Exception {
        // The login is an email rather than a user name, with the wrong password. The activity
        // stays open and the error sits on the password field.
        AuthenticationActivity activity = signIn("ana@example.com", "not-my-password");

        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.mitefen_signin_failed),
                String.valueOf(((TextInputLayout) activity.findViewById(R.id.password_wrapper)).getError()));
        assertFalse(MiteFenAccountUtils.isLoggedIn());
        // the refused sign-in reaches the server's log, though no one is signed in
        Idle.until("the failed sign-in in the server log", () -> {
            // The store is read inside synchronized on itself, like the other reads here that can
            // overlap the stub's writes.
            synchronized (stub.store()) {
                return !stub.store().logs.isEmpty();
            }
        });
    }

    @Test
    public void unconfirmedEmailOffersToResendTheConfirmationMail() throws Exception {
        // This account is unconfirmed, so sign-in ends in the login-error dialog, whose message
        // names the address to confirm.
        AuthenticationActivity activity = signIn("dora@example.com", "confirm-me-1");
        DialogFragment offer = dialog(activity, "LOGIN_ERROR_DIALOG_TAG");
        assertNotNull(offer);
        assertEquals("Please confirm your email address first. We sent a link to dora@example.com.",
                ((TextView) offer.getDialog().findViewById(R.id.message)).getText().toString());

        // The reply to the resend button is written into messageFromApiTextView, so non-empty text
        // there marks the answer. The last outbox mail is then of kind confirm.
        offer.getDialog().findViewById(R.id.resendButton).performClick();
        TextView reply = offer.getDialog().findViewById(R.id.messageFromApiTextView);
        Idle.until("the resend answer", () -> reply.getText().length() > 0);
        assertEquals("We sent a new confirmation link to dora@example.com.", reply.getText().toString());
        assertEquals("confirm", stub.store().outbox.get(stub.store().outbox.size() - 1).kind);
        assertFalse(MiteFenAccountUtils.isLoggedIn());
    }

    @Test
    public void continueAsGuestSignsInANewGuest() throws Exception {
        AuthenticationActivity activity = continueAsGuest();

        // The guest is a new store user, found through the id saved in Preferences, and isGuest
        // must hold for it.
        assertTrue(MiteFenAccountUtils.isGuestUser());
        Store.User guest = stub.store().user(Preferences.INSTANCE.getUserId());
        assertTrue(guest.isGuest());
        assertEquals(HomescreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registeringANewUserAsksToConfirmTheEmail() throws Exception {
        AuthenticationActivity activity = open(AuthenticationActivity.class, null);
        click(activity, R.id.mitefen_register_button);
        fillRegistration(activity, "gilcooks", "gil@example.com", "olive-oil");
        // The dialog's tag signals the reply. The new user is stored with its email and
        // unverified, and no sign-in follows.
        Idle.until("the confirmation dialog", () -> dialog(activity, "REGISTER_DIALOG_TAG") != null);

        Store.User gil = stub.store().userByName("gilcooks");
        assertEquals("gil@example.com", gil.email);
        assertFalse(gil.verified);
        assertNotNull(dialog(activity, "REGISTER_DIALOG_TAG"));
        // the reply is not a sign-in: the account waits for its confirmation
        assertFalse(MiteFenAccountUtils.isLoggedIn());
    }

    @Test
    public void takenUsernameIsReportedWithAlternatives() throws Exception {
        // A Free user created through newUser takes the name first, so registering with it must
        // fail.
        stub.store().newUser("Free").userName = "hanacooks";
        AuthenticationActivity activity = open(AuthenticationActivity.class, null);
        click(activity, R.id.mitefen_register_button);
        fillRegistration(activity, "hanacooks", "hana@example.com", "miso-soup");
        AutoCompleteTextView username = activity.findViewById(R.id.username);
        // An adapter on the user name field marks that suggestions arrived. Three are offered, and
        // no account is made for the typed email.
        Idle.until("the suggested names", () -> username.getAdapter() != null);

        assertEquals(activity.getString(R.string.username_already_taken),
                String.valueOf(((TextInputLayout) activity.findViewById(R.id.username_wrapper)).getError()));
        assertEquals(3, username.getAdapter().getCount());
        // The adapter's first row is built with the field's parent as container so its texts can
        // be read like any view.
        View suggestion = ((android.widget.ListAdapter) username.getAdapter()).getView(0, null, (ViewGroup) username.getParent());
        assertTrue(texts(suggestion).contains("hanacookscooks"));
        assertNull(stub.store().userByEmail("hana@example.com"));
    }

    @Test
    public void forgotPasswordSendsTheResetMail() throws Exception {
        AuthenticationActivity activity = openSignIn();
        // The reset form is opened from the sign-in form. Success is seen when the
        // password_reset_success text is shown on screen, and the last outbox mail then goes to
        // the typed address with kind password-reset.
        click(activity, R.id.forgot_password);
        type(activity, R.id.email, "ana@example.com");
        click(activity, R.id.reset_password_button);
        String sent = activity.getString(R.string.password_reset_success);
        Idle.until("the reset mail sent", () -> shown(activity).contains(sent));

        Store.Mail mail = stub.store().outbox.get(stub.store().outbox.size() - 1);
        assertEquals("ana@example.com", mail.to);
        assertEquals("password-reset", mail.kind);
    }

    @Test
    public void forgotPasswordForAnUnknownAddressShowsTheServersAnswer() throws Exception {
        AuthenticationActivity activity = openSignIn();
        click(activity, R.id.forgot_password);
        type(activity, R.id.email, "nobody@example.com");
        click(activity, R.id.reset_password_button);
        // An unknown address brings up the reset error dialog, whose own window shows the server's
        // message.
        Idle.until("the error dialog", () -> dialog(activity, "RESET_PASSWORD_ERROR_DIALOG_TAG") != null);

        DialogFragment error = dialog(activity, "RESET_PASSWORD_ERROR_DIALOG_TAG");
        assertNotNull(error);
        assertTrue(texts(error.getDialog().getWindow().getDecorView()).contains("We could not find an account for nobody@example.com."));
    }

    @Test
    public void googleSignInWithoutPlayServicesEndsOnItsFailure() {
        // Robolectric's device has no Play services: the options screen drops the Google button
        AuthenticationActivity activity = open(AuthenticationActivity.class, null);
        assertEquals(View.GONE, activity.findViewById(R.id.google_auth_button).getVisibility());

        // the sign-in screen's own button (its state is asked for before the button exists) fails
        click(activity, R.id.action_sign_in);
        // Clicking the sign-in form's Google button shows google_plus_registration_failed on
        // screen, and no one is signed in.
        click(activity, R.id.google_auth_button);
        assertTrue(shown(activity).contains(activity.getString(R.string.google_plus_registration_failed)));
        assertFalse(MiteFenAccountUtils.isLoggedIn());
    }

    @Test
    public void canceledFacebookSignInSaysSo() throws Exception {
        AuthenticationActivity activity = open(AuthenticationActivity.class, null);
        click(activity, R.id.fb_auth_button);
        // The Facebook button starts the SDK's FacebookActivity for a result. Feeding
        // RESULT_CANCELED back through receiveResult runs the cancel path without that screen.
        Intent facebook = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());

        shadowOf(activity).receiveResult(facebook, Activity.RESULT_CANCELED, null);
        Idle.until("the cancel message", () -> shown(activity).contains(activity.getString(R.string.facebook_registration_canceled)));
        assertFalse(MiteFenAccountUtils.isLoggedIn());
    }

    @Test
    public void signOutClearsTheAccountAndShowsTheOptions() throws Exception {
        signIn("chen_wok", "wok-hei-2024");
        assertTrue(MiteFenAccountUtils.isLoggedIn());

        // signOut starts its next activity from the application context, so the intent is taken
        // from the application's shadow and opened as the screen shown after sign-out.
        MiteFenAccountUtils.signOut(ApplicationProvider.getApplicationContext());
        Intent signOut = shadowOf((android.app.Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity();
        AuthenticationActivity activity = open(AuthenticationActivity.class, signOut);

        assertFalse(MiteFenAccountUtils.isLoggedIn());
        assertNull(Preferences.INSTANCE.getAuthToken());
        // Sign-out empties the shared Volley authentication header as well as the stored token,
        // and the options screen shows the sign-in action again.
        assertTrue(VolleyUtils.AUTHENTICATION_HEADER.isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.action_sign_in).getVisibility());
    }

    @Test
    @Config(shadows = JobWork.Scheduler.class)
    public void signOutUnregistersTheDeviceFromPushWithTheUsersCredentials() throws Exception {
        signIn("chen_wok", "wok-hei-2024");
        synchronized (stub.store()) {
            // A device entry is put under this device's id so sign-out has a registration to
            // remove. The store is locked while it is changed.
            stub.store().devices.put(MiteFenAccountUtils.getDeviceId(), new JsonObject());
        }

        MiteFenAccountUtils.signOut(ApplicationProvider.getApplicationContext());
        open(AuthenticationActivity.class, shadowOf((android.app.Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity());
        JobWork.runUntil("the device gone from the stub", () -> {
            synchronized (stub.store()) {
                return stub.store().devices.isEmpty();
            }
        });
    }

    @Test
    public void privacyPolicyOpensInTheBrowser() {
        AuthenticationActivity activity = open(AuthenticationActivity.class, null);
        // The privacy link starts an ACTION_VIEW intent for the site's privacy page.
        click(activity, R.id.privacy_policy);

        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.app.example/site/privacy", browser.getDataString());
    }

    @Test
    public void guestTurnsIntoAFreeAccountWithTheSameId() throws Exception {
        continueAsGuest();
        // The guest's id is kept to show that registration turns the same store user into a Free
        // account rather than creating another.
        int guestId = Preferences.INSTANCE.getUserId();

        AccountCreationActivity activity = open(AccountCreationActivity.class, null);
        fillRegistration(activity, "ivycooks", "ivy@example.com", "lemon-zest");
        // The wait is on the store, because this screen's reply is checked only by the new user's
        // id and level.
        Idle.until("the new account on the stub", () -> stub.store().userByName("ivycooks") != null);

        Store.User ivy = stub.store().userByName("ivycooks");
        assertEquals(guestId, ivy.id);
        assertEquals("Free", ivy.level);
    }

    @Test
    public void accountCreationWithTheUpsellShowsTheFeaturesThenTheForm() throws Exception {
        continueAsGuest();
        AccountCreationActivity activity = open(AccountCreationActivity.class,
                new Intent().putExtra("IncludeUpsellKey", true));
        // With IncludeUpsellKey true the screen opens on the feature list with the divider GONE.
        // Pressing register then shows the join button and the divider.
        assertTrue(shown(activity).contains("\u2022 Save recipes to your own folders"));
        assertEquals(View.GONE, activity.findViewById(R.id.divider).getVisibility());

        click(activity, R.id.mitefen_register_button);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.join_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.divider).getVisibility());
    }

    @Test
    public void accountCreationIsOnlyForGuests() throws Exception {
        signIn("ana_cooks", "basil-and-tomato");
        // A signed-in account that is not a guest sees AccountCreationActivity finish as soon as
        // it opens.
        AccountCreationActivity activity = open(AccountCreationActivity.class, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void freeAccountBenefitsLeadToAccountCreation() {
        AccountUpsellActivity activity = open(AccountUpsellActivity.class, null);
        assertTrue(shown(activity).contains("\u2022 Rate and review recipes"));

        // The upsell button starts AccountCreationActivity with IncludeUpsellKey true and finishes
        // itself.
        click(activity, R.id.account_upsell_button);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccountCreationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("IncludeUpsellKey", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tokenExchangeJobTradesTheStoredPasswordForAToken() throws Exception {
        // an account signed in by an older version: user id and password, no token, read afresh
        // (clear() drops what the start cached)
        Preferences.INSTANCE.clear();
        // Raw keys for a user id, a user name and a secure pass, with no token, make
        // isLoggedInWithBasicAuth hold.
        PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext()).edit()
                .putInt("user_id", 102).putString("user_name", "ben_bakes").putString("user_secure_pass", "rye-starter-99").commit();
        assertTrue(MiteFenAccountUtils.isLoggedInWithBasicAuth());

        // onHandleWork runs through JobWork.inBackground. Afterwards the login must use a token
        // that the store maps to user 102, and the level must be Pro.
        JobWork.inBackground("the token exchange", () -> new MiteFenTokenExchangeJobIntentService().onHandleWork(new Intent()));

        assertTrue(MiteFenAccountUtils.isLoggedInWithToken());
        assertEquals(102, stub.store().userByToken(Preferences.INSTANCE.getAuthToken()).id);
        assertEquals("Pro", Preferences.INSTANCE.getUserLevel());
    }

    @Test
    public void profileRefreshJobSavesWhatTheServerHolds() throws Exception {
        signIn("chen_wok", "wok-hei-2024");
        // Credits are changed in the store after sign-in, so the value 12 can only reach the scan
        // credit balance through the refresh.
        stub.store().user(103).credits = 12;

        JobWork.inBackground("the profile refresh", UserProfileJobIntentService::updateUserProfile);

        assertEquals(12, Preferences.INSTANCE.getRecipeScanCreditBalance());
        // reduce keeps the later of each pair, so this takes the last UpdateUserProfile broadcast,
        // and its ActionStatus must be true.
        Intent broadcast = shadowOf((android.app.Application) ApplicationProvider.getApplicationContext()).getBroadcastIntents()
                .stream().filter(i -> "UpdateUserProfile".equals(i.getAction())).reduce((a, b) -> b).get();
        assertTrue(broadcast.getBooleanExtra("ActionStatus", false));
    }
}
