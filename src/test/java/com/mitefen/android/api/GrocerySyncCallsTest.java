/*
 * Runs the older grocery-list sync of api.API as member 101: a first sync with no list fetches the
 * stored one, and a second sends that list back with one new item. The answer must echo the new
 * item by its GUID, and the Store must hold it for that member.
 */
package com.mitefen.android.api;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.mitefen.android.api.models.grocery.GroceryList;
import com.mitefen.android.api.models.grocery.Item;
import com.mitefen.android.testing.StubServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.UUID;

/** The older grocery-list sync through api.API, on the list the current app syncs. */
@RunWith(RobolectricTestRunner.class)
public class GrocerySyncCallsTest {

    @Rule
    public final StubServer stub = new StubServer();

    private final Context context = ApplicationProvider.getApplicationContext();

    @Before
    public void signIn() {
        stub.signInOlder("ana_cooks");
    }

    @Test
    public void syncSendsTheNewItemAndAnswersTheStoredList() {
        // Syncing null sends no items and returns the list the server holds, which includes milk.
        GroceryList list = API.PostSyncGroceryList(null, context);
        assertTrue(list.Items.stream().anyMatch(i -> "milk".equals(i.Name)));

        Item eggs = new Item();
        // A fresh GUID is what the answer and the Store must match to show the same item came
        // back.
        eggs.GUID = UUID.randomUUID().toString();
        eggs.Name = "eggs";
        eggs.DisplayQuantity = "12";
        eggs.Department = "Dairy";
        // LocalStatus ADDED marks the item as new on the phone.
        eggs.LocalStatus = "ADDED";
        eggs.CreationDate = new Date();
        eggs.LastModified = new Date();
        list.Items.add(eggs);
        GroceryList synced = API.PostSyncGroceryList(list, context);
        assertTrue(synced.Items.stream().anyMatch(i -> "eggs".equals(i.Name) && eggs.GUID.equals(i.GUID)));
        assertTrue(stub.store().groceryItems.stream().anyMatch(g -> g.userId == 101 && "eggs".equals(g.name)));
    }
}
