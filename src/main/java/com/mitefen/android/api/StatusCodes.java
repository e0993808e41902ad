/*
 * Holds shared constants: status values in both int and string form, integer codes naming single
 * operations, and expected success message texts. Some integer codes share a value, so they cannot
 * be separate cases in one switch statement.
 */
package com.mitefen.android.api;

public class StatusCodes {
  public static final int STATUS_OK = 200;
  
  public static final String FAILED = "400";
  public static final String OK = "200";
  public static final String FAVES_OKAY = "201";
  /**
   * Unlike its neighbours this is the word "Date", not a number.
   */
  public static final String FAVES_TRY_SOON_OK = "Date";
  public static final int REGISTER = 300;
  /**
   * Same value as STATUS_OK, and so indistinguishable from it.
   */
  public static final int SAVE_MENU = STATUS_OK;
  public static final int FOLDER_ADD_RECIPE = 304;
  public static final int SYNC_GROCERY_LIST = 100;
  public static final int SYNC_MENU_PLAN = 101;
  public static final int FACEBOOK_REGISTER = 302;
  public static final int FACEBOOK_LOOKUP = 303;
  // Private notes on recipes
  public static final int POST_PRIVATE_NOTE = 300;
  public static final int PUT_PRIVATE_NOTE = 301;
  public static final int DELETE_FAVOURITES = 500;
  public static final int DELETE_TRY_SOONS = 501;
  public static final int DELETE_PRIVATE_NOTE = 502;
  public static final int POST_PROFILE = 350;
  public static final int ACCOUNT_RESEND_PASSWORD = 601;
  
  public static final String SUCCESS = "OK";
  public static final String PURCHASE_SCAN_CREDITS_MESSAGE_OK = "RecipeScan Credits successfully updated.";
  public static final String PURCHASE_PRO_MESSAGE_OK = "MiteFen Pro membership successfully updated.";
}
