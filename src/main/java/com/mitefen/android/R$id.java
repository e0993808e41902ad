/*
 * Holds 1174 static final int ids for the com.mitefen.android package in the Android R.id form,
 * along with an empty constructor and a static initializer. Values rise by exactly one from each
 * declared field to the next, from 2131361792 for ALT to 2131362965 for zoomedImageView, so no two
 * fields share a value. 1057 fields get their value from a constant initializer. The other 117 are
 * blank finals that the static block at the end fills in, and those values slot into the same
 * sequence. The class holds no mutable state; its only run-time work is that static block, which
 * runs once when the class is initialized.
 */
package com.mitefen.android;

/**
 * Final, with only static fields, so it cannot be subclassed and an instance would carry no state;
 * code reads values as R$id.NAME. Declaration position fixes each value: the field at zero-based
 * position n equals 2131361792 plus n. That rule is how the blank finals below can be checked
 * against their slot, for example aboutMeText at position 15 gets 2131361807.
 */
public final class R$id {

    /**
     * Smallest value in the class. The names written wholly in capitals, ALT through TOP_START at
     * 2131361792 to 2131361806, come before every lowercase name. This matches character-code
     * order, where capital letters precede the underscore and the underscore precedes lowercase
     * letters. With a constant initializer this is a compile-time constant, which Java copies into
     * any class that refers to it.
     */
    public static final int ALT = 2131361792;

    public static final int BOTTOM_END = 2131361793;

    public static final int BOTTOM_SHEET_PAGE = 2131361794;

    public static final int BOTTOM_START = 2131361795;

    /**
     * The modifier-style names are not adjacent: ALT 2131361792, CTRL 2131361796, FUNCTION
     * 2131361797, META 2131361798, SHIFT 2131361800 and SYM 2131361804 are interleaved with
     * BOTTOM_ and SHOW_ names. A loop over a numeric range cannot pick out just this set; list the
     * fields explicitly.
     */
    public static final int CTRL = 2131361796;

    public static final int FUNCTION = 2131361797;

    public static final int META = 2131361798;

    public static final int NO_DEBUG = 2131361799;

    public static final int SHIFT = 2131361800;

    public static final int SHOW_ALL = 2131361801;

    public static final int SHOW_PATH = 2131361802;

    public static final int SHOW_PROGRESS = 2131361803;

    public static final int SYM = 2131361804;

    public static final int TOP_END = 2131361805;

    /**
     * Last of the all-capital block at 2131361806. The next value, 2131361807, belongs to the
     * blank final aboutMeText assigned in the static block, not to about_me, which gets
     * 2131361808.
     */
    public static final int TOP_START = 2131361806;

    /**
     * Blank final: declared without a value and given 2131361807 in the static initializer. Java
     * requires a static blank final to be definitely assigned exactly once there, so deleting its
     * assignment stops the class compiling. It is not a constant variable, so it cannot be a case
     * label in a switch, and every read goes through the field at run time instead of being copied
     * into the caller.
     */
    public static final int aboutMeText;

    /**
     * Differs from aboutMeText only in spelling. The two are separate fields with separate values,
     * 2131361808 here and 2131361807 there, so code that matches one will not match the other.
     */
    public static final int about_me = 2131361808;

    public static final int accelerate = 2131361809;

    public static final int accessibility_action_clickable_span = 2131361810;

    /**
     * First of 32 fields suffixed 0 through 31, spanning 2131361811 to 2131361842. They follow
     * string order, not numeric order: _0, _1, _10 to _19, _2, _20 and so on. Computing an id as
     * this value plus n gives the wrong field for most n. For n = 2 that sum is 2131361813, which
     * is accessibility_custom_action_10; the real _2 value is 2131361823. Map an index to its
     * field explicitly.
     */
    public static final int accessibility_custom_action_0 = 2131361811;

    public static final int accessibility_custom_action_1 = 2131361812;

    public static final int accessibility_custom_action_10 = 2131361813;

    public static final int accessibility_custom_action_11 = 2131361814;

    public static final int accessibility_custom_action_12 = 2131361815;

    public static final int accessibility_custom_action_13 = 2131361816;

    public static final int accessibility_custom_action_14 = 2131361817;

    public static final int accessibility_custom_action_15 = 2131361818;

    public static final int accessibility_custom_action_16 = 2131361819;

    public static final int accessibility_custom_action_17 = 2131361820;

    public static final int accessibility_custom_action_18 = 2131361821;

    public static final int accessibility_custom_action_19 = 2131361822;

    /**
     * Traces the string ordering: _2 comes after _19 at 2131361822 and takes 2131361823, which is
     * eleven above _1 rather than one above it.
     */
    public static final int accessibility_custom_action_2 = 2131361823;

    public static final int accessibility_custom_action_20 = 2131361824;

    public static final int accessibility_custom_action_21 = 2131361825;

    public static final int accessibility_custom_action_22 = 2131361826;

    public static final int accessibility_custom_action_23 = 2131361827;

    public static final int accessibility_custom_action_24 = 2131361828;

    public static final int accessibility_custom_action_25 = 2131361829;

    public static final int accessibility_custom_action_26 = 2131361830;

    public static final int accessibility_custom_action_27 = 2131361831;

    public static final int accessibility_custom_action_28 = 2131361832;

    public static final int accessibility_custom_action_29 = 2131361833;

    public static final int accessibility_custom_action_3 = 2131361834;

    public static final int accessibility_custom_action_30 = 2131361835;

    public static final int accessibility_custom_action_31 = 2131361836;

    public static final int accessibility_custom_action_4 = 2131361837;

    public static final int accessibility_custom_action_5 = 2131361838;

    public static final int accessibility_custom_action_6 = 2131361839;

    public static final int accessibility_custom_action_7 = 2131361840;

    public static final int accessibility_custom_action_8 = 2131361841;

    /**
     * Last of the suffixed group at 2131361842. The 32 values form one unbroken range from
     * 2131361811 to here, with action0 at 2131361843 just outside. A range test between the _0
     * value and this one therefore covers the whole group, even though the order inside the range
     * is not numeric.
     */
    public static final int accessibility_custom_action_9 = 2131361842;

    /**
     * Digits sort before capital letters, so action0 precedes actionButton and actionDown. The
     * next value, 2131361844, goes to the blank final actionButton.
     */
    public static final int action0 = 2131361843;

    /**
     * Receives 2131361844 in the static block, one above action0. Because it is not a compile-time
     * constant, a switch over ids cannot list it as a case label; an if chain or equality test is
     * needed for this field.
     */
    public static final int actionButton;

    /**
     * actionDown, actionDownUp and actionUp take 2131361845 to 2131361847. Capital letters sort
     * below the underscore, so all three come before action_add at 2131361848.
     */
    public static final int actionDown = 2131361845;

    public static final int actionDownUp = 2131361846;

    public static final int actionUp = 2131361847;

    /**
     * Starts the action_ names, which run to action_view at 2131361899. The values give no sign of
     * which of these belong together; any grouping rests on the names alone, so code that treats a
     * subset specially has to list its members.
     */
    public static final int action_add = 2131361848;

    public static final int action_add_meal_plan_to_gl = 2131361849;

    public static final int action_add_note = 2131361850;

    public static final int action_add_recipe_to_folder = 2131361851;

    public static final int action_app_update = 2131361852;

    public static final int action_bar = 2131361853;

    public static final int action_bar_activity_content = 2131361854;

    public static final int action_bar_container = 2131361855;

    public static final int action_bar_root = 2131361856;

    public static final int action_bar_spinner = 2131361857;

    public static final int action_bar_subtitle = 2131361858;

    public static final int action_bar_title = 2131361859;

    public static final int action_change_view = 2131361860;

    public static final int action_clear_all = 2131361861;

    public static final int action_clear_marked = 2131361862;

    public static final int action_container = 2131361863;

    public static final int action_context_bar = 2131361864;

    public static final int action_create_account = 2131361865;

    public static final int action_delete_meal_plan_item = 2131361866;

    public static final int action_delete_myrecipes = 2131361867;

    public static final int action_divider = 2131361868;

    public static final int action_edit_grocerylist = 2131361869;

    public static final int action_edit_meal_plan = 2131361870;

    public static final int action_edit_myrecipes = 2131361871;

    public static final int action_filter_myrecipes = 2131361872;

    public static final int action_help = 2131361873;

    public static final int action_image = 2131361874;

    public static final int action_menu_divider = 2131361875;

    public static final int action_menu_presenter = 2131361876;

    public static final int action_mode_bar = 2131361877;

    public static final int action_mode_bar_stub = 2131361878;

    public static final int action_mode_close_button = 2131361879;

    public static final int action_move_recipe_from_folder = 2131361880;

    public static final int action_pro_upgrade = 2131361881;

    public static final int action_refresh_meal_plan = 2131361882;

    public static final int action_remove_recipe_from_folder = 2131361883;

    public static final int action_remove_recipe_from_my_recipes = 2131361884;

    public static final int action_reply = 2131361885;

    public static final int action_save_changes = 2131361886;

    public static final int action_save_meal_plan_item = 2131361887;

    public static final int action_search = 2131361888;

    public static final int action_search_all = 2131361889;

    public static final int action_search_cooks = 2131361890;

    public static final int action_search_myrecipes = 2131361891;

    public static final int action_send_feedback = 2131361892;

    public static final int action_settings = 2131361893;

    public static final int action_share_article = 2131361894;

    public static final int action_share_grocerylist = 2131361895;

    public static final int action_share_meal_plan = 2131361896;

    public static final int action_text = 2131361897;

    public static final int action_update = 2131361898;

    public static final int action_view = 2131361899;

    /**
     * Comes after every action_ name, not before them. Comparing "action_" with "actions", the
     * seventh character is the underscore (95) against s (115), so action_view at 2131361899
     * precedes actions at 2131361900.
     */
    public static final int actions = 2131361900;

    public static final int activity_chooser_view_content = 2131361901;

    /**
     * activity_force_update_body, _continue, _img and _text_container hold the consecutive values
     * 2131361902 to 2131361905. All four have constant initializers and are usable as switch case
     * labels.
     */
    public static final int activity_force_update_body = 2131361902;

    public static final int activity_force_update_continue = 2131361903;

    public static final int activity_force_update_img = 2131361904;

    public static final int activity_force_update_text_container = 2131361905;

    public static final int actor_avatar = 2131361906;

    /**
     * Blank final set to 2131361907, between actor_avatar at 2131361906 and ad_banner at
     * 2131361908. Capital L sorts below the underscore, which places it ahead of ad_banner.
     */
    public static final int adLayout;

    public static final int ad_banner = 2131361908;

    public static final int add = 2131361909;

    /**
     * Opens a run where the static block supplies most of the values. addButton 2131361910,
     * addFolderNameEditText 2131361911 and addFolderTextInputLayout 2131361912 are blank finals.
     * The constant addFolderToolbarViewStub takes 2131361913. Then addNoteButton through
     * addToMealPlannerButton are blank finals again, at 2131361914 to 2131361918.
     */
    public static final int addButton;

    public static final int addFolderNameEditText;

    public static final int addFolderTextInputLayout;

    /**
     * The one constant in the add-prefixed camel-case run, so among its neighbours it alone can
     * appear as a switch case label.
     */
    public static final int addFolderToolbarViewStub = 2131361913;

    public static final int addNoteButton;

    public static final int addPhotoButton;

    public static final int addToFolderButton;

    public static final int addToGroceryListButton;

    public static final int addToMealPlannerButton;

    /**
     * The underscore names add_button_container through add_to_new_folder_button take 2131361919
     * to 2131361929. They follow addToMealPlannerButton because every capital letter sorts below
     * the underscore.
     */
    public static final int add_button_container = 2131361919;

    public static final int add_folder_fab = 2131361920;

    public static final int add_image = 2131361921;

    public static final int add_ingredients_button = 2131361922;

    public static final int add_meal_to_gl_fab = 2131361923;

    public static final int add_meal_to_meal_plan_fab = 2131361924;

    public static final int add_new_folder = 2131361925;

    public static final int add_to_gl_dialog_footer = 2131361926;

    public static final int add_to_gl_dialog_header = 2131361927;

    public static final int add_to_gl_ingredient_list_item = 2131361928;

    public static final int add_to_new_folder_button = 2131361929;

    public static final int adjust_height = 2131361930;

    public static final int adjust_width = 2131361931;

    public static final int advancedSearchFab;

    public static final int advertiser = 2131361933;

    public static final int alertTitle = 2131361934;

    public static final int aligned = 2131361935;

    public static final int all = 2131361936;

    public static final int allStates = 2131361937;

    public static final int always = 2131361938;

    public static final int animateToEnd = 2131361939;

    public static final int animateToStart = 2131361940;

    public static final int antiClockwise = 2131361941;

    public static final int anticipate = 2131361942;

    /**
     * Three similar names hold distinct values: appBarLayout 2131361943, appbar 2131361946 and
     * appbar_article 2131361947. The first and last are blank finals and appbar is a constant, so
     * only appbar may appear in a switch case.
     */
    public static final int appBarLayout;

    public static final int appToolbar;

    public static final int app_icon = 2131361945;

    public static final int appbar = 2131361946;

    public static final int appbar_article;

    public static final int arc = 2131361948;

    /**
     * arrowLeft and arrowRight are blank finals with adjacent values 2131361949 and 2131361950,
     * assigned in the same order in the static block.
     */
    public static final int arrowLeft;

    public static final int arrowRight;

    /**
     * Takes 2131361951 from its position between arrowRight and articleAppToolbar. Declaration
     * position, not spelling, sets values here, so reading nearby names for alphabetical order
     * does not predict this field's number.
     */
    public static final int articleVeldaRix;

    public static final int articleAppToolbar;

    public static final int articleCollapsingToolbar;

    public static final int articleFooterAd;

    public static final int article_photos = 2131361955;

    public static final int asConfigured = 2131361956;

    /**
     * aspectRatioImageView and aspectRatioTextView are constants at 2131361957 and 2131361958. The
     * camel-case names come before aspect_ratio_action at 2131361959, following the
     * capital-before-underscore rule.
     */
    public static final int aspectRatioImageView = 2131361957;

    public static final int aspectRatioTextView = 2131361958;

    public static final int aspect_ratio_action = 2131361959;

    public static final int async = 2131361960;

    public static final int auto = 2131361961;

    public static final int autoComplete = 2131361962;

    public static final int autoCompleteToEnd = 2131361963;

    public static final int autoCompleteToStart = 2131361964;

    public static final int automatic = 2131361965;

    /**
     * Blank final at 2131361966. It is a separate id from actor_avatar 2131361906, invited_avatar
     * 2131362359, replier_avatar 2131362641 and reviewer_avatar 2131362656. Matching on avatar
     * will not catch those.
     */
    public static final int avatar;

    public static final int background = 2131361967;

    public static final int background_image = 2131361968;

    public static final int background_image_scrim = 2131361969;

    public static final int badge = 2131361970;

    public static final int banner = 2131361971;

    public static final int barrier = 2131361972;

    public static final int baseline = 2131361973;

    public static final int beginOnFirstDraw = 2131361974;

    public static final int beginning = 2131361975;

    public static final int bestChoice = 2131361976;

    /**
     * mitefen_join_button, mitefen_register_button and mitefen_sign_in_button hold 2131361977 to
     * 2131361979. They sit between bestChoice and blocking, and their values follow that position.
     */
    public static final int mitefen_join_button = 2131361977;

    public static final int mitefen_register_button = 2131361978;

    public static final int mitefen_sign_in_button = 2131361979;

    public static final int blocking = 2131361980;

    public static final int body = 2131361981;

    public static final int bottom = 2131361982;

    public static final int bottom_container = 2131361983;

    public static final int bounce = 2131361984;

    public static final int bounceBoth = 2131361985;

    public static final int bounceEnd = 2131361986;

    public static final int bounceStart = 2131361987;

    public static final int box_count = 2131361988;

    /**
     * The browse_ list-item names take 2131361989 to 2131361994: two for cooks and four for
     * search, the cooks pair first because c sorts before s.
     */
    public static final int browse_cooks_footer_list_item = 2131361989;

    public static final int browse_cooks_header_list_item = 2131361990;

    public static final int browse_search_footer_list_item = 2131361991;

    public static final int browse_search_header_list_item = 2131361992;

    public static final int browse_search_icon_list_item = 2131361993;

    public static final int browse_search_thumbnail_list_item = 2131361994;

    public static final int browser_actions_header_text = 2131361995;

    public static final int browser_actions_menu_item_icon = 2131361996;

    public static final int browser_actions_menu_item_text = 2131361997;

    public static final int browser_actions_menu_items = 2131361998;

    public static final int browser_actions_menu_view = 2131361999;

    /**
     * bt_fullscreen 2131362000, exo_fullscreen 2131362197 and exo_minimal_fullscreen 2131362201
     * are three unrelated values despite the shared word.
     */
    public static final int bt_fullscreen = 2131362000;

    public static final int btn_delete = 2131362001;

    public static final int btn_edit = 2131362002;

    /**
     * button, buttonPanel, buttons and buttonsContainer take 2131362003 to 2131362006. A name that
     * is a prefix of another sorts first, so button precedes buttonPanel. The capital P places
     * buttonPanel before buttons.
     */
    public static final int button = 2131362003;

    public static final int buttonPanel = 2131362004;

    public static final int buttons = 2131362005;

    public static final int buttonsContainer = 2131362006;

    /**
     * Blank final at 2131362007. The lowercase c followed by capital L sorts below "ca", which
     * puts it ahead of cache_measures at 2131362008. lLImageContainer at 2131362374 is a different
     * field with its own value.
     */
    public static final int cLImageContainer;

    public static final int cache_measures = 2131362008;

    /**
     * calendarDateHeader and calendarView are blank finals at 2131362009 and 2131362010. Neither
     * can be a switch case label.
     */
    public static final int calendarDateHeader;

    public static final int calendarView;

    public static final int callMeasure = 2131362011;

    public static final int call_to_action_button = 2131362012;

    public static final int calorie_value = 2131362013;

    public static final int calories_from_fat_value = 2131362014;

    /**
     * Blank final at 2131362015. cancel_action 2131362016, cancel_button 2131362017 and
     * material_timepicker_cancel_button 2131362425 are constants with different values, so
     * cancelButton and cancel_button do not match each other.
     */
    public static final int cancelButton;

    public static final int cancel_action = 2131362016;

    public static final int cancel_button = 2131362017;

    public static final int carryVelocity = 2131362018;

    public static final int center = 2131362019;

    public static final int centerCrop = 2131362020;

    public static final int centerInside = 2131362021;

    public static final int center_horizontal = 2131362022;

    public static final int center_vertical = 2131362023;

    /**
     * chain, chain2 and chains take 2131362024 to 2131362026. chain2 precedes chains because the
     * digit 2 sorts below s.
     */
    public static final int chain = 2131362024;

    public static final int chain2 = 2131362025;

    public static final int chains = 2131362026;

    public static final int checkbox = 2131362027;

    public static final int checked = 2131362028;

    public static final int checked_icon = 2131362029;

    /**
     * chipGroup and circlePageIndicator are blank finals at 2131362030 and 2131362036, each set in
     * the static block.
     */
    public static final int chipGroup;

    public static final int chips_collapse_layout = 2131362031;

    public static final int cholesterol_layout = 2131362032;

    public static final int choosePhoto = 2131362033;

    public static final int choose_folder = 2131362034;

    public static final int chronometer = 2131362035;

    public static final int circlePageIndicator;

    public static final int circle_center = 2131362037;

    public static final int clear_all_options_button = 2131362038;

    public static final int clear_text = 2131362039;

    public static final int clip_horizontal = 2131362040;

    public static final int clip_recipe = 2131362041;

    public static final int clip_toolbar = 2131362042;

    public static final int clip_vertical = 2131362043;

    public static final int clockwise = 2131362044;

    public static final int closest = 2131362045;

    public static final int collapseActionView = 2131362046;

    /**
     * collapsingToolbar and collapsingToolbarLayout are blank finals at 2131362047 and 2131362048.
     * articleCollapsingToolbar at 2131361953 is a third, distinct value.
     */
    public static final int collapsingToolbar;

    public static final int collapsingToolbarLayout;

    public static final int collection_list_item = 2131362049;

    public static final int collections_view_fragment = 2131362050;

    /**
     * Ten com_facebook_ prefixed constants run from 2131362051 to 2131362060 without a gap. A
     * range test between the first and last value picks out exactly these ten.
     */
    public static final int com_facebook_body_frame = 2131362051;

    public static final int com_facebook_button_xout = 2131362052;

    public static final int com_facebook_device_auth_instructions = 2131362053;

    public static final int com_facebook_fragment_container = 2131362054;

    public static final int com_facebook_login_fragment_progress_bar = 2131362055;

    public static final int com_facebook_smart_instructions_0 = 2131362056;

    public static final int com_facebook_smart_instructions_or = 2131362057;

    public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131362058;

    public static final int com_facebook_tooltip_bubble_view_text_body = 2131362059;

    public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131362060;

    public static final int compress = 2131362061;

    public static final int confirm_button = 2131362062;

    public static final int confirmation_code = 2131362063;

    public static final int constraint = 2131362064;

    public static final int container = 2131362065;

    /**
     * Blank final at 2131362066, wedged between the constants container 2131362065 and
     * contentPanel 2131362067. The static block assigns it; content_frame follows at 2131362068.
     */
    public static final int content;

    public static final int contentPanel = 2131362067;

    public static final int content_frame = 2131362068;

    public static final int content_scroll = 2131362069;

    public static final int contiguous = 2131362070;

    public static final int continuousVelocity = 2131362071;

    public static final int cook_search_result_list_item = 2131362072;

    public static final int cook_time_text = 2131362073;

    public static final int coordinator = 2131362074;

    /**
     * cos is 2131362075 and sin is 2131362727. The two are far apart, so no arithmetic on one
     * value yields the other.
     */
    public static final int cos = 2131362075;

    public static final int counterclockwise = 2131362076;

    public static final int courses_spinner = 2131362077;

    public static final int cradle = 2131362078;

    public static final int create_account_button = 2131362079;

    public static final int credit_card_item = 2131362080;

    public static final int cropRotateToolbar = 2131362081;

    public static final int crop_action = 2131362082;

    public static final int currentState = 2131362083;

    public static final int custom = 2131362084;

    public static final int customPanel = 2131362085;

    public static final int cut = 2131362086;

    public static final int dark = 2131362087;

    public static final int dataBinding = 2131362088;

    /**
     * dateSelector and dateSelectorArrow are consecutive blank finals at 2131362089 and
     * 2131362090.
     */
    public static final int dateSelector;

    public static final int dateSelectorArrow;

    public static final int date_picker_actions = 2131362091;

    public static final int decelerate = 2131362092;

    public static final int decelerateAndComplete = 2131362093;

    public static final int decor_content_parent = 2131362094;

    public static final int decorated_disabled = 2131362095;

    public static final int default_activity_button = 2131362096;

    public static final int defaults = 2131362097;

    public static final int deltaRelative = 2131362098;

    public static final int dependency_ordering = 2131362099;

    public static final int design_bottom_sheet = 2131362100;

    public static final int design_menu_item_action_area = 2131362101;

    public static final int design_menu_item_action_area_stub = 2131362102;

    public static final int design_menu_item_text = 2131362103;

    public static final int design_navigation_view = 2131362104;

    public static final int details = 2131362105;

    /**
     * Blank final at 2131362106. The dialog_ underscore names that follow, dialog_button
     * 2131362107 and the dialog_editorials_explore_ run from 2131362108 to 2131362112, are
     * constants.
     */
    public static final int dialogToolbar;

    public static final int dialog_button = 2131362107;

    public static final int dialog_editorials_explore_close = 2131362108;

    public static final int dialog_editorials_explore_header_container = 2131362109;

    public static final int dialog_editorials_explore_loading = 2131362110;

    public static final int dialog_editorials_explore_recycler_view = 2131362111;

    public static final int dialog_editorials_explore_title = 2131362112;

    public static final int dietary_fiber_layout = 2131362113;

    public static final int dietary_restrictions_spinner = 2131362114;

    public static final int dietary_restrictions_title = 2131362115;

    public static final int dimensions = 2131362116;

    public static final int direct = 2131362117;

    public static final int disableHome = 2131362118;

    public static final int disableIntraAutoTransition = 2131362119;

    public static final int disablePostScroll = 2131362120;

    public static final int disableScroll = 2131362121;

    public static final int disable_prompt_text_view = 2131362122;

    public static final int disjoint = 2131362123;

    public static final int display_always = 2131362124;

    public static final int divider = 2131362125;

    public static final int doneButton = 2131362126;

    public static final int down_arrow_indicator = 2131362127;

    /**
     * Eight drag names take 2131362128 to 2131362135 in string order: Anticlockwise, Clockwise,
     * Down, End, Left, Right, Start, Up. dragLeft and dragRight happen to be adjacent, but
     * dragDown and dragUp are five apart, so no offset links a direction to its opposite.
     */
    public static final int dragAnticlockwise = 2131362128;

    public static final int dragClockwise = 2131362129;

    public static final int dragDown = 2131362130;

    public static final int dragEnd = 2131362131;

    public static final int dragLeft = 2131362132;

    public static final int dragRight = 2131362133;

    public static final int dragStart = 2131362134;

    public static final int dragUp = 2131362135;

    /**
     * Blank final at 2131362136. filterDrawer at 2131362241 is a different blank final, so the two
     * cannot be confused in a lookup.
     */
    public static final int drawer;

    public static final int dropdown_menu = 2131362137;

    public static final int easeIn = 2131362138;

    public static final int easeInOut = 2131362139;

    public static final int easeOut = 2131362140;

    /**
     * The compass names are spread out: east 2131362141, north 2131362515, south 2131362741 and
     * west 2131362952. Their numeric order is alphabetical, not clockwise, so sorting these values
     * does not give a compass order.
     */
    public static final int east = 2131362141;

    /**
     * eatingStylePreferenceSpinner, editFoldersFooterAd and editProfileFab are blank finals at
     * 2131362142, 2131362144 and 2131362145. The constant edge sits at 2131362143 between the
     * first two.
     */
    public static final int eatingStylePreferenceSpinner;

    public static final int edge = 2131362143;

    public static final int editFoldersFooterAd;

    public static final int editProfileFab;

    public static final int edit_button = 2131362146;

    public static final int edit_notes = 2131362147;

    public static final int edit_query = 2131362148;

    public static final int edit_text_id = 2131362149;

    public static final int editable_folder_browse_list_item = 2131362150;

    public static final int editable_section_header_list_item = 2131362151;

    /**
     * Blank final at 2131362152. The constant editorials_explore_button is the very next value,
     * 2131362153. Despite the near-identical names they are different ids, and only the underscore
     * one is a compile-time constant.
     */
    public static final int editorialsExploreButton;

    public static final int editorials_explore_button = 2131362153;

    public static final int editorials_explore_chip = 2131362154;

    public static final int editorials_explore_chip_container = 2131362155;

    public static final int editorials_list_item_body = 2131362156;

    public static final int editorials_list_item_container = 2131362157;

    public static final int editorials_list_item_image = 2131362158;

    public static final int editorials_list_item_title = 2131362159;

    public static final int elastic = 2131362160;

    public static final int email = 2131362161;

    /**
     * Blank final at 2131362162, between the constants email 2131362161 and email_wrapper
     * 2131362163.
     */
    public static final int emailAddressText;

    public static final int email_wrapper = 2131362163;

    public static final int embed = 2131362164;

    /**
     * emptyAction, emptyIcon, emptyText and emptyView are four consecutive blank finals,
     * 2131362165 to 2131362168. All four get their values in the static block.
     */
    public static final int emptyAction;

    public static final int emptyIcon;

    public static final int emptyText;

    public static final int emptyView;

    public static final int end = 2131362169;

    public static final int endToStart = 2131362170;

    public static final int end_icon = 2131362171;

    public static final int end_padder = 2131362172;

    public static final int enterAlways = 2131362173;

    public static final int enterAlwaysCollapsed = 2131362174;

    public static final int escape = 2131362175;

    public static final int exclude_ingredients_title = 2131362176;

    public static final int exclude_ingredients_token_complete_textview = 2131362177;

    public static final int exitUntilCollapsed = 2131362178;

    /**
     * First of 49 exo_ constants, running unbroken to exo_vr at 2131362227. They follow string
     * order, so exo_pause 2131362206, exo_play 2131362207 and exo_play_pause 2131362208 end up
     * adjacent, while exo_prev at 2131362211 comes after exo_position.
     */
    public static final int exo_ad_overlay = 2131362179;

    public static final int exo_artwork = 2131362180;

    public static final int exo_audio_track = 2131362181;

    public static final int exo_basic_controls = 2131362182;

    public static final int exo_bottom_bar = 2131362183;

    public static final int exo_buffering = 2131362184;

    public static final int exo_center_controls = 2131362185;

    public static final int exo_check = 2131362186;

    public static final int exo_content_frame = 2131362187;

    public static final int exo_controller = 2131362188;

    public static final int exo_controller_placeholder = 2131362189;

    public static final int exo_controls_background = 2131362190;

    public static final int exo_duration = 2131362191;

    public static final int exo_error_message = 2131362192;

    public static final int exo_extra_controls = 2131362193;

    public static final int exo_extra_controls_scroll_view = 2131362194;

    /**
     * exo_ffwd and exo_ffwd_with_amount are 2131362195 and 2131362196. The matching pair exo_rew
     * and exo_rew_with_amount are 2131362215 and 2131362216, twenty above. That spacing comes from
     * the names in between, not from any rule.
     */
    public static final int exo_ffwd = 2131362195;

    public static final int exo_ffwd_with_amount = 2131362196;

    public static final int exo_fullscreen = 2131362197;

    public static final int exo_icon = 2131362198;

    public static final int exo_main_text = 2131362199;

    public static final int exo_minimal_controls = 2131362200;

    public static final int exo_minimal_fullscreen = 2131362201;

    public static final int exo_next = 2131362202;

    public static final int exo_overflow_hide = 2131362203;

    public static final int exo_overflow_show = 2131362204;

    public static final int exo_overlay = 2131362205;

    public static final int exo_pause = 2131362206;

    public static final int exo_play = 2131362207;

    public static final int exo_play_pause = 2131362208;

    public static final int exo_playback_speed = 2131362209;

    public static final int exo_position = 2131362210;

    public static final int exo_prev = 2131362211;

    public static final int exo_progress = 2131362212;

    public static final int exo_progress_placeholder = 2131362213;

    public static final int exo_repeat_toggle = 2131362214;

    public static final int exo_rew = 2131362215;

    public static final int exo_rew_with_amount = 2131362216;

    public static final int exo_settings = 2131362217;

    public static final int exo_settings_listview = 2131362218;

    public static final int exo_shuffle = 2131362219;

    public static final int exo_shutter = 2131362220;

    public static final int exo_sub_text = 2131362221;

    public static final int exo_subtitle = 2131362222;

    public static final int exo_subtitles = 2131362223;

    public static final int exo_text = 2131362224;

    public static final int exo_time = 2131362225;

    public static final int exo_track_selection_view = 2131362226;

    public static final int exo_vr = 2131362227;

    /**
     * Blank final at 2131362228. It follows exo_vr because p sorts above o. Capital G sorts below
     * the underscore, which places it before expand_activities_button at 2131362229.
     */
    public static final int expandGroceryListAddItemArrow;

    public static final int expand_activities_button = 2131362229;

    public static final int expandableFabLayout;

    public static final int expanded_menu = 2131362231;

    /**
     * fab and fabSubmit are blank finals at 2131362232 and 2131362233.
     * folderDetailExpandableFabLayout at 2131362260 and expandableFabLayout at 2131362230 are
     * further distinct blank finals.
     */
    public static final int fab;

    public static final int fabSubmit;

    public static final int facebook_sign_in_button = 2131362234;

    public static final int fade = 2131362235;

    public static final int favoriteButton;

    public static final int fill = 2131362237;

    public static final int fill_horizontal = 2131362238;

    public static final int fill_vertical = 2131362239;

    public static final int filled = 2131362240;

    public static final int filterDrawer;

    /**
     * Constant at 2131362242, placed by declaration position just after filterDrawer and before
     * filter_footer_list_item at 2131362243.
     */
    public static final int filter_veldarix_list_item = 2131362242;

    public static final int filter_footer_list_item = 2131362243;

    public static final int filter_header_list_item = 2131362244;

    public static final int filter_list_item = 2131362245;

    /**
     * Blank final at 2131362246. lastNameText at 2131362380 is likewise a blank final, while
     * profile_first_name_container and profile_last_name_container are constants.
     */
    public static final int firstNameText;

    public static final int fit = 2131362247;

    public static final int fitBottomStart = 2131362248;

    public static final int fitCenter = 2131362249;

    public static final int fitEnd = 2131362250;

    public static final int fitStart = 2131362251;

    public static final int fitToContents = 2131362252;

    public static final int fitXY = 2131362253;

    public static final int fixed = 2131362254;

    public static final int fixed_height = 2131362255;

    public static final int fixed_width = 2131362256;

    public static final int flip = 2131362257;

    public static final int floating = 2131362258;

    public static final int focusCrop = 2131362259;

    public static final int folderDetailExpandableFabLayout;

    public static final int folder_browse_footer_list_item = 2131362261;

    public static final int folder_browse_header_list_item = 2131362262;

    public static final int folder_browse_list_item = 2131362263;

    public static final int folder_name_entry = 2131362264;

    public static final int folder_name_entry_wrapper = 2131362265;

    public static final int follow_button = 2131362266;

    /**
     * followersStatistic and followingStatistic are blank finals at 2131362267 and 2131362268.
     * recipesStatistic at 2131362632 is the third of the same kind.
     */
    public static final int followersStatistic;

    public static final int followingStatistic;

    public static final int forever = 2131362269;

    public static final int forgot_password = 2131362270;

    public static final int fragment_container_view_tag = 2131362271;

    /**
     * The six fragment_recommend_update_ fields span 2131362272 to 2131362277. Of these, _body,
     * _button and _later are blank finals (2131362272, 2131362273, 2131362275), while
     * _buttons_container, _sub_image and _title are constants. Within this run, only the constants
     * can serve as case labels.
     */
    public static final int fragment_recommend_update_body;

    public static final int fragment_recommend_update_button;

    public static final int fragment_recommend_update_buttons_container = 2131362274;

    public static final int fragment_recommend_update_later;

    public static final int fragment_recommend_update_sub_image = 2131362276;

    public static final int fragment_recommend_update_title = 2131362277;

    public static final int frame_button = 2131362278;

    /**
     * The weekday names are spread by alphabet: friday 2131362279, monday 2131362453, saturday
     * 2131362669, sunday 2131362783, thursday 2131362833, tuesday 2131362879, wednesday
     * 2131362951. Ordering or differencing these values gives no day-of-week order.
     */
    public static final int friday = 2131362279;

    public static final int frost = 2131362280;

    /**
     * Blank final at 2131362281, between the constants frost 2131362280 and fullscreen_header
     * 2131362282.
     */
    public static final int fullscreen_dialog_container;

    public static final int fullscreen_header = 2131362282;

    public static final int ghost_view = 2131362283;

    public static final int ghost_view_holder = 2131362284;

    public static final int gone = 2131362285;

    public static final int google_sign_in_button = 2131362286;

    public static final int graph = 2131362287;

    public static final int graph_wrap = 2131362288;

    /**
     * The groceryList camel-case run, 2131362289 to 2131362297, mixes kinds. AddExpansionView,
     * AddExpansionViewStub and AddToolbar are constants. AddItemTextInputLayout,
     * AddToolbarViewStub, IngredientAutocomplete and the three Item fields are blank finals.
     */
    public static final int groceryListAddExpansionView = 2131362289;

    public static final int groceryListAddExpansionViewStub = 2131362290;

    public static final int groceryListAddItemTextInputLayout;

    public static final int groceryListAddToolbar = 2131362292;

    public static final int groceryListAddToolbarViewStub;

    public static final int groceryListIngredientAutocomplete;

    public static final int groceryListItemDepartment;

    public static final int groceryListItemNotes;

    /**
     * Blank final at 2131362297. It differs from item_quantity at 2131362368; likewise
     * groceryListItemDepartment and groceryListItemNotes differ from item_department and
     * item_notes.
     */
    public static final int groceryListItemQuantity;

    public static final int grocery_list_editable_item = 2131362298;

    public static final int grocery_list_footer_list_item = 2131362299;

    public static final int grocery_list_header_list_item = 2131362300;

    public static final int grocery_list_item = 2131362301;

    public static final int group_base = 2131362302;

    public static final int group_divider = 2131362303;

    public static final int group_meal_plan = 2131362304;

    public static final int grouping = 2131362305;

    public static final int groups = 2131362306;

    public static final int guest_sign_in_button = 2131362307;

    public static final int happy_button = 2131362308;

    public static final int header = 2131362309;

    public static final int header_action_button = 2131362310;

    public static final int header_text = 2131362311;

    public static final int header_title = 2131362312;

    public static final int headline = 2131362313;

    public static final int hide_ime_id = 2131362314;

    public static final int hideable = 2131362315;

    public static final int home = 2131362316;

    public static final int homeAsUp = 2131362317;

    public static final int honorRequest = 2131362318;

    public static final int horizontal_only = 2131362319;

    public static final int household_description = 2131362320;

    public static final int household_header = 2131362321;

    public static final int household_list_item = 2131362322;

    /**
     * household_loader_id 2131362323, profile_detail_loader_id 2131362600,
     * profile_summary_loader_id 2131362603 and taste_preference_options_loader_id 2131362807 are
     * distinct from one another. Because all values in the class differ, none of them clashes with
     * any other field here either.
     */
    public static final int household_loader_id = 2131362323;

    public static final int icon = 2131362324;

    public static final int icon_group = 2131362325;

    public static final int icon_only = 2131362326;

    public static final int ifRoom = 2131362327;

    public static final int ignore = 2131362328;

    public static final int ignoreRequest = 2131362329;

    public static final int image = 2131362330;

    public static final int imageView = 2131362331;

    public static final int image_container = 2131362332;

    /**
     * imagesViewPager, imgDone and imgUser are consecutive blank finals at 2131362333 to
     * 2131362335.
     */
    public static final int imagesViewPager;

    public static final int imgDone;

    public static final int imgUser;

    public static final int img_no_folders = 2131362336;

    public static final int immediateStop = 2131362337;

    /**
     * Six inbox_ constants run from 2131362338 to 2131362343: footer, header, then three
     * notification item kinds and the unknown one in string order.
     */
    public static final int inbox_footer_list_item = 2131362338;

    public static final int inbox_header_list_item = 2131362339;

    public static final int inbox_notification_friend_list_item = 2131362340;

    public static final int inbox_notification_recipe_list_item = 2131362341;

    public static final int inbox_notification_system_list_item = 2131362342;

    public static final int inbox_notification_unknown_list_item = 2131362343;

    public static final int include = 2131362344;

    public static final int include_ingredients_token_complete_textview = 2131362345;

    public static final int included = 2131362346;

    public static final int indeterminate = 2131362347;

    public static final int info = 2131362348;

    public static final int info_button = 2131362349;

    public static final int ingredient_name = 2131362350;

    public static final int inline = 2131362351;

    public static final int insights_button = 2131362352;

    /**
     * Blank final at 2131362353. The constants instructions_text_content_frame and
     * instructions_webcontent_framecontent_frame follow at 2131362354 and 2131362355.
     */
    public static final int instructionsText;

    public static final int instructions_text_content_frame = 2131362354;

    public static final int instructions_webcontent_framecontent_frame = 2131362355;

    public static final int intro_view = 2131362356;

    public static final int invisible = 2131362357;

    public static final int invitation_status_indicator = 2131362358;

    public static final int invited_avatar = 2131362359;

    public static final int invited_username = 2131362360;

    public static final int inward = 2131362361;

    public static final int is_pooling_container_tag = 2131362362;

    public static final int italic = 2131362363;

    public static final int item_department = 2131362364;

    public static final int item_name = 2131362365;

    public static final int item_notes = 2131362366;

    public static final int item_percent_daily_value = 2131362367;

    public static final int item_quantity = 2131362368;

    public static final int item_text = 2131362369;

    public static final int item_touch_helper_previous_elevation = 2131362370;

    public static final int join_options_frame = 2131362371;

    public static final int jumpToEnd = 2131362372;

    public static final int jumpToStart = 2131362373;

    /**
     * Blank final at 2131362374. Lowercase l then capital L sorts below "la", which puts it ahead
     * of label at 2131362375.
     */
    public static final int lLImageContainer;

    public static final int label = 2131362375;

    public static final int label_container = 2131362376;

    public static final int labeled = 2131362377;

    public static final int large = 2131362378;

    public static final int large_quantity_button = 2131362379;

    public static final int lastNameText;

    public static final int last_rated_at_date_text = 2131362381;

    public static final int layout = 2131362382;

    public static final int learn_more_text = 2131362383;

    public static final int left = 2131362384;

    public static final int leftToRight = 2131362385;

    public static final int legacy = 2131362386;

    public static final int light = 2131362387;

    public static final int lin_buttons = 2131362388;

    public static final int lin_rating = 2131362389;

    public static final int line1 = 2131362390;

    public static final int line3 = 2131362391;

    public static final int linear = 2131362392;

    public static final int listMode = 2131362393;

    public static final int list_item = 2131362394;

    public static final int list_item_editorial_category_arrow = 2131362395;

    public static final int list_item_editorial_category_title = 2131362396;

    public static final int list_item_editorial_subcategory_container = 2131362397;

    public static final int list_item_editorial_subcategory_title = 2131362398;

    /**
     * loading, loadingProgressBar and loadingView are blank finals at 2131362399 to 2131362401.
     * loading_small and loading_text follow as constants at 2131362402 and 2131362403.
     * profileLoadingView at 2131362596 is separate.
     */
    public static final int loading;

    public static final int loadingProgressBar;

    public static final int loadingView;

    public static final int loading_small = 2131362402;

    public static final int loading_text = 2131362403;

    public static final int m3_side_sheet = 2131362404;

    /**
     * Blank final at 2131362405. main_container at 2131362406 is a constant and a different id.
     */
    public static final int mainContent;

    public static final int main_container = 2131362406;

    public static final int marquee = 2131362407;

    public static final int masked = 2131362408;

    public static final int match_constraint = 2131362409;

    public static final int match_parent = 2131362410;

    /**
     * Twenty material_ constants run from 2131362411 to 2131362430 with no gap, so a range between
     * the first and last covers just them.
     */
    public static final int material_clock_display = 2131362411;

    public static final int material_clock_display_and_toggle = 2131362412;

    public static final int material_clock_face = 2131362413;

    public static final int material_clock_hand = 2131362414;

    public static final int material_clock_level = 2131362415;

    public static final int material_clock_period_am_button = 2131362416;

    public static final int material_clock_period_pm_button = 2131362417;

    public static final int material_clock_period_toggle = 2131362418;

    public static final int material_hour_text_input = 2131362419;

    public static final int material_hour_tv = 2131362420;

    public static final int material_label = 2131362421;

    public static final int material_minute_text_input = 2131362422;

    public static final int material_minute_tv = 2131362423;

    public static final int material_textinput_timepicker = 2131362424;

    public static final int material_timepicker_cancel_button = 2131362425;

    public static final int material_timepicker_container = 2131362426;

    public static final int material_timepicker_mode_button = 2131362427;

    public static final int material_timepicker_ok_button = 2131362428;

    public static final int material_timepicker_view = 2131362429;

    public static final int material_value_index = 2131362430;

    public static final int matrix = 2131362431;

    public static final int mcv_pager = 2131362432;

    public static final int mealPlanCalendarViewStub = 2131362433;

    public static final int mealPlanToolbar = 2131362434;

    public static final int mealPlanToolbarViewStub = 2131362435;

    public static final int meal_indicator = 2131362436;

    public static final int meal_name_text = 2131362437;

    public static final int meal_planner_footer_list_item = 2131362438;

    public static final int meal_planner_header_list_item = 2131362439;

    public static final int meal_planner_list_item = 2131362440;

    public static final int meal_spinner = 2131362441;

    public static final int mediaTypeIcon = 2131362442;

    public static final int media_actions = 2131362443;

    public static final int media_controller_compat_view_tag = 2131362444;

    public static final int medium_quantity_button = 2131362445;

    public static final int menu_add_photo = 2131362446;

    public static final int menu_buy_credits = 2131362447;

    public static final int message = 2131362448;

    public static final int messageFromApi = 2131362449;

    public static final int messenger_send_button = 2131362450;

    public static final int middle = 2131362451;

    public static final int mini = 2131362452;

    public static final int monday = 2131362453;

    public static final int monounsat_fat_layout = 2131362454;

    public static final int month_grid = 2131362455;

    public static final int month_navigation_bar = 2131362456;

    public static final int month_navigation_fragment_toggle = 2131362457;

    public static final int month_navigation_next = 2131362458;

    public static final int month_navigation_previous = 2131362459;

    public static final int month_title = 2131362460;

    public static final int motion_base = 2131362461;

    /**
     * Twenty-three mtrl_ constants run unbroken from 2131362462 to 2131362484.
     */
    public static final int mtrl_anchor_parent = 2131362462;

    public static final int mtrl_calendar_day_selector_frame = 2131362463;

    public static final int mtrl_calendar_days_of_week = 2131362464;

    public static final int mtrl_calendar_frame = 2131362465;

    public static final int mtrl_calendar_main_pane = 2131362466;

    public static final int mtrl_calendar_months = 2131362467;

    public static final int mtrl_calendar_selection_frame = 2131362468;

    public static final int mtrl_calendar_text_input_frame = 2131362469;

    public static final int mtrl_calendar_year_selector_frame = 2131362470;

    public static final int mtrl_card_checked_layer_id = 2131362471;

    public static final int mtrl_child_content_container = 2131362472;

    public static final int mtrl_internal_children_alpha_tag = 2131362473;

    public static final int mtrl_motion_snapshot_view = 2131362474;

    public static final int mtrl_picker_fullscreen = 2131362475;

    public static final int mtrl_picker_header = 2131362476;

    public static final int mtrl_picker_header_selection_text = 2131362477;

    public static final int mtrl_picker_header_title_and_selection = 2131362478;

    public static final int mtrl_picker_header_toggle = 2131362479;

    public static final int mtrl_picker_text_input_date = 2131362480;

    public static final int mtrl_picker_text_input_range_end = 2131362481;

    public static final int mtrl_picker_text_input_range_start = 2131362482;

    public static final int mtrl_picker_title_text = 2131362483;

    public static final int mtrl_view_tag_bottom_padding = 2131362484;

    public static final int multiply = 2131362485;

    /**
     * myHouseholdInviteEmailAddressContainer and myHouseholdInviteEmailAddressEntryText are blank
     * finals at 2131362486 and 2131362487.
     */
    public static final int myHouseholdInviteEmailAddressContainer;

    public static final int myHouseholdInviteEmailAddressEntryText;

    public static final int my_recipes_fragment = 2131362488;

    public static final int name = 2131362489;

    public static final int native_content_ad = 2131362490;

    public static final int native_content_ad_search_result_grid_item = 2131362491;

    public static final int native_content_ad_search_result_list_item = 2131362492;

    public static final int native_install_ad = 2131362493;

    public static final int native_install_ad_search_result_item = 2131362494;

    public static final int native_install_ad_search_result_list_item = 2131362495;

    public static final int navigation_bar_item_active_indicator_view = 2131362496;

    public static final int navigation_bar_item_icon_container = 2131362497;

    public static final int navigation_bar_item_icon_view = 2131362498;

    public static final int navigation_bar_item_labels_group = 2131362499;

    public static final int navigation_bar_item_large_label_view = 2131362500;

    public static final int navigation_bar_item_small_label_view = 2131362501;

    public static final int navigation_header_container = 2131362502;

    public static final int never = 2131362503;

    public static final int neverCompleteToEnd = 2131362504;

    public static final int neverCompleteToStart = 2131362505;

    public static final int never_display = 2131362506;

    /**
     * noConnectionStatusBar and noConnectionStatusBarStub are blank finals at 2131362507 and
     * 2131362508. no_connection_layout at 2131362511 is a constant.
     */
    public static final int noConnectionStatusBar;

    public static final int noConnectionStatusBarStub;

    public static final int noScroll = 2131362509;

    public static final int noState = 2131362510;

    public static final int no_connection_layout = 2131362511;

    public static final int non_pro_nutrition_facts = 2131362512;

    public static final int none = 2131362513;

    public static final int normal = 2131362514;

    public static final int north = 2131362515;

    public static final int notification_background = 2131362516;

    public static final int notification_main_column = 2131362517;

    public static final int notification_main_column_container = 2131362518;

    public static final int notification_preview = 2131362519;

    public static final int notification_seen_indicator = 2131362520;

    public static final int numberPicker = 2131362521;

    public static final int oauth_options_frame = 2131362522;

    public static final int oauth_registration_content_frame = 2131362523;

    public static final int oauth_sign_in_frame = 2131362524;

    /**
     * off is 2131362525 and on is 2131362526. "off" sorts first because f sorts below n.
     */
    public static final int off = 2131362525;

    public static final int on = 2131362526;

    public static final int onAttachStateChangeListener = 2131362527;

    public static final int onDateChanged = 2131362528;

    public static final int onInterceptTouchReturnSwipe = 2131362529;

    public static final int one = 2131362530;

    public static final int open_graph = 2131362531;

    /**
     * Fourteen open_search_ constants run from 2131362532 to 2131362545 without a gap.
     */
    public static final int open_search_bar_text_view = 2131362532;

    public static final int open_search_view_background = 2131362533;

    public static final int open_search_view_clear_button = 2131362534;

    public static final int open_search_view_content_container = 2131362535;

    public static final int open_search_view_divider = 2131362536;

    public static final int open_search_view_dummy_toolbar = 2131362537;

    public static final int open_search_view_edit_text = 2131362538;

    public static final int open_search_view_header_container = 2131362539;

    public static final int open_search_view_root = 2131362540;

    public static final int open_search_view_scrim = 2131362541;

    public static final int open_search_view_search_prefix = 2131362542;

    public static final int open_search_view_status_bar_spacer = 2131362543;

    public static final int open_search_view_toolbar = 2131362544;

    public static final int open_search_view_toolbar_container = 2131362545;

    public static final int or = 2131362546;

    public static final int other_months = 2131362547;

    public static final int out_of_range = 2131362548;

    public static final int outline = 2131362549;

    public static final int outward = 2131362550;

    public static final int overshoot = 2131362551;

    public static final int packed = 2131362552;

    public static final int page = 2131362553;

    public static final int paging_content = 2131362554;

    public static final int parallax = 2131362555;

    public static final int parent = 2131362556;

    public static final int parentPanel = 2131362557;

    public static final int parentRelative = 2131362558;

    public static final int parent_matrix = 2131362559;

    public static final int password = 2131362560;

    public static final int password_toggle = 2131362561;

    public static final int password_wrapper = 2131362562;

    public static final int path = 2131362563;

    public static final int pathRelative = 2131362564;

    public static final int peekHeight = 2131362565;

    public static final int percent = 2131362566;

    public static final int pin = 2131362567;

    /**
     * playerView 2131362568 and player_view 2131362569 are both constants, adjacent and distinct.
     * A switch may list both, but each matches only its own value.
     */
    public static final int playerView = 2131362568;

    public static final int player_view = 2131362569;

    public static final int pointer = 2131362570;

    public static final int polyunsat_fat_layout = 2131362571;

    public static final int pooling_container_listener_holder_tag = 2131362572;

    public static final int position = 2131362573;

    public static final int postLayout = 2131362574;

    public static final int poster = 2131362575;

    public static final int poster_details = 2131362576;

    public static final int potassium_layout = 2131362577;

    public static final int pressed = 2131362578;

    public static final int price = 2131362579;

    public static final int primary_button = 2131362580;

    public static final int primary_content_view = 2131362581;

    public static final int primary_editable_text = 2131362582;

    public static final int primary_text = 2131362583;

    /**
     * Blank final at 2131362584, between the constants primary_text and
     * private_notes_footer_list_item.
     */
    public static final int printRecipeButton;

    public static final int private_notes_footer_list_item = 2131362585;

    public static final int private_notes_header_list_item = 2131362586;

    public static final int private_notes_list_item = 2131362587;

    /**
     * proIcon and proLabel are blank finals at 2131362588 and 2131362589. The pro_ underscore
     * names that follow, 2131362590 to 2131362593, are constants.
     */
    public static final int proIcon;

    public static final int proLabel;

    public static final int pro_nutrition_facts_blur = 2131362590;

    public static final int pro_nutrition_facts_container = 2131362591;

    public static final int pro_overlay = 2131362592;

    public static final int pro_upsell_button = 2131362593;

    public static final int profileBanner = 2131362594;

    /**
     * profileEmailContainer and profileLoadingView are blank finals at 2131362595 and 2131362596,
     * while profileSummaryContainer at 2131362597 is a constant.
     */
    public static final int profileEmailContainer;

    public static final int profileLoadingView;

    public static final int profileSummaryContainer = 2131362597;

    public static final int profile_about_me_container = 2131362598;

    public static final int profile_bottom_bar = 2131362599;

    public static final int profile_detail_loader_id = 2131362600;

    public static final int profile_first_name_container = 2131362601;

    public static final int profile_last_name_container = 2131362602;

    public static final int profile_summary_loader_id = 2131362603;

    public static final int profile_website_container = 2131362604;

    /**
     * Blank final at 2131362605. progress_bar at 2131362606 is a constant with the next value.
     */
    public static final int progressBar;

    public static final int progress_bar = 2131362606;

    public static final int progress_circular = 2131362607;

    public static final int progress_horizontal = 2131362608;

    public static final int protein_layout = 2131362609;

    public static final int publisherVeldaRixView;

    public static final int radio = 2131362611;

    /**
     * Blank final at 2131362612. The constant rating_view at 2131362614 is a different id, with
     * rating_details at 2131362613 between them.
     */
    public static final int ratingView;

    public static final int rating_details = 2131362613;

    public static final int rating_view = 2131362614;

    public static final int ratio = 2131362615;

    /**
     * recipeClipperButton, recipePosterName and recipeScanButton are blank finals at 2131362616 to
     * 2131362618. recipe_clipper_fab 2131362619 and recipe_scan_fab 2131362630 are unrelated
     * constants.
     */
    public static final int recipeClipperButton;

    public static final int recipePosterName;

    public static final int recipeScanButton;

    public static final int recipe_clipper_fab = 2131362619;

    public static final int recipe_image_view = 2131362620;

    public static final int recipe_image_view_play_button = 2131362621;

    public static final int recipe_ingredients_footer_list_item = 2131362622;

    public static final int recipe_ingredients_header_list_item = 2131362623;

    public static final int recipe_ingredients_list_item = 2131362624;

    public static final int recipe_photos = 2131362625;

    public static final int recipe_review_footer_list_item = 2131362626;

    public static final int recipe_review_header_list_item = 2131362627;

    public static final int recipe_review_list_item = 2131362628;

    public static final int recipe_review_reply_list_item = 2131362629;

    public static final int recipe_scan_fab = 2131362630;

    public static final int recipe_section_text = 2131362631;

    public static final int recipesStatistic;

    public static final int rectangles = 2131362633;

    /**
     * Java names are case-sensitive, so recyclerView (blank final, 2131362634) and recyclerview
     * (blank final, 2131362636) are two fields with two values. The constant recyclerView_folders
     * at 2131362635 sits between them.
     */
    public static final int recyclerView;

    public static final int recyclerView_folders = 2131362635;

    public static final int recyclerview;

    public static final int registration_options_content_frame = 2131362637;

    public static final int relBar = 2131362638;

    /**
     * Blank final at 2131362639, one above the constant relBar at 2131362638.
     */
    public static final int relProgress;

    public static final int rel_empty_state = 2131362640;

    public static final int replier_avatar = 2131362641;

    public static final int replier_name = 2131362642;

    public static final int reply_action_text = 2131362643;

    public static final int reply_comment = 2131362644;

    public static final int reply_footer_list_item = 2131362645;

    public static final int reply_header_list_item = 2131362646;

    public static final int reply_poster_container = 2131362647;

    public static final int report_drawn = 2131362648;

    public static final int resendButton = 2131362649;

    public static final int reset_password_button = 2131362650;

    public static final int reverseSawtooth = 2131362651;

    public static final int review = 2131362652;

    public static final int reviewCountText;

    public static final int review_rating = 2131362654;

    public static final int review_text = 2131362655;

    public static final int reviewer_avatar = 2131362656;

    public static final int reviewer_name = 2131362657;

    public static final int right = 2131362658;

    public static final int rightToLeft = 2131362659;

    public static final int right_icon = 2131362660;

    public static final int right_side = 2131362661;

    public static final int rootView = 2131362662;

    public static final int rotateButton = 2131362663;

    public static final int rounded = 2131362664;

    public static final int row_index_key = 2131362665;

    public static final int sad_button = 2131362666;

    public static final int sale_text = 2131362667;

    public static final int sat_fat_layout = 2131362668;

    public static final int saturday = 2131362669;

    /**
     * saveButton is a blank final at 2131362670. The save_ underscore constants that follow start
     * at 2131362671.
     */
    public static final int saveButton;

    public static final int save_non_transition_alpha = 2131362671;

    public static final int save_overlay_view = 2131362672;

    public static final int sawtooth = 2131362673;

    public static final int scale = 2131362674;

    public static final int screen = 2131362675;

    /**
     * Blank final at 2131362676. scrimStub 2131362677 and scrim_background 2131362678 are
     * constants.
     */
    public static final int scrim;

    public static final int scrimStub = 2131362677;

    public static final int scrim_background = 2131362678;

    public static final int scroll = 2131362679;

    public static final int scrollIndicatorDown = 2131362680;

    public static final int scrollIndicatorUp = 2131362681;

    public static final int scrollView = 2131362682;

    public static final int scrollable = 2131362683;

    /**
     * scrollingToolbar, searchBarText and searchToolbar are blank finals at 2131362684, 2131362686
     * and 2131362687. search_bar at 2131362689 is a constant.
     */
    public static final int scrollingToolbar;

    public static final int scrollview_article = 2131362685;

    public static final int searchBarText;

    public static final int searchToolbar;

    public static final int search_badge = 2131362688;

    public static final int search_bar = 2131362689;

    public static final int search_button = 2131362690;

    public static final int search_close_btn = 2131362691;

    public static final int search_edit_frame = 2131362692;

    public static final int search_footer_list_item = 2131362693;

    public static final int search_go_btn = 2131362694;

    public static final int search_header_list_item = 2131362695;

    public static final int search_mag_icon = 2131362696;

    public static final int search_plate = 2131362697;

    public static final int search_result_grid_item = 2131362698;

    public static final int search_result_list_item = 2131362699;

    public static final int search_src_text = 2131362700;

    public static final int search_view_fragment = 2131362701;

    public static final int search_voice_btn = 2131362702;

    public static final int secondary_button = 2131362703;

    public static final int secondary_text = 2131362704;

    public static final int section_divider = 2131362705;

    public static final int section_header_list_item = 2131362706;

    public static final int see_more_text = 2131362707;

    public static final int select_dialog_listview = 2131362708;

    public static final int selectable_search_result_grid_item = 2131362709;

    public static final int selectable_search_result_list_item = 2131362710;

    public static final int selected = 2131362711;

    public static final int selected_indicator = 2131362712;

    public static final int selection_type = 2131362713;

    public static final int serving_size_header = 2131362714;

    public static final int servings_header = 2131362715;

    public static final int servings_icon = 2131362716;

    public static final int servings_per_header = 2131362717;

    public static final int servings_picker = 2131362718;

    /**
     * Blank final at 2131362719.
     */
    public static final int shareButton;

    public static final int sharedValueSet = 2131362720;

    public static final int sharedValueUnset = 2131362721;

    public static final int shortcut = 2131362722;

    public static final int showCustom = 2131362723;

    public static final int showHome = 2131362724;

    public static final int showTitle = 2131362725;

    public static final int sign_in = 2131362726;

    public static final int sin = 2131362727;

    public static final int skipCollapsed = 2131362728;

    public static final int skipped = 2131362729;

    public static final int slide = 2131362730;

    public static final int small = 2131362731;

    public static final int small_quantity_button = 2131362732;

    /**
     * Blank final at 2131362733. snackbar_action and snackbar_text follow as constants at
     * 2131362734 and 2131362735.
     */
    public static final int snackbarFrame;

    public static final int snackbar_action = 2131362734;

    public static final int snackbar_text = 2131362735;

    public static final int snap = 2131362736;

    public static final int snapMargins = 2131362737;

    public static final int social_event_details = 2131362738;

    public static final int sodium_layout = 2131362739;

    public static final int sort_options_spinner = 2131362740;

    public static final int south = 2131362741;

    public static final int spacer = 2131362742;

    public static final int special_effects_controller_view_tag = 2131362743;

    public static final int spherical_gl_surface_view = 2131362744;

    public static final int spline = 2131362745;

    public static final int split_action_bar = 2131362746;

    public static final int sponsor_info = 2131362747;

    public static final int sponsor_logo = 2131362748;

    public static final int sponsored_by_text = 2131362749;

    public static final int sponsored_collection_list_item = 2131362750;

    public static final int sponsored_search_result_grid_item = 2131362751;

    public static final int sponsored_search_result_list_item = 2131362752;

    public static final int spotlightVeldaRix = 2131362753;

    public static final int spread = 2131362754;

    public static final int spread_inside = 2131362755;

    public static final int spring = 2131362756;

    public static final int square = 2131362757;

    public static final int src_atop = 2131362758;

    public static final int src_in = 2131362759;

    public static final int src_over = 2131362760;

    public static final int standard = 2131362761;

    /**
     * star1 through star5 are consecutive: star1 plus n minus 1 gives star n, for example
     * 2131362762 plus 3 is 2131362765, star4. This works only because no other name sorts inside
     * the run. A sixth or a two-digit suffix would break the arithmetic, as the
     * accessibility_custom_action_ group shows.
     */
    public static final int star1 = 2131362762;

    public static final int star2 = 2131362763;

    public static final int star3 = 2131362764;

    public static final int star4 = 2131362765;

    public static final int star5 = 2131362766;

    public static final int start = 2131362767;

    public static final int startHorizontal = 2131362768;

    public static final int startToEnd = 2131362769;

    public static final int startVertical = 2131362770;

    public static final int staticLayout = 2131362771;

    public static final int staticPostLayout = 2131362772;

    public static final int status_bar_latest_event_content = 2131362773;

    public static final int stop = 2131362774;

    public static final int stretch = 2131362775;

    public static final int subheader_text = 2131362776;

    public static final int submenuarrow = 2131362777;

    public static final int submit_area = 2131362778;

    public static final int submit_button = 2131362779;

    public static final int submitting_review = 2131362780;

    public static final int sugar_layout = 2131362781;

    public static final int summary = 2131362782;

    public static final int sunday = 2131362783;

    public static final int supportScrollUp = 2131362784;

    public static final int surface_view = 2131362785;

    public static final int swipe_container = 2131362786;

    public static final int swipeable_container = 2131362787;

    public static final int swipeable_household_invite_container = 2131362788;

    public static final int tabMode = 2131362789;

    public static final int tab_text = 2131362790;

    /**
     * Blank final at 2131362791. The tag_ constants that follow are thirteen in a row, 2131362792
     * to 2131362804.
     */
    public static final int tabs;

    public static final int tag_accessibility_actions = 2131362792;

    public static final int tag_accessibility_clickable_spans = 2131362793;

    public static final int tag_accessibility_heading = 2131362794;

    public static final int tag_accessibility_pane_title = 2131362795;

    public static final int tag_on_apply_window_listener = 2131362796;

    public static final int tag_on_receive_content_listener = 2131362797;

    public static final int tag_on_receive_content_mime_types = 2131362798;

    public static final int tag_screen_reader_focusable = 2131362799;

    public static final int tag_state_description = 2131362800;

    public static final int tag_transition_group = 2131362801;

    public static final int tag_unhandled_key_event_manager = 2131362802;

    public static final int tag_unhandled_key_listeners = 2131362803;

    public static final int tag_window_insets_animation_callback = 2131362804;

    public static final int tagline = 2131362805;

    public static final int takePhoto = 2131362806;

    public static final int taste_preference_options_loader_id = 2131362807;

    public static final int taste_preferences_header = 2131362808;

    public static final int text = 2131362809;

    public static final int text2 = 2131362810;

    public static final int textEnd = 2131362811;

    public static final int textEntry = 2131362812;

    /**
     * Blank final at 2131362813. textEntry 2131362812, text_entry 2131362820 and
     * text_entry_toolbar 2131362821 are constants and all different ids.
     */
    public static final int textEntryToolbar;

    public static final int textSpacerNoButtons = 2131362814;

    public static final int textSpacerNoTitle = 2131362815;

    public static final int textStart = 2131362816;

    public static final int textTop = 2131362817;

    public static final int textWatcher = 2131362818;

    public static final int text_container = 2131362819;

    public static final int text_entry = 2131362820;

    public static final int text_entry_toolbar = 2131362821;

    public static final int text_input_end_icon = 2131362822;

    public static final int text_input_error_icon = 2131362823;

    public static final int text_input_start_icon = 2131362824;

    public static final int textinput_counter = 2131362825;

    public static final int textinput_error = 2131362826;

    public static final int textinput_helper_text = 2131362827;

    public static final int textinput_placeholder = 2131362828;

    public static final int textinput_prefix_text = 2131362829;

    public static final int textinput_suffix_text = 2131362830;

    public static final int texture_view = 2131362831;

    public static final int thumbnailsRecyclerView = 2131362832;

    public static final int thursday = 2131362833;

    /**
     * Nineteen tile_ constants run unbroken from 2131362834 to 2131362852, ending with
     * tile_video_list_item.
     */
    public static final int tile_veldarix_list_item = 2131362834;

    public static final int tile_article_list_item = 2131362835;

    public static final int tile_collection_list_item = 2131362836;

    public static final int tile_editorial_list_item = 2131362837;

    public static final int tile_generic_list_item = 2131362838;

    public static final int tile_native_app_install_ad_list_item = 2131362839;

    public static final int tile_native_content_ad_list_item = 2131362840;

    public static final int tile_recipe_list_item = 2131362841;

    public static final int tile_social_collection_list_item = 2131362842;

    public static final int tile_social_list_item = 2131362843;

    public static final int tile_social_recipe_list_item = 2131362844;

    public static final int tile_sponsored_add_to_gl_list_item = 2131362845;

    public static final int tile_sponsored_collection_list_item = 2131362846;

    public static final int tile_sponsored_display_list_item = 2131362847;

    public static final int tile_sponsored_recipe_list_item = 2131362848;

    public static final int tile_unfilled_ad_list_item = 2131362849;

    public static final int tile_unknown_list_item = 2131362850;

    public static final int tile_video_list_header_item = 2131362851;

    public static final int tile_video_list_item = 2131362852;

    public static final int time = 2131362853;

    public static final int title = 2131362854;

    public static final int titleDividerNoCustom = 2131362855;

    public static final int title_template = 2131362856;

    public static final int toggle = 2131362857;

    /**
     * toolbar and toolbarTitle are blank finals at 2131362858 and 2131362859. tvToolbarTitle at
     * 2131362881 is another blank final with a different value.
     */
    public static final int toolbar;

    public static final int toolbarTitle;

    public static final int toolbar_container = 2131362860;

    public static final int top = 2131362861;

    public static final int topPanel = 2131362862;

    public static final int total_carb_layout = 2131362863;

    public static final int total_fat_layout = 2131362864;

    public static final int touch_outside = 2131362865;

    public static final int trans_fat_layout = 2131362866;

    public static final int transitionToEnd = 2131362867;

    public static final int transitionToStart = 2131362868;

    public static final int transition_clip = 2131362869;

    public static final int transition_current_scene = 2131362870;

    public static final int transition_image_transform = 2131362871;

    public static final int transition_layout_save = 2131362872;

    public static final int transition_pause_alpha = 2131362873;

    public static final int transition_position = 2131362874;

    public static final int transition_scene_layoutid_cache = 2131362875;

    public static final int transition_transform = 2131362876;

    public static final int triangle = 2131362877;

    public static final int tryButton;

    public static final int tuesday = 2131362879;

    /**
     * tvProgress, tvToolbarTitle and tvUser are blank finals at 2131362880 to 2131362882. The tv_
     * constants follow at 2131362883 to 2131362890.
     */
    public static final int tvProgress;

    public static final int tvToolbarTitle;

    public static final int tvUser;

    public static final int tv_categories_title = 2131362883;

    public static final int tv_no_folders = 2131362884;

    public static final int tv_privacy_policy = 2131362885;

    public static final int tv_recipe_title = 2131362886;

    public static final int tv_review_count = 2131362887;

    public static final int tv_subtitle = 2131362888;

    public static final int tv_title = 2131362889;

    public static final int tv_written_by = 2131362890;

    /**
     * Blank final at 2131362891. type_it_in_fab at 2131362892 is a constant.
     */
    public static final int typeItInButton;

    public static final int type_it_in_fab = 2131362892;

    public static final int unchecked = 2131362893;

    public static final int underline = 2131362894;

    public static final int uniform = 2131362895;

    public static final int unknown = 2131362896;

    public static final int unlabeled = 2131362897;

    public static final int up = 2131362898;

    /**
     * Blank final at 2131362899. uploadFab at 2131362900 is a constant.
     */
    public static final int uploadAvatarIcon;

    public static final int uploadFab = 2131362900;

    public static final int upsell_content_frame = 2131362901;

    public static final int upsell_footer = 2131362902;

    public static final int upsell_header = 2131362903;

    public static final int upsell_icon = 2131362904;

    public static final int upsell_list_item = 2131362905;

    public static final int upsell_text = 2131362906;

    public static final int useLogo = 2131362907;

    public static final int use_up_leftovers_view_fragment = 2131362908;

    public static final int user_profile_view_fragment = 2131362909;

    public static final int user_rating = 2131362910;

    public static final int username = 2131362911;

    /**
     * Blank final at 2131362912, between the constants username 2131362911 and username_wrapper
     * 2131362913.
     */
    public static final int usernameText;

    public static final int username_wrapper = 2131362913;

    public static final int vertical_only = 2131362914;

    public static final int video_container = 2131362915;

    public static final int video_decoder_gl_surface_view = 2131362916;

    public static final int video_layout = 2131362917;

    public static final int video_list_item_header_click_container = 2131362918;

    public static final int video_list_item_header_player_view = 2131362919;

    public static final int video_list_item_header_recipe_title = 2131362920;

    public static final int video_list_item_header_review_count = 2131362921;

    public static final int video_list_item_header_subtitle = 2131362922;

    public static final int video_list_item_header_title = 2131362923;

    public static final int video_list_item_header_user_rating = 2131362924;

    public static final int video_list_item_small_container = 2131362925;

    public static final int video_list_item_small_review_count = 2131362926;

    public static final int video_list_item_small_thumbnail = 2131362927;

    public static final int video_list_item_small_thumbnail_foreground = 2131362928;

    public static final int video_list_item_small_title = 2131362929;

    public static final int video_list_item_small_user_rating = 2131362930;

    public static final int video_thumbnail_foreground = 2131362931;

    /**
     * viewPager (2131362932) and viewpager (2131362940) are both blank finals, told apart only by
     * letter case. imagesViewPager at 2131362333 is a third.
     */
    public static final int viewPager;

    public static final int view_all_text = 2131362933;

    public static final int view_offset_helper = 2131362934;

    public static final int view_transition = 2131362935;

    public static final int view_tree_lifecycle_owner = 2131362936;

    public static final int view_tree_on_back_pressed_dispatcher_owner = 2131362937;

    public static final int view_tree_saved_state_registry_owner = 2131362938;

    public static final int view_tree_view_model_store_owner = 2131362939;

    public static final int viewpager;

    public static final int visible = 2131362941;

    public static final int visible_removing_fragment_view_tag = 2131362942;

    public static final int website = 2131362943;

    /**
     * websiteText and webviewBody are blank finals at 2131362944 and 2131362947. The constants
     * website, website_entry and webview sit between and around them.
     */
    public static final int websiteText;

    public static final int website_entry = 2131362945;

    public static final int webview = 2131362946;

    public static final int webviewBody;

    public static final int webview_content_frame = 2131362948;

    public static final int webview_fragment = 2131362949;

    public static final int webview_progress = 2131362950;

    public static final int wednesday = 2131362951;

    public static final int west = 2131362952;

    public static final int when_playing = 2131362953;

    public static final int wide = 2131362954;

    public static final int withText = 2131362955;

    public static final int with_icon = 2131362956;

    public static final int withinBounds = 2131362957;

    public static final int wrap = 2131362958;

    public static final int wrap_content = 2131362959;

    public static final int wrap_content_constrained = 2131362960;

    public static final int x_left = 2131362961;

    public static final int x_right = 2131362962;

    public static final int yield_text = 2131362963;

    /**
     * Largest constant-initialized value, 2131362964. Only the blank final zoomedImageView lies
     * above it.
     */
    public static final int zoom = 2131362964;

    /**
     * Last and largest value, 2131362965, set in the static block. Every value here is below
     * Integer.MAX_VALUE (2147483647), so the difference of two ids (at most 1173) fits in an int.
     * The sum of two ids overflows, however: 2131361792 plus itself exceeds 2147483647.
     */
    public static final int zoomedImageView;

    /**
     * Public no-argument constructor with an empty body. All fields are static, so a created
     * instance holds nothing. Creating one does trigger class initialization, which runs the
     * static block first.
     */
    public R$id() {
    }

    static {
        // Runs once, when the class is first initialized. That happens on the first read of a
        // blank final or on construction, but not on reading a constant field, since Java copies
        // constants into the caller. Each statement stores a literal and reads no other field, so
        // the order of the statements does not affect the result.
        aboutMeText = 2131361807;
        actionButton = 2131361844;
        adLayout = 2131361907;
        addButton = 2131361910;
        addFolderNameEditText = 2131361911;
        addFolderTextInputLayout = 2131361912;
        addNoteButton = 2131361914;
        addPhotoButton = 2131361915;
        addToFolderButton = 2131361916;
        addToGroceryListButton = 2131361917;
        addToMealPlannerButton = 2131361918;
        advancedSearchFab = 2131361932;
        appBarLayout = 2131361943;
        appToolbar = 2131361944;
        appbar_article = 2131361947;
        arrowLeft = 2131361949;
        arrowRight = 2131361950;
        articleVeldaRix = 2131361951;
        articleAppToolbar = 2131361952;
        articleCollapsingToolbar = 2131361953;
        articleFooterAd = 2131361954;
        avatar = 2131361966;
        cLImageContainer = 2131362007;
        calendarDateHeader = 2131362009;
        calendarView = 2131362010;
        cancelButton = 2131362015;
        chipGroup = 2131362030;
        circlePageIndicator = 2131362036;
        collapsingToolbar = 2131362047;
        collapsingToolbarLayout = 2131362048;
        // Fills the gap between container 2131362065 and contentPanel 2131362067; a different
        // number here would break the one-step sequence and could collide with a constant.
        content = 2131362066;
        dateSelector = 2131362089;
        dateSelectorArrow = 2131362090;
        dialogToolbar = 2131362106;
        drawer = 2131362136;
        eatingStylePreferenceSpinner = 2131362142;
        editFoldersFooterAd = 2131362144;
        editProfileFab = 2131362145;
        editorialsExploreButton = 2131362152;
        emailAddressText = 2131362162;
        emptyAction = 2131362165;
        emptyIcon = 2131362166;
        emptyText = 2131362167;
        emptyView = 2131362168;
        expandGroceryListAddItemArrow = 2131362228;
        expandableFabLayout = 2131362230;
        fab = 2131362232;
        fabSubmit = 2131362233;
        favoriteButton = 2131362236;
        filterDrawer = 2131362241;
        firstNameText = 2131362246;
        folderDetailExpandableFabLayout = 2131362260;
        followersStatistic = 2131362267;
        followingStatistic = 2131362268;
        fragment_recommend_update_body = 2131362272;
        fragment_recommend_update_button = 2131362273;
        fragment_recommend_update_later = 2131362275;
        fullscreen_dialog_container = 2131362281;
        groceryListAddItemTextInputLayout = 2131362291;
        groceryListAddToolbarViewStub = 2131362293;
        groceryListIngredientAutocomplete = 2131362294;
        groceryListItemDepartment = 2131362295;
        groceryListItemNotes = 2131362296;
        groceryListItemQuantity = 2131362297;
        imagesViewPager = 2131362333;
        imgDone = 2131362334;
        imgUser = 2131362335;
        instructionsText = 2131362353;
        lLImageContainer = 2131362374;
        lastNameText = 2131362380;
        loading = 2131362399;
        loadingProgressBar = 2131362400;
        loadingView = 2131362401;
        mainContent = 2131362405;
        myHouseholdInviteEmailAddressContainer = 2131362486;
        myHouseholdInviteEmailAddressEntryText = 2131362487;
        noConnectionStatusBar = 2131362507;
        noConnectionStatusBarStub = 2131362508;
        printRecipeButton = 2131362584;
        proIcon = 2131362588;
        proLabel = 2131362589;
        profileEmailContainer = 2131362595;
        profileLoadingView = 2131362596;
        progressBar = 2131362605;
        publisherVeldaRixView = 2131362610;
        ratingView = 2131362612;
        recipeClipperButton = 2131362616;
        recipePosterName = 2131362617;
        recipeScanButton = 2131362618;
        recipesStatistic = 2131362632;
        // This statement and the next set the two case-differing fields to 2131362634 and
        // 2131362636. Swapping them would quietly exchange which id each name yields, with no
        // compile error.
        recyclerView = 2131362634;
        recyclerview = 2131362636;
        relProgress = 2131362639;
        reviewCountText = 2131362653;
        saveButton = 2131362670;
        scrim = 2131362676;
        scrollingToolbar = 2131362684;
        searchBarText = 2131362686;
        searchToolbar = 2131362687;
        shareButton = 2131362719;
        snackbarFrame = 2131362733;
        tabs = 2131362791;
        textEntryToolbar = 2131362813;
        toolbar = 2131362858;
        toolbarTitle = 2131362859;
        tryButton = 2131362878;
        tvProgress = 2131362880;
        tvToolbarTitle = 2131362881;
        tvUser = 2131362882;
        typeItInButton = 2131362891;
        uploadAvatarIcon = 2131362899;
        usernameText = 2131362912;
        // viewPager gets 2131362932 and viewpager gets 2131362940 on the next statement; like the
        // recyclerView pair, they differ only in case.
        viewPager = 2131362932;
        viewpager = 2131362940;
        websiteText = 2131362944;
        webviewBody = 2131362947;
        // Final assignment, giving zoomedImageView 2131362965, one above zoom. With this statement
        // the static block has set all 117 blank finals.
        zoomedImageView = 2131362965;
    }
}
