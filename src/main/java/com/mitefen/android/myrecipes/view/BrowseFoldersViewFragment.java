/*
 * Shows the user's recipe folders in a sectioned, swipe-to-refresh list headed by an "all my
 * recipes" row, with an edit mode for renaming and removing folders and a panel for offline
 * download progress. The host activity must implement three listener interfaces, cast in onAttach;
 * it receives every user action and is expected to feed data back through the base fragment's list
 * and the update methods here. Edit mode drives the header's visibility, a support action mode,
 * the shared MultiSelector's selectable flag and the empty state, all kept in step by changeModes.
 * Download progress is read from the application singleton, so the panel can be rebuilt after the
 * view is recreated.
 */
package com.mitefen.android.myrecipes.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.google.android.material.snackbar.Snackbar;
import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.base.AlertDialogFragment;
import com.mitefen.android.base.EmptyStateRecyclerViewFragment;
import com.mitefen.android.multiselector.ModalMultiSelectorCallback;
import com.mitefen.android.multiselector.MultiSelector;
import com.mitefen.android.myrecipes.model.FolderListItem;
import com.mitefen.android.myrecipes.model.api.Folder;
import com.mitefen.android.network.utils.NetworkUtils;
import com.mitefen.android.util.list.EmptyState;
import com.mitefen.android.util.list.OnSelectionChangeListener;
import com.mitefen.android.util.list.Section;
import com.mitefen.android.util.list.SectionedAdapterParameters;
import com.mitefen.android.util.list.SectionedRecyclerViewAdapter;
import com.mitefen.android.util.ui.Utils;
import com.mitefen.android.widgets.TextDrawable;

import java.util.ArrayList;
import java.util.List;

public class BrowseFoldersViewFragment extends EmptyStateRecyclerViewFragment<Section<FolderListItem>> implements
        OnSelectionChangeListener<FolderListItem>, SelectableMyRecipesViewFragment.SelectableSearchResultsViewListener {

    public static BrowseFoldersViewFragment newInstance()
    {
        return new BrowseFoldersViewFragment();
    }

    public interface BrowseFoldersViewListener {
        void onAddFolderClicked();
        void onAllFoldersHeaderClicked();
        void onEditClicked();
        void onEditModeExited();
        void onDuplicateFolderName(String duplicateName);
        void onRemoveItemsClicked(ArrayList<FolderListItem> listItems);
        void onSearchMyRecipesClicked();
        void onRecipeCountRequested();
    }

    /**
     * True between the first updateProgress call and the one that reaches the bar's maximum; while
     * true, onRefresh refuses to start a new refresh.
     */
    public boolean downloading = false;

    public BrowseFoldersViewListener listener;
    public BrowseFoldersAdapter.OnFolderListItemClickedListener clickListener;
    public EditableBrowseFoldersAdapter.OnFolderListItemEditedListener editListener;
    public TextView allRecipeCountText;
    public View headerView;
    public int recipeCount;
    public boolean isInEditMode = false;

    @BindView(R.id.swipe_container) public SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.progressBar)
    public ProgressBar progressBar;

    @BindView(R.id.loadingProgressBar)
    public ProgressBar loadingProgressBar;
    @BindView(R.id.tvProgress)
    public TextView tvProgress;
    @BindView(R.id.relProgress)
    public RelativeLayout relProgress;

    @BindView(R.id.img_done)
    public ImageView imgDone;


    public ActionMode actionMode;

    /**
     * Points back at this fragment once onAttach runs, and is registered on the swipe layout in
     * onCreateView so a pull calls onRefresh below.
     */
    public SelectableMyRecipesViewFragment.SelectableSearchResultsViewListener swipeRefreshLayoutListener;

    /**
     * Created lazily by getMultiSelector and then kept, so selection state survives adapter
     * rebuilds and is saved and restored from this one instance.
     */
    public MultiSelector multiSelector;

    /**
     * The inner folder adapter wrapped by the SectionedRecyclerViewAdapter; item notifications and
     * edit changes go through it rather than through the wrapper.
     */
    public EditableBrowseFoldersAdapter itemAdapter;

    public ActionMode.Callback actionModeCallback;

    @Override
    public void onEndReached(String attributionHtml) {
        if (null != loadingViewSmall) {
            loadingViewSmall.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Each cast fails fast with a message naming the missing interface, so a host that
            // lacks one crashes at attach time rather than on first use.
            listener = (BrowseFoldersViewListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement BrowseFoldersViewListener");
        }

        try {
            clickListener = (BrowseFoldersAdapter.OnFolderListItemClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFolderListItemClickedListener");
        }

        try {
            editListener = (EditableBrowseFoldersAdapter.OnFolderListItemEditedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFolderListItemEditedListener");
        }
        this.swipeRefreshLayoutListener = this;
    }

    @Override
    public void onRefresh() {
        // A refresh during a download would compete with it, so the spinner is stopped at once;
        // otherwise the spinner keeps running behind the confirmation dialog until
        // updateAdapterData or cancelRefresh stops it.
        if (downloading) {
            Utils.showSnackbar(this.getView(), "Downloading recipes. Please wait.", Snackbar.LENGTH_SHORT, null, null, null);
            cancelRefresh();
        } else {
            AlertDialogFragment.newInstance(
                    getResources().getString(R.string.refresh_my_recipes_confirmation_title),
                    getResources().getString(R.string.refresh_my_recipes_confirmation_message),
                    getResources().getString(R.string.refresh_button),
                    getResources().getString(R.string.button_cancel)
            ).show(getFragmentManager(), "RefreshConfirmationDialog");
        }
    }

    public void resetProgressBar() {
        // Offline there is nothing to download, so both the shared progress state in the
        // application and the panel are left untouched.
        if (!NetworkUtils.isOffline()) {
            MiteFenApplication.getINSTANCE().setCurrentProgress(0);
            MiteFenApplication.getINSTANCE().setMaxMyRecipes(0);
            MiteFenApplication.getINSTANCE().setDownloadingFolder("");
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_background_loading));
            progressBar.setProgress(0);
            progressBar.setMax(0);
            tvProgress.setText("Downloading offline data");
            loadingProgressBar.setVisibility(View.VISIBLE);
            imgDone.setVisibility(View.GONE);
            relProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The progress value lives in the application singleton, so this can be called from anywhere
     * without passing a number. ProgressBar clamps setProgress to its maximum, so with a max of 40
     * and a shared progress of 45 the bar reports 40, matches the max and the finished state is
     * shown.
     */
    public void updateProgress() {
        if (relProgress != null) {
            relProgress.setVisibility(View.VISIBLE);
        }
        progressBar.setProgress(MiteFenApplication.getINSTANCE().getCurrentProgress());
        downloading = true;
        if (progressBar.getProgress() == MiteFenApplication.getINSTANCE().getMaxMyRecipes()) {
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_background_finished));
            tvProgress.setText("Download Finished");
            loadingProgressBar.setVisibility(View.GONE);
            imgDone.setVisibility(View.VISIBLE);
            downloading = false;
            // Keeps the finished state on screen for 2000 ms before hiding the panel; the null
            // check covers a view that was torn down in that time.
            new Handler().postDelayed(() -> {
                // This method will be executed once the timer is over
                if (relProgress != null) {
                    if (relProgress.getVisibility() == View.VISIBLE) {
                        relProgress.setVisibility(View.GONE);
                    }
                }
            }, 2000);
        }
    }

    /**
     * Also stored in the application so onCreateView can show the same folder name after the view
     * is recreated.
     */
    public void updateText(String downloadFolder) {
        MiteFenApplication.getINSTANCE().setDownloadingFolder(downloadFolder);
        tvProgress.setText("Downloading " + downloadFolder);
    }

    public void setMax(int max){
        // A non-positive max means there is nothing to download, so the panel is hidden; the max
        // is still applied to the bar.
        if (max <= 0){
            relProgress.setVisibility(View.GONE);
        }
        progressBar.setMax(max);
    }
    public final void determineProgressBarVisibility(){
        // A bar already at its maximum, including a fresh bar at 0 of 0, keeps whatever visibility
        // it has, so a finished panel is not reopened here.
        if (progressBar.getProgress() == progressBar.getMax())
            return;
        if (NetworkUtils.isOffline()){
            relProgress.setVisibility(View.GONE);
        }else {
            // Online, the panel appears only when the preferences flag that My Recipes needs an
            // update is set.
            relProgress.setVisibility(Preferences.INSTANCE.getMyRecipesNeedsUpdate() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the values written under the same keys in onSaveInstanceState, before
        // changeModes reads isInEditMode in onCreateView.
        if (null != savedInstanceState) {
            recipeCount = savedInstanceState.getInt("RecipeCountKey");
            isInEditMode = savedInstanceState.getBoolean("IsInEditModeKey");
        }

        // Safe here because onAttach, which sets listener, always runs before onCreate.
        listener.onRecipeCountRequested();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header must be built before the base onCreateView, since getAdapter adds headerView
        // to the sectioned adapter.
        headerView = inflater.inflate(R.layout.list_item_two_line_text_circular_icon, container, false);

        // 8 dp is added to the header's height and used as its top padding, so the row grows by
        // exactly the space added above its content.
        int paddingDiff = Utils.convertDpToPixel(getContext(), 8);

        ViewGroup.LayoutParams parms = headerView.getLayoutParams();
        parms.height = parms.height + paddingDiff;
        headerView.setLayoutParams(parms);
        headerView.setPadding(headerView.getPaddingLeft(), paddingDiff, headerView.getPaddingRight(), headerView
                .getPaddingBottom());

        ImageView iconImageView = (ImageView) headerView.findViewById(R.id.icon);
        TextDrawable drawable = new TextDrawable.Builder(getContext())
                .widthRes(R.dimen.circular_image_diameter)
                .heightRes(R.dimen.circular_image_diameter)
                .toUpperCase()
                .buildRes(R.drawable.ic_my_recipes_white_24dp, R.color.big_oven_red);
        iconImageView.setImageDrawable(drawable);

        TextView titleTextView = headerView.findViewById(R.id.tv_top_left);
        allRecipeCountText = headerView.findViewById(R.id.tv_bot_left);

        titleTextView.setText(getString(R.string.all_my_recipes));
        allRecipeCountText.setText(
                getResources().getQuantityString(R.plurals.recipe_count, recipeCount, recipeCount));

        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAllFoldersHeaderClicked();
            }
        });

        // The base class inflates the layout and sets up recyclerView and the bound views; the
        // swipe listener and selection restore below need both to exist.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Change animations are disabled so rebinding a row on notifyItemChanged does not
        // cross-fade it.
        recyclerView.setClipToPadding(false);
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        swipeRefreshLayout.setOnRefreshListener(swipeRefreshLayoutListener);

        if (savedInstanceState != null) {
            getMultiSelector(adapter).restoreSelectionStates(savedInstanceState);
        }
        determineProgressBarVisibility();
        progressBar.setMax(MiteFenApplication.getINSTANCE().getMaxMyRecipes());
        // When no folder name has been recorded the text falls back to "Downloading offline data".
        updateText((MiteFenApplication.getINSTANCE().getDownloadingFolder().isEmpty()) ? "offline data" : MiteFenApplication.getINSTANCE().getDownloadingFolder());
        // Applies the edit mode restored in onCreate to the header, action mode and selector of
        // the new view.
        changeModes();
        return view;
    }

    @Override
    public void onRecyclerViewStateChanged() {
        super.onRecyclerViewStateChanged();
        // The swipe layout mirrors the list's visibility, so it is hidden whenever the base class
        // swaps the list for the empty state.
        swipeRefreshLayout.setVisibility(recyclerView.getVisibility());
    }

    @Override
    public void bindViewsIfButterKnifeFailed(View view) {
        super.bindViewsIfButterKnifeFailed(view);
        if (null == swipeRefreshLayout) swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
    }

    @Override
    public void updateAdapterData() {
        if (null == itemAdapter) {
            // The base adapter is recovered from the sectioned wrapper when this fragment did not
            // build it itself, for example after a restore.
            itemAdapter = (EditableBrowseFoldersAdapter) ((SectionedRecyclerViewAdapter) adapter).getBaseAdapter();
        }

        // The inner adapter gets the flattened item list while the wrapper gets the sections, so
        // both describe the same data in the same order; the spinner is stopped because new data
        // has arrived.
        itemAdapter.setList(getItemsFromSectionList());
        itemAdapter.setSelector(getMultiSelector(adapter));

        ((SectionedRecyclerViewAdapter) adapter).setSections(list);

        if (null != swipeRefreshLayout) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    public void cancelRefresh() {
        if (null != swipeRefreshLayout) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    public List<FolderListItem> getCurrentEditedData() {
        return itemAdapter.getCurrentChanges();
    }

    /**
     * Concatenates the items of every section in section order; with sections A(2 items) and B(3
     * items) the result holds 5 items, A's first. A null list gives an empty list.
     */
    public final ArrayList<FolderListItem> getItemsFromSectionList() {
        if (null == list) {
            return new ArrayList<>();
        }

        ArrayList<FolderListItem> items = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            try {
                items.addAll(list.get(i).getItems());
            } catch (ClassCastException e) {
                // skip sections that cannot be read as folder items
            }
        }

        return items;
    }

    @Override
    public void updateAdapterDataAfterChange(ArrayList<Section<FolderListItem>> list, int positionChanged) {
        updateAdapterData();
        itemAdapter.notifyItemChanged(positionChanged);
    }

    @Override
    public void updateAdapterDataAfterInsertion(ArrayList<Section<FolderListItem>> list, int positionInserted) {
        updateAdapterData();
        itemAdapter.notifyItemInserted(positionInserted);
    }

    @Override
    public void updateAdapterDataAfterRemoval(ArrayList<Section<FolderListItem>> list, int positionRemoved) {
        updateAdapterData();
        itemAdapter.notifyItemRemoved(positionRemoved);
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        // A new inner adapter is built on every call, wired to the host's click and edit listeners
        // and to this fragment for selection changes.
        itemAdapter = new EditableBrowseFoldersAdapter(getActivity(),
                getItemsFromSectionList(), clickListener, editListener, this);

        SectionedAdapterParameters parameters = new SectionedAdapterParameters(
                R.layout.section_header, R.id.section_header_text,
                R.id.section_header_icon, itemAdapter);

        SectionedRecyclerViewAdapter<FolderListItem> sectionAdapter = new SectionedRecyclerViewAdapter<>(
                getActivity(), parameters);

        sectionAdapter.addHeaderView(headerView);
        sectionAdapter.setSections(list);
        // The selector is bound to whichever adapter reaches getMultiSelector first; later calls
        // reuse that instance with its original adapter.
        itemAdapter.setSelector(getMultiSelector(sectionAdapter));

        return sectionAdapter;
    }

    /**
     * Each call also syncs the selectable flag with isInEditMode, so any caller leaves selection
     * enabled only in edit mode.
     */
    public final MultiSelector getMultiSelector(RecyclerView.Adapter adapter) {
        if (null == multiSelector) {
            multiSelector = new MultiSelector(adapter);
        }

        multiSelector.setSelectable(isInEditMode);
        return multiSelector;
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    public EmptyState getEmptyState() {
        // In edit mode an empty list offers an add-folder action; otherwise an empty list is shown
        // as folders still downloading.
        if (isInEditMode) {
            return new EmptyState.Builder(getString(R.string.my_folders_empty_message),
                    ContextCompat.getDrawable(getContext(), R.drawable.ic_my_recipes_white_24dp))
                    .withAction(getString(R.string.add_folder_hint), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onAddFolderClicked();
                        }
                    })
                    .build();
        }

        return new EmptyState.Builder(getString(R.string.downloading_folders),
                ContextCompat.getDrawable(getContext(), R.drawable.ic_my_recipes_white_24dp))
                .build();
    }


    public void onRecipeCountChanged(int count) {
        // The count shown comes from the recipe-details count in the app database; the header text
        // uses a plural string, so 1 and 5 read as singular and plural.
        recipeCount = MiteFenApplication.getINSTANCE().getAppDatabase().recipeDetailsDao().getAllRecipeDetailCount();

        if (null != allRecipeCountText) {
            allRecipeCountText.setText(
                    getResources().getQuantityString(R.plurals.recipe_count, recipeCount, recipeCount));
        }

        if (null != recyclerView) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Callbacks into the activity are cleared so the adapter and swipe layout stop referencing
        // the detached host.
        if (null != itemAdapter) {
            itemAdapter.setOnClickListener(null);
            itemAdapter.setOnEditListener(null);
            itemAdapter.setOnSelectionChangeListener(null);
        }

        if (null != swipeRefreshLayout) {
            swipeRefreshLayout.setOnRefreshListener(null);
        }

        clickListener = null;
        editListener = null;
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("RecipeCountKey", recipeCount);
        outState.putBoolean("IsInEditModeKey", isInEditMode);

        // Selection state is merged into the same bundle, where onCreateView's
        // restoreSelectionStates reads it back.
        Bundle selectionState = getMultiSelector(adapter).saveSelectionStates();
        outState.putAll(selectionState);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_recyclerview_swipe_to_refresh;
    }

    public void setIsInEditMode(boolean isInEditMode) {
        // Returning early on an unchanged value prevents a second action mode from being started
        // on top of the first.
        if (isInEditMode == this.isInEditMode) {
            return;
        }

        this.isInEditMode = isInEditMode;
        changeModes();
    }

    public final void changeModes() {
        if (headerView != null) {
            headerView.setVisibility((isInEditMode) ? View.GONE : View.VISIBLE);
        }

        // Entering edit mode starts the action mode and discards pending edits; leaving it
        // finishes the action mode, whose onDestroyActionMode then reports onEditModeExited to the
        // host.
        if (isInEditMode) {
            if (getActivity() != null) {
                actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(getActionModeCallback());
            }
            itemAdapter.clearChanges();
        } else if (actionMode != null) {
            actionMode.finish();
        }

        if (null == itemAdapter && null != adapter)
        {
            itemAdapter = (EditableBrowseFoldersAdapter) ((SectionedRecyclerViewAdapter) adapter).getBaseAdapter();
        }

        if (null != itemAdapter)
        {
            itemAdapter.setSelector(getMultiSelector(adapter));
        }

        // After a restore, selections may already exist, so the title is set from their count
        // instead of waiting for the next selection change.
        if (actionMode != null && getMultiSelector(adapter)
                .getSelectedPositions().size() > 0) {
            actionMode.setTitle(getString(R.string.folder_selection_count,
                    getMultiSelector(adapter)
                            .getSelectedPositions().size()));
        }

        // Required because getEmptyState returns a different state depending on isInEditMode.
        resetEmptyStateViews();
    }

    @Override
    public void onItemSelectionChanged(FolderListItem item, boolean wasInserted, int selectionCount) {
        if (null != actionMode) {
            actionMode.setTitle(getString(R.string.folder_selection_count, selectionCount));
        }
    }

    public final ArrayList<FolderListItem> getSelectedItems() {
        ArrayList<FolderListItem> listItems = getItemsFromSectionList();
        ArrayList<FolderListItem> selectedItems = new ArrayList<>();

        // Each selected adapter position is converted to a data position and shifted down by one
        // before indexing the flattened list, so a converted position of 3 picks listItems index
        // 2.
        for (int i = 0; i < getMultiSelector(adapter).getSelectedPositions().size(); i++) {
            selectedItems.add(listItems.get(((SectionedRecyclerViewAdapter) adapter)
                    .convertAdapterPositionToUnderlyingListDataPosition(getMultiSelector
                            (adapter).getSelectedPositions().get(i)) - 1));
        }

        return selectedItems;
    }

    public final ActionMode.Callback getActionModeCallback() {
        if (null == actionModeCallback) {
            // Built once and cached, sharing the same MultiSelector as the list so selections made
            // in the list drive the action mode.
            actionModeCallback = new ModalMultiSelectorCallback(getMultiSelector(adapter)) {
                @Override
                public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                    super.onCreateActionMode(actionMode, menu);

                    actionMode.getMenuInflater().inflate(R.menu.my_recipes_edit, menu);

                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    switch (item.getItemId()) {
                        // Saving looks for a name clash first and reports it to the host, then
                        // ends edit mode either way; removal hands the selected items to the host
                        // before ending it.
                        case R.id.action_save:
                            final String duplicateFolderName = getDuplicateFolderNameIfExists();

                            if (!duplicateFolderName.isEmpty() && null != listener) {
                                listener.onDuplicateFolderName(duplicateFolderName);
                            }

                            if (actionMode != null) {
                                actionMode.finish();
                            }

                            break;
                        case R.id.action_remove:
                            if (null != listener) {
                                listener.onRemoveItemsClicked(getSelectedItems());
                            }

                            if (actionMode != null) {
                                actionMode.finish();
                            }

                            break;
                        default:
                            break;
                    }

                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // The reference is cleared before the host is told edit mode has ended, so
                    // changeModes will not try to finish an action mode that is already gone.
                    actionMode = null;

                    if (null != listener) {
                        listener.onEditModeExited();
                    }

                    super.onDestroyActionMode(actionMode);
                }
            };
        }

        return actionModeCallback;
    }

    /**
     * Checks each edited folder's new name against the folder table in order and stops at the
     * first clash. That folder's edit text is reset to its current title and the existing folder's
     * name is returned; with no clash an empty string is returned.
     */
    public final String getDuplicateFolderNameIfExists() {
        List<FolderListItem> changes = getCurrentEditedData();

        for (FolderListItem folder : changes) {
            Folder existingFolder = MiteFenApplication.getINSTANCE().getAppDatabase().folderDao().getFolderByName(folder.getEditTextData());
            if (null != existingFolder) {
                folder.setEditTextData(folder.getTitle());
                return existingFolder.name;
            }
        }

        return "";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit:
                if (null != listener) {
                    listener.onEditClicked();
                }

                break;
            case R.id.action_search_my_recipes:
                if (null != listener) {
                    listener.onSearchMyRecipesClicked();
                }

                break;
            default:
                break;
        }

        // Both actions are only forwarded to the host; the result of the base handler is what is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.my_recipes, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
