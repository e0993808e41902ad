/*
 * Shows a bottom sheet that lists folders, with a header where a new folder name can be typed and
 * saved. Tapping an existing folder goes through the adapter to the activity's
 * `OnFolderListItemClickedListener`. A typed name goes to `FolderSelectionViewListener`, either
 * from a keyboard action or from the save button. The activity can send a validation message back
 * through `onFolderNameError`. The host activity must implement both interfaces, and `getAdapter`
 * attaches `headerView`, so the header has to be inflated before the adapter is built.
 */
package com.mitefen.android.myrecipes.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitefen.android.R;
import com.mitefen.android.base.RecyclerViewBottomSheetDialogFragment;
import com.mitefen.android.myrecipes.model.FolderListItem;
import com.mitefen.android.util.list.BaseRecyclerViewAdapter;
import com.mitefen.android.util.ui.Utils;
import com.mitefen.android.widgets.ClearableEditText;
import com.mitefen.android.widgets.KeyboardUtil;
import com.google.android.material.textfield.TextInputLayout;

public class FolderSelectionBottomSheetFragment extends RecyclerViewBottomSheetDialogFragment<FolderListItem> {

    /**
     * The header row that holds the name field and the save button. It is inflated in
     * `onCreateView` and added to the adapter as its header.
     */
    public View headerView;
    public BrowseFoldersAdapter.OnFolderListItemClickedListener clickListener;

    public interface FolderSelectionViewListener {
        void onNewFolderSelected(String newFolderName);
    }

    public FolderSelectionViewListener listener;
    public TextInputLayout textInputLayout;
    public ClearableEditText clearableEditText;

    public static FolderSelectionBottomSheetFragment newInstance() {
        return new FolderSelectionBottomSheetFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Each cast that fails is rethrown with the name of the interface the activity lacks.
        try {
            clickListener = (BrowseFoldersAdapter.OnFolderListItemClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFolderListItemClickedListener");
        }
        try {
            listener = (FolderSelectionViewListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FolderSelectionViewListener");
        }
        // Restores the click listener that `onDetach` removed when the adapter outlives a detach.
        if (adapter != null) {
            ((BrowseFoldersAdapter) adapter).setOnClickListener(clickListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        headerView = View.inflate(getActivity(), R.layout.folder_selection_bottomsheet_header, null);
        clearableEditText = (ClearableEditText) headerView.findViewById(R.id.clearable_edit_text);
        textInputLayout = (TextInputLayout) headerView.findViewById(R.id.text_input_layout);
        Utils.clearErrorOnTextChange(clearableEditText);
        Utils.disableErrorOnTextChange(textInputLayout);
        clearableEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any of these four editor actions submits the current text as-is, even when
                // empty. Returning false leaves the action unconsumed, so the editor's default
                // behaviour still runs.
                if ((actionId == EditorInfo.IME_ACTION_GO) || (actionId == EditorInfo.IME_ACTION_SEND)
                        || (actionId == EditorInfo.IME_ACTION_NEXT) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    if (listener != null) {
                        listener.onNewFolderSelected(v.getText().toString());
                    }
                }
                return false;
            }
        });
        final Button saveButton = (Button) headerView.findViewById(R.id.button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNewFolderSelected(clearableEditText.getText().toString());
                }
            }
        });
        // The header and its listeners are ready before the base class builds the sheet's own
        // view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The keyboard is hidden once the sheet's view exists.
        recyclerView.setBackgroundColor(Color.WHITE);
        KeyboardUtil.hideKeyboard(getActivity());
    }

    /**
     * Shows the message under the name field, and a null message clears it. The call does nothing
     * if the header was never created.
     */
    public void onFolderNameError(String folderNameError) {
        if (textInputLayout != null) {
            textInputLayout.setError(folderNameError);
        }
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        // The adapter gets the listener captured in `onAttach`, so it must be built after attach.
        BaseRecyclerViewAdapter adapter = new BrowseFoldersAdapter(getActivity(), list, clickListener, true);
        adapter.addHeaderView(headerView);
        return adapter;
    }

    /**
     * Swaps in the current list, assuming `adapter` is the `BrowseFoldersAdapter` made in
     * `getAdapter`.
     */
    @Override
    public void updateAdapterData() {
        ((BrowseFoldersAdapter) adapter).setList(list);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops folder taps from reaching the detached activity.
        if (adapter != null) {
            ((BrowseFoldersAdapter) adapter).setOnClickListener(null);
        }
    }
}
