package com.mitefen.android.api.models;

/**
 * Recipe folder
 * 
 *   Held in GetFoldersResult.folderResults
 */
public class FolderProperty {
    /**
     * Count and FolderId are strings, so parse them before any numeric use.
     */
    public String Count;
    public String FolderId;
    public String Name;
}
