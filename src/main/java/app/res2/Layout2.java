/*
 * Lets other code refer to layouts through Layout2 rather than R.layout. Each constant is bound to
 * one R.layout field, so renaming or deleting a layout file breaks the matching constant at
 * compile time, not at inflation. The constants run alphabetically, so they fall into groups by
 * name prefix: activity, custom view, dialog, fragment and list item.
 */
package app.res2;

import hd.tintint.l.android.R;

/**
 * Layout ids, each the R.layout of the same name.
 */
public final class Layout2 {
    /**
     * This is the only activity_ layout listed.
     */
    public static final int activity_main_ver2 = R.layout.activity_main_ver2;
    /**
     * custom_view_ layouts. The invoice entries come as a firm/personal pair and the member form
     * entries as a sign_in/sign_up pair, and every entry is a separate file.
     */
    public static final int custom_view_basic_text_fields = R.layout.custom_view_basic_text_fields;
    public static final int custom_view_invoice_firm = R.layout.custom_view_invoice_firm;
    public static final int custom_view_invoice_personal = R.layout.custom_view_invoice_personal;
    public static final int custom_view_member_sign_in_form = R.layout.custom_view_member_sign_in_form;
    public static final int custom_view_member_sign_up_form = R.layout.custom_view_member_sign_up_form;
    public static final int custom_view_phoject_photo_picker = R.layout.custom_view_phoject_photo_picker;
    public static final int custom_view_tt_toast = R.layout.custom_view_tt_toast;
    public static final int dialog_photo_picker_upload_complete_tips = R.layout.dialog_photo_picker_upload_complete_tips;
    public static final int dialog_tt_basic = R.layout.dialog_tt_basic;
    /**
     * fragment_member_ layouts. Changing one of these constants changes which file a member screen
     * inflates, so keep each user pointed at its own entry.
     */
    public static final int fragment_member = R.layout.fragment_member;
    public static final int fragment_member_account = R.layout.fragment_member_account;
    public static final int fragment_member_account_delete = R.layout.fragment_member_account_delete;
    public static final int fragment_member_account_linked = R.layout.fragment_member_account_linked;
    /**
     * The account_linked_auth container, sign_in and sign_up entries parallel
     * fragment_member_auth_container, _sign_in and _sign_up below. They are distinct files, so a
     * screen in one set must not pass a constant from the other.
     */
    public static final int fragment_member_account_linked_auth_container = R.layout.fragment_member_account_linked_auth_container;
    public static final int fragment_member_account_linked_auth_sign_in = R.layout.fragment_member_account_linked_auth_sign_in;
    public static final int fragment_member_account_linked_auth_sign_up = R.layout.fragment_member_account_linked_auth_sign_up;
    public static final int fragment_member_auth_container = R.layout.fragment_member_auth_container;
    public static final int fragment_member_auth_sign_in = R.layout.fragment_member_auth_sign_in;
    public static final int fragment_member_auth_sign_up = R.layout.fragment_member_auth_sign_up;
    public static final int fragment_member_email = R.layout.fragment_member_email;
    public static final int fragment_member_password = R.layout.fragment_member_password;
    public static final int fragment_member_verify_email = R.layout.fragment_member_verify_email;
    public static final int fragment_member_verify_phone = R.layout.fragment_member_verify_phone;
    /**
     * fragment_photo_picker, followed by four layouts named by suffix: grid, preview, source and
     * upload.
     */
    public static final int fragment_photo_picker = R.layout.fragment_photo_picker;
    public static final int fragment_photo_picker_grid = R.layout.fragment_photo_picker_grid;
    public static final int fragment_photo_picker_preview = R.layout.fragment_photo_picker_preview;
    public static final int fragment_photo_picker_source = R.layout.fragment_photo_picker_source;
    public static final int fragment_photo_picker_upload = R.layout.fragment_photo_picker_upload;
    /**
     * list_item_ row layouts, still in alphabetical order; list_item_account_account_linked sorts
     * before list_item_account_linked_section.
     */
    public static final int list_item_account_account_linked = R.layout.list_item_account_account_linked;
    public static final int list_item_account_linked_section = R.layout.list_item_account_linked_section;
    public static final int list_item_account_section = R.layout.list_item_account_section;
    public static final int list_item_account_title = R.layout.list_item_account_title;
    public static final int list_item_account_verify_section = R.layout.list_item_account_verify_section;
    public static final int list_item_address = R.layout.list_item_address;
    /**
     * list_item_base_divider and list_item_base_divider_line are two separate files.
     */
    public static final int list_item_base_divider = R.layout.list_item_base_divider;
    public static final int list_item_base_divider_line = R.layout.list_item_base_divider_line;
    public static final int list_item_member_app_version = R.layout.list_item_member_app_version;
    public static final int list_item_member_section = R.layout.list_item_member_section;
    /**
     * Three grid layouts, daily_section, photo and yearly_section, each reached only through its
     * own id.
     */
    public static final int list_item_photo_picker_grid_daily_section = R.layout.list_item_photo_picker_grid_daily_section;
    public static final int list_item_photo_picker_grid_photo = R.layout.list_item_photo_picker_grid_photo;
    public static final int list_item_photo_picker_grid_yearly_section = R.layout.list_item_photo_picker_grid_yearly_section;
    public static final int list_item_photo_picker_pick_photo_horizontal = R.layout.list_item_photo_picker_pick_photo_horizontal;
    public static final int list_item_photo_picker_preview = R.layout.list_item_photo_picker_preview;
    public static final int list_item_photo_picker_source_album = R.layout.list_item_photo_picker_source_album;
    /**
     * Differs from list_item_photo_picker_source_album only by the view_ infix. The two are
     * separate layouts, so swapping the constants inflates a different file.
     */
    public static final int list_item_view_photo_picker_source_album = R.layout.list_item_view_photo_picker_source_album;
}
