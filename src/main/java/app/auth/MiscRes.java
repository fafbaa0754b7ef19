/*
 * Holds two int ids, listed with the higher value first.
 */
package app.auth;

public final class MiscRes {
    public static final int progress_colors = 0x7f030007;
    public static final int com_tt_editor_is_calendar_page_name = 0x7f030002;
}
