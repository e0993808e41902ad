/*
 * Holds one Facebook friend's profile as parsed by Gson, mapping first and last names from
 * snake_case keys, and orders friends by last name.
 */
package com.mitefen.android.facebook;

import com.google.gson.annotations.SerializedName;

public class FacebookUser implements Comparable<FacebookUser>{
	public String id;
	public String email;
	public String pictureURL;
	@SerializedName("first_name")
	public String firstName;
	@SerializedName("last_name")
	public String lastName;
	public String birthday;
	public String gender;
	public boolean installed;

	public int compareTo(FacebookUser another) {
		return this.lastName.compareTo(another.lastName);
	}
}
