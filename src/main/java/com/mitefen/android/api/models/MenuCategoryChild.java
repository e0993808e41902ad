package com.mitefen.android.api.models;

/** One menu category (a tag such as "Dessert") under a group of the menu category list. */
public class MenuCategoryChild {
	private String name;
	private String tag;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
