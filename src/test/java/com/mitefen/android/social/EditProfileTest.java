/*
 * Drives the profile editor reached from the fifth tab of HomescreenActivity, signed in as
 * ana_cooks, id 101 in the stub store. openEditor waits for the profile summary, clicks the edit
 * button and waits until the editor shows the loaded first name. Tests then edit fields and move
 * focus away to send them, submit household invites, swipe household rows with synthetic touch
 * events and pick an eating style. Each change is checked by polling the store under its lock, and
 * refused or failed ones by the editor's list or error state. One test turns on real spinner
 * selection through a system property, which the @After method clears.
 */
package com.mitefen.android.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import com.google.android.material.tabs.TabLayout;
import com.mitefen.android.HomescreenActivity;
import com.mitefen.android.R;
import com.mitefen.android.image.PhotoUploadActivity;
import com.mitefen.android.social.personalization.household.HouseholdAdapter;
import com.mitefen.android.testing.Idle;
import com.mitefen.android.testing.JobWork;
import com.mitefen.android.testing.StubServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobWork.Scheduler.class)
public class EditProfileTest {

    @Rule
    public final StubServer stub = new StubServer("ana_cooks");

    @After
    public void stop() {
        // Clears the property so later tests in the same JVM keep the default spinner behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void profileEditsAndAHouseholdInviteReachTheStubAndTheAvatarOpensThePhotoPicker() throws Exception {
        HomescreenActivity activity = Robolectric.buildActivity(HomescreenActivity.class).setup().get();
        View editor = openEditor(activity);
        EditText firstName = editor.findViewById(R.id.firstNameText);
        // Focus leaving the field is what sends the edit, so the test focuses the last name after
        // typing.
        firstName.requestFocus();
        firstName.setText("Anita");
        editor.findViewById(R.id.lastNameText).requestFocus();
        EditText invite = editor.findViewById(R.id.myHouseholdInviteEmailAddressEntryText);
        invite.setText("friend@example.org");
        // The send action submits the invite as the keyboard's Send key would.
        invite.onEditorAction(EditorInfo.IME_ACTION_SEND);

        Store store = stub.store();
        // Both edits reach the stub asynchronously; the wait ends once the first name is changed
        // and a household entry exists for user 101.
        Idle.until("the edits on the stub", () -> {
            synchronized (store) {
                return "Anita".equals(store.user(101).firstName) && store.households.containsKey(101);
            }
        });
        synchronized (store) {
            assertEquals("friend@example.org", store.households.get(101).get(0).email);
        }

        editor.findViewById(R.id.avatar).performClick();
        // The picker may start only after more work, so the test waits for a started intent before
        // reading it.
        Idle.until("the avatar picker", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoUploadActivity.class.getName(), picker.getComponent().getClassName());
        // The extra named from tells the picker the photo is for the avatar.
        assertEquals("avatar", picker.getStringExtra("from"));
    }

    /** Opens the profile editor from the profile tab once the profile has loaded; gives the editor's view. */
    private static View openEditor(HomescreenActivity activity) throws Exception {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(4).select();
        // On this tab the fragment tagged ActivityViewFragmentTag holds the profile summary and
        // its edit button.
        Fragment inbox = activity.getSupportFragmentManager().findFragmentByTag("ActivityViewFragmentTag");
        // the edit button opens the editor only once the summary has its profile
        Idle.until("my profile summary", () -> inbox.getView() != null
                && "ana_cooks".contentEquals(((TextView) inbox.requireView().findViewById(R.id.usernameText)).getText()));
        inbox.requireView().findViewById(R.id.editProfileFab).performClick();
        // The editor is ready once its first name field shows the stored Ana; until then the
        // fragment or its view may be missing.
        Idle.until("the profile editor", () -> {
            Fragment editor = activity.getSupportFragmentManager().findFragmentByTag("MyProfileDetailViewFragmentTag");
            View first = editor == null || editor.getView() == null ? null : editor.requireView().findViewById(R.id.firstNameText);
            return first != null && "Ana".contentEquals(((EditText) first).getText());
        });
        return activity.getSupportFragmentManager().findFragmentByTag("MyProfileDetailViewFragmentTag").requireView();
    }

    @Test
    public void aFirstNameChangedAndThenChangedBackIsSavedBackOnTheStub() throws Exception {
        View editor = openEditor(Robolectric.buildActivity(HomescreenActivity.class).setup().get());
        EditText firstName = editor.findViewById(R.id.firstNameText);
        Store store = stub.store();
        firstName.requestFocus();
        firstName.setText("Anita");
        editor.findViewById(R.id.lastNameText).requestFocus();
        // Waiting for the first save before reverting keeps the two saves in order, so the final
        // value on the stub proves the change back was sent too.
        Idle.until("the new name on the stub", () -> {
            synchronized (store) {
                return "Anita".equals(store.user(101).firstName);
            }
        });
        firstName.requestFocus();
        // Going back to the original value must still be saved, not skipped as unchanged.
        firstName.setText("Ana");
        editor.findViewById(R.id.lastNameText).requestFocus();
        Idle.until("the first name back on the stub", () -> {
            synchronized (store) {
                return "Ana".equals(store.user(101).firstName);
            }
        });
    }

    @Test
    public void anInviteTheStubRefusesLeavesTheHouseholdList() throws Exception {
        View editor = openEditor(Robolectric.buildActivity(HomescreenActivity.class).setup().get());
        RecyclerView list = editor.findViewById(R.id.recyclerView);
        // The household list is ready once the adapter has its invited list.
        Idle.until("the household", () -> ((HouseholdAdapter) list.getAdapter()).getInvitedList() != null);
        EditText invite = editor.findViewById(R.id.myHouseholdInviteEmailAddressEntryText);
        // the stub refuses the user's own address
        invite.setText("ana@example.com");
        invite.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Right after sending, the list holds one more row for the new invite; the row leaves once
        // the stub refuses the address.
        assertEquals(3, list.getAdapter().getItemCount());
        Idle.until("the refused invite off the list", () -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aMemberSwipedWithoutAConnectionComesBackToTheHousehold() throws Exception {
        Store store = stub.store();
        synchronized (store) {
            Store.Invite old = new Store.Invite();
            old.email = "old@example.org";
            // The extra invite gives the household a member that can be swiped.
            store.households.computeIfAbsent(101, k -> new java.util.ArrayList<>()).add(old);
        }
        View editor = openEditor(Robolectric.buildActivity(HomescreenActivity.class).setup().get());
        RecyclerView list = editor.findViewById(R.id.recyclerView);
        Idle.until("the household", () -> list.getAdapter().getItemCount() == 3);
        // Stopping the server makes the removal request fail.
        stub.server().stop();
        // Scrolling to the end and idling lays the rows out, so the seeded member at position 1
        // has a holder.
        list.scrollToPosition(2);
        ShadowLooper.idleMainLooper();
        swipe(list, list.findViewHolderForAdapterPosition(1).itemView);
        // After the failed request the count returns to three and the member is back at position
        // 1.
        Idle.until("the removal failed", () -> list.getAdapter().getItemCount() == 3);
        ShadowLooper.idleMainLooper();
        assertEquals("old@example.org", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.username)).getText().toString());
    }

    /** Swipes the list's row across the screen with the finger, as ItemTouchHelper reads it. */
    private static void swipe(RecyclerView list, View row) {
        // Ten moves 10 ms apart carry the finger from x 10 across the list at the row's vertical
        // centre; with a 360-pixel list the moves go to 46, 82 and so on up to 370, then the
        // finger lifts at 360 after 110 ms.
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, 10 + step * list.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, list.getWidth(), y, 0));
    }

    @Test
    public void aSwipedMemberLeavesTheHouseholdTheEatingStyleIsSavedAndATakenEmailIsRefused() throws Exception {
        // A spinner tells its listener of a changed selection after layout, as a device does (not on every setSelection).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Store store = stub.store();
        synchronized (store) {
            Store.Invite old = new Store.Invite();
            old.email = "old@example.org";
            store.households.computeIfAbsent(101, k -> new java.util.ArrayList<>()).add(old);
        }
        HomescreenActivity activity = Robolectric.buildActivity(HomescreenActivity.class).setup().get();
        View editor = openEditor(activity);
        // the spinner shows its selection after a layout, which waits for the clock's next frame
        Idle.until("the eating style and the household", () -> {
            // Before anything changes, the stored style must read Vegetarian and the household
            // must show three rows.
            Spinner style = editor.findViewById(R.id.eatingStylePreferenceSpinner);
            RecyclerView list = editor.findViewById(R.id.recyclerView);
            return "Vegetarian".equals(String.valueOf(style.getSelectedItem()))
                    && list.getAdapter().getItemCount() == 3;
        });
        Spinner style = editor.findViewById(R.id.eatingStylePreferenceSpinner);
        // Index 3 in the spinner is Vegan, stored as lowercase vegan on the stub.
        style.setSelection(3);
        Idle.until("the eating style on the stub", () -> {
            synchronized (store) {
                return "vegan".equals(store.user(101).eatingStyle);
            }
        });
        assertEquals("Vegan", String.valueOf(style.getSelectedItem()));

        RecyclerView list = editor.findViewById(R.id.recyclerView);
        list.scrollToPosition(2);
        ShadowLooper.idleMainLooper();
        View member = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("old@example.org", ((TextView) member.findViewById(R.id.username)).getText().toString());
        // Swiping the seeded member must empty the stub's household list for user 101 and leave
        // two rows.
        swipe(list, member);
        Idle.until("the member gone from the stub", () -> {
            synchronized (store) {
                return store.households.get(101).isEmpty();
            }
        });
        assertEquals(2, list.getAdapter().getItemCount());

        EditText email = editor.findViewById(R.id.emailAddressText);
        email.requestFocus();
        // The address is already registered on the stub, so saving it after focus moves is refused
        // with an error on the email box and the stored address stays unchanged.
        email.setText("ben@example.com");
        editor.findViewById(R.id.aboutMeText).requestFocus();
        TextInputLayout emailBox = editor.findViewById(R.id.profileEmailContainer);
        Idle.until("the taken e-mail refused", () -> emailBox.getError() != null);
        assertEquals("That email address is already registered.", emailBox.getError().toString());
        synchronized (store) {
            assertEquals("ana@example.com", store.user(101).email);
        }
    }
}
