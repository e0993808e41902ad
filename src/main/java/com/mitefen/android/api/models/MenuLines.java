/*
 * One menu line, placed by menu, day and order, flagged as recipe or note.
 */
package com.mitefen.android.api.models;

public class MenuLines {
	public int Menu;
	public int Day;
	public int LineOrder;
	public String ID;
	public boolean isRecipe;
	public boolean isNote;
	public String Note;
}
