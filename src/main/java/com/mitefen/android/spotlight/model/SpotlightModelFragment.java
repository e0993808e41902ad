package com.mitefen.android.spotlight.model;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitefen.android.R;
import com.mitefen.android.advertising.AdvertisingUtils;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.base.BaseFragment;
import com.mitefen.android.myrecipes.model.api.Folder;
import com.mitefen.android.myrecipes.model.database.MyRecipesJobIntentService;
import com.mitefen.android.network.gson.RuntimeTypeAdapterFactory;
import com.mitefen.android.network.request.CachingPolicy;
import com.mitefen.android.network.request.GsonRequest;
import com.mitefen.android.network.request.RequestParameters;
import com.mitefen.android.network.utils.VolleyUtils;
import com.mitefen.android.recipe.model.api.RecipeDetail;
import com.mitefen.android.recipe.model.api.RecipeInfo;
import com.mitefen.android.search.model.api.requests.PagingRequest;
import com.mitefen.android.spotlight.model.api.CollectionTile;
import com.mitefen.android.spotlight.model.api.EditorialTile;
import com.mitefen.android.spotlight.model.api.GenericTile;
import com.mitefen.android.spotlight.model.api.RecipeTile;
import com.mitefen.android.spotlight.model.api.SocialRecipeTile;
import com.mitefen.android.spotlight.model.api.SponsoredAddToGroceryListTile;
import com.mitefen.android.spotlight.model.api.Tile;
import com.mitefen.android.spotlight.model.api.VideoHomeTile;
import com.mitefen.android.util.MiteFenAccountUtils;
import com.google.gson.reflect.TypeToken;

import icepick.State;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * This is the model fragment for the Spotlight Feed. It
 * fetches and maintains the card data needed for the
 * Spotlight Feed.
 */
public class SpotlightModelFragment extends BaseFragment
		implements Response.Listener<List<Tile>>, Response.ErrorListener {

	/**
	 * The "TileType" field of each JSON tile picks the Tile subclass to build. The label strings
	 * must match what the feed sends, including case ("RecipeVideo", "Article").
	 */
	public static final RuntimeTypeAdapterFactory<Tile> SPOTLIGHT_TYPE_FACTORY =
			RuntimeTypeAdapterFactory.of(Tile.class, "TileType")
					.registerSubtype(RecipeTile.class, "recipe")
					.registerSubtype(CollectionTile.class, "collection")
					.registerSubtype(SocialRecipeTile.class, "socialRecipe")
					.registerSubtype(GenericTile.class, "generic")
					.registerSubtype(VideoHomeTile.class, "RecipeVideo")
					.registerSubtype(EditorialTile.class, "Article");

	/**
	 * Both durations are in milliseconds: 15 minutes is 900000 and 1 day is 86400000.
	 */
	public final CachingPolicy cachingPolicy = new CachingPolicy(TimeUnit.MINUTES.toMillis(15), TimeUnit.DAYS.toMillis(1));

	// saved and restored with the instance state via Icepick
	@State
	private PagingRequest spotlightPagingRequest;
	@State
	private ArrayList<Tile> tiles;

	public SpotlightModelListener listener;
	public String error;

	public final Type listType = new TypeToken<List<Tile>>() {}.getType();
	/**
	 * Holds indexes into tiles that still need an ad, in first-in first-out order. The indexes
	 * only refer to the current list, so a refresh clears them.
	 */
	public final ConcurrentLinkedQueue<Integer> adPositionsToLoad = new ConcurrentLinkedQueue<>();
	public boolean cancelAdLoad = false;

	/**
	 * Creates a new instance of this model fragment.
	 */
	public static SpotlightModelFragment newInstance() {
		return new SpotlightModelFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		try {
			// The host activity must implement SpotlightModelListener. Otherwise attaching fails
			// at once with a clear message.
			listener = (SpotlightModelListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement SpotlightModelListener");
		}
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// send data back to the created view if needed (i.e. config is changed)
		if (tiles != null) {
			loadNextAdTile();

			listener.onSpotlightTilesUpdated(tiles);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		IntentFilter filter = new IntentFilter();
		filter.addAction("AddedRecipesToFolder");
		filter.addAction("RemovedRecipesFromFolder");
		filter.addAction("ChangedTiles");

		// Registered against the application context and unregistered in onPause, so these calls
		// must stay paired. NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
		ContextCompat.registerReceiver(MiteFenApplication.getINSTANCE(), myRecipesEventsReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(MiteFenApplication.getINSTANCE(), groceryListEventsReceiver, new IntentFilter("SetTileGroceryListStatus"), ContextCompat.RECEIVER_NOT_EXPORTED);

		// if this is the first time loading data, trigger a load
		if (tiles == null) {
			loadMore(false);
		} else {
			// Folder broadcasts are missed while paused, so favorite and try-soon flags are
			// fetched again for tiles already held.
			MyRecipesJobIntentService.startServiceToSetTileFolderStatus(tiles);
		}
	}

	/**
	 * Clears all cards and schedules the loading of new ones.
	 */
	public void refreshCards() {
		// The queued positions point into the list being discarded, so pending ad loads are
		// dropped.
		cancelAdLoad = true;
		adPositionsToLoad.clear();

		// A null paging request makes loadMore start again at the first page. Null tiles make the
		// next response replace the list instead of appending to it.
		spotlightPagingRequest = null;
		tiles = null;
		error = null;
		loadMore(true);
	}

	public final void loadMore(boolean bypassCache) {
		// ensure our paging request object is created
		if (spotlightPagingRequest == null) {
			// The first call builds the first page. Each later call advances one page.
			spotlightPagingRequest = new PagingRequest(null, "social/spotlight");
		} else {
			spotlightPagingRequest.nextPage();
		}

		// Create URL for API call
		RequestParameters.Builder<List<Tile>> builder = new RequestParameters.Builder<>(
				Request.Method.GET,
				spotlightPagingRequest.getUrl(),
				listType,
				this,
				this).setTypeAdapterFactory(SPOTLIGHT_TYPE_FACTORY)
				.setCachingPolicy(cachingPolicy);

		if (bypassCache) {
			builder.addUrlParameters(VolleyUtils.getNoCacheParameters());
		}

		builder.addUrlParameters(VolleyUtils.getIncludeVideoParameters());
		builder.addUrlParameters(VolleyUtils.getIncludeArticlesParameters());
		builder.addUrlParameters(spotlightPagingRequest.getParameters());

		GsonRequest<List<Tile>> request = new GsonRequest<>(builder.buildMiteFenAuthenticated());

		request.setPriority(Request.Priority.IMMEDIATE);
		// The tag carries the page number so onDestroy can cancel every page by tag.
		MiteFenApplication.addToRequestQueue(request, "GetSpotlightEventsRequest" + spotlightPagingRequest.getPageNumber());
	}

	public void loadMore() {
		loadMore(false);
	}

	public final void addCards(List<Tile> toAdd) {
		// True when tiles already existed before this batch. It decides between an "added" and an
		// "updated" callback.
		boolean atLeastOneCardAdded = tiles != null;

		if (tiles == null) {
			tiles = new ArrayList<>(toAdd.size());
		}
		ArrayList<Tile> tileList = removeInvalidTiles(toAdd);

		if (MiteFenAccountUtils.isProUser() && Preferences.INSTANCE.getForceAds()) {
			int originalSize = tileList.size();

			tileList.add(0, new Tile("wallpaperAd", UUID.randomUUID().toString()));
			// The bound is the count before insertion, and each index accounts for earlier
			// inserts. With 12 valid tiles, ads land at 0, 5 and 10, giving 15 tiles with four
			// feed tiles between ads.
			for (int i = 5; i < originalSize; i += 5) {
				tileList.add(i, new Tile("spotlightAd", UUID.randomUUID().toString()));
			}
		}

		tiles.ensureCapacity(tiles.size() + tileList.size());

		tiles.addAll(tileList);

		// notify the listener that tiles were added
		if (listener != null && tiles != null) {
			if (atLeastOneCardAdded) {
				// New tiles start right after the old ones. For example, 20 old tiles plus 6 new
				// gives first index 20 and count 6.
				listener.onSpotlightTilesAdded(tiles, tiles.size() - tileList.size(), tileList.size());
			} else {
				listener.onSpotlightTilesUpdated(tiles);
			}
		}

		// get whether these newly added tiles are favorited or set to prepare
		MyRecipesJobIntentService.startServiceToSetTileFolderStatus(tiles);

		// load ad if necessary
		boolean emptyQueueOriginally = adPositionsToLoad.isEmpty();
		for (int i = tiles.size() - tileList.size(); i < tiles.size(); i++) {
			// A non-negative ad unit resource marks an ad tile. Negative values mean ordinary
			// content.
			if (tiles.get(i).getAdUnitIdRes() >= 0) {
				Timber.tag("Advertising").i("Queuing up ad to load in position %1$d", i);
				adPositionsToLoad.add(i);
			}
		}
		// Loading is only started here when nothing was queued before this batch. Otherwise the
		// positions already waiting are handled first.
		if (emptyQueueOriginally) {
			loadNextAdTile();
		}
	}

	public final synchronized void loadNextAdTile() {
		cancelAdLoad = false;
		if (AdvertisingUtils.INSTANCE.adsDisabled()) return;

		// Peek then poll inside a synchronized method, so only one caller takes each position.
		Integer position = adPositionsToLoad.peek();
		if (position != null) {
			// dequeue the next ad position
			position = adPositionsToLoad.poll();

			if (position < tiles.size()) {
			}
		}
	}

	/**
	 * Returns a new list and leaves the input unchanged. The parameter hides the tiles field.
	 */
	public final ArrayList<Tile> removeInvalidTiles(List<Tile> tiles) {
		ArrayList<Tile> validTiles = new ArrayList<>();
		for (Tile tile : tiles) {
			if (!tile.isValid()) {
				continue;
			}
			validTiles.add(tile);
		}
		return validTiles;
	}

	public final int findTilePosition(String tileId) {
		// Returns the first index with a matching id, or -1 when the id or the list is null or
		// nothing matches.
		if (tileId == null || tiles == null) return -1;
		for (int i = 0; i < tiles.size(); i++) {
			Tile tile = tiles.get(i);
			if (tile.id.equals(tileId)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// The error only surfaces before any tiles exist. Failures on later pages and connection
		// errors are not reported.
		if (tiles == null && !VolleyUtils.isConnectionError(error)) {
			sendErrorUpdate(VolleyUtils.getErrorMessage(MiteFenApplication.getINSTANCE(),
					MiteFenApplication.getINSTANCE().getString(R.string.spotlight_loading_failure), R.plurals.spotlight_feed, 1, error.networkResponse == null ? -1 : error.networkResponse.statusCode));
		}
	}

	@Override
	public void onResponse(final List<Tile> spotlightEventsList) {
		// A null body is reported only when nothing is shown yet.
		if (spotlightEventsList == null) {
			if (tiles == null) {
				sendErrorUpdate(MiteFenApplication.getINSTANCE().getString(R.string.api_failed_error));
			}
			return;
		}

		if (spotlightEventsList.isEmpty()) {
			return;
		}

		addCards(spotlightEventsList);
	}

	/**
	 * Causes the model fragment to fetch the available cards and return
	 * them via {@link SpotlightModelListener#onSpotlightTilesUpdated(ArrayList)}.
	 */
	public void getCards() {
		// A stored error takes precedence over delivering tiles.
		if (!TextUtils.isEmpty(error)) {
			sendErrorUpdate(error);
		} else if (listener != null && tiles != null) {
			listener.onSpotlightTilesUpdated(tiles);
		}
	}

	public final BroadcastReceiver myRecipesEventsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			// Nothing to update until the first page has loaded.
			if (intent.getExtras() == null || tiles == null || intent.getAction() == null)
				return;

			switch (intent.getAction()) {
			case "AddedRecipesToFolder":
			case "RemovedRecipesFromFolder": {
				Folder folder = intent.getParcelableExtra("Folder");
				if (folder == null) return;
				ArrayList<RecipeDetail> recipeDetails = intent.getParcelableArrayListExtra("RecipeDetails");
				if (recipeDetails == null || recipeDetails.isEmpty()) return;
				boolean success = intent.getBooleanExtra("ActionStatus", false);

				// determine whether or not we'd expect the tile to be updated based on the folder

				for (int i = 0; i < tiles.size(); i++) {
					Tile curTile = tiles.get(i);
					RecipeInfo recipeInfo = null;
					if (curTile instanceof RecipeTile) {
						recipeInfo = ((RecipeTile) curTile).recipeInfo;
					}

					if (curTile instanceof SocialRecipeTile) {
						recipeInfo = ((SocialRecipeTile) curTile).recipeInfo;
					}

					if (recipeInfo != null) {
						for (RecipeDetail recipeDetail : recipeDetails) {
							if (recipeDetail != null && recipeDetail.id == recipeInfo.id) {
								// True when the recipe should now be in the folder: added
								// successfully, or a removal failed. A failed add or a successful
								// removal gives false.
								boolean nativeAddedIsExpected = (intent.getAction().equals("AddedRecipesToFolder") && success)
										|| (intent.getAction().equals("RemovedRecipesFromFolder") && !success);

								boolean addedIsExpected;
								// Only the "Favorites" and "Try" folders map to tile flags. Other
								// folder names are ignored.
								switch (folder.name) {
								case "Favorites":
									addedIsExpected = nativeAddedIsExpected;
									if (recipeInfo.isFavorite != addedIsExpected) {
										recipeInfo.isFavorite = addedIsExpected;
										notifyListenerOfSpotlightCardUpdate(i);
									}
									break;
								case "Try":
									addedIsExpected = nativeAddedIsExpected;
									if (recipeInfo.isTrySoon != addedIsExpected) {
										recipeInfo.isTrySoon = addedIsExpected;
										notifyListenerOfSpotlightCardUpdate(i);
									}
									break;
								}
							}
						}
					}
				}
				break;
			}
			case "ChangedTiles": {
				ArrayList<? extends Tile> newTiles = intent.getParcelableArrayListExtra("SpotlightTiles");
				if (newTiles == null || newTiles.isEmpty() || tiles == null || tiles.isEmpty())
					return;

				// clone tiles list
				List<Tile> cloneTiles = new ArrayList<>(tiles);

				// Incoming tiles are matched in the same order as the list. Each search resumes
				// from the last match instead of index 0, and an unmatched tile leaves it
				// unchanged.
				int currentIndex = 0;
				for (Tile newTile : newTiles) {
					RecipeInfo newRecipeInfo;
					if (newTile instanceof RecipeTile) {
						newRecipeInfo = ((RecipeTile) newTile).recipeInfo;
					} else if (newTile instanceof SocialRecipeTile) {
						newRecipeInfo = ((SocialRecipeTile) newTile).recipeInfo;
					} else {
						continue;
					}

					for (int i = currentIndex; i < cloneTiles.size(); i++) {
						Tile oldTile = cloneTiles.get(i);
						if (newTile.id.equals(oldTile.id)) {
							RecipeInfo oldRecipeInfo = null;
							if (oldTile instanceof RecipeTile) {
								oldRecipeInfo = ((RecipeTile) oldTile).recipeInfo;
							}

							if (oldTile instanceof SocialRecipeTile) {
								oldRecipeInfo = ((SocialRecipeTile) oldTile).recipeInfo;
							}

							if (oldRecipeInfo != null) {
								oldRecipeInfo.isFavorite = newRecipeInfo.isFavorite;
								oldRecipeInfo.isTrySoon = newRecipeInfo.isTrySoon;

								notifyListenerOfSpotlightCardUpdate(i);

								currentIndex = i;
							}

							break;
						}
					}
				}
				break;
			}
			}
		}
	};

	public final BroadcastReceiver groceryListEventsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			if (intent.getExtras() == null || tiles == null
					|| !intent.getBooleanExtra("ActionStatus", false)) return;

			SponsoredAddToGroceryListTile groceryTile =
					intent.getParcelableExtra("SponsoredGroceryListAdTile");

			if (groceryTile == null) return;

			int position = findTilePosition(groceryTile.id);

			// The type check guards against the id matching a tile of another kind.
			if (position >= 0 && tiles.get(position) instanceof SponsoredAddToGroceryListTile) {
				((SponsoredAddToGroceryListTile) tiles.get(position)).isAddedToGroceryList =
						groceryTile.isAddedToGroceryList;

				notifyListenerOfSpotlightCardUpdate(position);
			}
		}
	};

	/**
	 * Notifies the listener that the given card needs to be refreshed.
	 *
	 * @param position The position of the card to update in the listener.
	 */
	public final void notifyListenerOfSpotlightCardUpdate(final int position) {
		// The listener is null while detached. The change is still kept in tiles and is delivered
		// by a later getCards.
		if (listener == null) return;

		listener.onSpotlightTileChanged(tiles, position);
	}

	public final void sendErrorUpdate(String message) {
		// The error is delivered directly only when a listener exists and no tiles are shown.
		// Otherwise it is stored for getCards.
		if (listener != null && tiles == null) {
			listener.onSpotlightError(message);
			error = null;
		} else {
			error = message;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		MiteFenApplication.getINSTANCE().unregisterReceiver(myRecipesEventsReceiver);
		MiteFenApplication.getINSTANCE().unregisterReceiver(groceryListEventsReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (spotlightPagingRequest != null) {
			// Pages are numbered from 1, so every page tag up to the current one is cancelled.
			for (int i = 1; i <= spotlightPagingRequest.getPageNumber(); i++) {
				MiteFenApplication.cancelPendingRequests("GetSpotlightEventsRequest" + i);
			}
		}
	}

	/**
	 * Interface for callback implementation.
	 */
	public interface SpotlightModelListener {
		/**
		 * Called when the model fetches more card data; provides the data in
		 * tile form.
		 *
		 * @param tiles the list of tile data.
		 */
		void onSpotlightTilesUpdated(ArrayList<Tile> tiles);

		/**
		 * Called when the model fetches more card data; provides the data in
		 * tile form.
		 *
		 * @param tiles               the list of tile data.
		 * @param firstNewTilePosition the index in tiles where new tiles start
		 * @param numNewTiles          the number of new tiles
		 */
		void onSpotlightTilesAdded(ArrayList<Tile> tiles, int firstNewTilePosition, int numNewTiles);

		/**
		 * Called when one tiles was changed and the listener should update the data.
		 *
		 * @param tiles    the list of tile data - should have already been changed
		 * @param position the index in tiles of the tile to update
		 */
		void onSpotlightTileChanged(ArrayList<Tile> tiles, int position);

		/**
		 * Called when the model encounters an error when fetching data.
		 * This is only called if the model does not contain any cards;
		 * otherwise the error message is kept by the model.
		 *
		 * @param error the error message regarding the error.
		 */
		void onSpotlightError(String error);
	}
}
