package com.mitefen.android.api.models;

import java.util.ArrayList;

/** A group of menu categories, named as the server's LineOrder names it. */
public class MenuCategoryGroup {
	private String name;
	private ArrayList<MenuCategoryChild> items = new ArrayList<MenuCategoryChild>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<MenuCategoryChild> getItems() {
		return items;
	}

	public void setItems(ArrayList<MenuCategoryChild> items) {
		this.items = items;
	}
}
