/*
 * Plain data holder for one grocery item's identifiers, text fields, timestamps, checked flag and
 * numeric recipe link.
 */
package com.mitefen.android.api.models.grocery;

import java.util.Date;

public class Item {
	public long ItemID;
	public String Notes, GUID, Name, Department, DisplayQuantity, LocalStatus;
	public Date CreationDate, LastModified;
	public boolean IsChecked;
	public int RecipeID;
}
