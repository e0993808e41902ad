/*
 * Mutable holder for one grid cell: a label resource id, a selection flag and a drawable. Each can
 * be replaced after construction.
 */
package com.mitefen.android.objects;

import android.graphics.drawable.Drawable;

public class GridObjects
{
    /**
     * This holds a resource id, not text; getName returns this int.
     */
    private int nameRes ;
	private boolean isSelected ;
	private Drawable image ;

	public GridObjects(int name, boolean selected, Drawable src) {
		super() ;
		nameRes = name ;
		isSelected = selected ;
		image = src ;
	}
	
	public Drawable getImage() {
		return image ;
	}
	public int getName() {
		return nameRes ;
	}
	public boolean isSelected() {
		return isSelected ;
	}

	public void setImage(Drawable src) {
		image = src ;
	}
	public void setName(int name) {
		nameRes = name ;
	}
	public void setSelected(boolean value) {
		isSelected = value ;
	}
	
}
