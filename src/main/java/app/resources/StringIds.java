/*
 * Holds named int constants in a final class. Each field is a compile-time constant, so its value
 * is copied into every class that reads it when that class compiles; a changed number reaches
 * those callers only after they are recompiled. Values strictly increase down the list, from
 * 2131886086 to 2131886834, so no two fields share a number.
 */
package app.resources;

public final class StringIds {
  /**
   * The first 27 fields, through abc_toolbar_collapse_description, sit one apart, running from
   * 2131886086 to 2131886112.
   */
  public static final int abc_action_bar_home_description = 2131886086;

  public static final int abc_action_bar_up_description = 2131886087;

  public static final int abc_action_menu_overflow_description = 2131886088;

  public static final int abc_action_mode_done = 2131886089;

  public static final int abc_activity_chooser_view_see_all = 2131886090;

  public static final int abc_activitychooserview_choose_application = 2131886091;

  public static final int abc_capital_off = 2131886092;

  public static final int abc_capital_on = 2131886093;

  public static final int abc_menu_alt_shortcut_label = 2131886094;

  public static final int abc_menu_ctrl_shortcut_label = 2131886095;

  public static final int abc_menu_delete_shortcut_label = 2131886096;

  public static final int abc_menu_enter_shortcut_label = 2131886097;

  public static final int abc_menu_function_shortcut_label = 2131886098;

  public static final int abc_menu_meta_shortcut_label = 2131886099;

  public static final int abc_menu_shift_shortcut_label = 2131886100;

  public static final int abc_menu_space_shortcut_label = 2131886101;

  public static final int abc_menu_sym_shortcut_label = 2131886102;

  public static final int abc_prepend_shortcut_label = 2131886103;

  public static final int abc_search_hint = 2131886104;

  public static final int abc_searchview_description_clear = 2131886105;

  public static final int abc_searchview_description_query = 2131886106;

  public static final int abc_searchview_description_search = 2131886107;

  public static final int abc_searchview_description_submit = 2131886108;

  public static final int abc_searchview_description_voice = 2131886109;

  public static final int abc_shareactionprovider_share_with = 2131886110;

  public static final int abc_shareactionprovider_share_with_application = 2131886111;

  public static final int abc_toolbar_collapse_description = 2131886112;

  /**
   * Here the sequence jumps from 2131886112 to 2131886145, a gap of 33, so a value cannot be
   * worked out by counting fields from a known one.
   */
  public static final int appbar_scrolling_view_behavior = 2131886145;

  public static final int bottom_sheet_behavior = 2131886176;

  public static final int btn_title_retry = 2131886177;

  public static final int character_counter_content_description = 2131886202;

  public static final int character_counter_pattern = 2131886203;

  /**
   * default_error_message and error_message_default are separate fields with different values,
   * 2131886297 and 2131886378, and are not interchangeable.
   */
  public static final int default_error_message = 2131886297;

  public static final int error_access_token_revoked = 2131886367;

  public static final int error_connection_timeout = 2131886369;

  public static final int error_internet_connection = 2131886376;

  public static final int error_message_default = 2131886378;

  public static final int error_message_service_protocol = 2131886379;

  public static final int error_retry_request = 2131886384;

  public static final int fab_transformation_scrim_behavior = 2131886394;

  public static final int fab_transformation_sheet_behavior = 2131886395;

  public static final int font_default = 2131886424;

  public static final int gen_tit_session_expired = 2131886441;

  public static final int hide_bottom_view_on_scroll_behavior = 2131886456;

  public static final int mtrl_chip_close_icon_content_description = 2131886589;

  public static final int not_implemented = 2131886637;

  public static final int password_toggle_content_description = 2131886672;

  /**
   * path_password_eye and the three fields after it sit one apart, 2131886679 to 2131886682.
   */
  public static final int path_password_eye = 2131886679;

  public static final int path_password_eye_mask_strike_through = 2131886680;

  public static final int path_password_eye_mask_visible = 2131886681;

  public static final int path_password_strike_through = 2131886682;

  public static final int search_menu_title = 2131886770;

  /**
   * Largest value in the class, and still above every value in ViewIds, so the two classes share
   * no numbers.
   */
  public static final int status_bar_notification_info_overflow = 2131886834;
}
