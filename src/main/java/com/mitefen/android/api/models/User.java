/*
 * A user's account, profile, image URLs, Facebook notification settings and activity counts.
 */
package com.mitefen.android.api.models;

import java.util.Date;

public class User {
	public int UserID;
	public Date MemberSince;
	public String FacebookID;
	public String UserName;
	/**
	 * These flags are boxed, so null can mean a value was not sent, while the int counts and
	 * balance default to zero.
	 */
	public Boolean AdFreeEnabled;
	public Boolean PowerFeaturesEnabled;
	public Boolean IsPremium;
	public String FullName;
	public String AboutMe;
	
	public String ImageURL;
	public String ImageURL128;
	public String ImageURL48;
	public String ImageURL64;
	/**
	 * One nullable flag per Facebook notification kind.
	 */
	public Boolean FBNotifyRecipePost;
    public Boolean FBNotifyIveTrySooned;
    public Boolean FBNotifyRecipeRaves;
    public Boolean FBNotifyIveFavorited;
    public Boolean FBNotifyMenuSaved;
    public Boolean FBNotifyIveReviewed;
    public Boolean FBNotifyMeWhenFriendsJoin;
    public Boolean FBNotifyAddedMenu;
    public Boolean FBNotifyPhotoApproved;
    public Boolean FBNotifyMedalReceived;
    public Boolean FBNotifyReviewReceived;
    public int CreditBalance;
    
	public int TrySoonCount;
	public int MenusCount;
	public int FavoritesCount;
	public int AddedCount;
	/**
	 * Status code and message, carried beside the user data.
	 */
	public int StatusCode;
	public String Message;
}
