/*
 * Holds named int constants in a final class, read the same way as StringIds: every field is a
 * compile-time constant inlined into the classes that use it, so callers must be recompiled to see
 * a changed value. Values strictly increase down the list, from 2131361848 to 2131362905, so no
 * two fields share a number, and all lie below the smallest StringIds value, 2131886086. Runs of
 * neighbouring fields often sit one apart, but the gaps between runs are uneven, so no value can
 * be computed from its position.
 */
package app.resources;

public final class ViewIds {
  /**
   * action_bar through action_bar_title are seven consecutive values, 2131361848 to 2131361854;
   * action_container then skips one to 2131361856.
   */
  public static final int action_bar = 2131361848;

  public static final int action_bar_activity_content = 2131361849;

  public static final int action_bar_container = 2131361850;

  public static final int action_bar_root = 2131361851;

  public static final int action_bar_spinner = 2131361852;

  public static final int action_bar_subtitle = 2131361853;

  public static final int action_bar_title = 2131361854;

  public static final int action_container = 2131361856;

  public static final int action_context_bar = 2131361857;

  public static final int action_divider = 2131361859;

  public static final int action_image = 2131361861;

  public static final int action_menu_divider = 2131361862;

  /**
   * action_menu_presenter through action_mode_close_button climb by one, 2131361863 to 2131361866,
   * before action_text skips to 2131361869.
   */
  public static final int action_menu_presenter = 2131361863;

  public static final int action_mode_bar = 2131361864;

  public static final int action_mode_bar_stub = 2131361865;

  public static final int action_mode_close_button = 2131361866;

  public static final int action_text = 2131361869;

  public static final int actions = 2131361870;

  public static final int activity_chooser_view_content = 2131361871;

  public static final int add = 2131361872;

  public static final int alertTitle = 2131361876;

  public static final int always = 2131361879;

  public static final int async = 2131361890;

  public static final int auto = 2131361891;

  public static final int beginning = 2131361902;

  public static final int blocking = 2131361903;

  public static final int bottom = 2131361905;

  /**
   * buttonPanel at 2131361992 is followed by center at 2131362004, a gap of 12, the kind of jump
   * that rules out finding an id by adding an offset to a neighbour.
   */
  public static final int buttonPanel = 2131361992;

  public static final int center = 2131362004;

  public static final int checkbox = 2131362009;

  public static final int chronometer = 2131362012;

  public static final int collapseActionView = 2131362017;

  /**
   * container, content and contentPanel take three consecutive values, 2131362037 to 2131362039.
   */
  public static final int container = 2131362037;

  public static final int content = 2131362038;

  public static final int contentPanel = 2131362039;

  public static final int coordinator = 2131362042;

  public static final int custom = 2131362049;

  public static final int customPanel = 2131362050;

  public static final int decor_content_parent = 2131362058;

  public static final int default_activity_button = 2131362059;

  /**
   * The five design_ fields run from 2131362063 to 2131362067 without a gap.
   */
  public static final int design_bottom_sheet = 2131362063;

  public static final int design_menu_item_action_area = 2131362064;

  public static final int design_menu_item_action_area_stub = 2131362065;

  public static final int design_menu_item_text = 2131362066;

  public static final int design_navigation_view = 2131362067;

  public static final int disableHome = 2131362071;

  public static final int edit_query = 2131362113;

  public static final int end = 2131362132;

  public static final int etFocus = 2131362142;

  public static final int expand_activities_button = 2131362166;

  public static final int expanded_menu = 2131362167;

  public static final int fill = 2131362175;

  public static final int filled = 2131362178;

  public static final int fixed = 2131362181;

  public static final int forever = 2131362195;

  public static final int ghost_view = 2131362201;

  public static final int group_divider = 2131362210;

  /**
   * home and homeAsUp are adjacent, 2131362216 and 2131362217.
   */
  public static final int home = 2131362216;

  public static final int homeAsUp = 2131362217;

  public static final int icon = 2131362239;

  public static final int icon_group = 2131362240;

  public static final int ifRoom = 2131362242;

  public static final int image = 2131362245;

  public static final int info = 2131362284;

  public static final int italic = 2131362292;

  public static final int item_touch_helper_previous_elevation = 2131362294;

  public static final int labeled = 2131362316;

  public static final int largeLabel = 2131362319;

  public static final int layoutProgressBar = 2131362326;

  public static final int left = 2131362354;

  /**
   * line1 and line3 hold adjacent values, 2131362356 and 2131362357, so a digit in a field name
   * says nothing about its number.
   */
  public static final int line1 = 2131362356;

  public static final int line3 = 2131362357;

  public static final int listMode = 2131362359;

  public static final int list_item = 2131362360;

  public static final int masked = 2131362386;

  public static final int message = 2131362391;

  public static final int middle = 2131362392;

  public static final int mini = 2131362394;

  /**
   * mtrl_child_content_container, mtrl_internal_children_alpha_tag and multiply are consecutive,
   * 2131362396 to 2131362398, though only the first two share a prefix.
   */
  public static final int mtrl_child_content_container = 2131362396;

  public static final int mtrl_internal_children_alpha_tag = 2131362397;

  public static final int multiply = 2131362398;

  public static final int navigation_header_container = 2131362420;

  public static final int never = 2131362421;

  public static final int none = 2131362423;

  public static final int normal = 2131362424;

  /**
   * notification_background is 2131362426, and the two notification_main_column fields follow at
   * 2131362428 and 2131362429, one apart from each other.
   */
  public static final int notification_background = 2131362426;

  public static final int notification_main_column = 2131362428;

  public static final int notification_main_column_container = 2131362429;

  public static final int outline = 2131362438;

  public static final int overlayView = 2131362440;

  public static final int parallax = 2131362446;

  public static final int parentPanel = 2131362448;

  public static final int parent_matrix = 2131362450;

  public static final int pin = 2131362466;

  public static final int progressBar = 2131362475;

  public static final int progress_circular = 2131362480;

  public static final int progress_horizontal = 2131362481;

  public static final int radio = 2131362489;

  public static final int right = 2131362547;

  public static final int right_icon = 2131362548;

  public static final int right_side = 2131362549;

  /**
   * The three save_ fields are consecutive, 2131362566 to 2131362568.
   */
  public static final int save_image_matrix = 2131362566;

  public static final int save_non_transition_alpha = 2131362567;

  public static final int save_scale_type = 2131362568;

  public static final int screen = 2131362573;

  public static final int scrollIndicatorDown = 2131362575;

  public static final int scrollIndicatorUp = 2131362576;

  public static final int scrollView = 2131362577;

  public static final int scrollable = 2131362578;

  /**
   * search_badge through search_voice_btn are ten consecutive values, 2131362581 to 2131362590,
   * the longest unbroken run in the class.
   */
  public static final int search_badge = 2131362581;

  public static final int search_bar = 2131362582;

  public static final int search_button = 2131362583;

  public static final int search_close_btn = 2131362584;

  public static final int search_edit_frame = 2131362585;

  public static final int search_go_btn = 2131362586;

  public static final int search_mag_icon = 2131362587;

  public static final int search_plate = 2131362588;

  public static final int search_src_text = 2131362589;

  public static final int search_voice_btn = 2131362590;

  public static final int select_dialog_listview = 2131362593;

  public static final int selected = 2131362594;

  public static final int shortcut = 2131362595;

  public static final int showCustom = 2131362597;

  public static final int showHome = 2131362598;

  public static final int showTitle = 2131362600;

  public static final int smallLabel = 2131362605;

  public static final int snackbar_action = 2131362606;

  public static final int snackbar_text = 2131362607;

  public static final int spacer = 2131362613;

  public static final int split_action_bar = 2131362621;

  /**
   * src_atop, src_in and src_over are consecutive, 2131362626 to 2131362628.
   */
  public static final int src_atop = 2131362626;

  public static final int src_in = 2131362627;

  public static final int src_over = 2131362628;

  public static final int start = 2131362632;

  public static final int stretch = 2131362642;

  public static final int submenuarrow = 2131362644;

  public static final int submit_area = 2131362645;

  public static final int tabMode = 2131362656;

  /**
   * The three tag_ fields take 2131362663 to 2131362665.
   */
  public static final int tag_transition_group = 2131362663;

  public static final int tag_unhandled_key_event_manager = 2131362664;

  public static final int tag_unhandled_key_listeners = 2131362665;

  /**
   * text, text2, textSpacerNoButtons and textSpacerNoTitle run one apart, 2131362668 to
   * 2131362671.
   */
  public static final int text = 2131362668;

  public static final int text2 = 2131362669;

  public static final int textSpacerNoButtons = 2131362670;

  public static final int textSpacerNoTitle = 2131362671;

  public static final int text_input_password_toggle = 2131362674;

  /**
   * The three textinput_ fields are consecutive, 2131362680 to 2131362682;
   * text_input_password_toggle, spelled with an extra underscore, sits apart at 2131362674.
   */
  public static final int textinput_counter = 2131362680;

  public static final int textinput_error = 2131362681;

  public static final int textinput_helper_text = 2131362682;

  public static final int time = 2131362718;

  public static final int title = 2131362726;

  public static final int titleDividerNoCustom = 2131362728;

  public static final int title_template = 2131362731;

  /**
   * top, topPanel and touch_outside rise by two each: 2131362735, 2131362737 and 2131362739.
   */
  public static final int top = 2131362735;

  public static final int topPanel = 2131362737;

  public static final int touch_outside = 2131362739;

  /**
   * The five transition_ fields run without a gap, 2131362742 to 2131362746.
   */
  public static final int transition_current_scene = 2131362742;

  public static final int transition_layout_save = 2131362743;

  public static final int transition_position = 2131362744;

  public static final int transition_scene_layoutid_cache = 2131362745;

  public static final int transition_transform = 2131362746;

  /**
   * txtTitle jumps 103 past transition_transform, from 2131362746 to 2131362849, the widest gap in
   * the class.
   */
  public static final int txtTitle = 2131362849;

  public static final int txtViewTitle = 2131362852;

  public static final int uniform = 2131362867;

  /**
   * unlabeled, up and useLogo are consecutive, 2131362869 to 2131362871.
   */
  public static final int unlabeled = 2131362869;

  public static final int up = 2131362870;

  public static final int useLogo = 2131362871;

  public static final int view_offset_helper = 2131362888;

  public static final int visible = 2131362893;

  public static final int withText = 2131362901;

  /**
   * Last and largest value in the class, 2131362905.
   */
  public static final int wrap_content = 2131362905;
}
