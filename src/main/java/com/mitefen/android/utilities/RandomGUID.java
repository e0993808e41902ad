package com.mitefen.android.utilities;

import java.util.UUID;

/**
 * GUIDs for the items the app creates before the server knows them (grocery items, menu planner
 * recipes, notes and menus), in the usual 8-4-4-4-12 upper-case form.
 */
public final class RandomGUID {

	private RandomGUID() {
	}

	public static String getGUID() {
		return UUID.randomUUID().toString().toUpperCase(java.util.Locale.US);
	}
}
