/*
 * Loads the user's recipe collections from the authenticated collections endpoint with Volley,
 * keeps them, and hands them to the attached activity. Each collection flagged as sponsored starts
 * a custom native ad load. A loaded ad replaces the collection at the same position and is
 * reported as a single changed item. An error that arrives while no listener is attached is stored
 * and delivered on the next notify.
 */
package com.mitefen.android.search.model;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitefen.android.R;
import com.mitefen.android.advertising.AdvertisingUtils;
import com.mitefen.android.advertising.Targetable;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.base.BaseFragment;
import com.mitefen.android.network.request.GsonRequest;
import com.mitefen.android.network.request.RequestParameters;
import com.mitefen.android.network.utils.VolleyUtils;
import com.mitefen.android.search.model.api.RecipeCollection;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class RecipeCollectionsModelFragment extends BaseFragment implements Response.Listener<List<RecipeCollection>>,
      Response.ErrorListener
{
   /**
    * Null before the first response and after refreshCollections. Each response builds a new list,
    * so ad callbacks can tell whether the list they captured is still current.
    */
   public ArrayList<RecipeCollection> collections;
   public CollectionsModelFragmentListener listener;
   /**
    * Error text kept while no listener is attached; cleared once delivered.
    */
   public String collectionsError;

   public interface CollectionsModelFragmentListener
   {
      void onCollectionsListChanged(ArrayList<RecipeCollection> collections);

      void onCollectionChanged(ArrayList<RecipeCollection> collections, int changedIndex);

      void onCollectionsListRetrievalFailure(String message);
   }

   /**
    * Use this static factory method to create a new instance of
    * this model fragment.
    *
    * @return A new instance of fragment CollectionsModelFragment.
    */
   public static RecipeCollectionsModelFragment newInstance()
   {
      return new RecipeCollectionsModelFragment();
   }

   public RecipeCollectionsModelFragment()
   {
      // Required empty public constructor
   }

   @Override
   public void onAttach(Activity activity)
   {
      super.onAttach(activity);
      try
      {
         listener = (CollectionsModelFragmentListener) activity;
      }
      catch (ClassCastException e)
      {
         throw new ClassCastException(activity.toString() + " must implement CollectionsModelFragmentListener");
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // Loads the collections as soon as the fragment is created, or sends them again if they are
      // already held.
      getCollections();
   }

   /**
    * Dropping the list forces getCollections to send a new request instead of sending the held
    * list again.
    */
   public void refreshCollections()
   {
      collections = null;
      getCollections();
   }

   /**
    * An empty list counts as not loaded, so it is fetched again; otherwise the held list is
    * delivered without a request. The response goes to onResponse or onErrorResponse on this
    * fragment.
    */
   public void getCollections()
   {
      if (collections == null || collections.isEmpty())
      {
         Type type = new TypeToken<List<RecipeCollection>>()
         {
         }.getType();

         HashMap<String, String> parameters = new HashMap<>();

         GsonRequest<List<RecipeCollection>> collectionsRequest =
               new GsonRequest<>(
                     new RequestParameters.Builder<List<RecipeCollection>>(Request.Method.GET, "private/collections",
                           type, this, this)
                           .addUrlParameters(parameters)
                           .buildMiteFenAuthenticated());

         MiteFenApplication.addToRequestQueue(collectionsRequest, "GetCollectionsRequest");
      }
      else
      {
         notifyListenerOfCollectionsChanges();
      }
   }

   @Override
   public void onErrorResponse(VolleyError error)
   {
      // With a listener attached, it sends a readable message built from the status code. With
      // none, it saves the raw error text for notifyListenerOfCollectionsChanges.
      if (listener != null)
      {
         listener.onCollectionsListRetrievalFailure(VolleyUtils.getErrorMessage(MiteFenApplication.getINSTANCE(),
               MiteFenApplication.getINSTANCE().getString(R.string.collection_load_failed), R.plurals
               .collection_resource, 2, VolleyUtils.getStatusCode(error)));
      }
      else
      {
         collectionsError = error.toString();
      }
   }

   @Override
   public void onResponse(List<RecipeCollection> response)
   {
      // The list is replaced before the null check, so a null response leaves an empty list and
      // sends no notification. The next getCollections then fetches again.
      collections = new ArrayList<>();

      if (response == null)
      {
         return;
      }

      collections.addAll(response);

      // Positions follow the response order, which matches the copy in collections, so each ad
      // knows which slot it replaces.
      for (int i = 0; i < response.size(); i++)
      {
         RecipeCollection collection = response.get(i);
         if (collection.isSponsored)
         {
            loadCustomAd(i, collection);
         }
      }

      notifyListenerOfCollectionsChanges();
   }

   /**
    * Does nothing when ads are disabled. The ad format id depends on useLegacyDFPPremium, and the
    * request is targeted with this one sponsored collection. The callback drops the ad if the
    * captured list has since been replaced. For example, if an ad is requested for position 2 and
    * refreshCollections then sets the list to null, the check fails when the ad arrives and
    * nothing changes.
    */
   public final void loadCustomAd(final int position, final RecipeCollection recipeCollection)
   {
      if (AdvertisingUtils.INSTANCE.adsDisabled())
      {
         return;
      }

      final ArrayList<RecipeCollection> requestedCollections = collections;
      AdLoader.Builder builder = new AdLoader.Builder(
            MiteFenApplication.getINSTANCE(), AdvertisingUtils.getAdUnitId
            (R.string
                  .collection_listing_ad_unit_id)).forCustomFormatAd(
            MiteFenApplication.getINSTANCE().getString
                  (AdvertisingUtils.useLegacyDFPPremium() ? R.string
                                                                 .dfp_premium_collection_listing_native_ad_format_id
                                                          : R.string
                                                                 .dfp_smb_collection_listing_native_ad_format_id),
            nativeCustomFormatAd -> {
               Timber.tag("Advertising").i("Sponsored recipe collection custom ad loaded.");
               if (requestedCollections == null || collections != requestedCollections)
               {
                  return;
               }
               try
               {
                  RecipeCollection ad = new RecipeCollection(nativeCustomFormatAd);

                  collections.set(position, ad);

                  if (listener != null)
                  {
                     listener.onCollectionChanged(collections, position);
                  }
               }
               catch (AdvertisingUtils.SponsoredAdException e)
               {
                  // An ad that cannot be turned into a collection is logged, and the sponsored
                  // collection stays in place.
                  Timber.tag("Advertising").e("Sponsored recipe collection ad was invalid. Error: %s", e.getMessage());
               }
            }, (clickedAd, assetName) -> {

      }).withAdListener(new AdListener()
      {
         @Override
         public void onAdFailedToLoad(LoadAdError errorCode)
         {
            super.onAdFailedToLoad(errorCode);
            AdvertisingUtils.INSTANCE.logError(errorCode.getCode(), AdvertisingUtils.getAdUnitId
                  (R.string.collection_listing_ad_unit_id), MiteFenApplication.getINSTANCE().getString(R.string
                  .dfp_premium_collection_listing_native_ad_format_id));
         }
      });

      AdLoader adLoader = builder.build();
      List<Targetable> objects = new ArrayList<>(1);
      objects.add(recipeCollection);
      adLoader.loadAd(AdvertisingUtils.getAdRequest(objects));
   }

   /**
    * A pending stored error takes priority over the list and is cleared once sent, so it is
    * reported only once. With no listener attached nothing happens, and the error is kept.
    */
   public final void notifyListenerOfCollectionsChanges()
   {
      if (listener != null)
      {
         if (!TextUtils.isEmpty(collectionsError))
         {
            listener.onCollectionsListRetrievalFailure(collectionsError);
            collectionsError = null;
         }
         else
         {
            listener.onCollectionsListChanged(collections);
         }
      }
   }

   @Override
   public void onDetach()
   {
      super.onDetach();
      listener = null;
   }
}
