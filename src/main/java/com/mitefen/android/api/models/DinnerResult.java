/*
 * Wraps a result count and a list of Dinner entries.
 */
package com.mitefen.android.api.models;

import java.util.List;

public class DinnerResult {
	/**
	 * A separate field, not derived from the size of Results.
	 */
	public int ResultCount;
	public List<Dinner> Results;
}
