/*
 * Tests the photo upload screen and the image upload job service under Robolectric against a stub
 * server, checking the uploads the stub's store records, the user's photo URL and the notification
 * posted under id 7000. openWithAPickedPhoto writes a bitmap to a temporary PNG and exposes it
 * through the PickedPhotos provider and the shadow content resolver. It then opens the screen and
 * hands it a picker result naming that photo. Uploads are queued work, run when a test calls
 * JobWork.runAll, and JobWork.Scheduler is installed as a shadow for it. Some tests start the
 * service directly, without the screen.
 */
package com.mitefen.android.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.mitefen.android.R;
import com.mitefen.android.recipescan.controller.RecipeScanPurchaseActivity;
import com.mitefen.android.testing.Idle;
import com.mitefen.android.testing.SavedState;
import com.mitefen.android.testing.JobWork;
import com.mitefen.android.testing.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubs.server.Store;

/**
 * NATIVE graphics makes Bitmap.createBitmap, eraseColor and compress operate on real pixels, so
 * the temporary files hold real PNG data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = JobWork.Scheduler.class)
public class PhotoUploadActivityTest {

    /**
     * Each test gets its own StubServer, signed in as ana_cooks unless a test signs in someone
     * else.
     */
    @Rule
    public final StubServer stub = new StubServer("ana_cooks");

    /** What the system photo picker hands back: one photo with its name (the content is registered with the resolver). */
    public static class PickedPhotos extends ContentProvider {
        public static final Uri PHOTO = Uri.parse("content://com.mitefen.android.test.photos/me.png");
        /**
         * Static, so one value is shared by every test. openWithAPickedPhoto sets it to the PNG's
         * byte length before the screen queries it.
         */
        public static long size;

        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
            c.addRow(new Object[] { uri.getLastPathSegment(), size });
            return c;
        }

        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * A solid 120×120 bitmap is picked as the avatar, submitted, and the job queue drained.
     */
    @Test
    public void aPickedAvatarUploadsAndBecomesMyPhotoOnTheStub() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        PhotoUploadActivity activity = openWithAPickedPhoto("avatar", bitmap);
        // Submit is enabled once a photo fills a slot.
        assertTrue(activity.findViewById(R.id.fabSubmit).isEnabled());
        activity.findViewById(R.id.fabSubmit).performClick();
        JobWork.runAll();

        Store store = stub.store();
        // Reads the store under its monitor, so the reads do not interleave with other code that
        // locks it.
        synchronized (store) {
            Store.Upload upload = store.uploads.get(0);
            assertEquals("avatar", upload.kind);
            // The first upload's URL becomes user 101's photo URL.
            assertEquals(upload.url, store.user(101).photoUrl);
        }
        Idle.until("the finished upload on screen", () ->
                "Image Upload Finished".contentEquals(((TextView) activity.findViewById(R.id.tvProgress)).getText()));
        // Looks up the notification posted under id 7000; the same id is reused for the failure
        // notices below.
        Notification done = notifications().getNotification(7000);
        assertEquals("Upload finished", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Your new profile photo is up.", done.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    /** Opens the upload screen for the use ("from") and picks the bitmap, as a PNG, into its first slot. */
    private static PhotoUploadActivity openWithAPickedPhoto(String from, Bitmap bitmap) throws Exception {
        File photo = File.createTempFile(from, ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PickedPhotos.size = photo.length();
        Robolectric.setupContentProvider(PickedPhotos.class, PickedPhotos.PHOTO.getAuthority());
        shadowOf(ApplicationProvider.getApplicationContext().getContentResolver())
                .registerInputStream(PickedPhotos.PHOTO, new FileInputStream(photo));
        Intent open = new Intent(ApplicationProvider.getApplicationContext(), PhotoUploadActivity.class).putExtra("from", from);
        PhotoUploadActivity activity = Robolectric.buildActivity(PhotoUploadActivity.class, open).setup().get();
        ShadowActivity screen = shadowOf(activity);
        activity.getPhotoCards()[0].findViewById(R.id.image).performClick(); // the add slot
        // getNextStartedActivityForResult returns the picker request the tap made; replying to it
        // is what puts PHOTO into the screen.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(PickedPhotos.PHOTO));
        return activity;
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) ApplicationProvider.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void aScanRefusedForWantOfCreditsPostsANotificationThatOpensThePurchaseScreen() throws Exception {
        File page = File.createTempFile("page", ".png");
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(page)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Starts a scan upload straight through the service's companion, without the screen, for
        // the default user ana_cooks.
        ImageUploadJobIntentService.Companion.startServiceToUploadRecipeScan(ApplicationProvider.getApplicationContext(), new ArrayList<>(List.of(page)));
        JobWork.runAll();

        Notification refused = notifications().getNotification(7000);
        assertEquals("The upload failed", refused.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("You have no RecipeScans left. Tap to buy more.", refused.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The notice's content intent targets the purchase screen.
        assertEquals(RecipeScanPurchaseActivity.class.getName(),
                shadowOf(refused.contentIntent).getSavedIntent().getComponent().getClassName());
        synchronized (stub.store()) {
            // A refused scan leaves no upload on the stub.
            assertTrue(stub.store().uploads.isEmpty());
        }
    }

    @Test
    public void aPickedScanPageOutlivesTheScreenBeingRebuilt() throws Exception {
        // Only the provider is registered, because this test reads back the chosen URI and never
        // uploads, so no content stream is needed.
        Robolectric.setupContentProvider(PickedPhotos.class, PickedPhotos.PHOTO.getAuthority());
        Intent open = new Intent(ApplicationProvider.getApplicationContext(), PhotoUploadActivity.class).putExtra("from", "recipeScan");
        ActivityController<PhotoUploadActivity> controller = Robolectric.buildActivity(PhotoUploadActivity.class, open).setup();
        ShadowActivity screen = shadowOf(controller.get());
        controller.get().getPhotoCards()[0].findViewById(R.id.image).performClick(); // the add slot
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(PickedPhotos.PHOTO));
        // A picked page enables submit before the rebuild.
        assertTrue(controller.get().findViewById(R.id.fabSubmit).isEnabled());

        // the app goes to the background: its saved state is written to a parcel, then the screen is rebuilt from it
        Bundle restored = SavedState.throughParcel(controller);

        // The new screen is built from the same intent plus the restored bundle, as the system
        // recreates an activity.
        PhotoUploadActivity again = Robolectric.buildActivity(PhotoUploadActivity.class, open).setup(restored).get();
        assertTrue(again.findViewById(R.id.fabSubmit).isEnabled());
        // Exactly one URI survives, and it is the one picked.
        assertEquals(1, again.getImageUris().size());
        assertEquals(PickedPhotos.PHOTO, again.getImageUris().get(0));
    }

    @Test
    public void aPickedScanPageUploadsAsAScan() throws Exception {
        // Signs in as ben_bakes before the screen opens; by the assert below, this user's scan is
        // accepted.
        stub.signIn("ben_bakes");
        // A blank 60×80 bitmap is enough, since only the upload's kind is checked.
        PhotoUploadActivity activity = openWithAPickedPhoto("recipeScan", Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888));
        activity.findViewById(R.id.fabSubmit).performClick();
        JobWork.runAll();

        synchronized (stub.store()) {
            assertEquals(1, stub.store().uploads.size());
            assertEquals("scan", stub.store().uploads.get(0).kind);
        }
    }

    @Test
    public void anAvatarWhosePhotoIsGoneEndsInAnErrorNotice() throws Exception {
        // createTempFile makes the file and delete removes it, leaving a path that names no file;
        // the assert confirms the delete worked.
        File photo = File.createTempFile("avatar", ".png");
        assertTrue(photo.delete());
        ImageUploadJobIntentService.Companion.startServiceToUploadAvatar(ApplicationProvider.getApplicationContext(), photo);
        JobWork.runAll();

        Notification failed = notifications().getNotification(7000);
        assertEquals("The upload failed", failed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A missing file ends in the "could not be found" text, and nothing reaches the stub.
        assertEquals("The image to upload could not be found.", failed.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        synchronized (stub.store()) {
            assertTrue(stub.store().uploads.isEmpty());
        }
    }
}
