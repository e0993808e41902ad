/*
 * A user's private note on a recipe, with a status code and message, ordered newest first.
 */
package com.mitefen.android.api.models;

import java.util.Date;

public class PrivateNote implements Comparable<PrivateNote> {
	public int StatusCode;
	public String Message;
	public String GUID;
	public int ID;
	public int UserID;
	public Date CreationDate;
	public int RecipeID;
	public String Date;
	public String People;
	public String Notes;
	
	@Override
	public int compareTo(PrivateNote compareNote) {
		// Compares the other note's date to this one, reversing natural order so sorting puts
		// later CreationDate first; a null CreationDate throws.
		return compareNote.CreationDate.compareTo(CreationDate);
	}
}
