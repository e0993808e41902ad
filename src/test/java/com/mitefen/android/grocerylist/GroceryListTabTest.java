package com.mitefen.android.grocerylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mitefen.android.HomescreenActivity;
import com.mitefen.android.R;
import com.mitefen.android.base.SignedInUser;
import com.mitefen.android.grocerylist.model.api.GroceryListItem;
import com.mitefen.android.grocerylist.view.GroceryListViewFragment;
import com.mitefen.android.grocerylist.model.service.GroceryListSyncJobIntentService;
import com.mitefen.android.search.FeedsStub;
import com.mitefen.android.testing.JobWork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubs.server.Store;

/** The grocery list tab on the home screen, signed in as ana_cooks (milk, ripe tomatoes) against the stub. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a tall screen: the whole list lies below the home app bar
public class GroceryListTabTest {

    private SignedInUser user;

    @Before
    public void setUp() throws Exception {
        user = new SignedInUser("ana_cooks");
    }

    @After
    public void tearDown() {
        user.stop();
    }

    private HomescreenActivity openGroceryListTab() throws Exception {
        GroceryListSyncJobIntentService.startServiceToPopulateGroceryList();
        JobWork.runAll();
        HomescreenActivity home = Robolectric.buildActivity(HomescreenActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(5);
        FeedsStub.waitFor(() -> true);
        JobWork.runAll();
        return home;
    }

    private static View tab(HomescreenActivity home) {
        return home.getSupportFragmentManager().findFragmentByTag("GroceryListViewFragmentTag").getView();
    }

    private List<String> stubItems() {
        List<String> out = new ArrayList<>();
        for (Store.GroceryItem g : user.server.store().groceryItems) {
            if (g.userId == 101) out.add(g.name + (g.isChecked ? " checked" : ""));
        }
        return out;
    }

    @Test
    public void itemAddedOnTheHomeScreenReachesTheStubAndTheList() throws Exception {
        HomescreenActivity home = openGroceryListTab();
        home.setToolbarMode(1001);
        ((EditText) home.findViewById(R.id.groceryListIngredientAutocomplete)).setText("eggs");
        home.addItemToGroceryList();
        JobWork.runAll();

        assertEquals(List.of("milk", "ripe tomatoes checked", "eggs"), stubItems());
        List<String> shown = FeedsStub.texts(tab(home));
        assertTrue(shown.contains("milk") && shown.contains("eggs") && shown.indexOf("eggs") < shown.indexOf("Marked"));
        assertTrue(shown.indexOf("ripe tomatoes") > shown.indexOf("Marked"));
    }

    @Test
    public void tappingAnItemChecksItHereAndOnTheStub() throws Exception {
        HomescreenActivity home = openGroceryListTab();
        ArrayList<View> found = new ArrayList<>();
        tab(home).findViewsWithText(found, "milk", View.FIND_VIEWS_WITH_TEXT);
        ((TextView) found.get(0)).performClick();
        FeedsStub.waitFor(() -> true);
        JobWork.runAll();

        assertEquals(List.of("milk checked", "ripe tomatoes checked"), stubItems());
        List<String> local = new ArrayList<>();
        for (GroceryListItem i : GroceryListItem.getNonDeletedItems()) local.add(i.name + (i.isChecked ? " checked" : ""));
        local.sort(null);
        assertEquals(List.of("milk checked", "ripe tomatoes checked"), local);
        List<String> shown = FeedsStub.texts(tab(home));
        assertTrue(shown.indexOf("milk") > shown.indexOf("Marked"));
    }

    @Test
    public void removingAnItemTakesItOffHereAndOnTheStub() throws Exception {
        HomescreenActivity home = openGroceryListTab();
        GroceryListViewFragment view = (GroceryListViewFragment) home.getSupportFragmentManager().findFragmentByTag("GroceryListViewFragmentTag");
        GroceryListItem milk = null;
        for (GroceryListItem i : view.itemAdapter.list) if ("milk".equals(i.name)) milk = i;
        // what an edit-mode row's delete button hands its listener
        home.onItemRemoved(milk);
        FeedsStub.waitFor(() -> true);
        JobWork.runAll();

        assertEquals(List.of("ripe tomatoes checked"), stubItems());
        List<String> local = new ArrayList<>();
        for (GroceryListItem i : GroceryListItem.getNonDeletedItems()) local.add(i.name);
        assertEquals(List.of("ripe tomatoes"), local);
        assertTrue(!FeedsStub.texts(tab(home)).contains("milk"));
    }
}
