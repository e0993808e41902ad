/*
 * Keeps an in-memory, title-sorted list of folder items for its host activity and reports each
 * change through a listener interface the host must implement. On resume it registers a receiver
 * for four broadcast actions and asks the job intent service to query all folders. Query results
 * arrive in batches that collect in folders until a batch flagged LastCall rebuilds the item list.
 * Added, removed and renamed folder broadcasts then patch the list in place and report the
 * affected index. The receiver is unregistered on pause, so broadcasts sent while paused are not
 * seen here; the next resume re-queries instead.
 */
package com.mitefen.android.myrecipes.model

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle

import androidx.core.content.ContextCompat

import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.base.BaseFragment
import com.mitefen.android.myrecipes.model.api.Folder
import com.mitefen.android.myrecipes.model.database.DatabaseQuery
import com.mitefen.android.myrecipes.model.database.MyRecipesJobIntentService

class BrowseFoldersModelFragment : BaseFragment() {

    /**
     * Raw folders collected across QueryDatabase batches; cleared on each resume before a new
     * query so results from an earlier query are not appended twice.
     */
    var folders: ArrayList<Folder>? = null
    var listener: BrowseFoldersModelListener? = null

    /**
     * Held as a Lazy so requestFolders can check isInitialized before reporting; any read of
     * folderListItems creates the list.
     */
    val lazyFolderList = lazy{ ArrayList<FolderListItem>() }
    val folderListItems: ArrayList<FolderListItem>
        get() = lazyFolderList.value

    fun sortItems() {
        // Compares titles case-insensitively, so "apple" sorts before "Banana"; every index
        // reported to the listener is a position after this sort.
        folderListItems.sortWith(kotlin.Comparator{first, second -> first.title.toString().compareTo(second.title.toString(), true)})
    }

    /**
     * Each callback gets the whole list plus, where relevant, the affected position, letting the
     * host refresh one row or all of them.
     */
    interface BrowseFoldersModelListener {
        fun onFolderListChanged(folderList: ArrayList<FolderListItem>)
        fun onFolderListItemChanged(folderList: ArrayList<FolderListItem>, changedItemIndex: Int)
        fun onFolderListItemAdded(folderList: ArrayList<FolderListItem>, addedItemIndex: Int)
        fun onFolderListItemRemoved(folderList: ArrayList<FolderListItem>, removedItemIndex: Int)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The host context must implement the listener; otherwise attaching fails with a
            // ClassCastException naming the context.
            listener = context as BrowseFoldersModelListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement BrowseFoldersModelListener")
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if(intent.extras == null) return
            if(intent.action == null) return
            // Broadcasts lacking extras, an action, or a true ActionStatus are ignored.
            if(!intent.getBooleanExtra("ActionStatus", false)) return

            val folder : Folder? = intent.getParcelableExtra("Folder")
            // Found before the action switch and equals -1 when the folder is absent or the extra
            // is missing; remove and rename use it as the item's old position.
            var folderIndex : Int = folderListItems.indexOfFirst { folder?.id == it.folder.id }

            when(intent.action) {
                "AddedFolder" -> {
                    folder ?: return

                    // With an empty list there is nothing to sort, so the new item is reported at
                    // index 0.
                    if(folderListItems.isEmpty()) {
                        folderListItems.add(FolderListItem(folder!!))
                        listener?.onFolderListItemAdded(folderListItems, 0)
                        return
                    }

                    // A folder id already in the list is skipped, so no duplicate is added or
                    // reported.
                    if(folderIndex < 0) {
                        folderListItems.add(FolderListItem(folder!!))

                        sortItems()
                        // Looked up again after sorting; adding "Beef" to [Apple, Cake] reports
                        // index 1.
                        folderIndex = folderListItems.indexOfFirst { folder.id == it.folder.id }

                        if(folderIndex >= 0 && listener != null) {
                            listener?.onFolderListItemAdded(folderListItems, folderIndex)
                        }
                    }
                }

                "RemovedFolder" -> {
                    if(folderIndex < 0) return

                    // The reported index is where the item sat before it was removed.
                    folderListItems.removeAt(folderIndex)
                    if(listener != null) {
                        listener?.onFolderListItemRemoved(folderListItems, folderIndex)
                    }
                }

                "RenamedFolder" -> {
                    folder ?: return

                    // Renaming a folder not yet listed inserts it, which later leads to a
                    // whole-list notification because folderIndex stays -1.
                    if(folderIndex < 0) {
                        folderListItems.add(FolderListItem(folder))
                        sortItems()
                    }
                    else {
                        folderListItems[folderIndex] = FolderListItem(folder)
                    }
                    sortItems()
                    // Finds the renamed folder's position after sorting; renaming "Apple" to
                    // "Zucchini" in [Apple, Beef] moves it from 0 to 1, so the whole-list callback
                    // fires.
                    var newFolderIndex = -1
                    for ((pos, item) in folderListItems.withIndex()) {
                        if(folder.id == item.folder.id) {
                            newFolderIndex = pos
                            break
                        }
                    }

                    // if the folder list wasn't reordered, just
                    // notify the list controller that a specific item was changed
                    if(folderIndex == newFolderIndex && listener != null) {
                        listener?.onFolderListItemChanged(folderListItems, folderIndex)
                        // if the folder list WAS reordered, notify the controller
                        // that the entire list was changed. This is more processor-intensive
                        // but it's the only way to make sure the view items are rearranged
                        // accordingly
                    }
                    else if(listener != null) {
                        listener?.onFolderListChanged(folderListItems) // the item that was just changed has been moved after this
                    }
                }

                "QueryDatabase" -> {
                    // The extra key matches the tag given to the query in onResume; broadcasts
                    // without it are ignored.
                    if(!intent.hasExtra("BrowseMyFoldersQuery")) return
                    if(intent.getParcelableArrayListExtra<Folder>("BrowseMyFoldersQuery") != null) {
                        if(folders == null) {
                            folders = arrayListOf()
                        }

                        folders?.addAll(
                                intent.getParcelableArrayListExtra<Folder>("BrowseMyFoldersQuery")!!)
                    }

                    // Only the final batch rebuilds the items, in the order the folders were
                    // delivered; no sort is applied here.
                    if(intent.getBooleanExtra("LastCall", false)) {
                        folderListItems.clear()
                        folderListItems.addAll(FolderListItem.createList(folders))
                        listener?.onFolderListChanged(folderListItems)
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Registered on the application context as not exported, so broadcasts from other apps are
        // not delivered to it.
        ContextCompat.registerReceiver(MiteFenApplication.INSTANCE, broadcastReceiver, IntentFilter().apply {
            addAction("AddedFolder")
            addAction("RemovedFolder")
            addAction("RenamedFolder")
            addAction("QueryDatabase")
        }, ContextCompat.RECEIVER_NOT_EXPORTED)

        folders?.clear()
        MyRecipesJobIntentService.startServiceToQueryDatabase(
                arrayListOf(DatabaseQuery.Builder(Folder::class.java).withTag("BrowseMyFoldersQuery").build()))
    }

    override fun onPause() {
        super.onPause()
        // Unregistered on the same application context it was registered on in onResume.
        MiteFenApplication.INSTANCE.unregisterReceiver(broadcastReceiver)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // Callbacks go through null-checked calls, so after detach notifications are skipped.
        listener = null
    }

    fun requestFolders() {
        // Re-sends the current list only once it has been built; before that nothing is sent and
        // the host waits for the query result.
        if(lazyFolderList.isInitialized()) {
            listener?.run {
                onFolderListChanged(folderListItems)
            }
        }
    }

    companion object {
        fun newInstance() = BrowseFoldersModelFragment()
    }
}
