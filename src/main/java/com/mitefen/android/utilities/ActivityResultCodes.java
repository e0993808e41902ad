/*
 * Gives named integer codes, each with a distinct value, to the camera and picture pickers, list
 * and note edits, reviews and many display screens. This lets the code that launches a screen and
 * the code that handles its result agree on one number for each flow. The class holds only
 * constants.
 */
package com.mitefen.android.utilities;

// This class contains all of the result codes we need for onActivityResult
// Note these are all in the positive int range

public class ActivityResultCodes {
	/**
	 * The two picture codes differ by one, while the other groups step by hundreds and leave room
	 * between them. A new code must not reuse any value already listed here.
	 */
	public static final int CAMERA_PIC_REQUEST = 100;
	public static final int SELECT_PICTURE = 101;
	
	public static final int ADD_TO_LIST = 600;
	
	public static final int UPDATE_DELETE_PRIVATE_NOTE = 700;
	public static final int ADD_PRIVATE_NOTE = 800;
	public static final int ADD_REVIEW = 900;
	
	/**
	 * From here the numbers climb by 100 up to 3700, with 1600 left out.
	 */
	public static final int DISPLAY_TRY_SOON = 1000;
	public static final int DISPLAY_FAVES = 1100;
	public static final int DISPLAY_IVE_MADE = 1200;
	public static final int DISPLAY_IVE_POSTED = 1300;
	public static final int DISPLAY_RECIPE_SCAN = 1400;
	public static final int DISPLAY_GROCERY_LIST = 1500;
	public static final int DISPLAY_MENU_PLANNER = 1700; 
    public static final int DISPLAY_MENU_PLANNER_RECIPE = 1800;
	public static final int DISPLAY_LEFTOVER = 1900;
	
	public static final int DISPLAY_UPSELL = 2000;
	public static final int DISPLAY_MENU_PLANNER_FROM_AD = 2100;
	public static final int DISPLAY_ADD_RECIPE = 2200;
	public static final int DISPLAY_RECIPE = 2300;
	public static final int DISPLAY_MENU_LIST = 2400;
	public static final int DISPLAY_MENU = 2500;
	public static final int DISPLAY_MY_MENUS = 2600;
	public static final int DISPLAY_PRIVATE_NOTES = 2700; 
    public static final int DISPLAY_FRIEND_PICKER = 2800; 
    public static final int DISPLAY_PRINT_RECIPE = 2900;
	public static final int DISPLAY_WEBVIEW = 3000;
    public static final int DISPLAY_BILLING = 3100;
    public static final int DISPLAY_IMPORT_RECIPE = 3200;
    public static final int DISPLAY_WEBVIEW_EDIT_RECIPE = 3300;
    public static final int PERFORM_ACTION = 3400;
    public static final int MENU_LIST = 3500;
    public static final int FROM_COLLECTIONS = 3600;
    public static final int DISPLAY_FOLDERS = 3700;
}
