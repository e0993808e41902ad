/*
 * Holds a latitude and longitude pair as two double values.
 */
package com.mitefen.android.api.models;

public class Location {
	public double Latitude;
	public double Longitude;
}
