package com.mitefen.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;

import com.mitefen.android.R;
import com.mitefen.android.search.controller.SearchActivity;
import com.mitefen.android.search.view.RecipeSearchResultsViewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import androidx.fragment.app.Fragment;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private FeedsStub stub;

    @Before
    public void setUp() throws Exception {
        stub = new FeedsStub();
        stub.signIn("chen_wok");
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void searchingAWordListsOnlyTheRecipesThatHaveIt() throws Exception {
        SearchActivity<?> activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        android.widget.AutoCompleteTextView bar = activity.findViewById(R.id.searchBarText);
        bar.setText("basil");
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        FeedsStub.waitFor(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag("SearchAllFragment");
            return f instanceof RecipeSearchResultsViewFragment && f.getView() != null
                    && FeedsStub.texts(f.getView()).contains("Tomato Basil Soup");
        });
        Fragment results = activity.getSupportFragmentManager().findFragmentByTag("SearchAllFragment");
        List<String> shown = FeedsStub.texts(results.getView());
        assertTrue(shown.contains("Tomato Basil Soup"));
        assertTrue(shown.contains("Classic Margherita Pizza"));
        assertTrue(!shown.contains("Banana Bread"));
    }
}
