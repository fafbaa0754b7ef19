/*
 * Holds one static final int id per field, with no methods or state. Each value is a compile-time
 * constant inlined into the classes that read it, so changing one needs those classes rebuilt. No
 * two fields share a value, and values rise strictly down the file in the ASCII order of the
 * names, with underscore before letters, so ic_toolbar_text_n at 0x7f0e006d sorts before
 * icon_close at 0x7f0e0075.
 */
package app.auth;

public final class DrawableRes {
    public static final int bg_bottom_toolbar_shadows = 0x7f0e0000;
    public static final int bg_keyboards_key_dark = 0x7f0e0001;
    public static final int btn_checked_primary = 0x7f0e0002;
    public static final int btn_no_style = 0x7f0e0003;

    /**
     * The three daily_page_style ids are consecutive, 0x7f0e0004 to 0x7f0e0006, in suffix order f,
     * n, w.
     */
    public static final int daily_page_style_f = 0x7f0e0004;
    public static final int daily_page_style_n = 0x7f0e0005;
    public static final int daily_page_style_w = 0x7f0e0006;
    public static final int editor_bg_wood = 0x7f0e0007;
    public static final int editor_shadow_preview = 0x7f0e0008;
    public static final int ic_alert_org = 0x7f0e000b;
    public static final int ic_alert_red = 0x7f0e000c;
    public static final int ic_arrow_down_white = 0x7f0e000d;
    public static final int ic_arrow_right_white_s = 0x7f0e000f;
    public static final int ic_btn_close = 0x7f0e0012;
    /**
     * The three canvas_style icons are consecutive: half, image, then no extension, at 0x7f0e0013
     * to 0x7f0e0015.
     */
    public static final int ic_canvas_style_half_extension = 0x7f0e0013;
    public static final int ic_canvas_style_image_extension = 0x7f0e0014;
    public static final int ic_canvas_style_no_extension = 0x7f0e0015;
    public static final int ic_edit_white_shadows = 0x7f0e001b;
    /**
     * Paired _org and _wh icons differ by one, with org first, as here with ic_fit at 0x7f0e001c
     * and 0x7f0e001d; the remove, replace and rotate pairs follow the same rule.
     */
    public static final int ic_fit_org = 0x7f0e001c;
    public static final int ic_fit_wh = 0x7f0e001d;
    /**
     * The fifteen font icons are consecutive, 0x7f0e001e to 0x7f0e002c, in alphabetical order of
     * the font name.
     */
    public static final int ic_font_boldface = 0x7f0e001e;
    public static final int ic_font_cugangbi = 0x7f0e001f;
    public static final int ic_font_dynalight = 0x7f0e0020;
    public static final int ic_font_huninn = 0x7f0e0021;
    public static final int ic_font_kongdieyuan = 0x7f0e0022;
    public static final int ic_font_lobster_1 = 0x7f0e0023;
    public static final int ic_font_nunito = 0x7f0e0024;
    public static final int ic_font_pacifico = 0x7f0e0025;
    public static final int ic_font_qiezi = 0x7f0e0026;
    public static final int ic_font_radley = 0x7f0e0027;
    public static final int ic_font_yelaoshi = 0x7f0e0028;
    public static final int ic_font_zhongculiti = 0x7f0e0029;
    public static final int ic_font_zhongteming = 0x7f0e002a;
    public static final int ic_font_zhongyuan = 0x7f0e002b;
    public static final int ic_font_zongyi = 0x7f0e002c;
    public static final int ic_gesture_wh = 0x7f0e002d;
    public static final int ic_keyboards_cleankey_dark = 0x7f0e002f;
    public static final int ic_minus = 0x7f0e0039;
    public static final int ic_next_dark_n = 0x7f0e003a;
    public static final int ic_palette_rgb = 0x7f0e003d;
    public static final int ic_plus = 0x7f0e0040;
    public static final int ic_prev_dark_n = 0x7f0e0041;
    public static final int ic_remove_org = 0x7f0e0046;
    public static final int ic_remove_wh = 0x7f0e0047;
    public static final int ic_replace_org = 0x7f0e0048;
    public static final int ic_replace_wh = 0x7f0e0049;
    public static final int ic_rotate_org = 0x7f0e004a;
    public static final int ic_rotate_wh = 0x7f0e004b;
    /**
     * Each text toolbar icon is followed by its _wh variant at the next value, e.g. align_center
     * at 0x7f0e004c and align_center_wh at 0x7f0e004d.
     */
    public static final int ic_text_toolbar_align_center = 0x7f0e004c;
    public static final int ic_text_toolbar_align_center_wh = 0x7f0e004d;
    public static final int ic_text_toolbar_align_left = 0x7f0e004e;
    public static final int ic_text_toolbar_align_left_wh = 0x7f0e004f;
    public static final int ic_text_toolbar_align_right = 0x7f0e0050;
    public static final int ic_text_toolbar_align_right_wh = 0x7f0e0051;
    public static final int ic_text_toolbar_font = 0x7f0e0052;
    public static final int ic_text_toolbar_font_wh = 0x7f0e0053;
    public static final int ic_toolbar_add_photo_n = 0x7f0e0065;
    public static final int ic_toolbar_background_n = 0x7f0e0066;
    public static final int ic_toolbar_calendar_format_n = 0x7f0e0067;
    public static final int ic_toolbar_grid_n = 0x7f0e0068;

    public static final int ic_toolbar_layout_n = 0x7f0e0069;
    public static final int ic_toolbar_page_set_n = 0x7f0e006a;
    public static final int ic_toolbar_photo_n = 0x7f0e006b;
    public static final int ic_toolbar_right_arrow = 0x7f0e006c;
    public static final int ic_toolbar_text_n = 0x7f0e006d;
    public static final int icon_close = 0x7f0e0075;
    /**
     * The arrowback and close icons each have a _dark variant one value higher: 0x7f0e007e and
     * 0x7f0e007f, then 0x7f0e0080 and 0x7f0e0081.
     */
    public static final int icon_navigationbar_arrowback = 0x7f0e007e;
    public static final int icon_navigationbar_arrowback_dark = 0x7f0e007f;
    public static final int icon_navigationbar_close = 0x7f0e0080;
    public static final int icon_navigationbar_close_dark = 0x7f0e0081;
    public static final int icon_navigationbar_delete = 0x7f0e0082;
    public static final int icon_navigationbar_edit = 0x7f0e0084;
    public static final int icon_navigationbar_info = 0x7f0e0086;
    public static final int icon_navigationbar_photo_zoomin = 0x7f0e0087;
    public static final int icon_navigationbar_photo_zoomout = 0x7f0e0088;
    /**
     * The two resolution icons are consecutive, with lower at 0x7f0e008f before lowest at
     * 0x7f0e0090, since the shorter name sorts first.
     */
    public static final int icon_resolution_lower = 0x7f0e008f;
    public static final int icon_resolution_lowest = 0x7f0e0090;
    /**
     * The diary theme ids group by kind (image, option, then thumbnail), each holding suffixes
     * 170, 176 and 177, so the same suffix is 3 higher in each next kind: image_170 is 0x7f0e009b,
     * option_170 is 0x7f0e009e and thumbnail_170 is 0x7f0e00a1.
     */
    public static final int pd_diary_theme_image_170 = 0x7f0e009b;
    public static final int pd_diary_theme_image_176 = 0x7f0e009c;
    public static final int pd_diary_theme_image_177 = 0x7f0e009d;
    public static final int pd_diary_theme_option_170 = 0x7f0e009e;
    public static final int pd_diary_theme_option_176 = 0x7f0e009f;
    public static final int pd_diary_theme_option_177 = 0x7f0e00a0;
    public static final int pd_diary_theme_thumbnail_170 = 0x7f0e00a1;
    public static final int pd_diary_theme_thumbnail_176 = 0x7f0e00a2;
    public static final int pd_diary_theme_thumbnail_177 = 0x7f0e00a3;
    /**
     * The two photo_none_square ids close the table with its highest values, 0x7f0e00a4 and
     * 0x7f0e00a5.
     */
    public static final int photo_none_square = 0x7f0e00a4;
    public static final int photo_none_square_02 = 0x7f0e00a5;
}
