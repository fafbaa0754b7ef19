package app.auth;

import hd.tintint.l.android.R;

public final class LayoutRes {
    public static final int com_tt_editor_card_theme_picker = R.layout.com_tt_editor_card_theme_picker;
    public static final int com_tt_editor_cell_card_theme = R.layout.com_tt_editor_cell_card_theme;
    public static final int com_tt_editor_cell_photo_picker_item = R.layout.com_tt_editor_cell_photo_picker_item;
    public static final int com_tt_editor_cell_photo_preview_item = R.layout.com_tt_editor_cell_photo_preview_item;
    public static final int com_tt_editor_color_picker_dialog = R.layout.com_tt_editor_color_picker_dialog;
    public static final int com_tt_editor_edit_multiple_page_text = R.layout.com_tt_editor_edit_multiple_page_text;
    public static final int com_tt_editor_edit_project_info_view2 = R.layout.com_tt_editor_edit_project_info_view2;
    public static final int com_tt_editor_editpage_edit_text = R.layout.com_tt_editor_editpage_edit_text;
    public static final int com_tt_editor_fragment_activity = R.layout.com_tt_editor_fragment_activity;
    public static final int com_tt_editor_fragment_calendar_formats = R.layout.com_tt_editor_fragment_calendar_formats;
    public static final int com_tt_editor_fragment_card_themes = R.layout.com_tt_editor_fragment_card_themes;
    public static final int com_tt_editor_fragment_theme_process = R.layout.com_tt_editor_fragment_theme_process;
    public static final int com_tt_editor_image_selector = R.layout.com_tt_editor_image_selector;
    public static final int com_tt_editor_input_bar = R.layout.com_tt_editor_input_bar;
    public static final int com_tt_editor_is_image_detailview = R.layout.com_tt_editor_is_image_detailview;
    public static final int com_tt_editor_is_imagefolders = R.layout.com_tt_editor_is_imagefolders;
    public static final int com_tt_editor_is_imagefolders_list_item = R.layout.com_tt_editor_is_imagefolders_list_item;
    public static final int com_tt_editor_is_imagepicker = R.layout.com_tt_editor_is_imagepicker;
    public static final int com_tt_editor_loading_footer = R.layout.com_tt_editor_loading_footer;
    public static final int com_tt_editor_main_activity_v2 = R.layout.com_tt_editor_main_activity_v2;
    public static final int com_tt_editor_multiple_page_edit = R.layout.com_tt_editor_multiple_page_edit;
    public static final int com_tt_editor_multiple_page_footer_placeholder = R.layout.com_tt_editor_multiple_page_footer_placeholder;
    public static final int com_tt_editor_multiple_page_header_placeholder = R.layout.com_tt_editor_multiple_page_header_placeholder;
    public static final int com_tt_editor_projectpreview_dialog = R.layout.com_tt_editor_projectpreview_dialog;
    public static final int com_tt_editor_single_page_edit = R.layout.com_tt_editor_single_page_edit;
    public static final int com_tt_editor_tmp_bottom_toolbar_big_icon = R.layout.com_tt_editor_tmp_bottom_toolbar_big_icon;
    public static final int com_tt_editor_tmp_bottom_toolbar_normal = R.layout.com_tt_editor_tmp_bottom_toolbar_normal;
    public static final int com_tt_editor_tmp_edit_text_expand_toolbar = R.layout.com_tt_editor_tmp_edit_text_expand_toolbar;
    public static final int com_tt_editor_tmp_edit_text_text_function = R.layout.com_tt_editor_tmp_edit_text_text_function;
    public static final int com_tt_editor_tmp_edit_text_text_title = R.layout.com_tt_editor_tmp_edit_text_text_title;
    public static final int com_tt_editor_tmp_expand_toolbar_diary_theme = R.layout.com_tt_editor_tmp_expand_toolbar_diary_theme;
    public static final int com_tt_editor_tmp_expand_toolbar_normal = R.layout.com_tt_editor_tmp_expand_toolbar_normal;
    public static final int com_tt_editor_tmp_final_check_list_item_cell = R.layout.com_tt_editor_tmp_final_check_list_item_cell;
    public static final int com_tt_editor_tmp_final_check_list_item_title = R.layout.com_tt_editor_tmp_final_check_list_item_title;
    public static final int com_tt_editor_tmp_preview = R.layout.com_tt_editor_tmp_preview;
    public static final int com_tt_editor_tmp_single_page = R.layout.com_tt_editor_tmp_single_page;
    public static final int com_tt_editor_toolbar_base_new = R.layout.com_tt_editor_toolbar_base_new;
    public static final int com_tt_editor_toolbar_edit_base = R.layout.com_tt_editor_toolbar_edit_base;
    public static final int com_tt_editor_toolbar_edit_base_transparent = R.layout.com_tt_editor_toolbar_edit_base_transparent;
    public static final int com_tt_editor_toolbar_photopicker_detail = R.layout.com_tt_editor_toolbar_photopicker_detail;
    public static final int com_tt_editor_toolbar_theme_picker = R.layout.com_tt_editor_toolbar_theme_picker;
}
