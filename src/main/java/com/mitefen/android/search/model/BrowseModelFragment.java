/*
 * Builds and keeps the browse screen's data: a general category list, a my-recipes category list
 * and suggested-cook sections, each a list of Section objects whose items carry the Intent to
 * launch when tapped. refreshBrowseCategories fills them in a fixed order and pushes them to the
 * attached activity through BrowseCategoryListener. Recently viewed recipes and suggested cooks
 * arrive later, from a database broadcast and from SearchFacade, and are pushed again as they
 * land. The receiver for those broadcasts is registered on the application context by
 * addMyRecipeCategories, which runs from both a refresh and onResume, and is unregistered in
 * onPause.
 */
package com.mitefen.android.search.model;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.base.BaseActivity;
import com.mitefen.android.myrecipes.model.database.DatabaseQuery;
import com.mitefen.android.myrecipes.model.database.MyRecipesJobIntentService;
import com.mitefen.android.recipe.controller.RecipeDetailTabsActivity;
import com.mitefen.android.recipe.model.api.RecipeDetail;
import com.mitefen.android.search.BrowseListItem;
import com.mitefen.android.search.controller.RecipeCollectionsActivity;
import com.mitefen.android.search.controller.SearchResultsActivity;
import com.mitefen.android.search.controller.UseUpLeftoversActivity;
import com.mitefen.android.search.model.api.CookSuggestion;
import com.mitefen.android.search.model.api.SearchFacade;
import com.mitefen.android.search.model.api.requests.FilterablePagingRequest;
import com.mitefen.android.search.model.api.requests.PagingRequest;
import com.mitefen.android.social.UserSnapshot;
import com.mitefen.android.social.follow.SocialFollowJobIntentService;
import com.mitefen.android.social.follow.SocialModelFragment;
import com.mitefen.android.util.list.Section;

import icepick.State;

import java.util.ArrayList;

import timber.log.Timber;

public class BrowseModelFragment extends SocialModelFragment implements SearchFacade.CookSuggestionsListener
{
   /**
    * Set from the host activity in onAttach and cleared in onDetach. Every push checks it for
    * null, so results that arrive while detached still update the lists but are not delivered.
    */
   public BrowseCategoryListener listener;

   @State
   private ArrayList<Section<BrowseListItem>> categories = new ArrayList<>();
   /**
    * My-recipes sections; the course section is added first, and the recently viewed section is
    * later placed in front of it at index 0.
    */
   @State
   private ArrayList<Section<BrowseListItem>> myRecipesCategories = new ArrayList<>();
   /**
    * Suggested-cook sections, appended page by page as SearchFacade results arrive.
    */
   @State
   private ArrayList<Section<UserSnapshot>> cookSuggestions = new ArrayList<>();
   /**
    * Null until the first suggested-cook load; it then holds the current page so later loads can
    * advance it.
    */
   @State
   private PagingRequest suggestedCookPagingRequest;

   /**
    * Use this factory method to create a new instance of this fragment.
    *
    * @return A new instance of fragment BrowseModelFragment.
    */
   public static BrowseModelFragment newInstance()
   {
      return new BrowseModelFragment();
   }

   public BrowseModelFragment()
   {
      // Required empty public constructor
   }

   /**
    * The cast happens before super.onAttach, so a host that does not implement
    * BrowseCategoryListener fails at once with a message naming that host.
    */
   @Override
   public void onAttach(Activity activity)
   {
      try
      {
         listener = (BrowseCategoryListener) activity;
      }
      catch (ClassCastException e)
      {
         throw new ClassCastException(activity.toString() + " must implement BrowseModelListener");
      }
      super.onAttach(activity);
   }

   /**
    * Builds one course section for each list from the search_courses string array. Each name
    * becomes a my-recipes item filtered to "myrecipes", and every name but the first also gets a
    * course category filter and a general item. With four names, my recipes gets four items and
    * the general list gets three.
    */
   public final void addCourseCategories()
   {
      ArrayList<BrowseListItem> myRecipeCategoryItems = new ArrayList<>();
      ArrayList<BrowseListItem> generalCategoryItems = new ArrayList<>();

      String[] courseCategoryNames = getResources().getStringArray(R.array.search_courses);
      FilterablePagingRequest myRecipePagingRequest;
      FilterablePagingRequest generalPagingRequest;

      if (courseCategoryNames.length > 0)
      {
         for (int i = 0; i < courseCategoryNames.length; i++)
         {
            String courseName = courseCategoryNames[i];

            myRecipePagingRequest = new FilterablePagingRequest();

            myRecipePagingRequest.setTitle(courseName);
            myRecipePagingRequest.setSearchFilter("myrecipes");

            // the first entry applies no course filter and is only listed under my recipes
            if (i > 0)
            {
               myRecipePagingRequest.addCategory(courseName);

               generalPagingRequest = new FilterablePagingRequest();
               generalPagingRequest.addCategory(courseName);
               generalPagingRequest.setTitle(courseName);
            }
            else
            {
               generalPagingRequest = null;
            }

            // The item has no image and -1 where an icon resource would go; tapping it opens
            // search results for the request.
            myRecipeCategoryItems.add(new BrowseListItem(courseName, null, -1, getSearchIntent
                  (myRecipePagingRequest)));

            if (generalPagingRequest != null)
            {
               generalCategoryItems.add(new BrowseListItem(courseName, null, -1,
                     getSearchIntent(generalPagingRequest)));
            }
         }
      }

      // make sure we don't keep adding this category
      if (myRecipesCategories.size() == 0 || !myRecipesCategories.get(0).getTitle().toString().equalsIgnoreCase
            (getString(R.string.filter_by_course)))
      {
         myRecipesCategories.add(new Section<>(getString(R.string.filter_by_course), myRecipeCategoryItems));
      }

      // The general list checks index 1, not 0, because addSearchAllCategories later inserts the
      // get-inspired section in front of the course section. A list with fewer than two sections
      // always gets the course section added.
      if (categories.size() < 2 || !categories.get(1).getTitle().toString().equalsIgnoreCase(getString(R.string
            .filter_by_course)))
      {
         categories.add(new Section<>(getString(R.string.filter_by_course), generalCategoryItems));
      }
   }

   /**
    * Registers the receiver for both actions, not exported outside the app, then starts the
    * recently viewed query. Its results come back through myRecipesBroadcastReceiver, not as a
    * return value.
    */
   public final void addMyRecipeCategories()
   {
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction("RetrievedRecipe");
      intentFilter.addAction("QueryDatabase");
      ContextCompat.registerReceiver(MiteFenApplication.getINSTANCE(), myRecipesBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
      queryDatabaseForRecentlyViewedRecipes();
   }

   /**
    * Asks MyRecipesJobIntentService for at most three RecipeDetail rows that have a view date,
    * newest view first. The tag is also the extra name the receiver reads the results from, so the
    * two must match.
    */
   public final void queryDatabaseForRecentlyViewedRecipes()
   {
      Log.e("queryDatabaseForRecentlyViewedRecipes", "------------------------------->>>>>>>>>>>>");
      ArrayList<DatabaseQuery> databaseQueries = new ArrayList<>();
      DatabaseQuery databaseQuery = new DatabaseQuery.Builder(RecipeDetail.class)
            .withOrderBy("LastViewedDate DESC")
            .withWhereClause("LastViewedDate > 0")
            .withLimit(3)
            .withTag("RecentlyViewedRecipesQuery")
            .build();
      databaseQueries.add(databaseQuery);
      MyRecipesJobIntentService.startServiceToQueryDatabase(databaseQueries);
   }

   /**
    * Builds the get-inspired section of four fixed entries: collections, recently viewed, use up
    * leftovers and recent raves. It inserts that section at index 0 of the general list, pushing
    * the course section to index 1. Recently viewed and recent raves open search results for a
    * request path, and the other two open their own activities.
    */
   public final void addSearchAllCategories()
   {
      ArrayList<BrowseListItem> searchAllCategories = new ArrayList<>();

      Intent collectionsIntent = new Intent(getActivity(), RecipeCollectionsActivity.class);
      Intent useUpLeftoversIntent = new Intent(getActivity(), UseUpLeftoversActivity.class);

      // The intents are built even with no activity attached; only the parent-class extra is
      // skipped then.
      if (getActivity() != null)
      {
         collectionsIntent.putExtra(BaseActivity.PARENT_ACTIVITY_CLASS_KEY, getActivity().getClass());
         useUpLeftoversIntent.putExtra(BaseActivity.PARENT_ACTIVITY_CLASS_KEY, getActivity().getClass());
      }
      searchAllCategories.add(new BrowseListItem(getString(R.string.search_all_collections), null, R.drawable
            .ic_library_books_white_24dp, collectionsIntent));
      searchAllCategories.add(new BrowseListItem(getString(R.string.search_all_recently_viewed), null, R.drawable
            .ic_visibility_white_24dp, getSearchIntent(new PagingRequest(getString(R.string
            .search_all_recently_viewed), "recipes/recentviews"))));
      searchAllCategories.add(new BrowseListItem(getString(R.string.search_all_use_up_leftovers), null, R.drawable
            .ic_recycle_42dp, useUpLeftoversIntent));
      searchAllCategories.add(new BrowseListItem(getString(R.string.search_all_recent_raves),
            null, R.drawable.ic_whatshot_white_18dp, getSearchIntent(new PagingRequest(getString(R.string
            .search_all_recent_raves), "recipes/raves"))));

      categories.add(0, new Section<>(getString(R.string.search_all_get_inspired_header), searchAllCategories));
   }

   /**
    * Built on the application context so it works with no activity attached. The explicit extras
    * class loader lets the PagingRequest stored under "SearchRequest" be read back from the
    * extras.
    */
   public final Intent getSearchIntent(PagingRequest pagingRequest)
   {
      Intent searchIntent = new Intent(MiteFenApplication.getINSTANCE(), SearchResultsActivity.class);
      searchIntent.setAction(Intent.ACTION_SEARCH);
      searchIntent.putExtra("SearchRequest", pagingRequest);
      searchIntent.setExtrasClassLoader(PagingRequest.class.getClassLoader());
      if (getActivity() != null)
      {
         searchIntent.putExtra(BaseActivity.PARENT_ACTIVITY_CLASS_KEY, getActivity().getClass());
      }
      return searchIntent;
   }

   /**
    * The first call creates the request, and later calls advance it a page.
    * refreshBrowseCategories resets it to null, so a refresh starts over at the first page.
    * Results return through onSearchCompleted.
    */
   public void loadMoreSuggestedCooks()
   {
      if (suggestedCookPagingRequest == null)
      {
         suggestedCookPagingRequest = new PagingRequest(getString(R.string.suggested_cooks), "user/follows/suggested");
      }
      else
      {
         suggestedCookPagingRequest.nextPage();
      }
      SearchFacade.getInstance().performCookSuggestionsSearch(suggestedCookPagingRequest, this);
   }

   public ArrayList<Section<BrowseListItem>> getCategories()
   {
      return categories;
   }

   public ArrayList<Section<BrowseListItem>> getMyRecipesCategories()
   {
      return myRecipesCategories;
   }

   public ArrayList<Section<UserSnapshot>> getCookSuggestions()
   {
      return cookSuggestions;
   }

   /**
    * Applies followed-user state to every suggestion before any are added, so the sections carry
    * current follow state. Suggestions with null or empty items are dropped. The listener is told
    * even when the results are null, and it receives the whole accumulated list.
    */
   @Override
   public void onSearchCompleted(String tag, ArrayList<CookSuggestion> searchResults)
   {
      if (searchResults != null)
      {
         for (CookSuggestion cookSuggestion : searchResults)
         {
            SocialFollowJobIntentService.setFollowState(followedUsers, cookSuggestion.items);
         }

         for (CookSuggestion cookSuggestion : searchResults)
         {
            if (cookSuggestion.items != null && !cookSuggestion.items.isEmpty())
            {
               cookSuggestions.add(new Section<>(cookSuggestion.name, cookSuggestion.items));
            }
         }
      }
      if (listener != null)
      {
         listener.onSuggestedCookListChanged(cookSuggestions);
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // A restored fragment keeps its @State lists, so a rebuild only happens on first creation.
      if (savedInstanceState == null)
      {
         refreshBrowseCategories();
      }
   }

   /**
    * Clears all state and rebuilds in order. Courses come first so the get-inspired section can be
    * inserted ahead of them. Then come the recently viewed query and the first suggested-cook
    * page, which both finish asynchronously and notify the listener later. Only the general and
    * my-recipes lists are pushed here.
    */
   public void refreshBrowseCategories()
   {
      categories.clear();
      myRecipesCategories.clear();
      cookSuggestions.clear();
      suggestedCookPagingRequest = null;

      addCourseCategories();
      addSearchAllCategories();
      addMyRecipeCategories();
      loadMoreSuggestedCooks();

      if (listener != null)
      {
         listener.onGeneralSearchCategoriesChanged(categories);
         listener.onMyRecipeSearchCategoriesChanged(myRecipesCategories);
      }
   }

   @Override
   public void onSearchFailed(String tag, int errorType)
   {
   }

   @Override
   public void onResume()
   {
      super.onResume();
      // Re-registers the receiver that onPause removed and reruns the recently viewed query, so
      // recipes viewed while paused show up.
      addMyRecipeCategories();
   }

   @Override
   public void onDetach()
   {
      super.onDetach();
      listener = null;
   }

   /**
    * Matches the user by id across every section. Only where the follow flag differs does it
    * update the flag and notify, passing the item's index within its own section.
    */
   @Override
   public void updateFollowStateForUser(UserSnapshot user)
   {
      for (Section<UserSnapshot> cookSuggestionSection : cookSuggestions)
      {
         for (int i = 0; i < cookSuggestionSection.getSize(); i++)
         {
            UserSnapshot userSnapshot = cookSuggestionSection.getItems().get(i);
            if (userSnapshot.getUserId() == user.getUserId())
            {
               if (userSnapshot.isBeingFollowed() != user.isBeingFollowed() && listener != null)
               {
                  userSnapshot.setBeingFollowed(user.isBeingFollowed());
                  if (listener != null)
                  {
                     listener.onSuggestedCookItemChanged(cookSuggestions, i);
                  }
               }
            }
         }
      }
   }

   @Override
   public void onPause()
   {
      super.onPause();
      // Pairs with the registration in addMyRecipeCategories.
      MiteFenApplication.getINSTANCE().unregisterReceiver(myRecipesBroadcastReceiver);
   }

   /**
    * Handles replies from MyRecipesJobIntentService. An intent with no action, or without a true
    * ActionStatus extra, is ignored.
    */
   public final BroadcastReceiver myRecipesBroadcastReceiver = new BroadcastReceiver()
   {
      @Override
      public void onReceive(Context context, Intent intent)
      {
         if (intent.getAction() == null)
         {
            return;
         }
         if (intent.getBooleanExtra("ActionStatus", false))
         {
            switch (intent.getAction())
            {
               case "QueryDatabase":
                  ArrayList<BrowseListItem> myRecipesBrowseList = new ArrayList<>();
                  try
                  {
                     ArrayList<RecipeDetail> recentlyViewedRecipesList = intent.getParcelableArrayListExtra
                           ("RecentlyViewedRecipesQuery");
                     // A null or empty result returns early and leaves any existing recently
                     // viewed section as it was.
                     if (recentlyViewedRecipesList != null && !recentlyViewedRecipesList.isEmpty())
                     {
                        for (RecipeDetail recipe : recentlyViewedRecipesList)
                        {
                           Intent recipeDetailIntent = new Intent(MiteFenApplication.getINSTANCE(),
                                 RecipeDetailTabsActivity.class);
                           // Each item opens the recipe detail screen for that recipe id and shows
                           // the recipe's thumbnail.
                           recipeDetailIntent.putExtra("RecipeId", recipe.id);

                           if (getActivity() != null)
                           {
                              recipeDetailIntent.putExtra(BaseActivity.PARENT_ACTIVITY_CLASS_KEY, getActivity().getClass());
                           }
                           myRecipesBrowseList.add(new BrowseListItem(recipe.getTitle(), recipe.getThumbnailPhoto(),
                                 -1,
                                 recipeDetailIntent));
                        }
                     }
                     else
                     {
                        return;
                     }
                  }
                  catch (ClassCastException e)
                  {
                     return;
                  }
                  Timber.i("Refreshing myView recipes categories for recently viewed....");
                  // On the first result the list holds only the course section, so recently viewed
                  // is inserted at 0. Once both sections exist the size is 2, and index 0 is
                  // replaced instead of another section being added.
                  if (myRecipesCategories.size() >= 2)
                  {
                     myRecipesCategories.set(0, new Section<>(getString(R.string.search_all_recently_viewed),
                           myRecipesBrowseList));
                  }
                  else
                  {
                     myRecipesCategories.add(0, new Section<>(getString(R.string.search_all_recently_viewed),
                           myRecipesBrowseList));
                  }

                  if (listener != null)
                  {
                     listener.onMyRecipeSearchCategoriesChanged(myRecipesCategories);
                  }
                  break;
               // Another recipe was retrieved, so the recently viewed section is queried again.
               case "RetrievedRecipe":
                  queryDatabaseForRecentlyViewedRecipes();
                  break;
            }
         }
      }
   };

   /**
    * Implemented by the host activity. Each method receives the fragment's own list, not a copy,
    * and onSuggestedCookItemChanged also receives the changed index within its section.
    */
   public interface BrowseCategoryListener
   {
      void onGeneralSearchCategoriesChanged(ArrayList<Section<BrowseListItem>> categories);

      void onMyRecipeSearchCategoriesChanged(ArrayList<Section<BrowseListItem>> categories);

      void onSuggestedCookListChanged(ArrayList<Section<UserSnapshot>> cookSuggestions);

      void onSuggestedCookItemChanged(ArrayList<Section<UserSnapshot>> cookSuggestions, int itemIndex);
   }
}
