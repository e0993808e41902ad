/*
 * Drives the recipe scan screen under Robolectric against a stub server and checks what reaches
 * the stub's store. A test content provider serves one PNG page under any file name, and pick()
 * stands in for the system photo picker by answering the add-photo menu item's result with a
 * ClipData of those names. scan() opens the screen, picks, submits and then runs the queued work
 * before the tests read the store under its lock. open() must run before any pick, because it
 * writes the page file the provider and the registered input streams read from.
 */
package com.mitefen.android.recipescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.test.core.app.ApplicationProvider;

import com.mitefen.android.R;
import com.mitefen.android.recipescan.controller.RecipeScanActivity;
import com.mitefen.android.recipescan.controller.RecipeScanPurchaseActivity;
import com.mitefen.android.testing.Idle;
import com.mitefen.android.testing.JobWork;
import com.mitefen.android.testing.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import stubs.server.Store;

/**
 * Native graphics mode lets Bitmap.compress in open() write real PNG bytes, which the upload test
 * relies on when it expects JPEG bytes to arrive instead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = JobWork.Scheduler.class)
public class RecipeScanActivityTest {

    /** What the system photo picker hands back: one recipe page with its name (the content is registered with the resolver). */
    public static class PickedPages extends ContentProvider {
        static final Uri PAGE = Uri.parse("content://com.mitefen.android.test.pages/page1.png");
        /**
         * Shared by the provider and the helpers; open() sets it before the provider is
         * registered, and query reads it, so a query before open() has no file to measure.
         */
        static File file;

        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
            // Every picked name reads the same file, so each row reports the page's name with the
            // same size.
            c.addRow(new Object[] { uri.getLastPathSegment(), file.length() });
            return c;
        }

        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Rule
    public final StubServer stub = new StubServer();

    private static ContentResolver contentResolver() {
        return ApplicationProvider.getApplicationContext().getContentResolver();
    }

    /** The RecipeScan screen, with the picker's provider serving a PNG page under any name. */
    private static RecipeScanActivity open() throws Exception {
        PickedPages.file = File.createTempFile("page", ".png");
        Bitmap page = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        page.eraseColor(0xFFEEDDCC);
        try (FileOutputStream out = new FileOutputStream(PickedPages.file)) {
            page.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Registers the provider under PAGE's authority, so every URI built from PAGE in pick()
        // resolves to it whatever its path.
        Robolectric.setupContentProvider(PickedPages.class, PickedPages.PAGE.getAuthority());
        return Robolectric.buildActivity(RecipeScanActivity.class).setup().get();
    }

    /** Picks the named pages with the menu's add-photo item. */
    private static void pick(RecipeScanActivity activity, String... pages) throws Exception {
        ClipData clip = null;
        for (String name : pages) {
            // Only the path changes, so the last path segment becomes the picked name that query
            // reports as the display name.
            Uri uri = PickedPages.PAGE.buildUpon().path(name).build();
            // Each URI gets its own new stream on the one file, so every picked page reads the
            // same PNG bytes.
            shadowOf(contentResolver()).registerInputStream(uri, new FileInputStream(PickedPages.file));
            // The first URI creates the clip and the rest are added as items, the same multi-item
            // shape a picker returns for several photos.
            if (clip == null) clip = ClipData.newRawUri("", uri);
            else clip.addItem(new ClipData.Item(uri));
        }
        ShadowActivity screen = shadowOf(activity);

        assertTrue(screen.clickMenuItem(R.id.recipescan_menu_add_photo));
        // The picker intent is captured because receiveResult routes the result by that same
        // intent.
        Intent picker = screen.getNextStartedActivityForResult().intent;
        Intent picked = new Intent();
        picked.setClipData(clip);
        screen.receiveResult(picker, Activity.RESULT_OK, picked);
    }

    /** Picks the named pages on the RecipeScan screen and submits them. */
    private static void scan(String... pages) throws Exception {
        RecipeScanActivity activity = open();
        pick(activity, pages);
        activity.findViewById(R.id.fabSubmit).performClick();
        // The config shadows scheduling with JobWork.Scheduler; runAll is called after the click
        // so the upload work has run before the store is read.
        JobWork.runAll();
    }

    @Test
    public void aScanWithCreditsUploadsThePageAndTakesOneCredit() throws Exception {
        stub.signIn("ben_bakes");
        scan("page1.png");

        // The store is read while holding its lock, the same object the other tests lock.
        synchronized (stub.store()) {
            assertEquals(4, stub.store().user(102).credits);
            Store.Upload upload = stub.store().uploads.get(0);
            assertEquals("scan", upload.kind);
            // A PNG file starts with 0x89, so these two bytes show the upload is not the picked
            // file itself.
            assertEquals((byte) 0xFF, upload.bytes[0]);      // the page, re-encoded as JPEG
            assertEquals((byte) 0xD8, upload.bytes[1]);
        }
    }

    @Test
    public void aScanOfTwoPagesUploadsBoth() throws Exception {
        stub.signIn("ben_bakes");
        scan("page1.png", "page2.png");

        synchronized (stub.store()) {
            assertEquals(2, stub.store().uploads.stream().filter(u -> "scan".equals(u.kind)).count());
        }
    }

    @Test
    public void pagesPickedInTwoGoesUploadNoMoreThanTheThreeCards() throws Exception {
        stub.signIn("ben_bakes");
        RecipeScanActivity activity = open();
        pick(activity, "page1.png", "page2.png");
        pick(activity, "page3.png", "page4.png");
        activity.findViewById(R.id.fabSubmit).performClick();
        JobWork.runAll();

        synchronized (stub.store()) {
            // Four pages are picked over two calls, yet exactly three scan uploads are expected.
            assertEquals(3, stub.store().uploads.stream().filter(u -> "scan".equals(u.kind)).count());
        }
    }

    @Test
    public void withoutCreditsAddingAPageOpensThePurchaseScreen() throws Exception {
        stub.signIn("ana_cooks");
        // Built without open(): no provider or page file is needed, as the picker is never
        // expected to start.
        RecipeScanActivity activity = Robolectric.buildActivity(RecipeScanActivity.class).setup().get();

        assertTrue(shadowOf(activity).clickMenuItem(R.id.recipescan_menu_add_photo));
        // A plain started activity is read, not one for result, since the purchase screen is
        // expected in place of the picker.
        assertEquals(RecipeScanPurchaseActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
