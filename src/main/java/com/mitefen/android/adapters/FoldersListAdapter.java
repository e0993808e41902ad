package com.mitefen.android.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mitefen.android.R;
import com.mitefen.android.api.models.FolderProperty;

import java.util.List;

/**
 * Rows of a user's folders: the folder's name and its recipe count (FoldersActivity,
 * ShowFoldersDialogFragment). Row position i is folders.get(i), which both callers rely on.
 */
public class FoldersListAdapter extends ArrayAdapter<FolderProperty> {

	public FoldersListAdapter(Activity activity, List<FolderProperty> folders) {
		super(activity, R.layout.folders_list_item, R.id.folder_name, folders);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		FolderProperty folder = getItem(position);
		((TextView) row.findViewById(R.id.folder_name)).setText(folder.Name);
		((TextView) row.findViewById(R.id.folder_count)).setText(folder.Count);
		return row;
	}
}
