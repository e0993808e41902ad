package com.mitefen.android.social;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.mitefen.android.HomescreenActivity;
import com.mitefen.android.R;
import com.mitefen.android.testing.JobWork;
import com.mitefen.android.base.SignedInUser;
import com.mitefen.android.testing.Idle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.Store;
import stubs.server.StubApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobWork.Scheduler.class)
public class EditProfileTest {

    private SignedInUser session;
    private StubApiServer server;

    @Before
    public void signIn() throws Exception {
        session = new SignedInUser("ana_cooks");
        server = session.server;
    }

    @After
    public void stop() {
        session.stop();
    }

    @Test
    public void profileEditsAndAHouseholdInviteReachTheStub() throws Exception {
        HomescreenActivity activity = Robolectric.buildActivity(HomescreenActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        tabs.getTabAt(4).select();
        Fragment inbox = activity.getSupportFragmentManager().findFragmentByTag("ActivityViewFragmentTag");
        Idle.until("my profile summary", () -> inbox.getView() != null
                && "ana_cooks".contentEquals(((TextView) inbox.requireView().findViewById(R.id.usernameText)).getText()));

        inbox.requireView().findViewById(R.id.editProfileFab).performClick();
        Idle.until("the profile editor", () -> {
            Fragment editor = activity.getSupportFragmentManager().findFragmentByTag("MyProfileDetailViewFragmentTag");
            View first = editor == null || editor.getView() == null ? null : editor.requireView().findViewById(R.id.firstNameText);
            return first != null && "Ana".contentEquals(((EditText) first).getText());
        });
        View editor = activity.getSupportFragmentManager().findFragmentByTag("MyProfileDetailViewFragmentTag").requireView();
        EditText firstName = editor.findViewById(R.id.firstNameText);
        firstName.requestFocus();
        firstName.setText("Anita");
        editor.findViewById(R.id.lastNameText).requestFocus();
        EditText invite = editor.findViewById(R.id.myHouseholdInviteEmailAddressEntryText);
        invite.setText("friend@example.org");
        invite.onEditorAction(EditorInfo.IME_ACTION_SEND);

        Store store = server.store();
        Idle.until("the edits on the stub", () -> {
            synchronized (store) {
                return "Anita".equals(store.user(101).firstName) && store.households.containsKey(101);
            }
        });
        synchronized (store) {
            assertEquals("friend@example.org", store.households.get(101).get(0).email);
        }
    }
}
