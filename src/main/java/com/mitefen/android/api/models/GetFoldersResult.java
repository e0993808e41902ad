package com.mitefen.android.api.models;

import java.util.List;

/**
 * A list of recipe folders.
 */
public class GetFoldersResult {
    /**
     * Not initialized here, so it stays null until set.
     */
    public List<FolderProperty> folderResults;
}
