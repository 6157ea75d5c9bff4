package com.prilano.imlibrary;

/**
 * Holder for view and attribute id constants. Every field is a static final int with a constant
 * initializer, so Java copies the value into each class that reads it at compile time. If a value
 * here changes, every class that uses it must be recompiled. Otherwise those classes keep the old
 * number and silently look up a different id.
 */
public final class R$id {
    /**
     * Each value packs three fields in the platform's resource id layout: package byte, type byte,
     * then a 16-bit entry index. Take 2131361798 as a worked case: it is 0x7F0A0006, so package
     * 0x7F, type 0x0A, entry 0x0006. The last field, x_right, is 2131362841 = 0x7F0A0419. So every
     * value in this class shares the high half 0x7F0A and differs only in the low 16 bits.
     */
    public static final int NO_DEBUG = 2131361798;
    /**
     * Values are not contiguous. NO_DEBUG is 2131361798 and SHOW_ALL is 2131361800, skipping
     * 2131361799. No id may be computed by adding an offset to a neighbouring constant; always
     * reference the named field.
     */
    public static final int SHOW_ALL = 2131361800;
    public static final int SHOW_PATH = 2131361801;
    public static final int SHOW_PROGRESS = 2131361802;
    public static final int accelerate = 2131361805;
    public static final int accessibility_action_clickable_span = 2131361806;
    /**
     * Fields are ordered by name as plain strings, and values rise in that same order. So
     * accessibility_custom_action_10 (2131361809) falls between _1 (2131361808) and _2
     * (2131361819). The numeric suffix does not predict the id or its position. For example, _9 is
     * the largest of the group at 2131361838.
     */
    public static final int accessibility_custom_action_0 = 2131361807;
    public static final int accessibility_custom_action_1 = 2131361808;
    public static final int accessibility_custom_action_10 = 2131361809;
    public static final int accessibility_custom_action_11 = 2131361810;
    public static final int accessibility_custom_action_12 = 2131361811;
    public static final int accessibility_custom_action_13 = 2131361812;
    public static final int accessibility_custom_action_14 = 2131361813;
    public static final int accessibility_custom_action_15 = 2131361814;
    public static final int accessibility_custom_action_16 = 2131361815;
    public static final int accessibility_custom_action_17 = 2131361816;
    public static final int accessibility_custom_action_18 = 2131361817;
    public static final int accessibility_custom_action_19 = 2131361818;
    public static final int accessibility_custom_action_2 = 2131361819;
    public static final int accessibility_custom_action_20 = 2131361820;
    public static final int accessibility_custom_action_21 = 2131361821;
    public static final int accessibility_custom_action_22 = 2131361822;
    public static final int accessibility_custom_action_23 = 2131361823;
    public static final int accessibility_custom_action_24 = 2131361824;
    public static final int accessibility_custom_action_25 = 2131361825;
    public static final int accessibility_custom_action_26 = 2131361826;
    public static final int accessibility_custom_action_27 = 2131361827;
    public static final int accessibility_custom_action_28 = 2131361828;
    public static final int accessibility_custom_action_29 = 2131361829;
    public static final int accessibility_custom_action_3 = 2131361830;
    public static final int accessibility_custom_action_30 = 2131361831;
    public static final int accessibility_custom_action_31 = 2131361832;
    public static final int accessibility_custom_action_4 = 2131361833;
    public static final int accessibility_custom_action_5 = 2131361834;
    public static final int accessibility_custom_action_6 = 2131361835;
    public static final int accessibility_custom_action_7 = 2131361836;
    public static final int accessibility_custom_action_8 = 2131361837;
    public static final int accessibility_custom_action_9 = 2131361838;
    public static final int action0 = 2131361839;
    public static final int actionDown = 2131361840;
    public static final int actionDownUp = 2131361841;
    public static final int actionUp = 2131361842;
    public static final int action_bar = 2131361843;
    public static final int action_bar_activity_content = 2131361844;
    public static final int action_bar_container = 2131361845;
    public static final int action_bar_root = 2131361846;
    public static final int action_bar_spinner = 2131361847;
    public static final int action_bar_subtitle = 2131361848;
    public static final int action_bar_title = 2131361849;
    public static final int action_container = 2131361850;
    public static final int action_context_bar = 2131361851;
    public static final int action_divider = 2131361852;
    public static final int action_image = 2131361853;
    public static final int action_menu_divider = 2131361854;
    public static final int action_menu_presenter = 2131361855;
    public static final int action_mode_bar = 2131361856;
    public static final int action_mode_bar_stub = 2131361857;
    public static final int action_mode_close_button = 2131361858;
    public static final int action_text = 2131361860;
    public static final int actions = 2131361861;
    public static final int activity_chooser_view_content = 2131361862;
    /**
     * The jump from 2131361862 to 2131361874 means ids in this range are not evenly spaced. Code
     * that stores these numbers, for example in saved state, must not assume any fixed stride.
     */
    public static final int add = 2131361874;
    /**
     * From here the values step up by about two hundred at once: add is 2131361874 and album_cover
     * is 2131362067. Ordering among the names below still holds, but the entry index restarts from
     * a new base.
     */
    public static final int album_cover = 2131362067;
    public static final int album_media_count = 2131362068;
    public static final int album_name = 2131362069;
    public static final int alertTitle = 2131362070;
    public static final int aligned = 2131362071;
    public static final int allStates = 2131362073;
    public static final int always = 2131362074;
    public static final int animateToEnd = 2131362075;
    public static final int animateToStart = 2131362076;
    public static final int antiClockwise = 2131362077;
    public static final int anticipate = 2131362078;
    public static final int asConfigured = 2131362099;
    public static final int async = 2131362100;
    public static final int auto = 2131362101;
    public static final int autoComplete = 2131362102;
    public static final int autoCompleteToEnd = 2131362103;
    public static final int autoCompleteToStart = 2131362104;
    public static final int baseline = 2131362111;
    public static final int beginning = 2131362113;
    public static final int bestChoice = 2131362114;
    public static final int blocking = 2131362115;
    public static final int bottom = 2131362117;
    public static final int bottom_toolbar = 2131362118;
    public static final int bounce = 2131362119;
    public static final int btn_album = 2131362129;
    public static final int btn_face = 2131362130;
    public static final int btn_ok = 2131362131;
    public static final int btn_send = 2131362132;
    public static final int btn_take_capture = 2131362133;
    public static final int btn_voice = 2131362134;
    public static final int buttonPanel = 2131362140;
    public static final int button_apply = 2131362141;
    public static final int button_back = 2131362142;
    public static final int button_preview = 2131362143;
    public static final int callMeasure = 2131362145;
    public static final int cancel_action = 2131362146;
    public static final int capture_layout = 2131362148;
    public static final int carryVelocity = 2131362149;
    public static final int center = 2131362150;
    public static final int chain = 2131362153;
    public static final int chain2 = 2131362154;
    public static final int chat_root = 2131362156;
    public static final int chat_top_title_bar = 2131362157;
    public static final int check_view = 2131362158;
    public static final int checkbox = 2131362159;
    public static final int checked = 2131362160;
    public static final int chronometer = 2131362161;
    public static final int cl_avatar = 2131362162;
    public static final int cl_bottom = 2131362163;
    public static final int cl_del = 2131362164;
    public static final int cl_discurb = 2131362165;
    public static final int cl_exploay = 2131362166;
    public static final int cl_fun_view = 2131362167;
    public static final int cl_other_side_content = 2131362168;
    public static final int cl_other_side_voice = 2131362169;
    public static final int cl_parent = 2131362170;
    public static final int cl_record_view = 2131362171;
    public static final int cl_send_voice = 2131362172;
    public static final int cl_title = 2131362173;
    public static final int cl_top = 2131362174;
    public static final int cl_top_title = 2131362175;
    public static final int cl_top_view = 2131362176;
    public static final int clockwise = 2131362179;
    public static final int closest = 2131362180;
    public static final int collapseActionView = 2131362181;
    public static final int constraint = 2131362193;
    public static final int content = 2131362194;
    public static final int contentPanel = 2131362195;
    public static final int continuousVelocity = 2131362196;
    public static final int conversation_fragment = 2131362197;
    public static final int conversation_title_bar = 2131362198;
    public static final int cos = 2131362199;
    public static final int currentState = 2131362200;
    public static final int custom = 2131362201;
    public static final int customPanel = 2131362202;
    public static final int custom_service_title = 2131362203;
    public static final int dataBinding = 2131362205;
    public static final int decelerate = 2131362206;
    public static final int decelerateAndComplete = 2131362207;
    public static final int decor_content_parent = 2131362208;
    public static final int default_activity_button = 2131362209;
    public static final int deltaRelative = 2131362210;
    public static final int dialog_button = 2131362213;
    public static final int disableHome = 2131362216;
    public static final int divider = 2131362221;
    public static final int dragAnticlockwise = 2131362222;
    public static final int dragClockwise = 2131362223;
    public static final int dragDown = 2131362224;
    public static final int dragEnd = 2131362225;
    public static final int dragHelper = 2131362226;
    public static final int dragLeft = 2131362227;
    public static final int dragRight = 2131362228;
    public static final int dragStart = 2131362229;
    public static final int dragUp = 2131362230;
    public static final int easeIn = 2131362231;
    public static final int easeInOut = 2131362232;
    public static final int easeOut = 2131362233;
    public static final int east = 2131362234;
    public static final int edit_query = 2131362235;
    public static final int ek_bar = 2131362236;
    public static final int empty_pic = 2131362238;
    public static final int empty_pic_other_side = 2131362239;
    public static final int empty_view = 2131362240;
    public static final int empty_view_content = 2131362241;
    public static final int end = 2131362242;
    public static final int end_padder = 2131362243;
    public static final int et_chat = 2131362244;
    public static final int expand_activities_button = 2131362245;
    public static final int expanded_menu = 2131362246;
    public static final int fl_bottom = 2131362253;
    public static final int fl_cover = 2131362254;
    public static final int fl_root = 2131362255;
    public static final int fl_video = 2131362256;
    public static final int flip = 2131362257;
    public static final int forever = 2131362258;
    /**
     * fouce_view is the exact name bound to 2131362259. A reference spelled any other way names a
     * different field or fails to compile.
     */
    public static final int fouce_view = 2131362259;
    public static final int frost = 2131362261;
    public static final int gal_container = 2131362262;
    public static final int gamma_sdk_fragment_container = 2131362263;
    public static final int gamma_sdk_fragment_fragment = 2131362264;
    public static final int gamma_sdk_groupinfo_root = 2131362265;
    public static final int gar_container = 2131362266;
    public static final int gif = 2131362267;
    /**
     * The entries prefixed tag_ and glide_ sit among ordinary view ids with the same 0x7F0A high
     * half. Nothing in their values marks them as a different kind of id.
     */
    public static final int glide_custom_view_target_tag = 2131362268;
    public static final int gone = 2131362269;
    public static final int group_divider = 2131362272;
    public static final int gv_emotion = 2131362275;
    public static final int hint = 2131362277;
    public static final int home = 2131362278;
    public static final int homeAsUp = 2131362279;
    public static final int honorRequest = 2131362280;
    public static final int horizontal_only = 2131362281;
    public static final int hsv_toolbar = 2131362282;
    public static final int icon = 2131362283;
    public static final int icon_group = 2131362284;
    public static final int id_autolayout = 2131362286;
    public static final int id_tag_pageset = 2131362287;
    public static final int id_toolbar_left = 2131362288;
    public static final int id_toolbar_right = 2131362289;
    public static final int ifRoom = 2131362290;
    public static final int ignore = 2131362291;
    public static final int ignoreRequest = 2131362292;
    public static final int image = 2131362293;
    public static final int image_flash = 2131362295;
    public static final int image_photo = 2131362296;
    public static final int image_switch = 2131362297;
    public static final int image_view = 2131362298;
    public static final int immediateStop = 2131362299;
    public static final int included = 2131362300;
    public static final int info = 2131362301;
    public static final int invisible = 2131362305;
    public static final int italic = 2131362306;
    public static final int item_touch_helper_previous_elevation = 2131362308;
    public static final int iv_action_down = 2131362309;
    public static final int iv_aite_list = 2131362310;
    public static final int iv_aite_list_frame = 2131362311;
    public static final int iv_arrow = 2131362312;
    public static final int iv_audio_recorder = 2131362313;
    public static final int iv_back = 2131362314;
    public static final int iv_bottom_back = 2131362315;
    public static final int iv_close = 2131362316;
    public static final int iv_conversation_list_discurb = 2131362317;
    public static final int iv_conversation_list_top = 2131362318;
    public static final int iv_cover = 2131362319;
    public static final int iv_disturb = 2131362320;
    public static final int iv_emoticon = 2131362321;
    public static final int iv_forbidden = 2131362322;
    public static final int iv_group_number = 2131362323;
    public static final int iv_icon = 2131362324;
    public static final int iv_im_back = 2131362325;
    public static final int iv_left_line = 2131362326;
    public static final int iv_loading = 2131362327;
    public static final int iv_ok = 2131362328;
    public static final int iv_order_choose = 2131362329;
    public static final int iv_other_side_voice = 2131362330;
    public static final int iv_pic = 2131362331;
    public static final int iv_pic_frame_user = 2131362332;
    public static final int iv_pic_other_side = 2131362333;
    public static final int iv_pic_send = 2131362334;
    public static final int iv_pic_user = 2131362335;
    public static final int iv_picture = 2131362336;
    public static final int iv_play = 2131362337;
    public static final int iv_preview = 2131362338;
    public static final int iv_receiver_avatar = 2131362339;
    public static final int iv_receiver_frame_avatar = 2131362340;
    public static final int iv_red_dot = 2131362341;
    public static final int iv_remind = 2131362342;
    public static final int iv_right_line = 2131362343;
    public static final int iv_send = 2131362344;
    public static final int iv_send_voice = 2131362345;
    public static final int iv_take_picture = 2131362346;
    public static final int iv_top_line = 2131362347;
    public static final int iv_translation = 2131362348;
    public static final int iv_videoSymbol = 2131362349;
    public static final int jcameraView = 2131362350;
    public static final int jumpToEnd = 2131362351;
    public static final int jumpToStart = 2131362352;
    public static final int layout = 2131362354;
    public static final int left = 2131362355;
    public static final int line = 2131362358;
    public static final int line1 = 2131362359;
    public static final int line3 = 2131362360;
    public static final int linear = 2131362361;
    public static final int listMode = 2131362362;
    public static final int list_item = 2131362364;
    public static final int ll_content = 2131362365;
    public static final int ll_conversation_list_parent = 2131362366;
    public static final int ll_down = 2131362367;
    public static final int ll_empty_Content = 2131362368;
    public static final int ll_empty_message = 2131362369;
    public static final int ll_left_msg = 2131362370;
    public static final int ll_left_parent = 2131362371;
    public static final int ll_letter = 2131362372;
    public static final int ll_msgContent = 2131362373;
    public static final int ll_msgContent_other_side = 2131362374;
    public static final int ll_order_choose = 2131362375;
    public static final int ll_other_side_content = 2131362376;
    public static final int ll_other_side_empty_content = 2131362377;
    public static final int ll_right_msg = 2131362378;
    public static final int ll_top = 2131362379;
    public static final int ll_user_post = 2131362380;
    public static final int ly_kvml = 2131362381;
    public static final int ly_root = 2131362382;
    public static final int ly_tool = 2131362383;
    public static final int match_constraint = 2131362384;
    public static final int match_parent = 2131362385;
    /**
     * Another large gap: match_parent is 2131362385 and media_actions is 2131362573. Any range
     * check that uses the first and last values here as bounds will accept numbers that match no
     * field in this class.
     */
    public static final int media_actions = 2131362573;
    public static final int media_thumbnail = 2131362574;
    public static final int message = 2131362575;
    public static final int middle = 2131362576;
    public static final int miv_FromPic = 2131362577;
    public static final int miv_FromPic_clone = 2131362578;
    public static final int miv_other_side_sticker = 2131362579;
    public static final int miv_pic = 2131362580;
    public static final int miv_pic_clone = 2131362581;
    public static final int motion_base = 2131362582;
    public static final int multiply = 2131362586;
    public static final int never = 2131362593;
    public static final int neverCompleteToEnd = 2131362594;
    public static final int neverCompleteToStart = 2131362595;
    public static final int noState = 2131362597;
    public static final int none = 2131362598;
    public static final int normal = 2131362599;
    public static final int north = 2131362600;
    public static final int notification_background = 2131362601;
    public static final int notification_main_column = 2131362602;
    public static final int notification_main_column_container = 2131362603;
    public static final int off = 2131362604;
    public static final int on = 2131362608;
    public static final int onAttachStateChangeListener = 2131362609;
    public static final int onDateChanged = 2131362610;
    public static final int original = 2131362614;
    public static final int originalLayout = 2131362615;
    public static final int overshoot = 2131362616;
    public static final int packed = 2131362617;
    public static final int pager = 2131362619;
    public static final int parent = 2131362620;
    public static final int parentPanel = 2131362621;
    public static final int parentRelative = 2131362622;
    public static final int path = 2131362623;
    public static final int pathRelative = 2131362624;
    public static final int pb_pic_send = 2131362625;
    public static final int pb_send = 2131362626;
    public static final int percent = 2131362628;
    public static final int photo_container = 2131362629;
    public static final int position = 2131362630;
    public static final int postLayout = 2131362631;
    public static final int progress_bar = 2131362633;
    public static final int progress_circular = 2131362634;
    public static final int progress_horizontal = 2131362635;
    public static final int pv_image = 2131362636;
    public static final int radio = 2131362637;
    public static final int rectangles = 2131362639;
    public static final int recyclerview = 2131362640;
    public static final int reverseSawtooth = 2131362643;
    public static final int right = 2131362646;
    public static final int right_icon = 2131362647;
    public static final int right_side = 2131362648;
    public static final int rl_at_list = 2131362649;
    public static final int rl_emoji = 2131362650;
    public static final int rl_msg_content = 2131362651;
    public static final int rl_other_side_avatar = 2131362652;
    public static final int rl_other_side_user = 2131362653;
    public static final int rl_right_parent = 2131362654;
    public static final int rl_send_avatar = 2131362655;
    public static final int rl_send_view = 2131362656;
    public static final int rl_user = 2131362657;
    public static final int root = 2131362658;
    public static final int root_layout = 2131362659;
    public static final int rv_conversation_list = 2131362660;
    public static final int rv_group_list = 2131362661;
    public static final int rv_msg = 2131362662;
    public static final int rv_preview = 2131362663;
    public static final int sawtooth = 2131362664;
    public static final int screen = 2131362665;
    public static final int scrollIndicatorDown = 2131362666;
    public static final int scrollIndicatorUp = 2131362667;
    public static final int scrollView = 2131362668;
    public static final int search_badge = 2131362670;
    public static final int search_bar = 2131362671;
    public static final int search_button = 2131362672;
    public static final int search_close_btn = 2131362673;
    public static final int search_edit_frame = 2131362674;
    public static final int search_go_btn = 2131362675;
    public static final int search_mag_icon = 2131362676;
    public static final int search_plate = 2131362677;
    public static final int search_src_text = 2131362678;
    public static final int search_voice_btn = 2131362679;
    public static final int select_dialog_listview = 2131362680;
    public static final int selected_album = 2131362681;
    public static final int sharedValueSet = 2131362682;
    public static final int sharedValueUnset = 2131362683;
    public static final int shortcut = 2131362684;
    public static final int showCustom = 2131362685;
    public static final int showHome = 2131362686;
    public static final int showTitle = 2131362687;
    public static final int sin = 2131362690;
    public static final int skipped = 2131362692;
    public static final int south = 2131362696;
    public static final int spacer = 2131362697;
    public static final int spline = 2131362699;
    public static final int split_action_bar = 2131362700;
    public static final int spread = 2131362701;
    public static final int spread_inside = 2131362702;
    public static final int spring = 2131362703;
    public static final int square = 2131362704;
    public static final int src_atop = 2131362705;
    public static final int src_in = 2131362706;
    public static final int src_over = 2131362707;
    public static final int standard = 2131362708;
    public static final int start = 2131362709;
    public static final int startHorizontal = 2131362710;
    public static final int startVertical = 2131362711;
    public static final int staticLayout = 2131362712;
    public static final int staticPostLayout = 2131362713;
    public static final int status_bar_latest_event_content = 2131362714;
    /**
     * Each statusbarutil_ name is a plain id like the rest. These constants carry no behaviour,
     * only the number.
     */
    public static final int statusbarutil_fake_status_bar_view = 2131362716;
    public static final int statusbarutil_translucent_view = 2131362717;
    public static final int stop = 2131362718;
    public static final int submenuarrow = 2131362720;
    public static final int submit_area = 2131362721;
    public static final int swipelayout_conversation_list = 2131362723;
    public static final int tabMode = 2131362724;
    public static final int tag_accessibility_actions = 2131362725;
    public static final int tag_accessibility_clickable_spans = 2131362726;
    public static final int tag_accessibility_heading = 2131362727;
    public static final int tag_accessibility_pane_title = 2131362728;
    public static final int tag_screen_reader_focusable = 2131362732;
    public static final int tag_transition_group = 2131362734;
    public static final int tag_unhandled_key_event_manager = 2131362735;
    public static final int tag_unhandled_key_listeners = 2131362736;
    public static final int text = 2131362738;
    public static final int text2 = 2131362739;
    public static final int textSpacerNoButtons = 2131362740;
    public static final int textSpacerNoTitle = 2131362741;
    public static final int textWatcher = 2131362743;
    public static final int time = 2131362744;
    public static final int timestamp = 2131362745;
    public static final int title = 2131362746;
    public static final int titleDividerNoCustom = 2131362747;
    public static final int title_bar = 2131362748;
    public static final int title_template = 2131362749;
    public static final int toolbar = 2131362751;
    public static final int top = 2131362752;
    public static final int topPanel = 2131362753;
    public static final int top_toolbar = 2131362754;
    public static final int triangle = 2131362757;
    public static final int triangle_view = 2131362758;
    public static final int tv_aite_list_header = 2131362759;
    public static final int tv_aite_list_name = 2131362760;
    public static final int tv_black_remind = 2131362761;
    public static final int tv_cancel = 2131362762;
    public static final int tv_confirm = 2131362763;
    public static final int tv_content = 2131362764;
    public static final int tv_conversation_list_discurb = 2131362765;
    public static final int tv_conversation_list_top = 2131362766;
    public static final int tv_conversation_message = 2131362767;
    public static final int tv_conversation_time = 2131362768;
    public static final int tv_conversation_title = 2131362769;
    public static final int tv_conversation_unread_message = 2131362770;
    public static final int tv_conversationlist_title = 2131362771;
    public static final int tv_copy = 2131362772;
    public static final int tv_cs_noline = 2131362773;
    /**
     * tv_dialog_cancle, tv_dialog_tilte and tv_record_cancle are used exactly as spelled.
     */
    public static final int tv_dialog_cancle = 2131362774;
    public static final int tv_dialog_message = 2131362775;
    public static final int tv_dialog_ok = 2131362776;
    /**
     * tv_dialog_tilte (2131362777) and tv_dialog_title (2131362778) are two distinct ids. A view
     * declared with one is not found by a lookup using the other. Renaming either one changes
     * which view the lookup returns.
     */
    public static final int tv_dialog_tilte = 2131362777;
    /**
     * This value is one above tv_dialog_tilte only because the two names sort next to each other.
     * The gap of one carries no meaning.
     */
    public static final int tv_dialog_title = 2131362778;
    public static final int tv_dialog_try = 2131362779;
    public static final int tv_duration = 2131362780;
    public static final int tv_duration_other_side = 2131362781;
    public static final int tv_emptyMsg = 2131362782;
    public static final int tv_empty_duration = 2131362783;
    public static final int tv_empty_duration_other_side = 2131362784;
    public static final int tv_group_info_name = 2131362785;
    public static final int tv_kick_content = 2131362786;
    public static final int tv_letter = 2131362787;
    public static final int tv_me_name = 2131362788;
    public static final int tv_me_text = 2131362789;
    public static final int tv_memo_content = 2131362790;
    public static final int tv_msg_content = 2131362791;
    public static final int tv_ok = 2131362792;
    public static final int tv_other_side_name = 2131362793;
    public static final int tv_other_side_text = 2131362794;
    public static final int tv_other_side_voice_time = 2131362795;
    public static final int tv_over_max_warning_title = 2131362796;
    public static final int tv_record_cancle = 2131362797;
    public static final int tv_record_time = 2131362798;
    public static final int tv_report = 2131362799;
    public static final int tv_save = 2131362800;
    public static final int tv_send_voice_time = 2131362801;
    public static final int tv_sender_name = 2131362802;
    /**
     * tv_time (2131362803) and tv_title (2131362804) differ by one. An off-by-one in code that
     * does arithmetic on these values would quietly reach the other view instead of failing.
     */
    public static final int tv_time = 2131362803;
    public static final int tv_title = 2131362804;
    public static final int tv_user_post = 2131362805;
    public static final int unchecked = 2131362806;
    public static final int uniform = 2131362807;
    public static final int up = 2131362809;
    public static final int useLogo = 2131362810;
    public static final int v_line1_dialog = 2131362811;
    public static final int v_line2_dialog = 2131362812;
    public static final int vertical_only = 2131362813;
    public static final int videoView = 2131362814;
    public static final int video_duration = 2131362815;
    public static final int video_play_button = 2131362816;
    public static final int video_preview = 2131362817;
    public static final int view = 2131362818;
    public static final int viewPager = 2131362819;
    public static final int view_eiv = 2131362820;
    public static final int view_epv = 2131362821;
    public static final int view_etv = 2131362822;
    public static final int view_line = 2131362823;
    public static final int view_other_side_voice_point = 2131362824;
    public static final int view_play = 2131362825;
    public static final int view_shape = 2131362826;
    public static final int view_transition = 2131362827;
    /**
     * view_tree_lifecycle_owner is 2131362828 and view_tree_view_model_store_owner is 2131362831.
     * The two values in between belong to no field here, so code must not step between them.
     */
    public static final int view_tree_lifecycle_owner = 2131362828;
    public static final int view_tree_view_model_store_owner = 2131362831;
    /**
     * Every value in this class is positive and nonzero, because the package byte 0x7F keeps the
     * sign bit clear. A stored 0 or a negative number can therefore never equal any of these
     * constants.
     */
    public static final int visible = 2131362832;
    public static final int west = 2131362834;
    public static final int withText = 2131362836;
    public static final int wrap = 2131362837;
    public static final int wrap_content = 2131362838;
    public static final int wrap_content_constrained = 2131362839;
    /**
     * x_left and x_right are the highest values in the class. Nothing here guarantees that a new
     * entry would come after them. A new name that sorts earlier would take a value in the middle
     * of the sequence.
     */
    public static final int x_left = 2131362840;
    public static final int x_right = 2131362841;

    /**
     * Private and empty so the class cannot be instantiated. Together with the final class
     * modifier, this means the constants can only be read through the type name.
     */
    private R$id() {
    }
}
