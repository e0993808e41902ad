/*
 * Tests ChangeLogJobIntentService against change-log entries written into the stub's store.
 * Signing in records the id of the last parsed entry. The service's onHandleWork then runs on a
 * background thread. Each test then checks how far that id advanced and which services were
 * scheduled through JobScheduler. Jobs scheduled during sign-in are cancelled first, so the
 * pending list holds only what the replay scheduled.
 */
package com.mitefen.android.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.mitefen.android.HomeStub;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.authentication.model.service.UserProfileJobIntentService;
import com.mitefen.android.grocerylist.model.service.GroceryListSyncJobIntentService;
import com.mitefen.android.testing.JobWork;
import com.mitefen.android.testing.StubServer;
import com.mitefen.android.util.MiteFenAccountUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/** The change log: events another device caused since the last one handled are replayed, oldest first. */
@RunWith(RobolectricTestRunner.class)
public class ChangeLogJobIntentServiceTest {

    @Rule
    public final StubServer stub = new StubServer();

    @Test
    public void changeLogReplaysOtherDevicesEventsSinceTheLastOne() throws Exception {
        // The entry logged before sign-in becomes the starting point, which is why sign-in records
        // "1".
        stub.store().logChange(101, "folderAdded", "web");          // before sign-in: the starting point
        HomeStub.signIn("ana_cooks", "basil-and-tomato");
        assertEquals("1", Preferences.INSTANCE.getLastParsedChangeLogId());
        stub.store().logChange(101, "groceryUpdated", "web");
        // The entry carrying this device's id comes from the device itself. It must not start
        // UserProfileJobIntentService, yet the last parsed id still moves past it to "3".
        stub.store().logChange(101, "proExpired", MiteFenAccountUtils.getDeviceId()); // this device's own change
        Context context = ApplicationProvider.getApplicationContext();
        JobScheduler jobs = context.getSystemService(JobScheduler.class);
        // Clears every job scheduled during sign-in, so that the pending jobs checked below come
        // only from the replay.
        jobs.cancelAll();

        ChangeLogJobIntentService service = Robolectric.buildService(ChangeLogJobIntentService.class).create().get();
        // onHandleWork is called directly on a background thread rather than through the
        // scheduler.
        JobWork.inBackground("the change log job", () -> service.onHandleWork(new Intent()));

        assertEquals("3", Preferences.INSTANCE.getLastParsedChangeLogId());
        Set<String> started = new HashSet<>();
        // Pending jobs are reduced to their service class names, so the checks ignore job ids and
        // constraints.
        for (JobInfo job : jobs.getAllPendingJobs()) started.add(job.getService().getClassName());
        assertTrue(started.contains(GroceryListSyncJobIntentService.class.getName()));
        assertTrue(!started.contains(UserProfileJobIntentService.class.getName()));
    }

    @Test
    public void aUserWithNoChangesYetGetsTheFirstChangeAnotherDeviceMakes() throws Exception {
        HomeStub.signIn("chen_wok", "wok-hei-2024");
        // With no entries logged yet, sign-in records "0". The first entry logged afterwards must
        // still be replayed.
        assertEquals("0", Preferences.INSTANCE.getLastParsedChangeLogId());
        stub.store().logChange(103, "groceryUpdated", "web");
        JobScheduler jobs = ApplicationProvider.getApplicationContext().getSystemService(JobScheduler.class);
        jobs.cancelAll();

        ChangeLogJobIntentService service = Robolectric.buildService(ChangeLogJobIntentService.class).create().get();
        JobWork.inBackground("the change log job", () -> service.onHandleWork(new Intent()));

        assertTrue(jobs.getAllPendingJobs().stream().anyMatch(j -> j.getService().getClassName().equals(GroceryListSyncJobIntentService.class.getName())));
    }
}
