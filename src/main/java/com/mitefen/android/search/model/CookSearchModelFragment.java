/*
 * Answers cook searches from a per-tag cache when the page is already loaded, and otherwise sends
 * the request to SearchFacade and appends each returned page to that tag's list. Results and
 * failures are passed on to the attached activity. Follow changes from SocialModelFragment are
 * written into the cached users and sent again. Analytics record only first-page searches.
 */
package com.mitefen.android.search.model;

import android.app.Activity;
import android.os.Bundle;

import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.search.model.api.SearchFacade;
import com.mitefen.android.search.model.api.requests.QueryPagingRequest;
import com.mitefen.android.social.UserSnapshot;
import com.mitefen.android.social.follow.SocialModelFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Model fragment that runs cook searches through {@link SearchFacade} and keeps the results per search tag,
 * so pages that were already loaded are handed back without searching again.
 */
public class CookSearchModelFragment extends SocialModelFragment implements SearchFacade.CookSearchRequestListener
{
   /**
    * All pages loaded so far for each search tag, in arrival order.
    */
   public final HashMap<String, ArrayList<UserSnapshot>> searchResultMap = new HashMap<>();

   /**
    * The last page number sent for each tag, recorded before the request goes out.
    */
   public final HashMap<String, Integer> searchRequestPageIndices = new HashMap<>();
   public SearchFacade.CookSearchRequestListener listener;

   public CookSearchModelFragment()
   {
   }

   public static CookSearchModelFragment newInstance()
   {
      return new CookSearchModelFragment();
   }

   @Override
   public void onAttach(Activity context)
   {
      super.onAttach(context);
      try
      {
         listener = (SearchFacade.CookSearchRequestListener) context;
      }
      catch (ClassCastException e)
      {
         throw new RuntimeException(context.toString() + " must implement CookSearchRequestListener");
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
   }

   @Override
   public void onDetach()
   {
      super.onDetach();

      listener = null;
   }

   /**
    * Sends one onSearchCompleted for each tag whose list had a user change follow state, carrying
    * that tag's full list.
    */
   @Override
   public void updateFollowStateForUser(UserSnapshot user)
   {
      for (String tag : searchResultMap.keySet())
      {
         ArrayList<UserSnapshot> searchResults = searchResultMap.get(tag);

         boolean shouldNotify = false;
         for (int i = 0; i < searchResults.size(); i++)
         {
            UserSnapshot userSnapshot = searchResults.get(i);
            if (userSnapshot.getUserId() == user.getUserId())
            {
               if (user.isBeingFollowed() != userSnapshot.isBeingFollowed())
               {
                  shouldNotify = true;
                  userSnapshot.setBeingFollowed(user.isBeingFollowed());
               }
            }
         }
         if (shouldNotify && listener != null)
         {
            listener.onSearchCompleted(tag, searchResultMap.get(tag));
         }
      }
   }

   /**
    * Advances the request to the next page before searching, so the cache check sees the new page
    * number.
    */
   public void loadMore(final QueryPagingRequest searchRequest)
   {
      searchRequest.nextPage();
      performSearch(searchRequest);
   }

   public synchronized void performSearch(final QueryPagingRequest searchRequest)
   {
      if (searchRequest == null)
      {
         return;
      }
      // A cached answer also refreshes follow state, then returns before any network call or
      // analytics event.
      if (requestSearchResults(searchRequest))
      {
         onFollowListChanged();
         return;
      }
      searchRequestPageIndices.put(searchRequest.getTag(), searchRequest.getPageNumber());
      SearchFacade.getInstance().performCookSearch(searchRequest, this);

      // Only a new search is logged, not a further page.
      if (searchRequest.getPageNumber() == 1)
      {
         Bundle firebaseEventBundle = new Bundle();
         firebaseEventBundle.putString("search_term", searchRequest.getQuery());
         firebaseEventBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Cooks");
         MiteFenApplication.getFirebaseAnalytics()
               .logEvent(FirebaseAnalytics.Event.SEARCH, firebaseEventBundle);
      }
   }

   /**
    * A null result is treated as an empty page. Later pages are appended to the stored list, so
    * the listener always receives every page loaded for the tag.
    */
   @Override
   public void onSearchCompleted(String tag, ArrayList<UserSnapshot> searchResults)
   {
      if (searchResults == null)
      {
         searchResults = new ArrayList<>();
      }
      ArrayList<UserSnapshot> existingList = searchResultMap.get(tag);
      if (existingList != null)
      {
         existingList.addAll(searchResults);
         searchResults = existingList;
      }
      else
      {
         searchResultMap.put(tag, searchResults);
      }

      if (listener != null)
      {
         listener.onSearchCompleted(tag, searchResults);
      }
      onFollowListChanged();
   }

   @Override
   public void onSearchFailed(String tag, int errorType)
   {
      if (listener != null)
      {
         listener.onSearchFailed(tag, errorType);
      }
   }

   /**
    * Returns true only when the tag has results, the recorded page is at least the requested one,
    * and a listener exists to receive them. With pages 1 and 2 loaded, a page 2 request replays
    * the whole list, while a page 3 request returns false and is fetched.
    */
   public boolean requestSearchResults(QueryPagingRequest searchRequest)
   {
      if (searchResultMap.get(searchRequest.getTag()) != null)
      {
         int lastSearchPageIndex = searchRequestPageIndices.get(searchRequest.getTag());
         if (lastSearchPageIndex >= searchRequest.getPageNumber())
         {
            ArrayList<UserSnapshot> list = searchResultMap.get(searchRequest.getTag());
            if (list != null && listener != null)
            {
               listener.onSearchCompleted(searchRequest.getTag(), list);
               return true;
            }
         }
      }
      return false;
   }
}
