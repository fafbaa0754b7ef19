/*
 * Holds one static final int id per field, most in families that share a base name with _layouts,
 * _product and _template suffixes. Together the 116 fields take every value from 0x7f110000 to
 * 0x7f110073 exactly once. Values follow ASCII name order, with digits before underscore and
 * underscore before letters. The file is not sorted that way, so file position says nothing about
 * a value: wall_calendar sits second in the file yet holds 0x7f11006e to 0x7f110070.
 */
package app.auth;

public final class LayoutRes2 {
    /**
     * The bunko_l names sort before bunko_layouts because underscore precedes a, so bunko_l takes
     * 0x7f110000 to 0x7f110002 and plain bunko takes the next three, each family in layouts,
     * product, template order.
     */
    public static final int bunko_l_layouts = 0x7f110000;
    public static final int bunko_l_product = 0x7f110001;
    public static final int bunko_l_template = 0x7f110002;

    public static final int bunko_layouts = 0x7f110003;
    public static final int bunko_product = 0x7f110004;
    public static final int bunko_template = 0x7f110005;

    /**
     * Only wooden_base_calendar, at 0x7f110071 to 0x7f110073, holds higher values than these
     * three.
     */
    public static final int wall_calendar_layouts = 0x7f11006e;
    public static final int wall_calendar_product = 0x7f11006f;
    public static final int wall_calendar_template = 0x7f110070;

    /**
     * Canvas sizes have only _layouts and _template ids, two consecutive values per size, from
     * canvas_25s at 0x7f110006 through canvas_sr at 0x7f110015; digits sort before s, so 25s comes
     * first.
     */
    public static final int canvas_25s_layouts = 0x7f110006;
    public static final int canvas_25s_template = 0x7f110007;
    public static final int canvas_30r_layouts = 0x7f110008;
    public static final int canvas_30r_template = 0x7f110009;
    public static final int canvas_30s_layouts = 0x7f11000a;
    public static final int canvas_30s_template = 0x7f11000b;
    public static final int canvas_40r_layouts = 0x7f11000c;
    public static final int canvas_40r_template = 0x7f11000d;
    public static final int canvas_40s_layouts = 0x7f11000e;
    public static final int canvas_40s_template = 0x7f11000f;
    public static final int canvas_50r_layouts = 0x7f110010;
    public static final int canvas_50r_template = 0x7f110011;
    public static final int canvas_50s_layouts = 0x7f110012;
    public static final int canvas_50s_template = 0x7f110013;
    public static final int canvas_sr_layouts = 0x7f110014;
    public static final int canvas_sr_template = 0x7f110015;
    /**
     * Though listed with the canvas ids, postcard_bulk holds 0x7f110055 and 0x7f110056, just below
     * postcard_layouts at 0x7f110057.
     */
    public static final int postcard_bulk_layouts = 0x7f110055;
    public static final int postcard_bulk_template = 0x7f110056;
    /**
     * The desk_calendar families interleave by name order: landscape comes first at 0x7f110018,
     * then plain layouts and product, all three s ids, and plain template last at 0x7f110020.
     */
    public static final int desk_calendar_layouts = 0x7f11001b;
    public static final int desk_calendar_product = 0x7f11001c;
    public static final int desk_calendar_s_layouts = 0x7f11001d;
    public static final int desk_calendar_s_product = 0x7f11001e;
    public static final int desk_calendar_s_template = 0x7f11001f;
    public static final int desk_calendar_template = 0x7f110020;
    public static final int desk_calendar_landscape_layouts = 0x7f110018;
    public static final int desk_calendar_landscape_product = 0x7f110019;
    public static final int desk_calendar_landscape_template = 0x7f11001a;
    public static final int diary_layouts = 0x7f110021;
    public static final int diary_product = 0x7f110022;
    public static final int diary_template = 0x7f110023;
    /**
     * Shashinbook ids run from 0x7f11005b to 0x7f110065 in name order h, l, plain layouts,
     * portrait_l, then plain product and template, so the plain family is split around portrait_l.
     */
    public static final int shashinbook_layouts = 0x7f110061;
    public static final int shashinbook_product = 0x7f110064;
    public static final int shashinbook_template = 0x7f110065;
    public static final int shashinbook_h_layouts = 0x7f11005b;
    public static final int shashinbook_h_product = 0x7f11005c;
    public static final int shashinbook_h_template = 0x7f11005d;
    public static final int shashinbook_l_layouts = 0x7f11005e;
    public static final int shashinbook_l_product = 0x7f11005f;
    public static final int shashinbook_l_template = 0x7f110060;
    public static final int shashinbook_portrait_l_product = 0x7f110062;
    public static final int shashinbook_portrait_l_template = 0x7f110063;
    public static final int layflat_portraitbook_lh_template = 0x7f11003c;
    public static final int layflat_portraitbook_lh_layouts = 0x7f11003a;
    public static final int layflat_portraitbook_lh_product = 0x7f11003b;
    public static final int layflat_squarebook_l_layouts = 0x7f11003d;
    public static final int layflat_squarebook_l_product = 0x7f11003e;
    public static final int layflat_squarebook_l_template = 0x7f11003f;
    /**
     * The notebook families order notebook2015, notebook2016, notebook_l, then plain notebook,
     * since digits sort before underscore; plain notebook_layouts lands at 0x7f11004b, after
     * notebook_l_template at 0x7f11004a.
     */
    public static final int notebook_l_layouts = 0x7f110048;
    public static final int notebook_l_product = 0x7f110049;
    public static final int notebook_l_template = 0x7f11004a;
    /**
     * tmp_template stands alone at 0x7f11006d, between squarebook and wall_calendar.
     */
    public static final int tmp_template = 0x7f11006d;
    /**
     * Like plain shashinbook, plain flipbook is split: its template is 0x7f110029, after the
     * flipbook_square ids at 0x7f110026 to 0x7f110028.
     */
    public static final int flipbook_layouts = 0x7f110024;
    public static final int flipbook_product = 0x7f110025;
    public static final int flipbook_template = 0x7f110029;
    public static final int flipbook_square_layouts = 0x7f110026;
    public static final int flipbook_square_product = 0x7f110027;
    public static final int flipbook_square_template = 0x7f110028;
    /**
     * This template stands alone, with no _layouts or _product id.
     */
    public static final int greeting_folded_card_template = 0x7f110039;
    public static final int photoprints_4x3_layouts = 0x7f11004e;
    public static final int photoprints_4x3_template = 0x7f11004f;
    public static final int photoprints_4x4_layouts = 0x7f110050;
    public static final int photoprints_4x4_template = 0x7f110051;
    public static final int photoprints_4x6_layouts = 0x7f110052;
    public static final int photoprints_4x6_template = 0x7f110053;
    /**
     * photoprints_6x8 has only a template id, the last of the photoprints run at 0x7f110054.
     */
    public static final int photoprints_6x8_template = 0x7f110054;
    public static final int notebook_layouts = 0x7f11004b;
    public static final int notebook_product = 0x7f11004c;
    public static final int notebook_template = 0x7f11004d;
    public static final int notebook2015_layouts = 0x7f110042;
    public static final int notebook2015_product = 0x7f110043;
    public static final int notebook2015_template = 0x7f110044;
    public static final int notebook2016_layouts = 0x7f110045;
    public static final int notebook2016_product = 0x7f110046;
    public static final int notebook2016_template = 0x7f110047;
    public static final int postcard_layouts = 0x7f110057;
    public static final int postcard_template = 0x7f11005a;
    public static final int postcard_lite_layouts = 0x7f110058;
    public static final int postcard_lite_template = 0x7f110059;
    public static final int snapcard_bulk_layouts = 0x7f110068;
    public static final int snapcard_bulk_template = 0x7f110069;
    public static final int snapcard4android_layouts = 0x7f110066;
    public static final int snapcard4android_template = 0x7f110067;
    public static final int squarebook_layouts = 0x7f11006a;
    public static final int squarebook_product = 0x7f11006b;
    public static final int squarebook_template = 0x7f11006c;
    /**
     * Each framed_prints size takes three consecutive ids in layouts, product, template order,
     * from 15s at 0x7f11002a to 50s ending at 0x7f110038.
     */
    public static final int framed_prints_15s_layouts = 0x7f11002a;
    public static final int framed_prints_15s_product = 0x7f11002b;
    public static final int framed_prints_15s_template = 0x7f11002c;
    public static final int framed_prints_25s_layouts = 0x7f11002d;
    public static final int framed_prints_25s_product = 0x7f11002e;
    public static final int framed_prints_25s_template = 0x7f11002f;
    public static final int framed_prints_30s_layouts = 0x7f110030;
    public static final int framed_prints_30s_product = 0x7f110031;
    public static final int framed_prints_30s_template = 0x7f110032;
    public static final int framed_prints_40s_layouts = 0x7f110033;
    public static final int framed_prints_40s_product = 0x7f110034;
    public static final int framed_prints_40s_template = 0x7f110035;
    public static final int framed_prints_50s_layouts = 0x7f110036;
    public static final int framed_prints_50s_product = 0x7f110037;
    public static final int framed_prints_50s_template = 0x7f110038;
    public static final int classic_clothbound_portraitbook_product = 0x7f110016;
    public static final int classic_clothbound_portraitbook_template = 0x7f110017;
    public static final int wooden_base_calendar_layouts = 0x7f110071;
    public static final int wooden_base_calendar_product = 0x7f110072;
    public static final int wooden_base_calendar_template = 0x7f110073;
    /**
     * The two lottie ids sit at 0x7f110040 and 0x7f110041, between layflat_squarebook and
     * notebook2015, by name order like the rest.
     */
    public static final int lottie_basic_loading = 0x7f110040;
    public static final int lottie_icon_cloud_loading_wh = 0x7f110041;
}
