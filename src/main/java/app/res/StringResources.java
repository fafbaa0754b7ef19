/*
 * Declares int identifiers for string resources, so code can fetch localized text through
 * Android's resource lookup by passing one of these constants. The class holds nothing but fixed
 * values and has no behavior or state.
 */
package app.res;

public final class StringResources {

    /**
     * The abc_ entries cover action bar, menu shortcut label, search view and share provider
     * texts. Their values run in steps of one from here through abc_toolbar_collapse_description.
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
     * Values are not contiguous across groups, so an identifier must be taken from its named
     * constant rather than computed from a neighbour.
     */
    public static final int app_name = 2131886242;
    /**
     * These three entries are declared in descending value order, current settings above confirm
     * above cancel, so declaration order says nothing about value order.
     */
    public static final int com_tt_current_settings = 2131886430;
    public static final int com_tt_confirm = 2131886429;
    public static final int com_tt_cancel = 2131886428;
    public static final int com_tt_hibiscus = 2131886794;
    public static final int com_tt_milktea = 2131886795;
    /**
     * The webservice entries name texts for four network failure cases: no server response, a
     * timeout, an unknown error and no internet connection.
     */
    public static final int com_tt_webservice_cannot_get_server_response = 2131886796;
    public static final int com_tt_webservice_connection_timed_out = 2131886797;
    public static final int com_tt_webservice_has_unknown_error = 2131886798;
    public static final int com_tt_webservice_no_internet = 2131886799;
    public static final int common_google_play_services_unknown_issue = 2131886810;
    public static final int search_menu_title = 2131887428;
    public static final int status_bar_notification_info_overflow = 2131887541;
}
