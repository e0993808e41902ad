/*
 * Runs the advanced recipe search screen: a search bar in the toolbar plus an options fragment
 * whose callbacks build up one FilterablePagingRequest. Each callback creates the request on first
 * use, then adds, removes or replaces filters in it; the request is marked for Icepick state
 * saving. The search menu action is visible only while the bar holds text. Selecting it makes the
 * current text the only keyword, gives the request a fresh random tag, tells the options fragment
 * the search is complete and opens SearchResultsActivity with the request.
 */
package com.mitefen.android.search.controller;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mitefen.android.R;
import com.mitefen.android.analytics.Analytics;
import com.mitefen.android.base.BaseActivity;
import com.mitefen.android.recipe.model.api.IngredientInfo;
import com.mitefen.android.search.model.api.requests.FilterablePagingRequest;
import com.mitefen.android.search.view.AdvancedSearchOptionsViewFragment;
import com.mitefen.android.search.view.autocomplete.SearchRecipesAutocompleteAdapter;
import com.mitefen.android.util.intent.IntentUtils;
import com.mitefen.android.widgets.ClearableDelayedAutoCompleteTextView;

import icepick.State;

import java.util.UUID;

public class AdvancedSearchActivity extends BaseActivity
    implements AdvancedSearchOptionsViewFragment.AdvancedSearchOptionsViewListener
{

    @BindView(R.id.text_entry)
    public ClearableDelayedAutoCompleteTextView searchBarText;

    @BindView(R.id.text_entry_toolbar)
    public Toolbar searchToolbar;

    public MenuItem searchAction;

    @State
    private FilterablePagingRequest advancedSearchRequest;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced_search);
        ButterKnife.bind(this);

        searchToolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                IntentUtils.navigateUp(AdvancedSearchActivity.this);
            }
        });


        //========================================================================
        // Initialize the search bar
        //========================================================================
        searchBarText.setClearIcon(ContextCompat.getDrawable(this, R.drawable.ic_close_white_24dp));
        // No adapter at first, so no suggestions show until the user edits the text.
        searchBarText.setAdapter(null);
        // Suggestions need at least three typed characters and are filtered after the widget's
        // delay of 500.
        searchBarText.setThreshold(3);
        searchBarText.setFilteringDelay(500);
        searchBarText.setDropDownBackgroundResource(android.R.color.white);
        searchBarText.setHint(getString(R.string.hint_search_big_oven));
        searchBarText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        searchBarText.setSingleLine();
        searchBarText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
            {
                // Finishing input with Done or Next removes the adapter so suggestions stop until
                // the next edit puts it back; returning false leaves the event unconsumed, so the
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)
                {
                    searchBarText.setAdapter(null);
                }

                return false;
            }
        });

        // Only on first creation: after recreation the fragment manager brings the options
        // fragment back, and adding it again would stack a second copy under the same tag.
        if (savedInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction()
                .add(R.id.content,
                    AdvancedSearchOptionsViewFragment.newInstance(),
                    "AdvancedSearchViewTag"
                ).commit();

            if (getIntent() != null)
            {
                // Optional starting text from the launching intent; null or empty text is ignored.
                String searchText = getIntent().getStringExtra("InitSearchText");
                if (!TextUtils.isEmpty(searchText))
                {
                    searchBarText.append(searchText);
                }
            }
        }

        // The watcher is attached in a posted runnable, so text placed during creation, such as
        // the appended starting text, neither triggers it nor installs the adapter.
        searchBarText.post(new Runnable()
        {
            @Override
            public void run()
            {
                searchBarText.addTextChangedListener(new TextWatcher()
                {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after)
                    {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                        // Re-installs the adapter the first time the user edits, and again after
                        // Done or Next removed it.
                        if (searchBarText.getAdapter() == null)
                        {
                            // Set the "custom" search autocomplete adapter if it hasn't been yet
                            searchBarText.setAdapter(new SearchRecipesAutocompleteAdapter(AdvancedSearchActivity.this));
                        }

                        // searchAction stays null until the menu is prepared, so early edits only
                        // skip the visibility toggle.
                        if (searchAction != null)
                        {
                            searchAction.setVisible(!TextUtils.isEmpty(s));
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s)
                    {

                    }
                });
            }
        });
    }

    @Override
    public Toolbar getToolbar()
    {
        return searchToolbar;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.search, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Looked up on every prepare so the field tracks the current menu, with visibility
        // matching whether the bar has text.
        searchAction = menu.findItem(R.id.action_search);
        searchAction.setVisible(!TextUtils.isEmpty(searchBarText.getText()));

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.action_search)
        {
            // The text may have been cleared since the action was shown; the action is hidden
            // instead of searching with no keywords.
            if (TextUtils.isEmpty(searchBarText.getText()))
            {
                item.setVisible(false);
            }
            else
            {
                if (advancedSearchRequest == null)
                {
                    advancedSearchRequest = new FilterablePagingRequest();
                }

                // Clearing first keeps exactly one keyword, the current text, so repeated searches
                // do not pile up old terms.
                advancedSearchRequest.clearKeywords();
                advancedSearchRequest.addKeywords(searchBarText.getText().toString());
                // A new random tag per search, so two searches with identical filters still carry
                // different tags.
                advancedSearchRequest.setTag(UUID.randomUUID().toString());

                // Found by the same tag it was added under in onCreate; a missing fragment is
                // tolerated.
                AdvancedSearchOptionsViewFragment advancedSearchOptionsViewFragment =
                    (AdvancedSearchOptionsViewFragment) getSupportFragmentManager().
                    findFragmentByTag("AdvancedSearchViewTag");

                if (advancedSearchOptionsViewFragment != null)
                {
                    advancedSearchOptionsViewFragment.completeSearch();
                }

                // Now, start the search
                Intent searchResultsIntent = new Intent(AdvancedSearchActivity.this,
                    SearchResultsActivity.class);
                searchResultsIntent.putExtra("SearchRequest", advancedSearchRequest);
                searchResultsIntent.putExtra(SHOW_APP_REVIEW_PROMPT_ON_CREATION, true);
                startActivity(searchResultsIntent);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAdvancedOptionsCleared()
    {
        // Null means no filter has been set yet, so there is nothing to clear.
        if (advancedSearchRequest != null)
        {
            advancedSearchRequest.clearAdvancedSearchFilters();
        }
    }

    @Override
    public void onIncludedIngredientAdded(IngredientInfo ingredient)
    {
        // Like every filter callback here, creates the request on first use.
        if (advancedSearchRequest == null)
        {
            advancedSearchRequest = new FilterablePagingRequest();
        }

        advancedSearchRequest.addIncludedIngredient(ingredient);
    }

    @Override
    public void onIncludedIngredientRemoved(IngredientInfo ingredient)
    {
        if (advancedSearchRequest == null)
        {
            advancedSearchRequest = new FilterablePagingRequest();
        }

        advancedSearchRequest.removeIncludedIngredient(ingredient);
    }

    @Override
    public void onExcludedIngredientRemoved(IngredientInfo ingredient)
    {
        if (advancedSearchRequest == null)
        {
            advancedSearchRequest = new FilterablePagingRequest();
        }

        advancedSearchRequest.removeExcludedIngredient(ingredient);
    }

    @Override
    public void onExcludedIngredientAdded(IngredientInfo ingredient)
    {
        if (advancedSearchRequest == null)
        {
            advancedSearchRequest = new FilterablePagingRequest();
        }

        advancedSearchRequest.addExcludedIngredient(ingredient);
    }

    @Override
    public void onCourseSelected(String course)
    {
        if (advancedSearchRequest == null)
        {
            advancedSearchRequest = new FilterablePagingRequest();
        }

        // One course at a time: categories are cleared before the new one is added.
        advancedSearchRequest.clearCategories();
        advancedSearchRequest.addCategory(course);
    }

    @Override
    public void onDietaryRestrictionSelected(String restriction)
    {
        if (advancedSearchRequest == null)
        {
            advancedSearchRequest = new FilterablePagingRequest();
        }

        // Same replace rule for diet: one included nutrition filter at a time.
        advancedSearchRequest.clearIncludedNutritionFilters();
        advancedSearchRequest.addIncludedNutritionFilter(restriction);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Recorded each time the screen returns to the foreground, not only on creation.
        Analytics.trackScreen("Advanced Search");
    }
}
