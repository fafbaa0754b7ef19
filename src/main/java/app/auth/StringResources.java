/*
 * Holds 810 int constants, every one annotated @StringRes, that name string resource IDs for
 * lookup through Android's Resources, for example Context.getString(int) or TextView.setText(int).
 * The class has no methods and no instance state, so no code runs here and nothing is shared at
 * run time. Each field is static final int with a literal initializer, which makes it a Java
 * constant variable: javac copies the number into every class that reads it, and such a read does
 * not even initialize this class. A changed value therefore reaches callers only after they are
 * recompiled too.
 */
package app.auth;

import androidx.annotation.StringRes;

/**
 * Final, so it cannot be subclassed, but it declares no constructor, so Java supplies a public
 * no-argument one and new StringResources() compiles and yields an object with no fields. Callers
 * read the static ints directly; no member here looks up text, and resolving an ID to a String
 * always goes through a Context or Resources the caller holds. Because the fields are public and
 * in app.auth, code in any package may import them.
 */
public final class StringResources {
    /**
     * First constant in the listing, at 2131886085. It opens a run of 27 constants whose values
     * climb by exactly one per line, so the run ends at abc_toolbar_collapse_description with
     * 2131886085 + 26 = 2131886111. That step of one holds only inside such runs; later in the
     * listing neighbouring constants differ by up to 94, so code must never reach one ID by adding
     * an offset to another unless the two sit in the same run.
     */
    @StringRes
    public static final int abc_action_bar_home_description = 2131886085;
    @StringRes
    public static final int abc_action_bar_up_description = 2131886086;
    @StringRes
    public static final int abc_action_menu_overflow_description = 2131886087;
    @StringRes
    public static final int abc_action_mode_done = 2131886088;
    @StringRes
    public static final int abc_activity_chooser_view_see_all = 2131886089;
    @StringRes
    public static final int abc_activitychooserview_choose_application = 2131886090;
    @StringRes
    public static final int abc_capital_off = 2131886091;
    @StringRes
    public static final int abc_capital_on = 2131886092;
    @StringRes
    public static final int abc_menu_alt_shortcut_label = 2131886093;
    @StringRes
    public static final int abc_menu_ctrl_shortcut_label = 2131886094;
    @StringRes
    public static final int abc_menu_delete_shortcut_label = 2131886095;
    @StringRes
    public static final int abc_menu_enter_shortcut_label = 2131886096;
    @StringRes
    public static final int abc_menu_function_shortcut_label = 2131886097;
    @StringRes
    public static final int abc_menu_meta_shortcut_label = 2131886098;
    @StringRes
    public static final int abc_menu_shift_shortcut_label = 2131886099;
    @StringRes
    public static final int abc_menu_space_shortcut_label = 2131886100;
    @StringRes
    public static final int abc_menu_sym_shortcut_label = 2131886101;
    @StringRes
    public static final int abc_prepend_shortcut_label = 2131886102;
    /**
     * The int is an ID, not text. String concatenation such as "Hint: " + abc_search_hint produces
     * "Hint: 2131886103", because Java turns the int into its decimal digits; the text only
     * appears after passing the ID to a resource lookup. The same holds for String.valueOf and for
     * format arguments that expect a string.
     */
    @StringRes
    public static final int abc_search_hint = 2131886103;
    @StringRes
    public static final int abc_searchview_description_clear = 2131886104;
    @StringRes
    public static final int abc_searchview_description_query = 2131886105;
    @StringRes
    public static final int abc_searchview_description_search = 2131886106;
    @StringRes
    public static final int abc_searchview_description_submit = 2131886107;
    @StringRes
    public static final int abc_searchview_description_voice = 2131886108;
    @StringRes
    public static final int abc_shareactionprovider_share_with = 2131886109;
    @StringRes
    public static final int abc_shareactionprovider_share_with_application = 2131886110;
    @StringRes
    public static final int abc_toolbar_collapse_description = 2131886111;
    /**
     * 2131886114 minus the previous constant's 2131886111 is 3, so 2131886112 and 2131886113 are
     * named by nothing in this class. Code that lists these IDs, for example for a loop or a
     * table, has to name each field rather than count from one to the next across such a gap.
     */
    @StringRes
    public static final int account_change_password = 2131886114;
    @StringRes
    public static final int account_connect = 2131886115;
    @StringRes
    public static final int account_delete_account_success = 2131886116;
    @StringRes
    public static final int account_delete_account_title = 2131886117;
    @StringRes
    public static final int account_delete_action_delete = 2131886118;
    @StringRes
    public static final int account_delete_agree_delete_desc = 2131886119;
    @StringRes
    public static final int account_delete_confirm_alert_message = 2131886120;
    @StringRes
    public static final int account_delete_confirm_alert_message_multiple_account = 2131886121;
    @StringRes
    public static final int account_delete_desc_title = 2131886122;
    @StringRes
    public static final int account_delete_detail_desc = 2131886123;
    /**
     * Because the value is a compile-time constant, account_delete_title can serve as a case label
     * in a Java switch on an int, next to other constants from this class. Two case labels with
     * equal values would not compile, so the switch itself rejects duplicates among the IDs it
     * names.
     */
    @StringRes
    public static final int account_delete_title = 2131886124;
    @StringRes
    public static final int account_email_title = 2131886125;
    /**
     * account_email_unverified (2131886126) and email_status_unverified (2131886938) are separate
     * IDs 812 apart. An equality test against one never matches the other, whatever text either
     * resource holds, so code that compares IDs must use the exact field the producer used.
     */
    @StringRes
    public static final int account_email_unverified = 2131886126;
    @StringRes
    public static final int account_email_verified = 2131886127;
    /**
     * 2131886129 follows account_email_verified's 2131886127, so 2131886128 has no constant here.
     * From this line through account_phone_verify_title the values run without a break: 22
     * constants covering 2131886129 through 2131886150.
     */
    @StringRes
    public static final int account_linked_action_connect = 2131886129;
    @StringRes
    public static final int account_linked_action_disconnect = 2131886130;
    @StringRes
    public static final int account_linked_action_merge = 2131886131;
    @StringRes
    public static final int account_linked_connect_success_toast = 2131886132;
    @StringRes
    public static final int account_linked_disconnect_desc = 2131886133;
    @StringRes
    public static final int account_linked_disconnect_success_toast = 2131886134;
    @StringRes
    public static final int account_linked_sign_in_tintint_title = 2131886135;
    @StringRes
    public static final int account_linked_sign_up_already_have_action = 2131886136;
    @StringRes
    public static final int account_linked_sign_up_already_have_title = 2131886137;
    @StringRes
    public static final int account_linked_sign_up_or = 2131886138;
    @StringRes
    public static final int account_linked_sign_up_tintint_action = 2131886139;
    @StringRes
    public static final int account_linked_sign_up_tintint_title = 2131886140;
    @StringRes
    public static final int account_linked_third_part_title = 2131886141;
    @StringRes
    public static final int account_linked_title = 2131886142;
    /**
     * The five account_linked_title_ constants sit in one stretch from 2131886143 to 2131886147,
     * ordered by name. Their position in that stretch follows the alphabet of their suffixes, not
     * any index stored elsewhere, so an array built from them must list the fields in the order
     * the caller needs.
     */
    @StringRes
    public static final int account_linked_title_apple = 2131886143;
    @StringRes
    public static final int account_linked_title_facebook = 2131886144;
    @StringRes
    public static final int account_linked_title_google = 2131886145;
    @StringRes
    public static final int account_linked_title_line = 2131886146;
    @StringRes
    public static final int account_linked_title_tintint = 2131886147;
    @StringRes
    public static final int account_phone_linked = 2131886148;
    @StringRes
    public static final int account_phone_unlink = 2131886149;
    @StringRes
    public static final int account_phone_verify_title = 2131886150;
    /**
     * After account_phone_verify_title at 2131886150 the next value is 2131886155, a jump of 5.
     * The account_ group therefore does not form one continuous range; it breaks at 2131886128 and
     * again between 2131886151 and 2131886154.
     */
    @StringRes
    public static final int account_sign_out = 2131886155;
    @StringRes
    public static final int account_sign_out_success = 2131886156;
    @StringRes
    public static final int account_title = 2131886157;
    /**
     * 2131886183 minus account_title's 2131886157 is 26, leaving 25 numbers with no constant
     * between them. The next step to action_title_select_calendar_format is 13 more, to
     * 2131886196.
     */
    @StringRes
    public static final int action_select_card = 2131886183;
    @StringRes
    public static final int action_title_select_calendar_format = 2131886196;
    @StringRes
    public static final int action_title_select_theme = 2131886197;
    /**
     * add_photos at 2131886201 is unrelated by value to select_photos at 2131887437 and
     * com_tt_editor_bottom_toolbar_add_photo at 2131886448. Similar names give no link between
     * IDs; each must be referenced by its own field.
     */
    @StringRes
    public static final int add_photos = 2131886201;
    @StringRes
    public static final int address_add_address_btn_title = 2131886205;
    /**
     * alert_title_error_load_project_data minus alert_message_error_load_project_data is
     * 2131886231 - 2131886219 = 12, and the no_internet pair also differs by 12 (2131886232 -
     * 2131886220). That is not a rule: alert_title_hint at 2131886235 has no alert_message_hint
     * here, and the photo_picker message constants at 2131886221 and 2131886222 have no title
     * partners, so a title must never be derived from a message by adding 12.
     */
    @StringRes
    public static final int alert_message_error_load_project_data = 2131886219;
    @StringRes
    public static final int alert_message_error_no_internet = 2131886220;
    /**
     * The double underscore inside this name is part of the identifier; a spelling with one
     * underscore is a different identifier and does not compile. Its value, 2131886221, sits one
     * below alert_message_photo_picker_photo_reuse at 2131886222.
     */
    @StringRes
    public static final int alert_message_photo_picker_photo__photoprints_reuse = 2131886221;
    @StringRes
    public static final int alert_message_photo_picker_photo_reuse = 2131886222;
    @StringRes
    public static final int alert_title_error_load_project_data = 2131886231;
    @StringRes
    public static final int alert_title_error_no_internet = 2131886232;
    @StringRes
    public static final int alert_title_hint = 2131886235;
    @StringRes
    public static final int alert_title_important_tips = 2131886236;
    @StringRes
    public static final int alert_title_service_error = 2131886240;
    /**
     * app_name at 2131886242 and com_tt_editor_app_name at 2131886439 are distinct IDs. A lookup
     * of one never returns the resource of the other, so code showing an app title must pick the
     * field it means.
     */
    @StringRes
    public static final int app_name = 2131886242;
    @StringRes
    public static final int appbar_scrolling_view_behavior = 2131886243;
    /**
     * 2131886250 follows appbar_scrolling_view_behavior's 2131886243, a jump of 7. From here to
     * basic_password the values run without a break through 2131886255.
     */
    @StringRes
    public static final int back = 2131886250;
    /**
     * Five constants in this class carry cancel in their names with five different values:
     * basic_cancel 2131886251, cancel 2131886311, com_tt_cancel 2131886428, common_cancel
     * 2131886800 and mtrl_picker_cancel 2131887136. An ID check written against one of them is
     * false for the other four.
     */
    @StringRes
    public static final int basic_cancel = 2131886251;
    @StringRes
    public static final int basic_confirm = 2131886252;
    @StringRes
    public static final int basic_done = 2131886253;
    @StringRes
    public static final int basic_email = 2131886254;
    @StringRes
    public static final int basic_password = 2131886255;
    /**
     * The ten billing_invoice_ constants occupy 2131886260 through 2131886269 with no gap,
     * starting 5 above basic_password's 2131886255. Inside this run,
     * billing_invoice_sent_address_title equals billing_invoice_firm_name_hint + 9.
     */
    @StringRes
    public static final int billing_invoice_firm_name_hint = 2131886260;
    @StringRes
    public static final int billing_invoice_firm_tax_id_hint = 2131886261;
    @StringRes
    public static final int billing_invoice_personal_member_tips = 2131886262;
    @StringRes
    public static final int billing_invoice_personal_member_tips_btn_title = 2131886263;
    @StringRes
    public static final int billing_invoice_personal_member_title = 2131886264;
    @StringRes
    public static final int billing_invoice_personal_phone_hint = 2131886265;
    @StringRes
    public static final int billing_invoice_personal_phone_tips = 2131886266;
    @StringRes
    public static final int billing_invoice_personal_phone_tips_btn_title = 2131886267;
    @StringRes
    public static final int billing_invoice_personal_phone_title = 2131886268;
    @StringRes
    public static final int billing_invoice_sent_address_title = 2131886269;
    /**
     * 2131886293 is 24 above billing_invoice_sent_address_title's 2131886269. The following two
     * constants continue by one each, to 2131886295.
     */
    @StringRes
    public static final int bottom_sheet_behavior = 2131886293;
    @StringRes
    public static final int bottomsheet_action_expand_halfway = 2131886294;
    @StringRes
    public static final int btn_line_login = 2131886295;
    @StringRes
    public static final int cancel = 2131886311;
    /**
     * 2131886359 is 48 above cancel's 2131886311, one of the widest steps in the listing. The
     * three character_counter_ constants then run 2131886359 through 2131886361.
     */
    @StringRes
    public static final int character_counter_content_description = 2131886359;
    @StringRes
    public static final int character_counter_overflowed_content_description = 2131886360;
    @StringRes
    public static final int character_counter_pattern = 2131886361;
    /**
     * chip_text at 2131886399 is 38 above character_counter_pattern's 2131886361, and
     * clear_text_end_icon_content_description follows 3 later at 2131886402.
     */
    @StringRes
    public static final int chip_text = 2131886399;
    @StringRes
    public static final int clear_text_end_icon_content_description = 2131886402;
    @StringRes
    public static final int com_facebook_device_auth_instructions = 2131886405;
    @StringRes
    public static final int com_facebook_image_download_unknown_error = 2131886406;
    @StringRes
    public static final int com_facebook_internet_permission_error_message = 2131886407;
    @StringRes
    public static final int com_facebook_internet_permission_error_title = 2131886408;
    @StringRes
    public static final int com_facebook_like_button_liked = 2131886409;
    @StringRes
    public static final int com_facebook_like_button_not_liked = 2131886410;
    @StringRes
    public static final int com_facebook_loading = 2131886411;
    @StringRes
    public static final int com_facebook_loginview_cancel_action = 2131886412;
    @StringRes
    public static final int com_facebook_loginview_log_in_button = 2131886413;
    @StringRes
    public static final int com_facebook_loginview_log_in_button_continue = 2131886414;
    @StringRes
    public static final int com_facebook_loginview_log_in_button_long = 2131886415;
    @StringRes
    public static final int com_facebook_loginview_log_out_action = 2131886416;
    @StringRes
    public static final int com_facebook_loginview_log_out_button = 2131886417;
    @StringRes
    public static final int com_facebook_loginview_logged_in_as = 2131886418;
    @StringRes
    public static final int com_facebook_loginview_logged_in_using_facebook = 2131886419;
    @StringRes
    public static final int com_facebook_send_button_text = 2131886420;
    @StringRes
    public static final int com_facebook_share_button_text = 2131886421;
    @StringRes
    public static final int com_facebook_smart_device_instructions = 2131886422;
    @StringRes
    public static final int com_facebook_smart_device_instructions_or = 2131886423;
    @StringRes
    public static final int com_facebook_smart_login_confirmation_cancel = 2131886424;
    @StringRes
    public static final int com_facebook_smart_login_confirmation_continue_as = 2131886425;
    @StringRes
    public static final int com_facebook_smart_login_confirmation_title = 2131886426;
    @StringRes
    public static final int com_facebook_tooltip_default = 2131886427;
    /**
     * com_tt_cancel at 2131886428 directly follows the previous constant's 2131886427, so the
     * change of name prefix here brings no change in numbering. Prefixes group names only; nothing
     * in the values marks where one prefix ends.
     */
    @StringRes
    public static final int com_tt_cancel = 2131886428;
    @StringRes
    public static final int com_tt_confirm = 2131886429;
    @StringRes
    public static final int com_tt_current_settings = 2131886430;
    @StringRes
    public static final int com_tt_editor_2015notebook_note_page_name_text = 2131886431;
    @StringRes
    public static final int com_tt_editor_2015notebook_yearly_page_name_text = 2131886432;
    @StringRes
    public static final int com_tt_editor_2016notebook_yearly_page_name_text = 2131886433;
    @StringRes
    public static final int com_tt_editor_add_to_cart = 2131886434;
    @StringRes
    public static final int com_tt_editor_added_photo_first = 2131886435;
    @StringRes
    public static final int com_tt_editor_agree_and_done = 2131886436;
    @StringRes
    public static final int com_tt_editor_agree_and_done_photoprints_cancel = 2131886437;
    @StringRes
    public static final int com_tt_editor_agree_and_done_photoprints_confirm = 2131886438;
    @StringRes
    public static final int com_tt_editor_app_name = 2131886439;
    @StringRes
    public static final int com_tt_editor_auto_saving = 2131886440;
    @StringRes
    public static final int com_tt_editor_back_cover_inner = 2131886441;
    @StringRes
    public static final int com_tt_editor_back_to_albums = 2131886442;
    @StringRes
    public static final int com_tt_editor_back_to_imageselector = 2131886443;
    @StringRes
    public static final int com_tt_editor_backcover = 2131886444;
    @StringRes
    public static final int com_tt_editor_backflap = 2131886445;
    @StringRes
    public static final int com_tt_editor_background_color = 2131886446;
    @StringRes
    public static final int com_tt_editor_bookflap = 2131886447;
    @StringRes
    public static final int com_tt_editor_bottom_toolbar_add_photo = 2131886448;
    @StringRes
    public static final int com_tt_editor_bottom_toolbar_background = 2131886449;
    @StringRes
    public static final int com_tt_editor_bottom_toolbar_edit_calendar = 2131886450;
    @StringRes
    public static final int com_tt_editor_bottom_toolbar_edit_page_count = 2131886451;
    @StringRes
    public static final int com_tt_editor_bottom_toolbar_laser_text = 2131886452;
    @StringRes
    public static final int com_tt_editor_bottom_toolbar_layout = 2131886453;
    @StringRes
    public static final int com_tt_editor_bottom_toolbar_layout_others = 2131886454;
    @StringRes
    public static final int com_tt_editor_bottom_toolbar_photo = 2131886455;
    @StringRes
    public static final int com_tt_editor_bottom_toolbar_rotate = 2131886456;
    @StringRes
    public static final int com_tt_editor_bottom_toolbar_text = 2131886457;
    @StringRes
    public static final int com_tt_editor_bunko_belt = 2131886458;
    /**
     * The two bunko page runs each climb by one: bunko_l_select_pages_0 through _3 hold 2131886459
     * through 2131886462, and bunko_select_pages_0 through _3 hold 2131886463 through 2131886466.
     * Inside one run the suffix k matches base + k, e.g. com_tt_editor_bunko_select_pages_2 =
     * 2131886463 + 2 = 2131886465; a k outside 0 to 3 would land on another constant or on a
     * different run.
     */
    @StringRes
    public static final int com_tt_editor_bunko_l_select_pages_0 = 2131886459;
    @StringRes
    public static final int com_tt_editor_bunko_l_select_pages_1 = 2131886460;
    @StringRes
    public static final int com_tt_editor_bunko_l_select_pages_2 = 2131886461;
    @StringRes
    public static final int com_tt_editor_bunko_l_select_pages_3 = 2131886462;
    @StringRes
    public static final int com_tt_editor_bunko_select_pages_0 = 2131886463;
    @StringRes
    public static final int com_tt_editor_bunko_select_pages_1 = 2131886464;
    @StringRes
    public static final int com_tt_editor_bunko_select_pages_2 = 2131886465;
    @StringRes
    public static final int com_tt_editor_bunko_select_pages_3 = 2131886466;
    /**
     * The calendar_format constants from 2131886468 to 2131886473 are ordered by name, so _none
     * sits at 2131886472 between _lunar_tw and _tw. An index or ordinal from other code cannot be
     * added to com_tt_editor_calendar_format_hk to reach a chosen format; a table that maps each
     * case to its field is needed.
     */
    @StringRes
    public static final int com_tt_editor_calendar = 2131886467;
    @StringRes
    public static final int com_tt_editor_calendar_format = 2131886468;
    @StringRes
    public static final int com_tt_editor_calendar_format_hk = 2131886469;
    @StringRes
    public static final int com_tt_editor_calendar_format_lunar_hk = 2131886470;
    @StringRes
    public static final int com_tt_editor_calendar_format_lunar_tw = 2131886471;
    @StringRes
    public static final int com_tt_editor_calendar_format_none = 2131886472;
    @StringRes
    public static final int com_tt_editor_calendar_format_tw = 2131886473;
    @StringRes
    public static final int com_tt_editor_can_add_photo_later_advanced_recommand = 2131886474;
    @StringRes
    public static final int com_tt_editor_cancel_edit = 2131886475;
    @StringRes
    public static final int com_tt_editor_cannot_check_lost_font = 2131886476;
    @StringRes
    public static final int com_tt_editor_cannot_get_interent_image = 2131886477;
    @StringRes
    public static final int com_tt_editor_cannot_get_location_info = 2131886478;
    @StringRes
    public static final int com_tt_editor_cannot_get_textframe_data = 2131886479;
    @StringRes
    public static final int com_tt_editor_cannot_read_product_info = 2131886480;
    @StringRes
    public static final int com_tt_editor_cannot_use_this_photo = 2131886481;
    /**
     * The three canvas_layout_type_ constants run 2131886482, 2131886483, 2131886484 in name
     * order: extension, half_extension, no_extension. As with other runs, any mapping from a
     * layout value to one of these IDs has to be written out field by field.
     */
    @StringRes
    public static final int com_tt_editor_canvas_layout_type_extension = 2131886482;
    @StringRes
    public static final int com_tt_editor_canvas_layout_type_half_extension = 2131886483;
    @StringRes
    public static final int com_tt_editor_canvas_layout_type_no_extension = 2131886484;
    @StringRes
    public static final int com_tt_editor_caption_changed = 2131886485;
    @StringRes
    public static final int com_tt_editor_card_page_preview = 2131886486;
    @StringRes
    public static final int com_tt_editor_category_other = 2131886487;
    @StringRes
    public static final int com_tt_editor_change_quantity_title = 2131886488;
    @StringRes
    public static final int com_tt_editor_change_theme_photo_prints_tips_confirm = 2131886489;
    @StringRes
    public static final int com_tt_editor_change_theme_photo_prints_tips_message = 2131886490;
    @StringRes
    public static final int com_tt_editor_change_theme_photo_prints_tips_title = 2131886491;
    @StringRes
    public static final int com_tt_editor_change_theme_tips = 2131886492;
    @StringRes
    public static final int com_tt_editor_check_continueedit_project = 2131886493;
    @StringRes
    public static final int com_tt_editor_check_network_state = 2131886494;
    @StringRes
    public static final int com_tt_editor_checkproject_beforce_save = 2131886495;
    @StringRes
    public static final int com_tt_editor_checkproject_beforce_save_photoprints = 2131886496;
    @StringRes
    public static final int com_tt_editor_choice_album_app = 2131886497;
    @StringRes
    public static final int com_tt_editor_choice_album_app_tips = 2131886498;
    @StringRes
    public static final int com_tt_editor_choice_other_album_app = 2131886499;
    @StringRes
    public static final int com_tt_editor_coming_soon = 2131886500;
    /**
     * com_tt_editor_connection_timeout at 2131886501, com_tt_editor_connetion_timed_out at
     * 2131886502 and com_tt_webservice_connection_timed_out at 2131886797 are three separate IDs.
     * The identifiers must be used exactly as written here; a corrected spelling is a different
     * name and fails to compile.
     */
    @StringRes
    public static final int com_tt_editor_connection_timeout = 2131886501;
    @StringRes
    public static final int com_tt_editor_connetion_timed_out = 2131886502;
    @StringRes
    public static final int com_tt_editor_continue_checkpath_message = 2131886503;
    @StringRes
    public static final int com_tt_editor_continue_checkpath_title = 2131886504;
    @StringRes
    public static final int com_tt_editor_continue_edit = 2131886505;
    @StringRes
    public static final int com_tt_editor_continue_new_photo = 2131886506;
    @StringRes
    public static final int com_tt_editor_copyright = 2131886507;
    @StringRes
    public static final int com_tt_editor_copyright_note = 2131886508;
    @StringRes
    public static final int com_tt_editor_cover = 2131886509;
    @StringRes
    public static final int com_tt_editor_delete_photo = 2131886510;
    @StringRes
    public static final int com_tt_editor_delete_photo_detail = 2131886511;
    @StringRes
    public static final int com_tt_editor_diary_insidepage_name_blank = 2131886512;
    @StringRes
    public static final int com_tt_editor_diary_insidepage_name_menu = 2131886513;
    @StringRes
    public static final int com_tt_editor_diary_insidepage_name_todo = 2131886514;
    @StringRes
    public static final int com_tt_editor_done_project = 2131886515;
    @StringRes
    public static final int com_tt_editor_download_photo_first = 2131886516;
    @StringRes
    public static final int com_tt_editor_downloading = 2131886517;
    @StringRes
    public static final int com_tt_editor_edit_project_info_author_label = 2131886518;
    @StringRes
    public static final int com_tt_editor_edit_project_info_author_subtitle_label = 2131886519;
    @StringRes
    public static final int com_tt_editor_edit_project_info_subtitle_label = 2131886520;
    @StringRes
    public static final int com_tt_editor_edit_project_info_title_label = 2131886521;
    @StringRes
    public static final int com_tt_editor_edit_text_title = 2131886522;
    @StringRes
    public static final int com_tt_editor_editing = 2131886523;
    @StringRes
    public static final int com_tt_editor_editmultitext_line_tips = 2131886524;
    @StringRes
    public static final int com_tt_editor_editphoto_btn_fit = 2131886525;
    @StringRes
    public static final int com_tt_editor_editphoto_btn_remove = 2131886526;
    @StringRes
    public static final int com_tt_editor_editphoto_btn_replace = 2131886527;
    @StringRes
    public static final int com_tt_editor_editphoto_btn_rotate = 2131886528;
    /**
     * The four editphoto_cancel_confirm_ constants occupy 2131886529 through 2131886532 in name
     * order, so btn_cancel comes first and title last. Code that builds one dialog from them must
     * name each field; their order here follows the alphabet, not the layout of any screen.
     */
    @StringRes
    public static final int com_tt_editor_editphoto_cancel_confirm_btn_cancel = 2131886529;
    @StringRes
    public static final int com_tt_editor_editphoto_cancel_confirm_btn_discard = 2131886530;
    @StringRes
    public static final int com_tt_editor_editphoto_cancel_confirm_message = 2131886531;
    @StringRes
    public static final int com_tt_editor_editphoto_cancel_confirm_title = 2131886532;
    @StringRes
    public static final int com_tt_editor_editphoto_cut_face_tips = 2131886533;
    @StringRes
    public static final int com_tt_editor_editphoto_error_tips = 2131886534;
    @StringRes
    public static final int com_tt_editor_editphoto_normal_tips = 2131886535;
    @StringRes
    public static final int com_tt_editor_editphoto_photo_not_enough_pixel = 2131886536;
    @StringRes
    public static final int com_tt_editor_editphoto_remove_confirm_btn_cancel = 2131886537;
    @StringRes
    public static final int com_tt_editor_editphoto_remove_confirm_btn_remove = 2131886538;
    @StringRes
    public static final int com_tt_editor_editphoto_remove_confirm_title = 2131886539;
    @StringRes
    public static final int com_tt_editor_edittext = 2131886540;
    @StringRes
    public static final int com_tt_editor_edittext_caption = 2131886541;
    @StringRes
    public static final int com_tt_editor_edittext_caption_message = 2131886542;
    @StringRes
    public static final int com_tt_editor_edittext_caption_tips_single_line = 2131886543;
    @StringRes
    public static final int com_tt_editor_empty_page = 2131886544;
    @StringRes
    public static final int com_tt_editor_emptypage = 2131886545;
    /**
     * The four error_check_image_ constants run 2131886546 through 2131886549: exception,
     * format_invalid, size_invalid, url_invalid. com_tt_editor_file_mime_type_error at 2131886555
     * and com_tt_editor_not_support_mime_type at 2131886610 lie outside this run.
     */
    @StringRes
    public static final int com_tt_editor_error_check_image_exception = 2131886546;
    @StringRes
    public static final int com_tt_editor_error_check_image_format_invalid = 2131886547;
    @StringRes
    public static final int com_tt_editor_error_check_image_size_invalid = 2131886548;
    @StringRes
    public static final int com_tt_editor_error_check_image_url_invalid = 2131886549;
    @StringRes
    public static final int com_tt_editor_error_order_count = 2131886550;
    @StringRes
    public static final int com_tt_editor_exception_http_status = 2131886551;
    @StringRes
    public static final int com_tt_editor_expand_toolbar_title_girdle = 2131886552;
    @StringRes
    public static final int com_tt_editor_facebook_albums_login_btn_title = 2131886553;
    @StringRes
    public static final int com_tt_editor_facebook_albums_login_msg = 2131886554;
    @StringRes
    public static final int com_tt_editor_file_mime_type_error = 2131886555;
    /**
     * The final_check_list_ constants form a run of 13, from 2131886556 for continue_anyway to
     * 2131886568 for try_continue. Name order puts count_title_first at 2131886559 and
     * count_title_last at 2131886560, adjacent but with no tie between them beyond their
     * positions.
     */
    @StringRes
    public static final int com_tt_editor_final_check_list_continue_anyway = 2131886556;
    @StringRes
    public static final int com_tt_editor_final_check_list_continue_anyway_tips_message = 2131886557;
    @StringRes
    public static final int com_tt_editor_final_check_list_count_message = 2131886558;
    @StringRes
    public static final int com_tt_editor_final_check_list_count_title_first = 2131886559;
    @StringRes
    public static final int com_tt_editor_final_check_list_count_title_last = 2131886560;
    @StringRes
    public static final int com_tt_editor_final_check_list_error_item_title = 2131886561;
    @StringRes
    public static final int com_tt_editor_final_check_list_error_photo_format = 2131886562;
    @StringRes
    public static final int com_tt_editor_final_check_list_error_title_dump_diff = 2131886563;
    @StringRes
    public static final int com_tt_editor_final_check_list_error_title_illegal = 2131886564;
    @StringRes
    public static final int com_tt_editor_final_check_list_error_title_overflow = 2131886565;
    @StringRes
    public static final int com_tt_editor_final_check_list_item_cell_do_fixed = 2131886566;
    @StringRes
    public static final int com_tt_editor_final_check_list_title = 2131886567;
    @StringRes
    public static final int com_tt_editor_final_check_list_try_continue = 2131886568;
    @StringRes
    public static final int com_tt_editor_font_cannot_print = 2131886569;
    @StringRes
    public static final int com_tt_editor_forbidden = 2131886570;
    @StringRes
    public static final int com_tt_editor_front_cover_inner = 2131886571;
    @StringRes
    public static final int com_tt_editor_frontflap = 2131886572;
    @StringRes
    public static final int com_tt_editor_frontispiece = 2131886573;
    @StringRes
    public static final int com_tt_editor_girdle_title_elegant = 2131886574;
    @StringRes
    public static final int com_tt_editor_girdle_title_lively = 2131886575;
    @StringRes
    public static final int com_tt_editor_greeting_folded_card_body = 2131886576;
    @StringRes
    public static final int com_tt_editor_greeting_folded_card_from_someone = 2131886577;
    @StringRes
    public static final int com_tt_editor_greeting_folded_card_to_receive = 2131886578;
    @StringRes
    public static final int com_tt_editor_has_unknown_error = 2131886579;
    /**
     * hint_format_page at 2131886580 and hint_format_piece at 2131886581 are followed by six
     * hint_page_ constants through 2131886587. None of these values depends on another; the run
     * only reflects name order.
     */
    @StringRes
    public static final int com_tt_editor_hint_format_page = 2131886580;
    @StringRes
    public static final int com_tt_editor_hint_format_piece = 2131886581;
    @StringRes
    public static final int com_tt_editor_hint_page_add_cloth = 2131886582;
    @StringRes
    public static final int com_tt_editor_hint_page_baseboard_jet = 2131886583;
    @StringRes
    public static final int com_tt_editor_hint_page_baseboard_tips = 2131886584;
    @StringRes
    public static final int com_tt_editor_hint_page_double_side = 2131886585;
    @StringRes
    public static final int com_tt_editor_hint_page_frame_machining = 2131886586;
    @StringRes
    public static final int com_tt_editor_hint_page_postcard_not_prints = 2131886587;
    @StringRes
    public static final int com_tt_editor_http_not_found = 2131886588;
    @StringRes
    public static final int com_tt_editor_inside_page = 2131886589;
    @StringRes
    public static final int com_tt_editor_instagram_albums_login_btn_title = 2131886590;
    @StringRes
    public static final int com_tt_editor_instagram_albums_login_msg = 2131886591;
    @StringRes
    public static final int com_tt_editor_internal_album_app = 2131886592;
    @StringRes
    public static final int com_tt_editor_internal_error = 2131886593;
    @StringRes
    public static final int com_tt_editor_list = 2131886594;
    @StringRes
    public static final int com_tt_editor_location_no_any_info = 2131886595;
    @StringRes
    public static final int com_tt_editor_lost_project_info = 2131886596;
    /**
     * Three single_line and multi_line variants exist: com_tt_editor_max_char_tips_multi_line
     * 2131886597, com_tt_editor_max_char_tips_single_line 2131886598 and
     * com_tt_editor_edittext_caption_tips_single_line 2131886543. Selecting one by a flag must use
     * an explicit conditional over the fields.
     */
    @StringRes
    public static final int com_tt_editor_max_char_tips_multi_line = 2131886597;
    @StringRes
    public static final int com_tt_editor_max_char_tips_single_line = 2131886598;
    @StringRes
    public static final int com_tt_editor_my_project = 2131886599;
    @StringRes
    public static final int com_tt_editor_need_selected_enough = 2131886600;
    @StringRes
    public static final int com_tt_editor_need_selected_photo_count = 2131886601;
    @StringRes
    public static final int com_tt_editor_new_function_framed_prints_create_new_tip = 2131886602;
    @StringRes
    public static final int com_tt_editor_new_function_framed_prints_popup_tip_arrow_btn = 2131886603;
    @StringRes
    public static final int com_tt_editor_new_function_framed_prints_popup_tip_text_btn = 2131886604;
    @StringRes
    public static final int com_tt_editor_new_function_framed_prints_tip = 2131886605;
    @StringRes
    public static final int com_tt_editor_next = 2131886606;
    @StringRes
    public static final int com_tt_editor_no_style = 2131886607;
    @StringRes
    public static final int com_tt_editor_not_on_sale = 2131886608;
    @StringRes
    public static final int com_tt_editor_not_on_sale_tips = 2131886609;
    @StringRes
    public static final int com_tt_editor_not_support_mime_type = 2131886610;
    /**
     * com_tt_editor_note_1 through _3 hold 2131886611 through 2131886613, so note_n equals
     * 2131886610 + n inside this run only; n = 4 would give 2131886614, which is
     * com_tt_editor_notebook_insidepage_name_eight.
     */
    @StringRes
    public static final int com_tt_editor_note_1 = 2131886611;
    @StringRes
    public static final int com_tt_editor_note_2 = 2131886612;
    @StringRes
    public static final int com_tt_editor_note_3 = 2131886613;
    @StringRes
    public static final int com_tt_editor_notebook_insidepage_name_eight = 2131886614;
    @StringRes
    public static final int com_tt_editor_notebook_insidepage_name_half = 2131886615;
    @StringRes
    public static final int com_tt_editor_notebook_pagestyle = 2131886616;
    @StringRes
    public static final int com_tt_editor_or_direct_click = 2131886617;
    @StringRes
    public static final int com_tt_editor_other_album_app = 2131886618;
    @StringRes
    public static final int com_tt_editor_other_quantity = 2131886619;
    @StringRes
    public static final int com_tt_editor_page_back = 2131886620;
    @StringRes
    public static final int com_tt_editor_page_calendar_baseboard = 2131886621;
    @StringRes
    public static final int com_tt_editor_page_calendar_wooden_base = 2131886622;
    @StringRes
    public static final int com_tt_editor_page_calendar_wooden_magnet = 2131886623;
    @StringRes
    public static final int com_tt_editor_page_contents = 2131886624;
    @StringRes
    public static final int com_tt_editor_page_down = 2131886625;
    @StringRes
    public static final int com_tt_editor_page_free = 2131886626;
    @StringRes
    public static final int com_tt_editor_page_up = 2131886627;
    @StringRes
    public static final int com_tt_editor_pages_change = 2131886628;
    @StringRes
    public static final int com_tt_editor_pages_change_from_to = 2131886629;
    @StringRes
    public static final int com_tt_editor_pages_change_remove = 2131886630;
    @StringRes
    public static final int com_tt_editor_pages_change_update = 2131886631;
    /**
     * The com_tt_editor_photo_picker_ IDs near 2131886633 and the photo_picker_ IDs from
     * 2131887279 form separate sets. For example
     * com_tt_editor_photo_picker_photo_format_not_support is 2131886639 while
     * photo_picker_photo_format_not_support is 2131887288, so tests or switches must name the set
     * the caller uses.
     */
    @StringRes
    public static final int com_tt_editor_photo_photoprints_count = 2131886632;
    @StringRes
    public static final int com_tt_editor_photo_picker_cancel_all_selected = 2131886633;
    @StringRes
    public static final int com_tt_editor_photo_picker_photo_album_category_facebook = 2131886634;
    @StringRes
    public static final int com_tt_editor_photo_picker_photo_album_category_instagram = 2131886635;
    @StringRes
    public static final int com_tt_editor_photo_picker_photo_album_category_local = 2131886636;
    @StringRes
    public static final int com_tt_editor_photo_picker_photo_album_category_my_project = 2131886637;
    @StringRes
    public static final int com_tt_editor_photo_picker_photo_color_space_not_support = 2131886638;
    @StringRes
    public static final int com_tt_editor_photo_picker_photo_format_not_support = 2131886639;
    @StringRes
    public static final int com_tt_editor_photo_picker_photo_format_null = 2131886640;
    @StringRes
    public static final int com_tt_editor_photo_picker_photo_reuse_mark = 2131886641;
    @StringRes
    public static final int com_tt_editor_photo_picker_photo_used_hint_message = 2131886642;
    @StringRes
    public static final int com_tt_editor_photo_picker_photo_used_hint_title = 2131886643;
    @StringRes
    public static final int com_tt_editor_photo_picker_select_all = 2131886644;
    /**
     * The seven photo_resolution_ constants run 2131886645 through 2131886651; the insufficient_
     * variants come before the tips_ variants because of name order, with the photoprints_low
     * entries preceding photoprints_medium in both groups.
     */
    @StringRes
    public static final int com_tt_editor_photo_resolution_insufficient = 2131886645;
    @StringRes
    public static final int com_tt_editor_photo_resolution_insufficient_photoprints_low = 2131886646;
    @StringRes
    public static final int com_tt_editor_photo_resolution_insufficient_photoprints_medium = 2131886647;
    @StringRes
    public static final int com_tt_editor_photo_resolution_tips = 2131886648;
    @StringRes
    public static final int com_tt_editor_photo_resolution_tips_no_scale = 2131886649;
    @StringRes
    public static final int com_tt_editor_photo_resolution_tips_photoprints_low = 2131886650;
    @StringRes
    public static final int com_tt_editor_photo_resolution_tips_photoprints_medium = 2131886651;
    @StringRes
    public static final int com_tt_editor_photoprints_blank = 2131886652;
    @StringRes
    public static final int com_tt_editor_photoprints_color_message = 2131886653;
    @StringRes
    public static final int com_tt_editor_photoprints_color_title = 2131886654;
    @StringRes
    public static final int com_tt_editor_photoprints_confirm = 2131886655;
    @StringRes
    public static final int com_tt_editor_photoprints_continue = 2131886656;
    @StringRes
    public static final int com_tt_editor_photoprints_continue_message = 2131886657;
    @StringRes
    public static final int com_tt_editor_photoprints_full = 2131886658;
    @StringRes
    public static final int com_tt_editor_photoprints_layout_message = 2131886659;
    @StringRes
    public static final int com_tt_editor_photoprints_layout_title = 2131886660;
    @StringRes
    public static final int com_tt_editor_photoprints_less_photos_message = 2131886661;
    @StringRes
    public static final int com_tt_editor_photoprints_more_photos_message = 2131886662;
    @StringRes
    public static final int com_tt_editor_photoprints_scale = 2131886663;
    @StringRes
    public static final int com_tt_editor_photoprints_select_layout_message = 2131886664;
    @StringRes
    public static final int com_tt_editor_photoprints_select_layout_title = 2131886665;
    /**
     * The six photoprints_type constants run 2131886666 through 2131886671: the bare name first,
     * then glossy, matte, message, select, title. The two finish options glossy and matte sit at
     * 2131886667 and 2131886668, between entries of other kinds.
     */
    @StringRes
    public static final int com_tt_editor_photoprints_type = 2131886666;
    @StringRes
    public static final int com_tt_editor_photoprints_type_glossy = 2131886667;
    @StringRes
    public static final int com_tt_editor_photoprints_type_matte = 2131886668;
    @StringRes
    public static final int com_tt_editor_photoprints_type_message = 2131886669;
    @StringRes
    public static final int com_tt_editor_photoprints_type_select = 2131886670;
    @StringRes
    public static final int com_tt_editor_photoprints_type_title = 2131886671;
    @StringRes
    public static final int com_tt_editor_photos_loading_fail = 2131886672;
    @StringRes
    public static final int com_tt_editor_photos_loading_fail_detail = 2131886673;
    @StringRes
    public static final int com_tt_editor_please_into_next_step = 2131886674;
    @StringRes
    public static final int com_tt_editor_please_type_project_info = 2131886675;
    @StringRes
    public static final int com_tt_editor_postcard_print_counts_message = 2131886676;
    @StringRes
    public static final int com_tt_editor_postcard_print_counts_need_more_message = 2131886677;
    @StringRes
    public static final int com_tt_editor_postcard_print_counts_zero_alert = 2131886678;
    @StringRes
    public static final int com_tt_editor_preview = 2131886679;
    @StringRes
    public static final int com_tt_editor_product_2015notebook = 2131886680;
    @StringRes
    public static final int com_tt_editor_product_2016notebook = 2131886681;
    @StringRes
    public static final int com_tt_editor_product_bunko = 2131886682;
    @StringRes
    public static final int com_tt_editor_product_bunko_l = 2131886683;
    /**
     * Digits inside these product names play no part in the values.
     * com_tt_editor_product_canvas_30s is 2131886686 and com_tt_editor_product_canvas_40s is
     * 2131886688; the step of 2 comes from _40r sitting between them in name order, not from the
     * sizes written in the names.
     */
    @StringRes
    public static final int com_tt_editor_product_canvas_25s = 2131886684;
    @StringRes
    public static final int com_tt_editor_product_canvas_30r = 2131886685;
    @StringRes
    public static final int com_tt_editor_product_canvas_30s = 2131886686;
    @StringRes
    public static final int com_tt_editor_product_canvas_40r = 2131886687;
    @StringRes
    public static final int com_tt_editor_product_canvas_40s = 2131886688;
    @StringRes
    public static final int com_tt_editor_product_canvas_50r = 2131886689;
    @StringRes
    public static final int com_tt_editor_product_canvas_50s = 2131886690;
    @StringRes
    public static final int com_tt_editor_product_canvas_sr = 2131886691;
    @StringRes
    public static final int com_tt_editor_product_classic_clothbound_portraitbook = 2131886692;
    @StringRes
    public static final int com_tt_editor_product_desk_calendar = 2131886693;
    @StringRes
    public static final int com_tt_editor_product_desk_calendar_landscape = 2131886694;
    @StringRes
    public static final int com_tt_editor_product_desk_calendar_s = 2131886695;
    @StringRes
    public static final int com_tt_editor_product_diary = 2131886696;
    @StringRes
    public static final int com_tt_editor_product_diary_theme_170 = 2131886697;
    @StringRes
    public static final int com_tt_editor_product_diary_theme_176 = 2131886698;
    @StringRes
    public static final int com_tt_editor_product_diary_theme_177 = 2131886699;
    @StringRes
    public static final int com_tt_editor_product_download_message = 2131886700;
    @StringRes
    public static final int com_tt_editor_product_drawing_message = 2131886701;
    @StringRes
    public static final int com_tt_editor_product_drawing_please_wait_message = 2131886702;
    @StringRes
    public static final int com_tt_editor_product_flipbook = 2131886703;
    @StringRes
    public static final int com_tt_editor_product_flipbook_square = 2131886704;
    /**
     * The five framed_prints_ product constants hold 2131886705 through 2131886709, one apart,
     * ordered 15s, 25s, 30s, 40s, 50s. A size-to-ID lookup still needs a written table; adding to
     * 2131886705 past 2131886709 reaches com_tt_editor_product_greeting_folded_card at 2131886710.
     */
    @StringRes
    public static final int com_tt_editor_product_framed_prints_15s = 2131886705;
    @StringRes
    public static final int com_tt_editor_product_framed_prints_25s = 2131886706;
    @StringRes
    public static final int com_tt_editor_product_framed_prints_30s = 2131886707;
    @StringRes
    public static final int com_tt_editor_product_framed_prints_40s = 2131886708;
    @StringRes
    public static final int com_tt_editor_product_framed_prints_50s = 2131886709;
    @StringRes
    public static final int com_tt_editor_product_greeting_folded_card = 2131886710;
    @StringRes
    public static final int com_tt_editor_product_layflat_portraitbook_lh = 2131886711;
    @StringRes
    public static final int com_tt_editor_product_layflat_squarebook_l = 2131886712;
    @StringRes
    public static final int com_tt_editor_product_notebook = 2131886713;
    @StringRes
    public static final int com_tt_editor_product_notebook_l = 2131886714;
    /**
     * com_tt_editor_product_postcard at 2131886715 and com_tt_editor_product_postcard_bulk at
     * 2131886716 are separate IDs, as are com_tt_editor_product_snapcard4android at 2131886722 and
     * com_tt_editor_product_snapcard_bulk at 2131886723.
     */
    @StringRes
    public static final int com_tt_editor_product_postcard = 2131886715;
    @StringRes
    public static final int com_tt_editor_product_postcard_bulk = 2131886716;
    @StringRes
    public static final int com_tt_editor_product_save_message = 2131886717;
    @StringRes
    public static final int com_tt_editor_product_shashinbook = 2131886718;
    @StringRes
    public static final int com_tt_editor_product_shashinbook_h = 2131886719;
    @StringRes
    public static final int com_tt_editor_product_shashinbook_l = 2131886720;
    @StringRes
    public static final int com_tt_editor_product_shashinbook_portrait_l = 2131886721;
    @StringRes
    public static final int com_tt_editor_product_snapcard4android = 2131886722;
    @StringRes
    public static final int com_tt_editor_product_snapcard_bulk = 2131886723;
    @StringRes
    public static final int com_tt_editor_product_squarebook = 2131886724;
    @StringRes
    public static final int com_tt_editor_product_wall_calendar = 2131886725;
    @StringRes
    public static final int com_tt_editor_product_wooden_base_calendar = 2131886726;
    @StringRes
    public static final int com_tt_editor_project_edit_cancel = 2131886727;
    @StringRes
    public static final int com_tt_editor_project_edit_finish = 2131886728;
    @StringRes
    public static final int com_tt_editor_project_has_empty_photoframe = 2131886729;
    @StringRes
    public static final int com_tt_editor_project_has_error_photo_format = 2131886730;
    @StringRes
    public static final int com_tt_editor_project_has_lost_photo_path = 2131886731;
    @StringRes
    public static final int com_tt_editor_project_info = 2131886732;
    @StringRes
    public static final int com_tt_editor_project_loading_fail = 2131886733;
    @StringRes
    public static final int com_tt_editor_project_loading_fail_detail = 2131886734;
    /**
     * The identifier com_tt_editor_prssed_edit_button is used exactly as spelled; references
     * elsewhere must match it letter for letter or the build fails. Its value 2131886735 comes
     * between com_tt_editor_project_loading_fail_detail and com_tt_editor_reorder_page_tips.
     */
    @StringRes
    public static final int com_tt_editor_prssed_edit_button = 2131886735;
    @StringRes
    public static final int com_tt_editor_reorder_page_tips = 2131886736;
    @StringRes
    public static final int com_tt_editor_reorder_photo_tips = 2131886737;
    @StringRes
    public static final int com_tt_editor_reselect_image = 2131886738;
    @StringRes
    public static final int com_tt_editor_save_complete = 2131886739;
    @StringRes
    public static final int com_tt_editor_save_fail = 2131886740;
    @StringRes
    public static final int com_tt_editor_save_licence = 2131886741;
    @StringRes
    public static final int com_tt_editor_save_licence_beforce_save = 2131886742;
    @StringRes
    public static final int com_tt_editor_save_licence_photoprints = 2131886743;
    /**
     * Three calendar selection IDs live apart: action_title_select_calendar_format 2131886196,
     * com_tt_editor_select_calendar 2131886744 and com_tt_editor_select_calendar_format
     * 2131886745. Only the last two are adjacent, and even they name separate resources.
     */
    @StringRes
    public static final int com_tt_editor_select_calendar = 2131886744;
    @StringRes
    public static final int com_tt_editor_select_calendar_format = 2131886745;
    @StringRes
    public static final int com_tt_editor_select_calendar_format_tips = 2131886746;
    @StringRes
    public static final int com_tt_editor_select_card_category = 2131886747;
    @StringRes
    public static final int com_tt_editor_select_card_theme = 2131886748;
    @StringRes
    public static final int com_tt_editor_select_image_folder = 2131886749;
    @StringRes
    public static final int com_tt_editor_select_notebook_inside_page_style = 2131886750;
    @StringRes
    public static final int com_tt_editor_select_pages = 2131886751;
    @StringRes
    public static final int com_tt_editor_select_pages_count = 2131886752;
    @StringRes
    public static final int com_tt_editor_select_tag_location = 2131886753;
    @StringRes
    public static final int com_tt_editor_selected_photo_not_enough = 2131886754;
    @StringRes
    public static final int com_tt_editor_selected_photos_count = 2131886755;
    @StringRes
    public static final int com_tt_editor_selected_photos_count_photoprints = 2131886756;
    @StringRes
    public static final int com_tt_editor_style = 2131886757;
    /**
     * The thirteen teach_ constants run 2131886758 through 2131886770: seven plain teach_ entries
     * from change_layout_style to tap_basic, then five teach_tool_ entries, then
     * teach_tool_tag_location at 2131886770. Name order, not any sequence of steps, decides their
     * values.
     */
    @StringRes
    public static final int com_tt_editor_teach_change_layout_style = 2131886758;
    @StringRes
    public static final int com_tt_editor_teach_click_move_photo = 2131886759;
    @StringRes
    public static final int com_tt_editor_teach_cut = 2131886760;
    @StringRes
    public static final int com_tt_editor_teach_delete = 2131886761;
    @StringRes
    public static final int com_tt_editor_teach_quick_move_page = 2131886762;
    @StringRes
    public static final int com_tt_editor_teach_swipe = 2131886763;
    @StringRes
    public static final int com_tt_editor_teach_tap = 2131886764;
    @StringRes
    public static final int com_tt_editor_teach_tap_basic = 2131886765;
    @StringRes
    public static final int com_tt_editor_teach_tool_change_photo = 2131886766;
    @StringRes
    public static final int com_tt_editor_teach_tool_edit_text = 2131886767;
    @StringRes
    public static final int com_tt_editor_teach_tool_move_photo = 2131886768;
    @StringRes
    public static final int com_tt_editor_teach_tool_rotate_photo = 2131886769;
    @StringRes
    public static final int com_tt_editor_teach_tool_tag_location = 2131886770;
    @StringRes
    public static final int com_tt_editor_text_check_pls_wait = 2131886771;
    @StringRes
    public static final int com_tt_editor_text_edit_may_deviation = 2131886772;
    @StringRes
    public static final int com_tt_editor_text_edit_may_deviation_remove_break = 2131886773;
    @StringRes
    public static final int com_tt_editor_text_max_length = 2131886774;
    @StringRes
    public static final int com_tt_editor_text_out_of_length = 2131886775;
    @StringRes
    public static final int com_tt_editor_text_out_of_textframe_length = 2131886776;
    @StringRes
    public static final int com_tt_editor_this_page_donnt_need_edit = 2131886777;
    @StringRes
    public static final int com_tt_editor_tintint_albums_empty_message = 2131886778;
    @StringRes
    public static final int com_tt_editor_tintint_albums_empty_title = 2131886779;
    @StringRes
    public static final int com_tt_editor_tintint_albums_loading = 2131886780;
    /**
     * The leading and trailing double underscores in the tips_message__ and tips_title__ names are
     * part of the identifiers. The five tips_message__ constants hold 2131886781 through
     * 2131886785, and the two tips_title__ ones 2131886786 and 2131886787.
     */
    @StringRes
    public static final int com_tt_editor_tips_message__colors__ = 2131886781;
    @StringRes
    public static final int com_tt_editor_tips_message__layouts__ = 2131886782;
    @StringRes
    public static final int com_tt_editor_tips_message__moves__ = 2131886783;
    @StringRes
    public static final int com_tt_editor_tips_message__photos__ = 2131886784;
    @StringRes
    public static final int com_tt_editor_tips_message__texts__ = 2131886785;
    @StringRes
    public static final int com_tt_editor_tips_title__apply__ = 2131886786;
    @StringRes
    public static final int com_tt_editor_tips_title__info__ = 2131886787;
    @StringRes
    public static final int com_tt_editor_title_cannot_empty = 2131886788;
    @StringRes
    public static final int com_tt_editor_total_photo_count = 2131886789;
    @StringRes
    public static final int com_tt_editor_total_photo_photoprints_count = 2131886790;
    @StringRes
    public static final int com_tt_editor_total_photos_count = 2131886791;
    @StringRes
    public static final int com_tt_editor_yearly_plan = 2131886792;
    @StringRes
    public static final int com_tt_editor_you_can_edit_any_page = 2131886793;
    @StringRes
    public static final int com_tt_hibiscus = 2131886794;
    @StringRes
    public static final int com_tt_milktea = 2131886795;
    /**
     * The four com_tt_webservice_ constants hold 2131886796 through 2131886799.
     * com_tt_webservice_no_internet (2131886799) differs from alert_message_error_no_internet
     * (2131886220) and alert_title_error_no_internet (2131886232), so code that maps a network
     * failure to text picks one field explicitly.
     */
    @StringRes
    public static final int com_tt_webservice_cannot_get_server_response = 2131886796;
    @StringRes
    public static final int com_tt_webservice_connection_timed_out = 2131886797;
    @StringRes
    public static final int com_tt_webservice_has_unknown_error = 2131886798;
    @StringRes
    public static final int com_tt_webservice_no_internet = 2131886799;
    /**
     * common_cancel at 2131886800 continues the unbroken stretch directly from
     * com_tt_webservice_no_internet at 2131886799. The common_ names then continue through
     * common_signin_button_text_long at 2131886820.
     */
    @StringRes
    public static final int common_cancel = 2131886800;
    @StringRes
    public static final int common_done = 2131886801;
    @StringRes
    public static final int common_google_play_services_enable_button = 2131886802;
    @StringRes
    public static final int common_google_play_services_enable_text = 2131886803;
    @StringRes
    public static final int common_google_play_services_enable_title = 2131886804;
    @StringRes
    public static final int common_google_play_services_install_button = 2131886805;
    @StringRes
    public static final int common_google_play_services_install_text = 2131886806;
    @StringRes
    public static final int common_google_play_services_install_title = 2131886807;
    @StringRes
    public static final int common_google_play_services_notification_channel_name = 2131886808;
    @StringRes
    public static final int common_google_play_services_notification_ticker = 2131886809;
    @StringRes
    public static final int common_google_play_services_unknown_issue = 2131886810;
    @StringRes
    public static final int common_google_play_services_unsupported_text = 2131886811;
    @StringRes
    public static final int common_google_play_services_update_button = 2131886812;
    @StringRes
    public static final int common_google_play_services_update_text = 2131886813;
    @StringRes
    public static final int common_google_play_services_update_title = 2131886814;
    @StringRes
    public static final int common_google_play_services_updating_text = 2131886815;
    @StringRes
    public static final int common_google_play_services_wear_update_text = 2131886816;
    @StringRes
    public static final int common_next = 2131886817;
    @StringRes
    public static final int common_open_on_phone = 2131886818;
    @StringRes
    public static final int common_signin_button_text = 2131886819;
    @StringRes
    public static final int common_signin_button_text_long = 2131886820;
    /**
     * confirm at 2131886821 ends the 417-constant stretch that began at 2131886405. Six confirm
     * IDs exist with different values: basic_confirm 2131886252, com_tt_confirm 2131886429,
     * com_tt_editor_photoprints_confirm 2131886655, confirm 2131886821, mtrl_picker_confirm
     * 2131887137 and mtrl_timepicker_confirm 2131887164.
     */
    @StringRes
    public static final int confirm = 2131886821;
    /**
     * copy_toast_msg at 2131886835 is 14 above confirm's 2131886821, and the next constant, done,
     * jumps a further 94 to 2131886929, the widest step between neighbours in this class.
     */
    @StringRes
    public static final int copy_toast_msg = 2131886835;
    @StringRes
    public static final int done = 2131886929;
    @StringRes
    public static final int edit = 2131886930;
    @StringRes
    public static final int edit_text = 2131886931;
    @StringRes
    public static final int email_action_done = 2131886932;
    @StringRes
    public static final int email_change_success_tips = 2131886933;
    @StringRes
    public static final int email_cs_link_keyword = 2131886934;
    /**
     * 2131886936 is 2 above email_cs_link_keyword's 2131886934, so 2131886935 is not named here.
     * The email_ constants then continue one apart through email_verify_title at 2131886951.
     */
    @StringRes
    public static final int email_new_email_hint = 2131886936;
    @StringRes
    public static final int email_new_email_retype_hint = 2131886937;
    @StringRes
    public static final int email_status_unverified = 2131886938;
    @StringRes
    public static final int email_status_verified = 2131886939;
    @StringRes
    public static final int email_suggest_email_tips = 2131886940;
    /**
     * email_title at 2131886941 and account_email_title at 2131886125 are 816 apart and name
     * separate resources, as do email_status_verified (2131886939) and account_email_verified
     * (2131886127).
     */
    @StringRes
    public static final int email_title = 2131886941;
    @StringRes
    public static final int email_update_email_title = 2131886942;
    @StringRes
    public static final int email_update_email_verify_tips = 2131886943;
    @StringRes
    public static final int email_verify_cannot_get_mail = 2131886944;
    @StringRes
    public static final int email_verify_cannot_get_mail_describe = 2131886945;
    @StringRes
    public static final int email_verify_change_tips = 2131886946;
    @StringRes
    public static final int email_verify_countdown = 2131886947;
    @StringRes
    public static final int email_verify_describe = 2131886948;
    @StringRes
    public static final int email_verify_format_error = 2131886949;
    @StringRes
    public static final int email_verify_submit = 2131886950;
    @StringRes
    public static final int email_verify_title = 2131886951;
    /**
     * The three error_ constants are not adjacent: error_app 2131886956 is 5 above
     * email_verify_title, error_icon_content_description 2131886964 is 8 above that, and
     * error_unknown 2131886969 follows 5 later.
     */
    @StringRes
    public static final int error_app = 2131886956;
    @StringRes
    public static final int error_icon_content_description = 2131886964;
    @StringRes
    public static final int error_unknown = 2131886969;
    @StringRes
    public static final int exit = 2131886982;
    @StringRes
    public static final int exposed_dropdown_menu_content_description = 2131886983;
    @StringRes
    public static final int fab_transformation_scrim_behavior = 2131886985;
    @StringRes
    public static final int fab_transformation_sheet_behavior = 2131886986;
    @StringRes
    public static final int fallback_menu_item_copy_link = 2131886988;
    @StringRes
    public static final int fallback_menu_item_open_in_browser = 2131886989;
    @StringRes
    public static final int fallback_menu_item_share_link = 2131886990;
    /**
     * 2131887001 is 11 above fallback_menu_item_share_link's 2131886990. The four form_error_
     * constants then run 2131887001 through 2131887004.
     */
    @StringRes
    public static final int form_error_confirm_invalid = 2131887001;
    @StringRes
    public static final int form_error_phone_carrier_invalid = 2131887002;
    @StringRes
    public static final int form_error_required_field = 2131887003;
    @StringRes
    public static final int form_error_tax_id_invalid = 2131887004;
    @StringRes
    public static final int format_project_page = 2131887014;
    /**
     * ga_appVersion at 2131887026 and ga_trackingId at 2131887027 are resource IDs like every
     * other field here; neither int is the version or identifier text itself, which only a
     * resource lookup returns. Mixed-case names are legal Java identifiers and must be written
     * with the same case.
     */
    @StringRes
    public static final int ga_appVersion = 2131887026;
    @StringRes
    public static final int ga_trackingId = 2131887027;
    @StringRes
    public static final int hide_bottom_view_on_scroll_behavior = 2131887039;
    @StringRes
    public static final int icon_content_description = 2131887042;
    @StringRes
    public static final int item_view_role_description = 2131887053;
    @StringRes
    public static final int later = 2131887054;
    /**
     * m3_ref_typeface_brand_display_regular at 2131887069 is 15 above later's 2131887054. The 25
     * m3_ constants run without a gap to m3_sys_typescale_title_small_font at 2131887093.
     */
    @StringRes
    public static final int m3_ref_typeface_brand_display_regular = 2131887069;
    @StringRes
    public static final int m3_ref_typeface_brand_medium = 2131887070;
    @StringRes
    public static final int m3_ref_typeface_brand_regular = 2131887071;
    @StringRes
    public static final int m3_ref_typeface_plain_medium = 2131887072;
    @StringRes
    public static final int m3_ref_typeface_plain_regular = 2131887073;
    @StringRes
    public static final int m3_sys_motion_easing_accelerated = 2131887074;
    @StringRes
    public static final int m3_sys_motion_easing_decelerated = 2131887075;
    @StringRes
    public static final int m3_sys_motion_easing_emphasized = 2131887076;
    @StringRes
    public static final int m3_sys_motion_easing_linear = 2131887077;
    @StringRes
    public static final int m3_sys_motion_easing_standard = 2131887078;
    @StringRes
    public static final int m3_sys_typescale_body_large_font = 2131887079;
    @StringRes
    public static final int m3_sys_typescale_body_medium_font = 2131887080;
    @StringRes
    public static final int m3_sys_typescale_body_small_font = 2131887081;
    @StringRes
    public static final int m3_sys_typescale_display_large_font = 2131887082;
    @StringRes
    public static final int m3_sys_typescale_display_medium_font = 2131887083;
    @StringRes
    public static final int m3_sys_typescale_display_small_font = 2131887084;
    @StringRes
    public static final int m3_sys_typescale_headline_large_font = 2131887085;
    @StringRes
    public static final int m3_sys_typescale_headline_medium_font = 2131887086;
    @StringRes
    public static final int m3_sys_typescale_headline_small_font = 2131887087;
    @StringRes
    public static final int m3_sys_typescale_label_large_font = 2131887088;
    @StringRes
    public static final int m3_sys_typescale_label_medium_font = 2131887089;
    @StringRes
    public static final int m3_sys_typescale_label_small_font = 2131887090;
    @StringRes
    public static final int m3_sys_typescale_title_large_font = 2131887091;
    @StringRes
    public static final int m3_sys_typescale_title_medium_font = 2131887092;
    @StringRes
    public static final int m3_sys_typescale_title_small_font = 2131887093;
    /**
     * 2131887097 is 4 above the last m3_ value. From here the material_, member_, messenger_ and
     * mtrl_ constants form one run of 68, ending at mtrl_timepicker_confirm with 2131887097 + 67 =
     * 2131887164.
     */
    @StringRes
    public static final int material_clock_display_divider = 2131887097;
    @StringRes
    public static final int material_clock_toggle_content_description = 2131887098;
    @StringRes
    public static final int material_hour_selection = 2131887099;
    @StringRes
    public static final int material_hour_suffix = 2131887100;
    @StringRes
    public static final int material_minute_selection = 2131887101;
    @StringRes
    public static final int material_minute_suffix = 2131887102;
    @StringRes
    public static final int material_motion_easing_accelerated = 2131887103;
    @StringRes
    public static final int material_motion_easing_decelerated = 2131887104;
    @StringRes
    public static final int material_motion_easing_emphasized = 2131887105;
    @StringRes
    public static final int material_motion_easing_linear = 2131887106;
    @StringRes
    public static final int material_motion_easing_standard = 2131887107;
    @StringRes
    public static final int material_slider_range_end = 2131887108;
    @StringRes
    public static final int material_slider_range_start = 2131887109;
    @StringRes
    public static final int material_timepicker_am = 2131887110;
    @StringRes
    public static final int material_timepicker_clock_mode_description = 2131887111;
    @StringRes
    public static final int material_timepicker_hour = 2131887112;
    @StringRes
    public static final int material_timepicker_minute = 2131887113;
    @StringRes
    public static final int material_timepicker_pm = 2131887114;
    @StringRes
    public static final int material_timepicker_select_time = 2131887115;
    @StringRes
    public static final int material_timepicker_text_input_mode_description = 2131887116;
    @StringRes
    public static final int member_action_sign_in_up_title = 2131887117;
    @StringRes
    public static final int member_title_bonus = 2131887118;
    @StringRes
    public static final int member_title_contact_us = 2131887119;
    @StringRes
    public static final int member_title_how_to_play_tintint = 2131887120;
    @StringRes
    public static final int member_title_order_list = 2131887121;
    @StringRes
    public static final int member_title_promo = 2131887122;
    @StringRes
    public static final int member_title_purchase_flow = 2131887123;
    @StringRes
    public static final int member_title_tintint_website = 2131887124;
    @StringRes
    public static final int member_title_what_tintint = 2131887125;
    @StringRes
    public static final int member_version_title = 2131887126;
    @StringRes
    public static final int member_version_update = 2131887127;
    @StringRes
    public static final int messenger_send_button_text = 2131887128;
    @StringRes
    public static final int mtrl_badge_numberless_content_description = 2131887129;
    @StringRes
    public static final int mtrl_chip_close_icon_content_description = 2131887130;
    @StringRes
    public static final int mtrl_exceed_max_badge_number_content_description = 2131887131;
    @StringRes
    public static final int mtrl_exceed_max_badge_number_suffix = 2131887132;
    /**
     * The mtrl_picker_ constants occupy 2131887133 through 2131887163 inside the longer run.
     * mtrl_picker_text_input_day_abbr, month_abbr and year_abbr sit at 2131887157, 2131887158 and
     * 2131887159, ordered day, month, year by name, which need not match any display order.
     */
    @StringRes
    public static final int mtrl_picker_a11y_next_month = 2131887133;
    @StringRes
    public static final int mtrl_picker_a11y_prev_month = 2131887134;
    @StringRes
    public static final int mtrl_picker_announce_current_selection = 2131887135;
    @StringRes
    public static final int mtrl_picker_cancel = 2131887136;
    @StringRes
    public static final int mtrl_picker_confirm = 2131887137;
    @StringRes
    public static final int mtrl_picker_date_header_selected = 2131887138;
    @StringRes
    public static final int mtrl_picker_date_header_title = 2131887139;
    @StringRes
    public static final int mtrl_picker_date_header_unselected = 2131887140;
    @StringRes
    public static final int mtrl_picker_day_of_week_column_header = 2131887141;
    @StringRes
    public static final int mtrl_picker_invalid_format = 2131887142;
    @StringRes
    public static final int mtrl_picker_invalid_format_example = 2131887143;
    @StringRes
    public static final int mtrl_picker_invalid_format_use = 2131887144;
    @StringRes
    public static final int mtrl_picker_invalid_range = 2131887145;
    @StringRes
    public static final int mtrl_picker_navigate_to_year_description = 2131887146;
    @StringRes
    public static final int mtrl_picker_out_of_range = 2131887147;
    @StringRes
    public static final int mtrl_picker_range_header_only_end_selected = 2131887148;
    @StringRes
    public static final int mtrl_picker_range_header_only_start_selected = 2131887149;
    @StringRes
    public static final int mtrl_picker_range_header_selected = 2131887150;
    @StringRes
    public static final int mtrl_picker_range_header_title = 2131887151;
    @StringRes
    public static final int mtrl_picker_range_header_unselected = 2131887152;
    @StringRes
    public static final int mtrl_picker_save = 2131887153;
    @StringRes
    public static final int mtrl_picker_text_input_date_hint = 2131887154;
    @StringRes
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131887155;
    @StringRes
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131887156;
    @StringRes
    public static final int mtrl_picker_text_input_day_abbr = 2131887157;
    @StringRes
    public static final int mtrl_picker_text_input_month_abbr = 2131887158;
    @StringRes
    public static final int mtrl_picker_text_input_year_abbr = 2131887159;
    @StringRes
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131887160;
    @StringRes
    public static final int mtrl_picker_toggle_to_day_selection = 2131887161;
    @StringRes
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131887162;
    @StringRes
    public static final int mtrl_picker_toggle_to_year_selection = 2131887163;
    @StringRes
    public static final int mtrl_timepicker_confirm = 2131887164;
    /**
     * nav_app_bar_navigate_up_description at 2131887167 is 3 above mtrl_timepicker_confirm's
     * 2131887164, and nav_app_bar_open_drawer_description follows at 2131887168.
     */
    @StringRes
    public static final int nav_app_bar_navigate_up_description = 2131887167;
    @StringRes
    public static final int nav_app_bar_open_drawer_description = 2131887168;
    /**
     * open_line at 2131887189 is 21 above the previous value 2131887168. The thirteen openchat_
     * constants that follow run 2131887190 through 2131887202 with no gap.
     */
    @StringRes
    public static final int open_line = 2131887189;
    @StringRes
    public static final int openchat_create_profile_input_guide = 2131887190;
    @StringRes
    public static final int openchat_create_profile_input_max_count = 2131887191;
    @StringRes
    public static final int openchat_create_profile_input_placeholder = 2131887192;
    @StringRes
    public static final int openchat_create_profile_title = 2131887193;
    @StringRes
    public static final int openchat_create_room_category = 2131887194;
    @StringRes
    public static final int openchat_create_room_category_guide = 2131887195;
    @StringRes
    public static final int openchat_create_room_description_guide = 2131887196;
    @StringRes
    public static final int openchat_create_room_description_placeholder = 2131887197;
    @StringRes
    public static final int openchat_create_room_name_placeholder = 2131887198;
    @StringRes
    public static final int openchat_create_room_search = 2131887199;
    @StringRes
    public static final int openchat_create_room_search_guide = 2131887200;
    @StringRes
    public static final int openchat_create_room_title = 2131887201;
    @StringRes
    public static final int openchat_not_agree_with_terms = 2131887202;
    /**
     * password_action_done at 2131887245 is 43 above openchat_not_agree_with_terms's 2131887202.
     * The password_ and path_password_ constants then run one apart through 2131887259.
     */
    @StringRes
    public static final int password_action_done = 2131887245;
    @StringRes
    public static final int password_changed_success = 2131887246;
    @StringRes
    public static final int password_forgot_password = 2131887247;
    @StringRes
    public static final int password_format_tips = 2131887248;
    @StringRes
    public static final int password_new_pwd_retype_hint = 2131887249;
    @StringRes
    public static final int password_new_pwd_title = 2131887250;
    @StringRes
    public static final int password_new_pwd_title_hint = 2131887251;
    @StringRes
    public static final int password_now_pwd_title = 2131887252;
    @StringRes
    public static final int password_now_pwd_title_hint = 2131887253;
    @StringRes
    public static final int password_title = 2131887254;
    @StringRes
    public static final int password_toggle_content_description = 2131887255;
    @StringRes
    public static final int path_password_eye = 2131887256;
    @StringRes
    public static final int path_password_eye_mask_strike_through = 2131887257;
    @StringRes
    public static final int path_password_eye_mask_visible = 2131887258;
    @StringRes
    public static final int path_password_strike_through = 2131887259;
    /**
     * 2131887264 is 5 above path_password_strike_through's 2131887259. From here the phone_verify_
     * and photo_ constants form one run of 39, ending at photo_picker_upload_uploading_message
     * with 2131887264 + 38 = 2131887302.
     */
    @StringRes
    public static final int phone_verify_phone_format_invalid = 2131887264;
    @StringRes
    public static final int phone_verify_placeholder_otp = 2131887265;
    @StringRes
    public static final int phone_verify_placeholder_phone = 2131887266;
    @StringRes
    public static final int phone_verify_success_message = 2131887267;
    @StringRes
    public static final int phone_verify_title = 2131887268;
    @StringRes
    public static final int phone_verify_type_phone_send_action = 2131887269;
    @StringRes
    public static final int phone_verify_type_phone_subtitle = 2131887270;
    @StringRes
    public static final int phone_verify_type_phone_title = 2131887271;
    @StringRes
    public static final int phone_verify_type_verify_resend_sms = 2131887272;
    @StringRes
    public static final int phone_verify_type_verify_resend_sms_countdown = 2131887273;
    @StringRes
    public static final int phone_verify_type_verify_sms_hint = 2131887274;
    @StringRes
    public static final int phone_verify_type_verify_subtitle = 2131887275;
    @StringRes
    public static final int phone_verify_type_verify_title = 2131887276;
    @StringRes
    public static final int phone_verify_type_verify_unreceived_sms_btn_title = 2131887277;
    @StringRes
    public static final int phone_verify_type_verify_unreceived_sms_hint = 2131887278;
    @StringRes
    public static final int photo_album_recent_title = 2131887279;
    @StringRes
    public static final int photo_picker_action_add_more_photo = 2131887280;
    @StringRes
    public static final int photo_picker_action_to_upload_page = 2131887281;
    @StringRes
    public static final int photo_picker_action_upload_photo = 2131887282;
    @StringRes
    public static final int photo_picker_close_tips_message = 2131887283;
    @StringRes
    public static final int photo_picker_close_tips_message_with_uploading = 2131887284;
    @StringRes
    public static final int photo_picker_display_date_format = 2131887285;
    @StringRes
    public static final int photo_picker_display_date_format_with_year = 2131887286;
    /**
     * photo_picker_photo_color_space_not_support at 2131887287 is a separate ID from
     * com_tt_editor_photo_picker_photo_color_space_not_support at 2131886638, 649 lower; the same
     * split holds for format_null, 2131887289 against 2131886640.
     */
    @StringRes
    public static final int photo_picker_photo_color_space_not_support = 2131887287;
    @StringRes
    public static final int photo_picker_photo_format_not_support = 2131887288;
    @StringRes
    public static final int photo_picker_photo_format_null = 2131887289;
    @StringRes
    public static final int photo_picker_select_album_title = 2131887290;
    @StringRes
    public static final int photo_picker_selected_photo_count_message = 2131887291;
    @StringRes
    public static final int photo_picker_upload_complete_action = 2131887292;
    @StringRes
    public static final int photo_picker_upload_complete_dialog_action_continue = 2131887293;
    @StringRes
    public static final int photo_picker_upload_complete_dialog_action_finish = 2131887294;
    @StringRes
    public static final int photo_picker_upload_complete_dialog_message = 2131887295;
    @StringRes
    public static final int photo_picker_upload_complete_dialog_title = 2131887296;
    @StringRes
    public static final int photo_picker_upload_complete_long_message = 2131887297;
    @StringRes
    public static final int photo_picker_upload_complete_short = 2131887298;
    @StringRes
    public static final int photo_picker_upload_failed_message = 2131887299;
    @StringRes
    public static final int photo_picker_upload_photo_title = 2131887300;
    @StringRes
    public static final int photo_picker_upload_uploaded = 2131887301;
    @StringRes
    public static final int photo_picker_upload_uploading_message = 2131887302;
    /**
     * quick_btn_1 at 2131887386 is 84 above the previous value 2131887302. The eight quick_btn_
     * constants run one apart, so quick_btn_n equals 2131887385 + n here, e.g. quick_btn_5 =
     * 2131887390; n = 9 would give 2131887394, which no constant in this class names.
     */
    @StringRes
    public static final int quick_btn_1 = 2131887386;
    @StringRes
    public static final int quick_btn_2 = 2131887387;
    @StringRes
    public static final int quick_btn_3 = 2131887388;
    @StringRes
    public static final int quick_btn_4 = 2131887389;
    @StringRes
    public static final int quick_btn_5 = 2131887390;
    @StringRes
    public static final int quick_btn_6 = 2131887391;
    @StringRes
    public static final int quick_btn_7 = 2131887392;
    @StringRes
    public static final int quick_btn_8 = 2131887393;
    /**
     * search_menu_title at 2131887428 is 35 above quick_btn_8's 2131887393. The four search_
     * constants run through 2131887431, then select_photos jumps 6 to 2131887437.
     */
    @StringRes
    public static final int search_menu_title = 2131887428;
    @StringRes
    public static final int search_no_fiend = 2131887429;
    @StringRes
    public static final int search_no_group = 2131887430;
    @StringRes
    public static final int search_no_results = 2131887431;
    @StringRes
    public static final int select_photos = 2131887437;
    /**
     * select_tab_friends at 2131887442 is 5 above select_photos. select_tab_groups,
     * select_target_search_hint and select_target_title follow at 2131887443 through 2131887445.
     */
    @StringRes
    public static final int select_tab_friends = 2131887442;
    @StringRes
    public static final int select_tab_groups = 2131887443;
    @StringRes
    public static final int select_target_search_hint = 2131887444;
    @StringRes
    public static final int select_target_title = 2131887445;
    /**
     * sign_in_action at 2131887460 is 15 above select_target_title. The sign_in_ and sign_up_
     * constants run 15 values without a gap to sign_up_user_name_tips at 2131887474.
     */
    @StringRes
    public static final int sign_in_action = 2131887460;
    @StringRes
    public static final int sign_in_action_sign_up = 2131887461;
    @StringRes
    public static final int sign_in_password_hint = 2131887462;
    @StringRes
    public static final int sign_in_quickly_sign_in = 2131887463;
    @StringRes
    public static final int sign_in_tintint_title = 2131887464;
    @StringRes
    public static final int sign_in_user_name_hint = 2131887465;
    @StringRes
    public static final int sign_up_action = 2131887466;
    @StringRes
    public static final int sign_up_email_invalid = 2131887467;
    @StringRes
    public static final int sign_up_quickly_sign_up = 2131887468;
    /**
     * sign_up_signing_up_tips_part1 through part3 hold 2131887469 through 2131887471, so partN
     * equals 2131887468 + N within this trio. Joining the three texts still requires three
     * resource lookups; adding the ints together gives a meaningless number.
     */
    @StringRes
    public static final int sign_up_signing_up_tips_part1 = 2131887469;
    @StringRes
    public static final int sign_up_signing_up_tips_part2 = 2131887470;
    @StringRes
    public static final int sign_up_signing_up_tips_part3 = 2131887471;
    @StringRes
    public static final int sign_up_tintint_account = 2131887472;
    @StringRes
    public static final int sign_up_tintint_title = 2131887473;
    @StringRes
    public static final int sign_up_user_name_tips = 2131887474;
    /**
     * The 46 square_create_category_ constants run 2131887489 through 2131887534 with no gap,
     * ordered by name, 15 above sign_up_user_name_tips. Offset k from square_create_category_all
     * gives the k-th name in that order: square_create_category_notselected sits at offset 31
     * (2131887520), not at 0, and square_create_category_tv at offset 45.
     */
    @StringRes
    public static final int square_create_category_all = 2131887489;
    @StringRes
    public static final int square_create_category_alumnus = 2131887490;
    @StringRes
    public static final int square_create_category_ani = 2131887491;
    @StringRes
    public static final int square_create_category_art = 2131887492;
    @StringRes
    public static final int square_create_category_artculture = 2131887493;
    @StringRes
    public static final int square_create_category_baby = 2131887494;
    @StringRes
    public static final int square_create_category_beauty = 2131887495;
    @StringRes
    public static final int square_create_category_book = 2131887496;
    @StringRes
    public static final int square_create_category_car = 2131887497;
    @StringRes
    public static final int square_create_category_celebrity = 2131887498;
    @StringRes
    public static final int square_create_category_company = 2131887499;
    @StringRes
    public static final int square_create_category_economy = 2131887500;
    @StringRes
    public static final int square_create_category_entertainer = 2131887501;
    @StringRes
    public static final int square_create_category_etc = 2131887502;
    @StringRes
    public static final int square_create_category_exercise = 2131887503;
    @StringRes
    public static final int square_create_category_family = 2131887504;
    @StringRes
    public static final int square_create_category_fan = 2131887505;
    @StringRes
    public static final int square_create_category_fashion = 2131887506;
    @StringRes
    public static final int square_create_category_finance = 2131887507;
    @StringRes
    public static final int square_create_category_food = 2131887508;
    @StringRes
    public static final int square_create_category_friend = 2131887509;
    @StringRes
    public static final int square_create_category_game = 2131887510;
    @StringRes
    public static final int square_create_category_health = 2131887511;
    @StringRes
    public static final int square_create_category_history = 2131887512;
    @StringRes
    public static final int square_create_category_hobby = 2131887513;
    @StringRes
    public static final int square_create_category_it = 2131887514;
    @StringRes
    public static final int square_create_category_jpop = 2131887515;
    @StringRes
    public static final int square_create_category_kpop = 2131887516;
    @StringRes
    public static final int square_create_category_medicine = 2131887517;
    @StringRes
    public static final int square_create_category_movies = 2131887518;
    @StringRes
    public static final int square_create_category_music = 2131887519;
    @StringRes
    public static final int square_create_category_notselected = 2131887520;
    @StringRes
    public static final int square_create_category_org = 2131887521;
    @StringRes
    public static final int square_create_category_pet = 2131887522;
    @StringRes
    public static final int square_create_category_photo = 2131887523;
    @StringRes
    public static final int square_create_category_recipe = 2131887524;
    @StringRes
    public static final int square_create_category_region = 2131887525;
    @StringRes
    public static final int square_create_category_school = 2131887526;
    @StringRes
    public static final int square_create_category_science = 2131887527;
    @StringRes
    public static final int square_create_category_social = 2131887528;
    @StringRes
    public static final int square_create_category_society = 2131887529;
    @StringRes
    public static final int square_create_category_sports = 2131887530;
    @StringRes
    public static final int square_create_category_study = 2131887531;
    @StringRes
    public static final int square_create_category_travel = 2131887532;
    @StringRes
    public static final int square_create_category_trending = 2131887533;
    @StringRes
    public static final int square_create_category_tv = 2131887534;
    /**
     * Last constant, 7 above square_create_category_tv. Its 2131887541 lies 1456 above the first
     * constant's 2131886085, so the 810 constants leave 647 numbers in that span unnamed. It is
     * also 15596106 below Integer.MAX_VALUE (2147483647); adding more than that to any of these
     * ints overflows to a negative value.
     */
    @StringRes
    public static final int status_bar_notification_info_overflow = 2131887541;
}
