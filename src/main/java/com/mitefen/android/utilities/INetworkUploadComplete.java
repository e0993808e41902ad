package com.mitefen.android.utilities;

/**
 * Callback used to signal that a network upload has completed.
 *
 */
public interface INetworkUploadComplete {
	public void networkUploadComplete();
}
