/*
 * Binds names to fixed int values through public static final fields of one class, so other code
 * can refer to each value by name instead of by number. 305 of the 413 fields take their value
 * from a literal in the declaration. The other 108 are blank finals filled in by the static block
 * at the end of the class. That split decides how callers see a value: literal fields are constant
 * variables that javac copies into every class reading them, while static-block fields are read at
 * run time and start this class's initialization on first access. There are no methods and no
 * mutable state, so nothing needs calling in any order.
 */
package app.res2;

/**
 * Final, so it cannot be subclassed. Every member is a static final int, so once the class is
 * initialized no value here can change. A caller reads a field directly; for example
 * StringResources.app_name yields 2131886242.
 */
public final class StringResources{
    /**
     * The abc_ fields down to abc_toolbar_collapse_description form one unbroken run of 27 values,
     * from 2131886085 up to 2131886111, each one above the field before it. Each has a literal
     * initializer and is therefore a constant variable. A class that reads one compiles the number
     * in directly and keeps that number until the reading class itself is recompiled.
     */
    public static final int abc_action_bar_home_description = 2131886085;

    public static final int abc_action_bar_up_description = 2131886086;

    public static final int abc_action_menu_overflow_description = 2131886087;

    public static final int abc_action_mode_done = 2131886088;

    public static final int abc_activity_chooser_view_see_all = 2131886089;

    public static final int abc_activitychooserview_choose_application = 2131886090;

    public static final int abc_capital_off = 2131886091;

    public static final int abc_capital_on = 2131886092;

    public static final int abc_menu_alt_shortcut_label = 2131886093;

    public static final int abc_menu_ctrl_shortcut_label = 2131886094;

    public static final int abc_menu_delete_shortcut_label = 2131886095;

    public static final int abc_menu_enter_shortcut_label = 2131886096;

    public static final int abc_menu_function_shortcut_label = 2131886097;

    public static final int abc_menu_meta_shortcut_label = 2131886098;

    public static final int abc_menu_shift_shortcut_label = 2131886099;

    public static final int abc_menu_space_shortcut_label = 2131886100;

    public static final int abc_menu_sym_shortcut_label = 2131886101;

    public static final int abc_prepend_shortcut_label = 2131886102;

    public static final int abc_search_hint = 2131886103;

    public static final int abc_searchview_description_clear = 2131886104;

    public static final int abc_searchview_description_query = 2131886105;

    public static final int abc_searchview_description_search = 2131886106;

    public static final int abc_searchview_description_submit = 2131886107;

    public static final int abc_searchview_description_voice = 2131886108;

    public static final int abc_shareactionprovider_share_with = 2131886109;

    public static final int abc_shareactionprovider_share_with_application = 2131886110;

    public static final int abc_toolbar_collapse_description = 2131886111;

    /**
     * First of the blank finals: it has no initializer here and gets its value from the static
     * block. Java requires each such field to be definitely assigned exactly once by the end of
     * that block, so adding a declaration like this without an assignment, or assigning it twice,
     * fails to compile. Blank finals are not constant expressions, so unlike abc_search_hint they
     * cannot be used as switch case labels or annotation element values.
     */
    public static final int account_change_password;

    public static final int account_connect;

    public static final int account_delete_account_success;

    public static final int account_delete_account_title;

    /**
     * The account_delete_ values mix both forms. 2131886118 is the literal action_delete, declared
     * further down, and 2131886119 is this field. 2131886120 and 2131886121 are set in the static
     * block, 2131886122 is the literal desc_title, 2131886123 comes from the static block and
     * 2131886124 is the literal delete_title. Neighbours in value therefore sit in two different
     * parts of the class.
     */
    public static final int account_delete_agree_delete_desc = 2131886119;

    public static final int account_delete_confirm_alert_message;

    public static final int account_delete_confirm_alert_message_multiple_account;

    public static final int account_delete_detail_desc;

    public static final int account_delete_desc_title = 2131886122;

    /**
     * Declared after account_delete_desc_title yet holding the lower value 2131886118, one below
     * account_delete_agree_delete_desc. A list of these values built in source order is therefore
     * not sorted by value.
     */
    public static final int account_delete_action_delete = 2131886118;

    public static final int account_delete_title = 2131886124;

    public static final int account_email_title;

    public static final int account_email_unverified;

    public static final int account_email_verified;

    public static final int account_linked_action_connect;

    public static final int account_linked_action_disconnect;

    public static final int account_linked_action_merge;

    public static final int account_linked_connect_success_toast;

    public static final int account_linked_disconnect_desc;

    public static final int account_linked_disconnect_success_toast;

    public static final int account_linked_sign_in_tintint_title;

    /**
     * These three literals take 2131886136 to 2131886138 and sit between two static-block values:
     * account_linked_sign_in_tintint_title at 2131886135 and account_linked_sign_up_tintint_action
     * at 2131886139.
     */
    public static final int account_linked_sign_up_already_have_action = 2131886136;

    public static final int account_linked_sign_up_already_have_title = 2131886137;

    public static final int account_linked_sign_up_or = 2131886138;

    public static final int account_linked_sign_up_tintint_action;

    public static final int account_linked_sign_up_tintint_title;

    public static final int account_linked_third_part_title;

    public static final int account_linked_title;

    public static final int account_linked_title_apple;

    public static final int account_linked_title_facebook;

    public static final int account_linked_title_google;

    public static final int account_linked_title_line;

    public static final int account_linked_title_tintint;

    public static final int account_phone_verify_title;

    /**
     * account_phone_linked and account_phone_unlink hold 2131886148 and 2131886149. They come
     * right after account_linked_title_tintint at 2131886147 and just before
     * account_phone_verify_title at 2131886150; both of those are set in the static block.
     */
    public static final int account_phone_linked = 2131886148;

    public static final int account_phone_unlink = 2131886149;

    /**
     * The account_ values end at account_title, 2131886157, which is set in the static block.
     * account_sign_out is 2131886155, so 2131886151 through 2131886154 hold no field here. The
     * values are not contiguous, so adding one to a neighbour's value does not give another
     * field's value.
     */
    public static final int account_sign_out;

    public static final int account_sign_out_success;

    public static final int account_title;

    /**
     * address_add_address_btn_title is 2131886205, a jump of 48 from account_title at 2131886157.
     */
    public static final int address_add_address_btn_title = 2131886205;

    public static final int alert_title_important_tips;

    /**
     * app_name at 2131886242 and appbar_scrolling_view_behavior at 2131886243 are adjacent
     * literals. They lie between alert_title_important_tips at 2131886236 and basic_cancel at
     * 2131886251, both of which are assigned in the static block.
     */
    public static final int app_name = 2131886242;

    public static final int appbar_scrolling_view_behavior = 2131886243;

    /**
     * The basic_ fields span 2131886251 to 2131886255. Only basic_done, at 2131886253, is a
     * literal; the other four are static-block fields, so basic_done is the only one of the five
     * usable as a case label.
     */
    public static final int basic_cancel;

    public static final int basic_confirm;

    public static final int basic_done = 2131886253;

    public static final int basic_email;

    public static final int basic_password;

    /**
     * The billing_invoice_ values span 2131886260 to 2131886269. Three are literals:
     * personal_member_title at 2131886264, personal_phone_title at 2131886268 and
     * sent_address_title at 2131886269. The other seven are set in the static block.
     */
    public static final int billing_invoice_firm_name_hint;

    public static final int billing_invoice_firm_tax_id_hint;

    public static final int billing_invoice_personal_member_tips;

    public static final int billing_invoice_personal_member_tips_btn_title;

    public static final int billing_invoice_personal_member_title = 2131886264;

    public static final int billing_invoice_personal_phone_hint;

    public static final int billing_invoice_personal_phone_tips;

    public static final int billing_invoice_personal_phone_tips_btn_title;

    public static final int billing_invoice_personal_phone_title = 2131886268;

    public static final int billing_invoice_sent_address_title = 2131886269;

    /**
     * From here to email_action_done every field is a literal again. The values step from
     * 2131886269 in the billing group to 2131886293 at this field, and later from btn_line_login
     * at 2131886295 to character_counter_content_description at 2131886359.
     */
    public static final int bottom_sheet_behavior = 2131886293;

    public static final int bottomsheet_action_expand_halfway = 2131886294;

    public static final int btn_line_login = 2131886295;

    public static final int character_counter_content_description = 2131886359;

    public static final int character_counter_overflowed_content_description = 2131886360;

    public static final int character_counter_pattern = 2131886361;

    public static final int chip_text = 2131886399;

    public static final int clear_text_end_icon_content_description = 2131886402;

    /**
     * The com_facebook_ fields form an unbroken literal run of 23 values, from 2131886405 to
     * 2131886427. com_tt_cancel follows directly at 2131886428.
     */
    public static final int com_facebook_device_auth_instructions = 2131886405;

    public static final int com_facebook_image_download_unknown_error = 2131886406;

    public static final int com_facebook_internet_permission_error_message = 2131886407;

    public static final int com_facebook_internet_permission_error_title = 2131886408;

    public static final int com_facebook_like_button_liked = 2131886409;

    public static final int com_facebook_like_button_not_liked = 2131886410;

    public static final int com_facebook_loading = 2131886411;

    public static final int com_facebook_loginview_cancel_action = 2131886412;

    public static final int com_facebook_loginview_log_in_button = 2131886413;

    public static final int com_facebook_loginview_log_in_button_continue = 2131886414;

    public static final int com_facebook_loginview_log_in_button_long = 2131886415;

    public static final int com_facebook_loginview_log_out_action = 2131886416;

    public static final int com_facebook_loginview_log_out_button = 2131886417;

    public static final int com_facebook_loginview_logged_in_as = 2131886418;

    public static final int com_facebook_loginview_logged_in_using_facebook = 2131886419;

    public static final int com_facebook_send_button_text = 2131886420;

    public static final int com_facebook_share_button_text = 2131886421;

    public static final int com_facebook_smart_device_instructions = 2131886422;

    public static final int com_facebook_smart_device_instructions_or = 2131886423;

    public static final int com_facebook_smart_login_confirmation_cancel = 2131886424;

    public static final int com_facebook_smart_login_confirmation_continue_as = 2131886425;

    public static final int com_facebook_smart_login_confirmation_title = 2131886426;

    public static final int com_facebook_tooltip_default = 2131886427;

    public static final int com_tt_cancel = 2131886428;

    public static final int com_tt_confirm = 2131886429;

    public static final int com_tt_current_settings = 2131886430;

    /**
     * com_tt_hibiscus is 2131886794, a jump of 364 from com_tt_current_settings at 2131886430. The
     * com_tt_ values therefore sit in two separate ranges, 2131886428 to 2131886430 and 2131886794
     * to 2131886799, and a range test built on either one alone misses the other.
     */
    public static final int com_tt_hibiscus = 2131886794;

    public static final int com_tt_milktea = 2131886795;

    public static final int com_tt_webservice_cannot_get_server_response = 2131886796;

    public static final int com_tt_webservice_connection_timed_out = 2131886797;

    public static final int com_tt_webservice_has_unknown_error = 2131886798;

    public static final int com_tt_webservice_no_internet = 2131886799;

    /**
     * The common_ values run unbroken from 2131886800 to 2131886820. They pick up directly after
     * com_tt_webservice_no_internet at 2131886799 and include the whole
     * common_google_play_services_ group.
     */
    public static final int common_cancel = 2131886800;

    public static final int common_done = 2131886801;

    public static final int common_google_play_services_enable_button = 2131886802;

    public static final int common_google_play_services_enable_text = 2131886803;

    public static final int common_google_play_services_enable_title = 2131886804;

    public static final int common_google_play_services_install_button = 2131886805;

    public static final int common_google_play_services_install_text = 2131886806;

    public static final int common_google_play_services_install_title = 2131886807;

    public static final int common_google_play_services_notification_channel_name = 2131886808;

    public static final int common_google_play_services_notification_ticker = 2131886809;

    public static final int common_google_play_services_unknown_issue = 2131886810;

    public static final int common_google_play_services_unsupported_text = 2131886811;

    public static final int common_google_play_services_update_button = 2131886812;

    public static final int common_google_play_services_update_text = 2131886813;

    public static final int common_google_play_services_update_title = 2131886814;

    public static final int common_google_play_services_updating_text = 2131886815;

    public static final int common_google_play_services_wear_update_text = 2131886816;

    public static final int common_next = 2131886817;

    public static final int common_open_on_phone = 2131886818;

    public static final int common_signin_button_text = 2131886819;

    public static final int common_signin_button_text_long = 2131886820;

    public static final int copy_toast_msg = 2131886835;

    /**
     * The email_ values span 2131886932 to 2131886951 and mix both forms. The static-block fields
     * hold 2131886933, 2131886934, 2131886936 to 2131886940, 2131886946, 2131886947 and
     * 2131886950; the rest, such as email_title at 2131886941, are literals. No field here holds
     * 2131886935.
     */
    public static final int email_action_done = 2131886932;

    public static final int email_change_success_tips;

    public static final int email_cs_link_keyword;

    public static final int email_new_email_hint;

    public static final int email_new_email_retype_hint;

    public static final int email_status_unverified;

    public static final int email_status_verified;

    public static final int email_suggest_email_tips;

    public static final int email_title = 2131886941;

    public static final int email_update_email_title = 2131886942;

    public static final int email_update_email_verify_tips = 2131886943;

    public static final int email_verify_cannot_get_mail = 2131886944;

    public static final int email_verify_cannot_get_mail_describe = 2131886945;

    public static final int email_verify_change_tips;

    public static final int email_verify_countdown;

    public static final int email_verify_describe = 2131886948;

    public static final int email_verify_format_error = 2131886949;

    public static final int email_verify_submit;

    public static final int email_verify_title = 2131886951;

    public static final int error_icon_content_description = 2131886964;

    public static final int exposed_dropdown_menu_content_description = 2131886983;

    public static final int fab_transformation_scrim_behavior = 2131886985;

    public static final int fab_transformation_sheet_behavior = 2131886986;

    public static final int fallback_menu_item_copy_link = 2131886988;

    public static final int fallback_menu_item_open_in_browser = 2131886989;

    public static final int fallback_menu_item_share_link = 2131886990;

    /**
     * All four form_error_ fields are blank finals, set to 2131887001 through 2131887004 in the
     * static block. They lie between fallback_menu_item_share_link at 2131886990 and
     * hide_bottom_view_on_scroll_behavior at 2131887039.
     */
    public static final int form_error_confirm_invalid;

    public static final int form_error_phone_carrier_invalid;

    public static final int form_error_required_field;

    public static final int form_error_tax_id_invalid;

    public static final int hide_bottom_view_on_scroll_behavior = 2131887039;

    public static final int icon_content_description = 2131887042;

    public static final int item_view_role_description = 2131887053;

    /**
     * The 25 m3_ fields, 2131887069 to 2131887093, and the 20 material_ fields, 2131887097 to
     * 2131887116, are unbroken literal runs. In each run the value rises by one per field in
     * declaration order.
     */
    public static final int m3_ref_typeface_brand_display_regular = 2131887069;

    public static final int m3_ref_typeface_brand_medium = 2131887070;

    public static final int m3_ref_typeface_brand_regular = 2131887071;

    public static final int m3_ref_typeface_plain_medium = 2131887072;

    public static final int m3_ref_typeface_plain_regular = 2131887073;

    public static final int m3_sys_motion_easing_accelerated = 2131887074;

    public static final int m3_sys_motion_easing_decelerated = 2131887075;

    public static final int m3_sys_motion_easing_emphasized = 2131887076;

    public static final int m3_sys_motion_easing_linear = 2131887077;

    public static final int m3_sys_motion_easing_standard = 2131887078;

    public static final int m3_sys_typescale_body_large_font = 2131887079;

    public static final int m3_sys_typescale_body_medium_font = 2131887080;

    public static final int m3_sys_typescale_body_small_font = 2131887081;

    public static final int m3_sys_typescale_display_large_font = 2131887082;

    public static final int m3_sys_typescale_display_medium_font = 2131887083;

    public static final int m3_sys_typescale_display_small_font = 2131887084;

    public static final int m3_sys_typescale_headline_large_font = 2131887085;

    public static final int m3_sys_typescale_headline_medium_font = 2131887086;

    public static final int m3_sys_typescale_headline_small_font = 2131887087;

    public static final int m3_sys_typescale_label_large_font = 2131887088;

    public static final int m3_sys_typescale_label_medium_font = 2131887089;

    public static final int m3_sys_typescale_label_small_font = 2131887090;

    public static final int m3_sys_typescale_title_large_font = 2131887091;

    public static final int m3_sys_typescale_title_medium_font = 2131887092;

    public static final int m3_sys_typescale_title_small_font = 2131887093;

    public static final int material_clock_display_divider = 2131887097;

    public static final int material_clock_toggle_content_description = 2131887098;

    public static final int material_hour_selection = 2131887099;

    public static final int material_hour_suffix = 2131887100;

    public static final int material_minute_selection = 2131887101;

    public static final int material_minute_suffix = 2131887102;

    public static final int material_motion_easing_accelerated = 2131887103;

    public static final int material_motion_easing_decelerated = 2131887104;

    public static final int material_motion_easing_emphasized = 2131887105;

    public static final int material_motion_easing_linear = 2131887106;

    public static final int material_motion_easing_standard = 2131887107;

    public static final int material_slider_range_end = 2131887108;

    public static final int material_slider_range_start = 2131887109;

    public static final int material_timepicker_am = 2131887110;

    public static final int material_timepicker_clock_mode_description = 2131887111;

    public static final int material_timepicker_hour = 2131887112;

    public static final int material_timepicker_minute = 2131887113;

    public static final int material_timepicker_pm = 2131887114;

    public static final int material_timepicker_select_time = 2131887115;

    public static final int material_timepicker_text_input_mode_description = 2131887116;

    /**
     * The member_ fields from here through member_version_title take 2131887117 to 2131887126 from
     * the static block. None of them can be inlined by callers or used as a case label.
     */
    public static final int member_action_sign_in_up_title;

    public static final int member_title_bonus;

    public static final int member_title_contact_us;

    public static final int member_title_how_to_play_tintint;

    public static final int member_title_order_list;

    public static final int member_title_promo;

    public static final int member_title_purchase_flow;

    public static final int member_title_tintint_website;

    public static final int member_title_what_tintint;

    public static final int member_version_title;

    /**
     * member_version_update keeps its literal, 2131887127, directly after the last static-block
     * member_ value. The run then continues without a gap to messenger_send_button_text at
     * 2131887128.
     */
    public static final int member_version_update = 2131887127;

    public static final int messenger_send_button_text = 2131887128;

    /**
     * The mtrl_ fields run unbroken from 2131887129 to mtrl_timepicker_confirm at 2131887164, 36
     * literals in declaration order.
     */
    public static final int mtrl_badge_numberless_content_description = 2131887129;

    public static final int mtrl_chip_close_icon_content_description = 2131887130;

    public static final int mtrl_exceed_max_badge_number_content_description = 2131887131;

    public static final int mtrl_exceed_max_badge_number_suffix = 2131887132;

    public static final int mtrl_picker_a11y_next_month = 2131887133;

    public static final int mtrl_picker_a11y_prev_month = 2131887134;

    public static final int mtrl_picker_announce_current_selection = 2131887135;

    public static final int mtrl_picker_cancel = 2131887136;

    public static final int mtrl_picker_confirm = 2131887137;

    public static final int mtrl_picker_date_header_selected = 2131887138;

    public static final int mtrl_picker_date_header_title = 2131887139;

    public static final int mtrl_picker_date_header_unselected = 2131887140;

    public static final int mtrl_picker_day_of_week_column_header = 2131887141;

    public static final int mtrl_picker_invalid_format = 2131887142;

    public static final int mtrl_picker_invalid_format_example = 2131887143;

    public static final int mtrl_picker_invalid_format_use = 2131887144;

    public static final int mtrl_picker_invalid_range = 2131887145;

    public static final int mtrl_picker_navigate_to_year_description = 2131887146;

    public static final int mtrl_picker_out_of_range = 2131887147;

    public static final int mtrl_picker_range_header_only_end_selected = 2131887148;

    public static final int mtrl_picker_range_header_only_start_selected = 2131887149;

    public static final int mtrl_picker_range_header_selected = 2131887150;

    public static final int mtrl_picker_range_header_title = 2131887151;

    public static final int mtrl_picker_range_header_unselected = 2131887152;

    public static final int mtrl_picker_save = 2131887153;

    public static final int mtrl_picker_text_input_date_hint = 2131887154;

    public static final int mtrl_picker_text_input_date_range_end_hint = 2131887155;

    public static final int mtrl_picker_text_input_date_range_start_hint = 2131887156;

    public static final int mtrl_picker_text_input_day_abbr = 2131887157;

    public static final int mtrl_picker_text_input_month_abbr = 2131887158;

    public static final int mtrl_picker_text_input_year_abbr = 2131887159;

    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131887160;

    public static final int mtrl_picker_toggle_to_day_selection = 2131887161;

    public static final int mtrl_picker_toggle_to_text_input_mode = 2131887162;

    public static final int mtrl_picker_toggle_to_year_selection = 2131887163;

    public static final int mtrl_timepicker_confirm = 2131887164;

    public static final int nav_app_bar_navigate_up_description = 2131887167;

    public static final int nav_app_bar_open_drawer_description = 2131887168;

    /**
     * open_line at 2131887189 and the openchat_ fields at 2131887190 to 2131887202 are consecutive
     * literals.
     */
    public static final int open_line = 2131887189;

    public static final int openchat_create_profile_input_guide = 2131887190;

    public static final int openchat_create_profile_input_max_count = 2131887191;

    public static final int openchat_create_profile_input_placeholder = 2131887192;

    public static final int openchat_create_profile_title = 2131887193;

    public static final int openchat_create_room_category = 2131887194;

    public static final int openchat_create_room_category_guide = 2131887195;

    public static final int openchat_create_room_description_guide = 2131887196;

    public static final int openchat_create_room_description_placeholder = 2131887197;

    public static final int openchat_create_room_name_placeholder = 2131887198;

    public static final int openchat_create_room_search = 2131887199;

    public static final int openchat_create_room_search_guide = 2131887200;

    public static final int openchat_create_room_title = 2131887201;

    public static final int openchat_not_agree_with_terms = 2131887202;

    /**
     * In the password_ group, literals and static-block fields alternate by value: 2131887245 is
     * this literal, 2131887246 is static, 2131887247 is literal, 2131887248 and 2131887249 are
     * static, 2131887250 is literal, 2131887251 is static, 2131887252 is literal, 2131887253 is
     * static, and 2131887254 and 2131887255 are literal. The path_ fields then continue to
     * 2131887259.
     */
    public static final int password_action_done = 2131887245;

    public static final int password_changed_success;

    public static final int password_forgot_password = 2131887247;

    public static final int password_format_tips;

    public static final int password_new_pwd_retype_hint;

    public static final int password_new_pwd_title = 2131887250;

    public static final int password_new_pwd_title_hint;

    public static final int password_now_pwd_title = 2131887252;

    public static final int password_now_pwd_title_hint;

    public static final int password_title = 2131887254;

    public static final int password_toggle_content_description = 2131887255;

    public static final int path_password_eye = 2131887256;

    public static final int path_password_eye_mask_strike_through = 2131887257;

    public static final int path_password_eye_mask_visible = 2131887258;

    public static final int path_password_strike_through = 2131887259;

    /**
     * The phone_verify_ values span 2131887264 to 2131887278. The literals are phone_verify_title
     * at 2131887268, the send action at 2131887269, the sms hint at 2131887274, and the two
     * unreceived_sms_ fields at 2131887277 and 2131887278. The other ten are set in the static
     * block.
     */
    public static final int phone_verify_phone_format_invalid;

    public static final int phone_verify_placeholder_otp;

    public static final int phone_verify_placeholder_phone;

    public static final int phone_verify_success_message;

    public static final int phone_verify_title = 2131887268;

    public static final int phone_verify_type_phone_send_action = 2131887269;

    public static final int phone_verify_type_phone_subtitle;

    public static final int phone_verify_type_phone_title;

    public static final int phone_verify_type_verify_resend_sms;

    public static final int phone_verify_type_verify_resend_sms_countdown;

    public static final int phone_verify_type_verify_sms_hint = 2131887274;

    public static final int phone_verify_type_verify_subtitle;

    public static final int phone_verify_type_verify_title;

    public static final int phone_verify_type_verify_unreceived_sms_btn_title = 2131887277;

    public static final int phone_verify_type_verify_unreceived_sms_hint = 2131887278;

    /**
     * The photo_ group runs from 2131887279 to 2131887302, 24 values with no gap. Nine are
     * literals: the three photo_picker_action_ fields, the five upload_complete_ action and dialog
     * fields, and photo_picker_upload_photo_title. The other fifteen are assigned in the static
     * block.
     */
    public static final int photo_album_recent_title;

    public static final int photo_picker_action_add_more_photo = 2131887280;

    public static final int photo_picker_action_to_upload_page = 2131887281;

    public static final int photo_picker_action_upload_photo = 2131887282;

    public static final int photo_picker_close_tips_message;

    public static final int photo_picker_close_tips_message_with_uploading;

    public static final int photo_picker_display_date_format;

    public static final int photo_picker_display_date_format_with_year;

    public static final int photo_picker_photo_color_space_not_support;

    public static final int photo_picker_photo_format_not_support;

    public static final int photo_picker_photo_format_null;

    public static final int photo_picker_select_album_title;

    public static final int photo_picker_selected_photo_count_message;

    public static final int photo_picker_upload_complete_action = 2131887292;

    public static final int photo_picker_upload_complete_dialog_action_continue = 2131887293;

    public static final int photo_picker_upload_complete_dialog_action_finish = 2131887294;

    public static final int photo_picker_upload_complete_dialog_message = 2131887295;

    public static final int photo_picker_upload_complete_dialog_title = 2131887296;

    public static final int photo_picker_upload_complete_long_message;

    public static final int photo_picker_upload_complete_short;

    public static final int photo_picker_upload_failed_message;

    public static final int photo_picker_upload_photo_title = 2131887300;

    public static final int photo_picker_upload_uploaded;

    public static final int photo_picker_upload_uploading_message;

    /**
     * The sign_in_ and sign_up_ fields hold 2131887460 to 2131887474 yet are declared before
     * select_tab_ at 2131887442 and search_ at 2131887428. The end of the class is therefore not
     * in ascending value order. Only sign_in_action_sign_up, sign_in_quickly_sign_in and
     * sign_up_quickly_sign_up are literals.
     */
    public static final int sign_in_action;

    public static final int sign_in_action_sign_up = 2131887461;

    public static final int sign_in_password_hint;

    public static final int sign_in_quickly_sign_in = 2131887463;

    public static final int sign_in_tintint_title;

    public static final int sign_in_user_name_hint;

    public static final int sign_up_action;

    public static final int sign_up_email_invalid;

    public static final int sign_up_quickly_sign_up = 2131887468;

    public static final int sign_up_signing_up_tips_part1;

    public static final int sign_up_signing_up_tips_part2;

    public static final int sign_up_signing_up_tips_part3;

    public static final int sign_up_tintint_account;

    public static final int sign_up_tintint_title;

    public static final int sign_up_user_name_tips;

    /**
     * The select_tab_ and select_target_ literals run 2131887442 to 2131887445, above the search_
     * fields declared next.
     */
    public static final int select_tab_friends = 2131887442;

    public static final int select_tab_groups = 2131887443;

    public static final int select_target_search_hint = 2131887444;

    public static final int select_target_title = 2131887445;

    /**
     * The search_ literals take 2131887428 to 2131887431; search_no_fiend is the name as written,
     * and callers must use that exact spelling.
     */
    public static final int search_menu_title = 2131887428;

    public static final int search_no_fiend = 2131887429;

    public static final int search_no_group = 2131887430;

    public static final int search_no_results = 2131887431;

    /**
     * The square_create_category_ fields form an unbroken literal run of 46 values, from
     * 2131887489 to 2131887534, in declaration order.
     */
    public static final int square_create_category_all = 2131887489;

    public static final int square_create_category_alumnus = 2131887490;

    public static final int square_create_category_ani = 2131887491;

    public static final int square_create_category_art = 2131887492;

    public static final int square_create_category_artculture = 2131887493;

    public static final int square_create_category_baby = 2131887494;

    public static final int square_create_category_beauty = 2131887495;

    public static final int square_create_category_book = 2131887496;

    public static final int square_create_category_car = 2131887497;

    public static final int square_create_category_celebrity = 2131887498;

    public static final int square_create_category_company = 2131887499;

    public static final int square_create_category_economy = 2131887500;

    public static final int square_create_category_entertainer = 2131887501;

    public static final int square_create_category_etc = 2131887502;

    public static final int square_create_category_exercise = 2131887503;

    public static final int square_create_category_family = 2131887504;

    public static final int square_create_category_fan = 2131887505;

    public static final int square_create_category_fashion = 2131887506;

    public static final int square_create_category_finance = 2131887507;

    public static final int square_create_category_food = 2131887508;

    public static final int square_create_category_friend = 2131887509;

    public static final int square_create_category_game = 2131887510;

    public static final int square_create_category_health = 2131887511;

    public static final int square_create_category_history = 2131887512;

    public static final int square_create_category_hobby = 2131887513;

    public static final int square_create_category_it = 2131887514;

    public static final int square_create_category_jpop = 2131887515;

    public static final int square_create_category_kpop = 2131887516;

    public static final int square_create_category_medicine = 2131887517;

    public static final int square_create_category_movies = 2131887518;

    public static final int square_create_category_music = 2131887519;

    public static final int square_create_category_notselected = 2131887520;

    public static final int square_create_category_org = 2131887521;

    public static final int square_create_category_pet = 2131887522;

    public static final int square_create_category_photo = 2131887523;

    public static final int square_create_category_recipe = 2131887524;

    public static final int square_create_category_region = 2131887525;

    public static final int square_create_category_school = 2131887526;

    public static final int square_create_category_science = 2131887527;

    public static final int square_create_category_social = 2131887528;

    public static final int square_create_category_society = 2131887529;

    public static final int square_create_category_sports = 2131887530;

    public static final int square_create_category_study = 2131887531;

    public static final int square_create_category_travel = 2131887532;

    public static final int square_create_category_trending = 2131887533;

    public static final int square_create_category_tv = 2131887534;

    /**
     * At 2131887541 this is the largest value in the class. It is above the square_ run ending at
     * 2131887534 and above sign_up_user_name_tips, the highest static-block value at 2131887474.
     */
    public static final int status_bar_notification_info_overflow = 2131887541;

    // Assigned at class initialization, so these ids are not compile-time constants.
    static {
        // These assignments run in ascending value order from 2131886114 to 2131887474, which is
        // not the declaration order above. They execute once, when the class is first initialized.
        // Reading any field assigned here triggers that initialization; reading a literal field
        // does not, because its value was already copied into the reader.
        account_change_password = 2131886114;
        account_connect = 2131886115;
        account_delete_account_success = 2131886116;
        account_delete_account_title = 2131886117;
        account_delete_confirm_alert_message = 2131886120;
        account_delete_confirm_alert_message_multiple_account = 2131886121;
        account_delete_detail_desc = 2131886123;
        account_email_title = 2131886125;
        account_email_unverified = 2131886126;
        account_email_verified = 2131886127;
        account_linked_action_connect = 2131886129;
        account_linked_action_disconnect = 2131886130;
        account_linked_action_merge = 2131886131;
        account_linked_connect_success_toast = 2131886132;
        account_linked_disconnect_desc = 2131886133;
        account_linked_disconnect_success_toast = 2131886134;
        account_linked_sign_in_tintint_title = 2131886135;
        account_linked_sign_up_tintint_action = 2131886139;
        account_linked_sign_up_tintint_title = 2131886140;
        account_linked_third_part_title = 2131886141;
        account_linked_title = 2131886142;
        account_linked_title_apple = 2131886143;
        account_linked_title_facebook = 2131886144;
        account_linked_title_google = 2131886145;
        account_linked_title_line = 2131886146;
        account_linked_title_tintint = 2131886147;
        account_phone_verify_title = 2131886150;
        // These three end the account_ assignments at 2131886157. The next assignment,
        // alert_title_important_tips at 2131886236, belongs to a field declared among the literals
        // above.
        account_sign_out = 2131886155;
        account_sign_out_success = 2131886156;
        account_title = 2131886157;
        alert_title_important_tips = 2131886236;
        basic_cancel = 2131886251;
        basic_confirm = 2131886252;
        basic_email = 2131886254;
        basic_password = 2131886255;
        billing_invoice_firm_name_hint = 2131886260;
        billing_invoice_firm_tax_id_hint = 2131886261;
        billing_invoice_personal_member_tips = 2131886262;
        billing_invoice_personal_member_tips_btn_title = 2131886263;
        billing_invoice_personal_phone_hint = 2131886265;
        billing_invoice_personal_phone_tips = 2131886266;
        billing_invoice_personal_phone_tips_btn_title = 2131886267;
        // The email_ assignments skip 2131886941 to 2131886945 because those values are the
        // literal fields email_title through email_verify_cannot_get_mail_describe. 2131886948 and
        // 2131886949 are skipped for the same reason.
        email_change_success_tips = 2131886933;
        email_cs_link_keyword = 2131886934;
        email_new_email_hint = 2131886936;
        email_new_email_retype_hint = 2131886937;
        email_status_unverified = 2131886938;
        email_status_verified = 2131886939;
        email_suggest_email_tips = 2131886940;
        email_verify_change_tips = 2131886946;
        email_verify_countdown = 2131886947;
        email_verify_submit = 2131886950;
        form_error_confirm_invalid = 2131887001;
        form_error_phone_carrier_invalid = 2131887002;
        form_error_required_field = 2131887003;
        form_error_tax_id_invalid = 2131887004;
        // The member_ assignments stop at 2131887126 because member_version_update, 2131887127,
        // keeps its literal initializer in the declaration.
        member_action_sign_in_up_title = 2131887117;
        member_title_bonus = 2131887118;
        member_title_contact_us = 2131887119;
        member_title_how_to_play_tintint = 2131887120;
        member_title_order_list = 2131887121;
        member_title_promo = 2131887122;
        member_title_purchase_flow = 2131887123;
        member_title_tintint_website = 2131887124;
        member_title_what_tintint = 2131887125;
        member_version_title = 2131887126;
        // Gaps between these assignments match literal neighbours. For example,
        // phone_verify_type_verify_resend_sms_countdown is 2131887273 and the next assignment is
        // 2131887275, because 2131887274 is the literal phone_verify_type_verify_sms_hint.
        password_changed_success = 2131887246;
        password_format_tips = 2131887248;
        password_new_pwd_retype_hint = 2131887249;
        password_new_pwd_title_hint = 2131887251;
        password_now_pwd_title_hint = 2131887253;
        phone_verify_phone_format_invalid = 2131887264;
        phone_verify_placeholder_otp = 2131887265;
        phone_verify_placeholder_phone = 2131887266;
        phone_verify_success_message = 2131887267;
        phone_verify_type_phone_subtitle = 2131887270;
        phone_verify_type_phone_title = 2131887271;
        phone_verify_type_verify_resend_sms = 2131887272;
        phone_verify_type_verify_resend_sms_countdown = 2131887273;
        phone_verify_type_verify_subtitle = 2131887275;
        phone_verify_type_verify_title = 2131887276;
        photo_album_recent_title = 2131887279;
        photo_picker_close_tips_message = 2131887283;
        photo_picker_close_tips_message_with_uploading = 2131887284;
        photo_picker_display_date_format = 2131887285;
        photo_picker_display_date_format_with_year = 2131887286;
        photo_picker_photo_color_space_not_support = 2131887287;
        photo_picker_photo_format_not_support = 2131887288;
        photo_picker_photo_format_null = 2131887289;
        photo_picker_select_album_title = 2131887290;
        photo_picker_selected_photo_count_message = 2131887291;
        photo_picker_upload_complete_long_message = 2131887297;
        photo_picker_upload_complete_short = 2131887298;
        photo_picker_upload_failed_message = 2131887299;
        photo_picker_upload_uploaded = 2131887301;
        photo_picker_upload_uploading_message = 2131887302;
        // The sign_in_ and sign_up_ assignments close the block, skipping 2131887461, 2131887463
        // and 2131887468, which are held by literals. sign_up_user_name_tips at 2131887474 is the
        // largest value assigned here.
        sign_in_action = 2131887460;
        sign_in_password_hint = 2131887462;
        sign_in_tintint_title = 2131887464;
        sign_in_user_name_hint = 2131887465;
        sign_up_action = 2131887466;
        sign_up_email_invalid = 2131887467;
        sign_up_signing_up_tips_part1 = 2131887469;
        sign_up_signing_up_tips_part2 = 2131887470;
        sign_up_signing_up_tips_part3 = 2131887471;
        sign_up_tintint_account = 2131887472;
        sign_up_tintint_title = 2131887473;
        sign_up_user_name_tips = 2131887474;
    }
}
