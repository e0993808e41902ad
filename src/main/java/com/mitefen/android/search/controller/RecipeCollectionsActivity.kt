/*
 * Shows recipe collections by pairing a model fragment, registered under
 * COLLECTIONS_MODEL_FRAGMENT, with a RecipeCollectionsViewFragment in content_frame1, with the
 * activity passing messages between them. The view asks for data through onListRequested, which is
 * forwarded to the model's getCollections. The model reports back through the listener methods,
 * which pass the data on to the view. Clicking a collection opens search results for it, the share
 * action sends its web link, and reconnecting after a drop asks the model to refresh.
 */
package com.mitefen.android.search.controller

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.mitefen.android.R
import com.mitefen.android.analytics.Analytics
import com.mitefen.android.base.BaseActivity
import com.mitefen.android.base.RecyclerViewFragmentListener
import com.mitefen.android.search.model.RecipeCollectionsModelFragment
import com.mitefen.android.search.model.api.RecipeCollection
import com.mitefen.android.search.model.api.requests.CollectionPagingRequest
import com.mitefen.android.search.view.RecipeCollectionsViewFragment
import com.mitefen.android.util.list.OnRecipeCollectionClickedListener
import com.mitefen.android.util.ui.findFragmentOrAdd
import com.mitefen.android.util.ui.performActionOnFragment
import java.util.ArrayList

class RecipeCollectionsActivity: BaseActivity(), RecipeCollectionsModelFragment.CollectionsModelFragmentListener,
        OnRecipeCollectionClickedListener, RecyclerViewFragmentListener {

    /**
     * Each call sets the title on the shared app toolbar and makes its navigation button close
     * this screen.
     */
    override fun getToolbar(): Toolbar {
        return findViewById<Toolbar>(R.id.appToolbar).apply {
            title = getString(R.string.title_activity_collections)
            setNavigationOnClickListener {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_collections)

        // The tag used here is the one onListRequested and onNetworkConnected use to reach the
        // model fragment, so the two must match.
        findFragmentOrAdd<RecipeCollectionsModelFragment>(
                supportFragmentManager,
                COLLECTIONS_MODEL_FRAGMENT,
                RecipeCollectionsModelFragment.newInstance())
    }

    /**
     * Forwards a whole-list replacement to the view fragment in content_frame1; the list may be
     * null.
     */
    override fun onCollectionsListChanged(collections: java.util.ArrayList<RecipeCollection>?) {
        performActionOnFragment<RecipeCollectionsViewFragment>(this, { collectionsFragment ->
            collectionsFragment.onListChanged(collections)
        }, container = R.id.content_frame1)
    }

    /**
     * Forwards a change to a single entry; affectedIndex tells the view which row of the given
     * list to update.
     */
    override fun onCollectionChanged(collection: ArrayList<RecipeCollection>, affectedIndex: Int) {
        performActionOnFragment<RecipeCollectionsViewFragment>(this, { collectionsFragment ->
            collectionsFragment.onListItemChanged(collection, affectedIndex)
        }, container = R.id.content_frame1)
    }

    override fun onCollectionsListRetrievalFailure(message: String) { }

    override fun onRecipeCollectionClicked(collection: RecipeCollection) {
        Analytics.trackEvent(
                "Collections",
                "Collection Clicked",
                collection.id.toString())

        // The collection is wrapped in a CollectionPagingRequest and sent under the
        // "SearchRequest" extra for the search results screen to load.
        startActivity(Intent(this, SearchResultsActivity::class.java).apply {
            putExtra("SearchRequest", CollectionPagingRequest(collection))
        })
    }

    override fun onShareCollectionClicked(collection: RecipeCollection) {
        Analytics.logShare(
                "Collections",
                "Share Clicked",
                collection.id.toString())

        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, collection.title)
            putExtra(Intent.EXTRA_TEXT, collection.webUrl)
        }

        startAppReviewableActivity(shareIntent)
    }

    override fun onListRequested(requester: String?, viewId: Int) {
        // Only requests from content_frame1 are served; any other view id is ignored.
        when(viewId) {
            R.id.content_frame1 -> {
                performActionOnFragment<RecipeCollectionsModelFragment>(this, { collectionsModelFragment ->
                    collectionsModelFragment.getCollections()
                }, fragmentTag = COLLECTIONS_MODEL_FRAGMENT)
            }
        }
    }

    override fun onNetworkConnected(networkWasDisconnected: Boolean) {
        super.onNetworkConnected(networkWasDisconnected)

        // Reloads only when the connection had been lost, so a connection that never dropped
        // causes no reload.
        if(networkWasDisconnected) {
            performActionOnFragment<RecipeCollectionsModelFragment>(this, { collectionsModelFragment ->
                collectionsModelFragment.refreshCollections()
            }, fragmentTag = COLLECTIONS_MODEL_FRAGMENT)
        }
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackScreen("Collections")
    }

    companion object {
        const val COLLECTIONS_MODEL_FRAGMENT = "CollectionsFragment"
    }
}
