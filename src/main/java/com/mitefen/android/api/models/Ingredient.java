/*
 * Describes one ingredient line: its name, quantities in two unit systems with display text,
 * preparation notes, linked info and a heading flag. The copy constructor makes a field-by-field
 * duplicate.
 */
package com.mitefen.android.api.models;

public class Ingredient {
	public long IngredientID;
	public short DisplayIndex;
	public boolean IsHeading;
	public String Name;
	public double Quantity;
	public String DisplayQuantity;
	public String Unit;
	public double MetricQuantity;
	public String MetricDisplayQuantity;
	public String MetricUnit;
	public String PreparationNotes;
	public IngredientInfo IngredientInfo;
	public boolean IsLinked;

	public Ingredient(){};
	
	/**
	 * Copies every field. IngredientInfo is copied by reference, so the copy and the source share
	 * one IngredientInfo object, and a change made through either is seen by both.
	 */
	public Ingredient(Ingredient ing) {
        this.IngredientID = ing.IngredientID;
        this.DisplayIndex = ing.DisplayIndex;
        this.IsHeading = ing.IsHeading;
        this.Name = ing.Name;
        this.Quantity = ing.Quantity;
        this.DisplayQuantity = ing.DisplayQuantity;
        this.Unit = ing.Unit;
        this.MetricQuantity = ing.MetricQuantity;
        this.MetricDisplayQuantity = ing.MetricDisplayQuantity;
        this.MetricUnit = ing.MetricUnit;
        this.PreparationNotes = ing.PreparationNotes;
        this.IngredientInfo = ing.IngredientInfo;
        this.IsLinked = ing.IsLinked; 
	}
}
