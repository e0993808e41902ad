/*
 * Folder-scoped filterable search that sends a "folder" parameter, uses the folder name as its
 * title and tag, and chooses whose folder it is from preferences at construction. Parcel support
 * adds the folder name after all superclass fields.
 */
package com.mitefen.android.search.model.api.requests;

import android.os.Parcel;
import android.text.TextUtils;

import com.mitefen.android.application.Preferences;

import java.util.HashMap;

public class FolderFilterablePagingRequest extends FilterablePagingRequest {

    public final String folderName;

    /**
     * Replacing the random tag with the folder name means that two requests for the same folder
     * share a tag. A non-empty debug username takes precedence; otherwise the stored user id is
     * used, which getParameters sends as userId.
     */
    public FolderFilterablePagingRequest(String folderName) {
        this.folderName = folderName;

        setTag(folderName);

        String debugUserName = Preferences.INSTANCE.getDebugUsername();

        if (!TextUtils.isEmpty(debugUserName)) {
            setUserName(debugUserName);
        } else {
            setUserId(Preferences.INSTANCE.getUserId());
        }
    }

    @Override
    public String getTitle() {
        return folderName;
    }

    @Override
    public HashMap<String, String> getParameters() {
        // The folder is put last, so it overrides any "folder" value copied from a starting Uri.
        HashMap<String, String> parameters = super.getParameters();
        parameters.put("folder", folderName);

        return parameters;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(folderName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads folderName after every superclass field, matching writeToParcel.
     */
    private FolderFilterablePagingRequest(Parcel in) {
        super(in);
        folderName = in.readString();
    }

    public static final Creator<FolderFilterablePagingRequest> CREATOR = new Creator<FolderFilterablePagingRequest>() {
        @Override
        public FolderFilterablePagingRequest createFromParcel(Parcel source) {
            return new FolderFilterablePagingRequest(source);
        }

        @Override
        public FolderFilterablePagingRequest[] newArray(int size) {
            return new FolderFilterablePagingRequest[size];
        }
    };
}
