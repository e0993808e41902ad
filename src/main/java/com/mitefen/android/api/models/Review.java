/*
 * One review of a recipe, with its poster, rating, times and comment.
 */
package com.mitefen.android.api.models;

import android.text.Html;

import java.util.Date;

public class Review {
	public Date CreationDate;
	public UserInfo Poster;
	public String Comment;
	public double StarRating;
	public long ReviewID;
	public String GUID;
	public int ActiveMinutes;
	public int TotalMinutes;
	
	@SuppressWarnings("deprecation")
	public String htmlDecode(){
		return Html.fromHtml(Comment).toString();
	}
}
