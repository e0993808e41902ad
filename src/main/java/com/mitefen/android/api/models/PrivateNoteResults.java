/*
 * A list of private notes with its result count.
 */
package com.mitefen.android.api.models;

import java.util.List;

public class PrivateNoteResults {
	public int ResultCount;
	public List<PrivateNote> Results;
}
