/*
 * A page of menus with its result count.
 */
package com.mitefen.android.api.models;

import java.util.List;

public class MenusResult {
	public int ResultCount;
	public List<Menu> Results;
}
