/*
 * Represents one grocery-list row that can be built from raw fields, from a recipe ingredient or
 * from an Android Parcel, and sorts unchecked rows before checked ones. The checked state is kept
 * as an int (1 checked, 0 not), and the boolean accessors convert to and from it. Parceling writes
 * and reads GUID, Name, DisplayQuantity, Department, IsChecked and notes in one fixed order, so
 * recipeID, localStatus, isMarked and position do not survive a trip through a Parcel.
 */
package com.mitefen.android.api.models.grocery;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitefen.android.api.models.Ingredient;

import java.util.UUID;

public class MyGroceryListItem implements Comparable<MyGroceryListItem>, Parcelable
{
	public String GUID, Name, DisplayQuantity, Department;
	public String notes;
	/**
	 * 1 means checked; isIsChecked tests for exactly 1, and compareTo sorts on the raw numeric
	 * difference.
	 */
	public int IsChecked;
	public int position;
	public String recipeID;
	public String localStatus;
	public int isMarked;
	
	public MyGroceryListItem(String qGUID, String qName, String qQuantity, String qDept, String qNotes, int qIsChecked, boolean qIsAddedAlpha) {
		GUID = qGUID;
		Name = qName;
		DisplayQuantity = qQuantity;
		Department = qDept;
		IsChecked = qIsChecked;
		notes = qNotes;
	}
	
	public MyGroceryListItem(String qGUID, String qName, String qQuantity, String qDept, String qNotes, int qIsChecked) {
		GUID = qGUID;
		Name = qName;
		DisplayQuantity = qQuantity;
		Department = qDept;
		IsChecked = qIsChecked;
		notes = qNotes;
	}
	
	/**
	 * Also records localStatus and isMarked, which the other field constructors leave at null and
	 * 0.
	 */
	public MyGroceryListItem(String qGUID, String qName, String qQuantity, String qDept, String qNotes, String expType, int qIsChecked, int mark) {
		GUID = qGUID;
		Name = qName;
		DisplayQuantity = qQuantity;
		Department = qDept;
		localStatus = expType;
		IsChecked = qIsChecked;
		notes = qNotes;
		isMarked = mark;
	}
	
	public MyGroceryListItem(Ingredient i, String recipeid, boolean metric) 
	{
		// Department falls back to "Other" when the ingredient has no info object or that info has
		// no department.
		String dept = "Other";
		if (i.IngredientInfo != null && i.IngredientInfo.Department != null)
			dept = i.IngredientInfo.Department;
		
		String amount;
		String unit;
		if (metric)
		{
			// Null or blank parts become empty and the rest are trimmed, so the joined text never
			// reads "null"; for example amount " 2 " and unit "cups" give "2 cups", while amount
			// "3" with a blank unit gives "3 ", trimmed below to "3".
			amount = (i.MetricDisplayQuantity != null && i.MetricDisplayQuantity.trim().length() >= 1) ? i.MetricDisplayQuantity.trim() : "";
			unit = (i.MetricUnit != null && i.MetricUnit.trim().length() >= 1) ? i.MetricUnit.trim() : "";
		}
		else
		{
			amount = (i.DisplayQuantity != null && i.DisplayQuantity.trim().length() >= 1) ? i.DisplayQuantity.trim() : "";
			unit = (i.Unit != null && i.Unit.trim().length() >= 1) ? i.Unit.trim() : "";
		}
		String displayName = amount + " " + unit;
		displayName = displayName.trim();
		
		// Each ingredient-built item gets a new random GUID, so adding the same ingredient twice
		// yields two distinct items.
		GUID = UUID.randomUUID().toString();
		Name = i.Name;
		DisplayQuantity = displayName;
		Department = dept;
		notes = "";
		IsChecked = 0;
		recipeID = recipeid;
	}
	
	/**
	 * Must read in exactly the order writeToParcel writes; any field that is not written stays at
	 * its default.
	 */
	public MyGroceryListItem(Parcel in) {
		GUID = in.readString();
		Name = in.readString();
		DisplayQuantity = in.readString();
		Department = in.readString();
		IsChecked = in.readInt();
		notes = in.readString();
	}
	
	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getGUID() {
		return GUID;
	}

	public void setGUID(String gUID) {
		GUID = gUID;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getDisplayQuantity() {
		return DisplayQuantity;
	}

	public void setDisplayQuantity(String displayQuantity) {
		DisplayQuantity = displayQuantity;
	}

	public String getDepartment() {
		return Department;
	}

	public void setDepartment(String department) {
		Department = department;
	}

	public boolean isIsChecked() {
		return IsChecked == 1;
	}

	public void setIsChecked(boolean isChecked) {
		IsChecked = isChecked ? 1 : 0;
	}
	
	public int isChecked() {
		return IsChecked;
	}

	/**
	 * Unchecked (0) sorts before checked (1); ties are ordered by lowercased name, so "apple"
	 * precedes "Banana". Name must be non-null on both sides.
	 */
	public int compareTo(MyGroceryListItem comp) {
		if ((IsChecked - comp.IsChecked) == 0)
			return Name.toLowerCase().compareTo(comp.Name.toLowerCase());
		else
			return (IsChecked - comp.IsChecked);
	}

	/**
	 * Android calls this to rebuild single items and arrays from a Parcel through the constructor
	 * above.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public MyGroceryListItem createFromParcel(Parcel in) {
			return new MyGroceryListItem(in);
	           }
	          public MyGroceryListItem[] newArray(int size) {
	              return new MyGroceryListItem[size];
	          }
	};

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(GUID);
		dest.writeString(Name);
		dest.writeString(DisplayQuantity);
		dest.writeString(Department);
		dest.writeInt(IsChecked);
		dest.writeString(notes);
	}
	
	public String toString() {
		return Name;
	}
}
