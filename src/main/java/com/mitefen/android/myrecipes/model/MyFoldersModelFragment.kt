/*
 * Keeps the folder list model for a My Recipes screen: it asks MyRecipesJobIntentService to query
 * the database or change folders, and takes the results back as broadcasts while the fragment is
 * resumed. Query results may arrive in several chunks, which are gathered into the myFolders,
 * reservedFolders and recentlyViewedFolders lists until a chunk carries LastCall, then copied into
 * three Section objects. buildSectionsList places those sections into folderSections, and the
 * host, which must implement FoldersModelListener, is told either that the whole list changed or
 * that one item changed, by its position counted across all sections. onResume registers the
 * receiver and starts a fresh query, and onPause unregisters it.
 */
package com.mitefen.android.myrecipes.model

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils

import androidx.core.content.ContextCompat

import com.mitefen.android.R
import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.base.BaseFragment
import com.mitefen.android.myrecipes.model.api.Folder
import com.mitefen.android.myrecipes.model.database.DatabaseQuery
import com.mitefen.android.myrecipes.model.database.MyRecipes
import com.mitefen.android.myrecipes.model.database.MyRecipesDatabaseQuery
import com.mitefen.android.myrecipes.model.database.MyRecipesJobIntentService
import com.mitefen.android.recipe.model.api.RecipeInfo
import com.mitefen.android.util.MiteFenAccountUtils
import com.mitefen.android.util.list.Section

import icepick.State

import java.util.ArrayList
import java.util.Collections

class MyFoldersModelFragment : BaseFragment() {
    /**
     * Set from the host context in onAttach and cleared in onDetach, so every call through it is
     * skipped while the fragment is detached.
     */
    private var listener: FoldersModelListener? = null

    /**
     * Handles each result the service broadcasts. The action picks the branch, and the
     * ActionStatus extra separates a success from a failure.
     */
    val broadcastReceiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(
                context: Context,
                intent: Intent,
            ) {
                // A broadcast with no extras at all is dropped, whatever its action.
                intent.extras ?: return
                val action = intent.action ?: return
                val folder = intent.getParcelableExtra<Folder>("Folder")
                val actionStatus = intent.getBooleanExtra("ActionStatus", false)
                // ActionStatus defaults to false, so any broadcast without it set to true takes
                // this path, QueryDatabase included. A failed RetrievedFolder is ignored, and
                // every other failure triggers a full requery so the lists match the database
                // again.
                if (!actionStatus) {
                    when (action) {
                        "RetrievedFolder" -> {
                        }

                        else -> queryForFolders()
                    }
                    return
                }
                when (action) {
                    "AddedFolder" -> {
                        updateOrCreateMatchingFolderItem(folder)
                    }

                    "RemovedFolder" -> {
                        removeMatchingFolderItems(folder)
                    }

                    "RenamedFolder" -> {
                        queryForFolders()
                    }

                    "RemovedRecipesFromFolder",
                    "AddedRecipesToFolder",
                    "AllRecipesDownloadedForFolder",
                    -> {
                        refreshMatchingFolderItems(folder)
                    }

                    "RetrievedFolder" -> {
                        // The section is filled at position 0, so the newest retrieved folder
                        // comes first. If the section was empty before, it is not in
                        // folderSections yet, so the whole list is rebuilt. Otherwise recently
                        // viewed is the first section, so flat index 0 is the new item.
                        if (intent.getBooleanExtra("ActionStatus", false) && folder != null) {
                            val newFolderItem = FolderListItem(folder)
                            recentlyViewedSection.items.add(0, newFolderItem)
                            if (recentlyViewedSection.size == 1) {
                                notifyListenerOfChangedList()
                            } else {
                                listener?.onFolderSectionItemAdded(folderSections, 0)
                            }
                        }
                    }

                    "AddedRecipesToMyRecipes" -> {
                        // Recipe chunks are gathered until LastCall. Then the gathered size is
                        // added to the count in one step, and the buffer is cleared for the next
                        // batch.
                        if (intent.getParcelableArrayListExtra<RecipeInfo>("RecipeDetails") != null) {
                            if (addedRecipes == null) {
                                addedRecipes = ArrayList()
                            }
                            addedRecipes?.addAll(intent.getParcelableArrayListExtra("RecipeDetails")!!)
                        }

                        if (intent.getBooleanExtra("LastCall", false)) {
                            myRecipesCount += (addedRecipes?.size ?: 0)
                            addedRecipes?.clear()
                            requestRecipeCount()
                        }
                    }

                    "RemoveRecipesFromMyRecipes" -> {
                        if (intent.getParcelableArrayListExtra<RecipeInfo>("RecipeDetails") != null) {
                            if (removedRecipes == null) {
                                removedRecipes = ArrayList()
                            }
                            removedRecipes?.addAll(intent.getParcelableArrayListExtra("RecipeDetails")!!)
                        }

                        if (intent.getBooleanExtra("LastCall", false)) {
                            // Same pattern as the add branch, except the gathered size is
                            // subtracted. For example, chunks of 3 and 2 recipes followed by
                            // LastCall lower the count by 5.
                            myRecipesCount -= (removedRecipes?.size ?: 0)
                            removedRecipes?.clear()
                            requestRecipeCount()
                        }
                    }

                    "QueryDatabase" -> {
                        if (intent.hasExtra("MyRecipesTotalCountQuery")) {
                            // The local value shadows the field. The listener is only called when
                            // the database count differs from the one held.
                            val myRecipesCount = intent.getIntExtra("MyRecipesTotalCountQuery", myRecipesCount)
                            if (this@MyFoldersModelFragment.myRecipesCount != myRecipesCount) {
                                this@MyFoldersModelFragment.myRecipesCount = myRecipesCount
                                requestRecipeCount()
                            }
                        }

                        if (intent.hasExtra("RecentlyViewedQuery")) {
                            if (intent.getParcelableArrayListExtra<Folder>("RecentlyViewedQuery") != null) {
                                if (recentlyViewedFolders == null) {
                                    recentlyViewedFolders = ArrayList()
                                }
                                recentlyViewedFolders?.addAll(intent.getParcelableArrayListExtra("RecentlyViewedQuery")!!)
                            }

                            // Only the LastCall chunk replaces the section items. Earlier chunks
                            // only add to recentlyViewedFolders, which onResume and
                            // queryForFolders empty before a new query.
                            if (intent.getBooleanExtra("LastCall", false)) {
                                recentlyViewedSection.items = FolderListItem.createList(recentlyViewedFolders)
                            }
                        }

                        if (intent.hasExtra("MyFoldersQuery")) {
                            if (intent.getParcelableArrayListExtra<Folder>("MyFoldersQuery") != null) {
                                if (myFolders == null) {
                                    myFolders = ArrayList()
                                }
                                myFolders?.addAll(intent.getParcelableArrayListExtra("MyFoldersQuery")!!)
                            }

                            if (intent.getBooleanExtra("LastCall", false)) {
                                myFoldersSection.items = FolderListItem.createList(myFolders)
                            }
                        }

                        if (intent.hasExtra("ReservedFoldersQuery")) {
                            if (intent.getParcelableArrayListExtra<Folder>("ReservedFoldersQuery") != null) {
                                if (reservedFolders == null) {
                                    reservedFolders = ArrayList()
                                }
                                reservedFolders?.addAll(intent.getParcelableArrayListExtra("ReservedFoldersQuery")!!)
                            }

                            if (intent.getBooleanExtra("LastCall", false)) {
                                reservedFoldersSection.items = FolderListItem.createList(reservedFolders)
                            }
                        }

                        // Runs for every chunk that carries a folder query, not only the last one,
                        // so the listener can receive the sections before all chunks have arrived.
                        if (intent.hasExtra("RecentlyViewedQuery") ||
                            intent.hasExtra("MyFoldersQuery") ||
                            intent.hasExtra("ReservedFoldersQuery")
                        ) {
                            notifyListenerOfChangedList()
                        }
                    }
                }
            }
        }

    /**
     * When true, requestFolderSections hands out editableSections instead of folderSections.
     */
    @State
    private var isInEditMode: Boolean = false

    // Lists
    private var myFolders: ArrayList<Folder>? = null
    /**
     * Chunk buffer for reserved folder query results, created on first use and copied into
     * reservedFoldersSection on LastCall.
     */
    private var reservedFolders: ArrayList<Folder>? = null
    /**
     * Chunk buffer for recently viewed query results. It is only filled for pro users, because
     * only they get that query.
     */
    private var recentlyViewedFolders: ArrayList<Folder>? = null

    /**
     * Sections in display order, rebuilt by buildSectionsList. Item indexes given to the listener
     * count items across these sections in this order.
     */
    @State
    private var folderSections = ArrayList<Section<FolderListItem>>()

    /**
     * Holds at most myFoldersSection, the same instance used in folderSections, so a change made
     * through either list shows in both.
     */
    @State
    private var editableSections = ArrayList<Section<FolderListItem>>()
    /**
     * Buffers recipes from AddedRecipesToMyRecipes chunks until LastCall, after which the buffer
     * is cleared.
     */
    private var addedRecipes: ArrayList<RecipeInfo>? = null
    private var removedRecipes: ArrayList<RecipeInfo>? = null

    /**
     * Total number of distinct recipes. It is changed by add and remove batches and replaced by
     * the database count query.
     */
    @State
    private var myRecipesCount: Int = 0

    /**
     * Created in onCreate with a titled, empty section, and filled from broadcasts.
     */
    @State
    private lateinit var recentlyViewedSection: Section<FolderListItem>

    @State
    private lateinit var myFoldersSection: Section<FolderListItem>

    @State
    private lateinit var reservedFoldersSection: Section<FolderListItem>

    /**
     * Must be implemented by the host context, or onAttach throws.
     */
    interface FoldersModelListener {
        fun onFolderSectionsChanged(sections: ArrayList<Section<FolderListItem>>)

        fun onFolderNameError(
            folderName: String,
            secondaryString: String,
        )

        fun onRecipeCountUpdated(recipeCount: Int)

        fun onFolderSectionItemAdded(
            sections: ArrayList<Section<FolderListItem>>,
            index: Int,
        )

        fun onFolderSectionItemChanged(
            sections: ArrayList<Section<FolderListItem>>,
            index: Int,
        )
    }

    /**
     * Returns false and reports the error when validation gives a non-empty message. True only
     * means the add request was sent to the service, and the new folder comes back later as
     * AddedFolder.
     */
    fun addFolder(folderName: String): Boolean {
        val nameError = Folder.validateName(folderName)
        if (!TextUtils.isEmpty(nameError)) {
            listener?.onFolderNameError(folderName, nameError)
            return false
        }
        // Trimming drops every leading and trailing char up to the space char, control chars
        // included.
        MyRecipesJobIntentService.startServiceToAddNewFolderToServer(folderName.trim { it <= ' ' })
        return true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            // The rethrown exception names the host, so a host missing the interface is easy to
            // find in the failure.
            listener = context as FoldersModelListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement FoldersModelListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        recentlyViewedSection = Section(getString(R.string.search_all_recently_viewed))
        myFoldersSection = Section(getString(R.string.filter_by_folder))
        reservedFoldersSection = Section(getString(R.string.filter_by_type))
    }

    /**
     * Registration here and unregistration in onPause mean that broadcasts sent while the fragment
     * is paused are never seen. The refresh below makes up for them.
     */
    override fun onResume() {
        super.onResume()
        val filter = IntentFilter()
        filter.addAction("AddedFolder")
        filter.addAction("RemovedFolder")
        filter.addAction("RenamedFolder")
        filter.addAction("AllRecipesDownloadedForFolder")
        filter.addAction("RetrievedFolder")
        filter.addAction("AddedRecipesToFolder")
        filter.addAction("RemovedRecipesFromFolder")
        filter.addAction("AddedRecipesToMyRecipes")
        filter.addAction("RemoveRecipesFromMyRecipes")
        filter.addAction("QueryDatabase")

        // The receiver is registered on the application context and is not exported, so only
        // broadcasts from this app reach it.
        ContextCompat.registerReceiver(MiteFenApplication.INSTANCE, broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)

        // Emptying the buffers first keeps chunks from an earlier query from mixing with the new
        // results.
        if (recentlyViewedFolders != null) {
            recentlyViewedFolders!!.clear()
        }

        if (myFolders != null) {
            myFolders!!.clear()
        }

        if (reservedFolders != null) {
            reservedFolders!!.clear()
        }

        queryForFolders()
    }

    fun requestRecipeCount() {
        listener?.onRecipeCountUpdated(myRecipesCount)
    }

    /**
     * In edit mode only the user's own folders are given out. Reserved and recently viewed folders
     * cannot be edited.
     */
    fun requestFolderSections() {
        if (isInEditMode) {
            listener?.onFolderSectionsChanged(editableSections)
        } else {
            listener?.onFolderSectionsChanged(folderSections)
        }
    }

    /**
     * Removes the first match in each section where the folder appears, for example from both
     * recently viewed and my folders, and then rebuilds the whole list.
     */
    fun removeMatchingFolderItems(folder: Folder?) {
        if (folder == null) return
        if (folderSections.isEmpty() || folder.id == null) {
            return
        }
        findMatchingFolderItem(folder, 2)
        notifyListenerOfChangedList()
    }

    /**
     * An existing folder is replaced in place, and each of its positions is reported as changed. A
     * new folder goes into the reserved or my folders section by its isReserved flag.
     */
    fun updateOrCreateMatchingFolderItem(folder: Folder?) {
        folder ?: return
        val indexes = findMatchingFolderItem(folder)
        if (indexes.isNotEmpty()) {
            for (i in indexes) {
                listener?.onFolderSectionItemChanged(folderSections, i)
            }
            return
        }
        if (folder.isReserved) {
            addFolder(folder, reservedFoldersSection)
            // A section that has just gained its first item was not in folderSections. It needs a
            // full rebuild rather than a single added-item event.
            if (reservedFoldersSection.size == 1) {
                notifyListenerOfChangedList()
            } else {
                notifyListenerOfAddedItem(folder)
            }
        } else {
            addFolder(folder, myFoldersSection)
            if (myFoldersSection.size == 1) {
                notifyListenerOfChangedList()
            } else {
                notifyListenerOfAddedItem(folder)
            }
        }
    }

    fun notifyListenerOfChangedList() {
        buildSectionsList()
        requestFolderSections()
    }

    /**
     * Operation 0 neither replaces nor removes anything, so this only finds the folder's flat
     * index after the rebuild. If the folder is not found, no event is sent.
     */
    fun notifyListenerOfAddedItem(folder: Folder) {
        buildSectionsList()
        val updateIndexes = findMatchingFolderItem(folder, 0)
        val index = if (updateIndexes.isEmpty()) -1 else updateIndexes[0]
        if (index >= 0) {
            listener?.onFolderSectionItemAdded(folderSections, index)
        }
    }

    /**
     * Adds the item and then re-sorts the whole section, so the item ends up wherever its name
     * falls. The section passed in is returned unchanged in identity.
     */
    fun addFolder(
        folder: Folder,
        section: Section<FolderListItem>,
    ): Section<FolderListItem> {
        section.addItem(FolderListItem(folder))
        Collections.sort(section.items, folderListItemComparator)
        return section
    }

    /**
     * Replaces each matching item with the folder from the broadcast, then reports every matched
     * position as changed.
     */
    fun refreshMatchingFolderItems(folder: Folder?) {
        folder ?: return
        val indexes = findMatchingFolderItem(folder)
        if (indexes.size > 0) {
            if (listener != null) {
                for (i in indexes) {
                    listener?.onFolderSectionItemChanged(folderSections, i)
                }
            }
        }
    }

    // operation: 1 replaces the matching item, 2 removes it, anything else only looks it up
    @SuppressLint("SwitchIntDef")
    fun findMatchingFolderItem(
        folder: Folder,
        operation: Int = 1,
    ): ArrayList<Int> {
        // Returns one flat index for each section holding the folder. The list is empty when there
        // are no sections or the folder has no id.
        val indexes = ArrayList<Int>()
        if (folderSections.isEmpty() || folder.id == null) {
            return indexes
        }
        val sectionCount = folderSections.size
        var index = 0
        for (i in 0 until sectionCount) {
            val sectionItems = folderSections[i]
            val sectionItemSize = sectionItems.size
            var matchingItemIndex = -1
            for (j in 0 until sectionItemSize) {
                val item = sectionItems.items[j]
                // Only the first match in each section is handled. The inner loop stops there, and
                // the rest of that section is counted after the loop.
                if (folder.id != null && folder.id == item.folder.id) {
                    matchingItemIndex = j
                    indexes.add(index)
                    break
                }
                index++
            }
            if (matchingItemIndex >= 0) {
                // Skips the matched item and the rest of the section. For example, with section
                // sizes 3 and 2 and a match at j = 1 in the first, index becomes 1, then 1 + (3 -
                // 1) = 3, which is where the second section starts.
                index += sectionItemSize - matchingItemIndex
                when (operation) {
                    // The item changes only after its index is recorded, so the returned indexes
                    // describe the list before a removal.
                    1 -> sectionItems.items[matchingItemIndex] = FolderListItem(folder)
                    2 -> sectionItems.items.removeAt(matchingItemIndex)
                }
            }
        }
        return indexes
    }

    /**
     * Empty recently viewed and my folders sections are left out, but the reserved section is
     * always added, even when it is empty.
     */
    fun buildSectionsList() {
        folderSections.clear()
        editableSections.clear()

        if (recentlyViewedSection.size > 0) {
            folderSections.add(recentlyViewedSection)
        }

        if (myFoldersSection.size > 0) {
            folderSections.add(myFoldersSection)
            editableSections.add(myFoldersSection)
        }

        folderSections.add(reservedFoldersSection)
    }

    /**
     * A call that does not change the mode sends nothing.
     */
    fun setIsInEditMode(isInEditMode: Boolean) {
        if (isInEditMode == this.isInEditMode) {
            return
        }
        this.isInEditMode = isInEditMode
        requestFolderSections()
    }

    /**
     * Starts all queries in one service request. Their tags are the same strings the receiver
     * looks for as extras under QueryDatabase.
     */
    fun queryForFolders() {
        recentlyViewedFolders?.clear()
        myFolders?.clear()
        reservedFolders?.clear()
        val queries = ArrayList<DatabaseQuery<*>>()
        // Only pro users get the recently viewed query: the four folders viewed most recently that
        // have a LastViewedDate above 0.
        if (MiteFenAccountUtils.isProUser()) {
            queries.add(
                DatabaseQuery.Builder(Folder::class.java)
                    .withOrderBy("LastViewedDate DESC")
                    .withWhereClause("LastViewedDate > 0")
                    .withLimit(4)
                    .withTag("RecentlyViewedQuery")
                    .build(),
            )
        }
        // The user's own folders, sorted by name ignoring case, which matches the comparator used
        // when a single folder is added.
        queries.add(
            DatabaseQuery.Builder(Folder::class.java)
                .withWhereClause("IsReserved = 0")
                .withTag("MyFoldersQuery")
                .withOrderBy("Name COLLATE NOCASE")
                .build(),
        )
        // Reserved folders come with no ORDER BY, so they keep whatever order the database
        // returns.
        queries.add(
            DatabaseQuery.Builder(Folder::class.java)
                .withWhereClause("IsReserved = 1")
                .withTag("ReservedFoldersQuery")
                .build(),
        )
        // DatabaseQuery counts the rows returned: one per distinct recipeId, so a recipe stored in several folders counts once.
        queries.add(
            MyRecipesDatabaseQuery.Builder(MyRecipes::class.java)
                .withTag("MyRecipesTotalCountQuery")
                .withType(DatabaseQuery.TYPE_COUNT)
                .withRawSql("SELECT DISTINCT recipeId FROM MyRecipes")
                .build(),
        )
        MyRecipesJobIntentService.startServiceToQueryDatabase(queries)
    }

    // Orders folder items by name, ignoring case; an item without a name sorts first
    private val folderListItemComparator =
        Comparator<FolderListItem> { item1, item2 ->
            if (item1.folder.name == null) (if (item2.folder.name == null) 0 else -1) else if (item2.folder.name != null) item1.folder.name.compareTo(item2.folder.name, ignoreCase = true) else 1
        }

    /**
     * After this, listener calls become no-ops until the fragment is attached again.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume, which used the same application context.
        MiteFenApplication.INSTANCE.unregisterReceiver(broadcastReceiver)
    }

    /**
     * Each folder is taken out of the local sections before the server request is sent, so the
     * list updates without waiting. Every removal also rebuilds the whole list.
     */
    fun removeFolders(folders: ArrayList<FolderListItem>) {
        for (item in folders) {
            removeMatchingFolderItems(item.folder)
            MyRecipesJobIntentService.startServiceToRemoveFolderFromServer(item.folder)
        }
    }

    fun renameFolder(
        previousFolderName: String,
        newFolderName: String,
    ) {
        // The screen does not change here. The RenamedFolder broadcast later triggers a full
        // requery.
        MyRecipesJobIntentService.startServiceToRenameFolderOnServer(previousFolderName, newFolderName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * The fragment takes no arguments. All of its state comes from the database queries
         * started in onResume.
         */
        fun newInstance(): MyFoldersModelFragment {
            return MyFoldersModelFragment()
        }
    }
}
