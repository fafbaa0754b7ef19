/*
 * Shows one notification that arrives as a Parcelable in the fragment arguments. When the
 * arguments load, the notification is marked read, saved through DBAgent, reported as opened, and
 * the badge count is applied. onActivityCreated then sets up the toolbar, binds the text fields
 * and attaches listeners, in that order, because the back and delete buttons exist only after the
 * toolbar layout is inflated. Delete asks for confirmation, then marks the notification deleted,
 * reports the deletion and navigates back. The redirect button reports a click and hands the URL
 * to the deep link handler.
 */
package app.notification;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.cart.BadgeHelper;
import app.cart.TimeUtils;
import app.core.BaseFragment;
import app.dialog2.ButtonListener;
import app.dialog2.TextDialogFragment;
import app.services.EditorServices;
import app.util2.AppUtils;

import hd.tintint.l.android.MainView;
import hd.tintint.l.android.R;
import hd.tintint.l.android.TTCoreActivity;
import hd.tintint.l.android.database.DBAgent;
import hd.tintint.l.android.modal.Notification;

import app.cart.UrlBuilder;

public class NotificationFragment extends BaseFragment {
  /**
   * Assigned in loadArguments and used by every listener and database call afterwards.
   */
  private TTCoreActivity activity;

  /**
   * True when the activity says this is its root fragment; it chooses the close icon instead of
   * the back arrow.
   */
  private boolean darkTheme;

  private Toolbar toolbar;
  private TextView titleText;
  private TextView dateText;
  private TextView categoryText;
  private TextView messageText;
  private Button redirectButton;

  /**
   * Null until setupToolbar finds them inside the inflated toolbar layout.
   */
  private ImageButton backButton;
  private ImageButton deleteButton;

  private Notification notification;

  /**
   * Kept so a second tap cannot stack another confirmation dialog while one is showing.
   */
  private TextDialogFragment deleteDialog;

  private void bindListeners() {
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        goBack();
      }
    });

    deleteButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (deleteDialog != null && deleteDialog.isAdded()) return;

        deleteDialog = TextDialogFragment.newInstance(getString(R.string.alert_title_confirm_delete),
            getString(R.string.alert_message_confirm_delete),
            getString(R.string.cancel), getString(R.string.delete), new ButtonListener() {
              @Override
              public void onLeftClick(DialogFragment dialog) {
                dialog.dismiss();
              }

              @Override
              public void onRightClick(DialogFragment dialog) {
                // The dialog is dismissed first, then the local delete mark, the server report and
                // the badge update run, and navigation back comes last.
                dialog.dismiss();
                DBAgent.NotificationDao.markDeleted(activity, notification);
                EditorServices.smsApi.sendDelete(String.valueOf(notification.smsUserId), null);
                BadgeHelper.applyBadgeCount(activity);
                goBack();
              }
            });
        deleteDialog.show(getChildFragmentManager(), "DELETE");
      }
    });

    redirectButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The click is reported before the deep link is handled; the handler receives both the
        // title and the URL.
        EditorServices.smsApi.sendClick(String.valueOf(notification.smsUserId), null);
        UrlBuilder.handleDeepLink(activity, notification.title, notification.url);
      }
    });
  }

  private void setupToolbar(String titleString) {
    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated with a null parent, so the layout parameters on its root element are not applied.
    View toolbarView = inflater.inflate(R.layout.toolbar_notification, null);

    TextView title = (TextView) toolbarView.findViewById(R.id.txt_action_title);

    title.setText(titleString);

    // Clearing first keeps the custom view from appearing twice if setup runs again; zero insets
    // let it span the full toolbar width.
    toolbar.removeAllViews();
    toolbar.addView(toolbarView);
    toolbar.setContentInsetsAbsolute(0, 0);

    // These lookups must come before bindListeners, which sets listeners on both buttons.
    backButton = (ImageButton) findViewIn(toolbar, R.id.action_back);
    deleteButton = (ImageButton) findViewIn(toolbar, R.id.action_delete);

    backButton.setImageResource(darkTheme ? R.drawable.icon_navigationbar_close_dark : R.drawable.icon_navigationbar_arrowback_dark);
  }

  private void goBack() {
    activity.onBackPressed();
  }

  public static NotificationFragment newInstance(Notification notification) {
    NotificationFragment fragment = new NotificationFragment();
    Bundle bundle = new Bundle();
    // loadArguments reads the notification back under this same key, and fragment arguments
    // survive the fragment being recreated.
    bundle.putParcelable("hd.tintint.l.android.fragment.NotificationFragment.NOTIFICATION", notification);
    fragment.setArguments(bundle);
    return fragment;
  }

  private void bindData() {
    // The summary is shown as the title; the category maps to a label resource and a background
    // resource.
    titleText.setText(notification.summary);
    messageText.setText(notification.message);
    categoryText.setText(Notification.CategoryResources.categoryLabel(notification.category));
    categoryText.setBackgroundResource(Notification.CategoryResources.categoryIcon(notification.category));
    dateText.setText(TimeUtils.formatTimestamp(notification.receiveDate));

    // only web links get the redirect button
    if (!AppUtils.isNullOrNullString(notification.url) &&
        (notification.url.startsWith("http://") || notification.url.startsWith("https://"))) {
      redirectButton.setVisibility(View.VISIBLE);
    } else {
      // GONE also removes the button's space from the layout.
      redirectButton.setVisibility(View.GONE);
    }
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.fragment_notification;
  }

  @Override
  protected void setupViews(View rootView) {
    toolbar = (Toolbar) findViewIn(rootView, R.id.toolBar);
    titleText = (TextView) findViewIn(rootView, R.id.txt_title);
    dateText = (TextView) findViewIn(rootView, R.id.txt_datetime);
    categoryText = (TextView) findViewIn(rootView, R.id.txt_category);
    messageText = (TextView) findViewIn(rootView, R.id.txt_message);
    redirectButton = (Button) findViewIn(rootView, R.id.btn_redirect);
  }

  @Override
  protected void loadArguments(Bundle savedInstanceState) {
    // Relies on getArguments being set, as newInstance does.
    activity = (TTCoreActivity) getActivity();

    Bundle bundle = getArguments();
    notification = bundle.getParcelable("hd.tintint.l.android.fragment.NotificationFragment.NOTIFICATION");

    // Runs each time arguments load, so reopening the screen saves the read flag again and sends
    // another open report.
    notification.read = true;
    DBAgent.NotificationDao.updateNotification(activity, notification);
    EditorServices.smsApi.sendOpen(String.valueOf(notification.smsUserId), null);
    BadgeHelper.applyBadgeCount(activity);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    activity.setCurrentFragment(this);
    // Must be set before setupToolbar, which uses it to pick the back icon.
    darkTheme = activity.isRootFragment();

    setupToolbar(getString(Notification.CategoryResources.categoryLabel(notification.category)));
    bindData();

    bindListeners();
  }

  @Override
  public void onDetach() {
    super.onDetach();

    // The activity can already be null here; tabs are shown again only when the host is a
    // MainView.
    FragmentActivity act = getActivity();
    if (act != null) {
      if (act instanceof MainView)
        ((MainView) act).showTabs();
    }
  }

  /**
   * These hooks are intentionally empty, and onPause and onResume only call through to the
   * superclass.
   */
  @Override
  protected void onResumeHook() {
  }

  @Override
  protected void initData() {
  }

  @Override
  protected void onStopHook() {
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  protected String getScreenName() {
    return "NotificationFragment";
  }
}
