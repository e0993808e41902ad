/*
 * One image: its ID, caption, primary flag, creation date text and URLs at several sizes.
 */
package com.mitefen.android.api.models;

public class Image {
	public long ImageID;
	public String ImageURL;
	public String ImageURL64;
	public String ImageURL120;
	public String ImageURL128;
	public String ImageURL256;
	public String CreationDate;
	public boolean IsPrimary;
	public String Caption;
}
