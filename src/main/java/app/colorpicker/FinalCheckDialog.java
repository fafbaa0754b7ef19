/*
 * Full-screen list of final-check findings: populate sets the toolbar, fills a RecyclerView
 * through ChecklistAdapter and titles the list with the error count from ProjectEditor, and then
 * bindListeners wires the buttons. Tapping an item reports its position to the Listener and closes
 * the dialog. "Continue anyway" is hidden behind a show-more button and reports onContinue before
 * closing, while the toolbar close button only dismisses. The Listener comes only from newInstance
 * or setListener and is called without a null check.
 */
package app.colorpicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.auth.AuthThemeRes;
import app.auth.ColorRes;
import app.auth.DrawableRes;
import app.auth.IdRes;
import app.auth.LayoutRes;
import app.auth.StringResources;
import app.card.ProjectEditor;
import app.editor.toolbar.ChecklistAdapter;

public class FinalCheckDialog extends DialogFragment {

    private Listener listener;

    private Dialog dialog;
    private Activity activity;
    private Toolbar toolbar;
    private Button continueButton;
    private TextView countTitle;
    private RecyclerView recyclerView;
    private TextView showMoreButton;
    private LinearLayout continueContainer;

    private void bindListeners() {

        showMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The continue option appears only after this extra tap.
                showMoreButton.setVisibility(View.GONE);
                continueContainer.setVisibility(View.VISIBLE);
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told before the dialog dismisses.
                listener.onContinue();
                dialog.dismiss();
            }
        });
    }

    /**
     * Replaces the toolbar's children with an inflated custom bar; zero insets let the bar span
     * the full width.
     */
    private void setupToolbar(String title) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View actionbar = inflater.inflate(LayoutRes.com_tt_editor_toolbar_base_new, null);

        TextView titleText = (TextView) actionbar.findViewById(IdRes.txt_action_title);
        titleText.setText(title);

        ImageButton cancelButton = (ImageButton) actionbar.findViewById(IdRes.action_back);
        // The back button becomes a close icon that only dismisses and reports nothing to the
        // listener.
        cancelButton.setImageResource(DrawableRes.icon_navigationbar_close_dark);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        toolbar.removeAllViews();
        toolbar.addView(actionbar);
        toolbar.setContentInsetsAbsolute(0, 0);
    }

    private void bindViews(View rootView) {

        this.toolbar = (Toolbar) rootView.findViewById(IdRes.toolBar);
        this.countTitle = (TextView) rootView.findViewById(IdRes.tv_error_tips_count_title);
        this.recyclerView = (RecyclerView) rootView.findViewById(IdRes.recyclerView);
        this.showMoreButton = (TextView) rootView.findViewById(IdRes.tv_try_continue);
        this.continueContainer = (LinearLayout) rootView.findViewById(IdRes.ll_continue_anyway);
        this.continueButton = (Button) rootView.findViewById(IdRes.bt_continue_anyway);
    }

    private void populate() {

        String toolbarTitle = activity.getString(StringResources.com_tt_editor_final_check_list_title);
        setupToolbar(toolbarTitle);

        setupList();

        String titleFirst = activity.getString(StringResources.com_tt_editor_final_check_list_count_title_first);
        // The colored span covers only the count. For example, with a titleFirst of 9 characters
        // and a count of 3, only index 9 gets colorTinTint2.
        String errorCount = String.valueOf(ProjectEditor.getInstance().getCheckErrorCount());
        String titleLast = activity.getString(StringResources.com_tt_editor_final_check_list_count_title_last);
        String titleString = titleFirst + errorCount + titleLast;

        SpannableString spannableStr = new SpannableString(titleString);
        spannableStr.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, ColorRes.colorTinTint2)), titleFirst.length(), titleFirst.length() + errorCount.length(), 0);

        countTitle.setText(spannableStr);
    }

    private void setupList() {

        final ChecklistAdapter adapter = new ChecklistAdapter(activity);
        adapter.setListener(new ChecklistAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                // Selecting an item reports its position and then closes the list.
                listener.onItemSelected(position);
                dialog.dismiss();
            }
        });

        // After the adapter is set, change animations are turned off, so updated rows redraw
        // without the default cross-fade.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    public static FinalCheckDialog newInstance(Listener listener) {

        // No arguments bundle is made; the listener lives only in the field.
        FinalCheckDialog fragment = new FinalCheckDialog();
        fragment.setListener(listener);

        return fragment;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The window animation is set before the content is populated.
        getDialog().getWindow().getAttributes().windowAnimations = AuthThemeRes.DialogAnimation;

        // Views were bound in onCreateView; populate must come before bindListeners, which uses
        // the bound buttons.
        populate();

        bindListeners();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Translucent, untitled window stretched to full screen with a transparent background.
        dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);

        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.setTitle(null);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutRes.com_tt_editor_final_check_list_dialog, container, false);

        bindViews(view);

        return view;
    }

    public interface Listener {

        void onContinue();
        void onItemSelected(int position);
    }
}
