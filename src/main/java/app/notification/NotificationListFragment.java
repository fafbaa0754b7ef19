/*
 * Shows the locally stored notifications in a list with an edit mode, in which rows can be
 * selected and then marked read or deleted. LoadNotificationsTask reads the list from the database
 * on each resume and whenever the count-update broadcast arrives, then passes it to the nested
 * adapter, which rebuilds its rows. The fragment's editMode and the adapter's selectionMode change
 * together through enterEditMode and exitEditMode. Those two calls also swap the toolbar buttons
 * and slide the bottom tool layout. After a read or delete, the database is updated first, the
 * matching ids go to EditorServices.smsApi, and then the list and the app badge are refreshed.
 */
package app.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import animation.ViewAnimator;
import app.cart.BadgeHelper;
import app.cart.TimeUtils;
import app.core.BaseFragment;
import app.services.EditorServices;
import app.util2.AppUtils;
import widget.DividerDecoration;

import hd.tintint.l.android.MainView;
import hd.tintint.l.android.R;
import hd.tintint.l.android.TTCoreActivity;
import hd.tintint.l.android.database.DBAgent;
import hd.tintint.l.android.modal.Notification;

import java.util.ArrayList;

/**
 * The activity field is assigned in loadArguments, and the receiver, the task, toolbar setup and
 * every button handler dereference it.
 */
public class NotificationListFragment extends BaseFragment {
    private TTCoreActivity activity;
    private LinearLayoutManager layoutManager;
    private NotificationAdapter adapter;

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private View emptyView;
    private View toolLayout;
    private Button readButton;
    private Button deleteButton;

    /**
     * This receiver is registered in onResume and unregistered in onPause, so broadcasts reload
     * the list only while the fragment is resumed.
     */
    private CountUpdateReceiver badgeReceiver;

    /**
     * The mode decides the toolbar buttons, the tool layout position, and whether a row click
     * opens the detail screen or only recounts the selection.
     */
    private final int MODE_NORMAL = 0;
    private final int MODE_EDIT = 1;

    private ImageButton backButton;
    private ImageButton editButton;
    private Button doneButton;

    private int editMode = MODE_NORMAL;

    public static NotificationListFragment newInstance() {
        return new NotificationListFragment();
    }

    public NotificationListFragment() {
        // Required empty public constructor
    }

    /**
     * The action string checked here must match the IntentFilter in registerBadgeReceiver, and the
     * null checks skip any other intent.
     */
    private class CountUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("hd.tintint.l.android.helper.BadgeHelper.ACTION_NOTIFICATION_COUNT_UPDATE")) {
                loadNotifications();
            }
        }
    }

    private void registerBadgeReceiver() {
        badgeReceiver = new CountUpdateReceiver();
        IntentFilter filter = new IntentFilter("hd.tintint.l.android.helper.BadgeHelper.ACTION_NOTIFICATION_COUNT_UPDATE");
        // RECEIVER_NOT_EXPORTED is available from API 33 and limits delivery to broadcasts sent
        // from this app; older versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(badgeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(badgeReceiver, filter);
        }
    }

    /**
     * Each call starts a new AsyncTask. The database read runs off the main thread, and the result
     * is applied in onPostExecute on the main thread. Overlapping calls each update the adapter in
     * the order they finish.
     */
    private void loadNotifications() {
        LoadNotificationsTask task = new LoadNotificationsTask(activity);
        task.execute();
    }

    private void unregisterBadgeReceiver() {
        activity.unregisterReceiver(badgeReceiver);
        badgeReceiver = null;
    }

    /**
     * In normal mode the back and edit buttons show and done is GONE. In edit mode the back button
     * turns INVISIBLE, which keeps its layout space, while edit uses GONE.
     */
    private void updateActionButtons() {
        backButton.setVisibility(editMode == MODE_NORMAL ? View.VISIBLE : View.INVISIBLE);
        editButton.setVisibility(editMode == MODE_NORMAL ? View.VISIBLE : View.GONE);
        doneButton.setVisibility(editMode == MODE_NORMAL ? View.GONE : View.VISIBLE);
        animateToolbar(true);
    }

    /**
     * In normal mode the tool layout is shifted up by tool_bar_height pixels; in edit mode it
     * returns to its laid-out position. Passing false gives a zero duration, which setupViews uses
     * to place the layout at once.
     */
    private void animateToolbar(boolean animated) {
        if (editMode == MODE_NORMAL) {
            int toolbarHeight = getResources().getDimensionPixelSize(R.dimen.tool_bar_height);
            ViewAnimator.animate(toolLayout).translationY(-toolbarHeight).setDuration(animated ? 300 : 0).start();
        } else {
            ViewAnimator.animate(toolLayout).translationY(0).setDuration(animated ? 300 : 0).start();
        }
    }

    /**
     * A null selection list, which exists until edit mode is first entered, counts as zero. For
     * example, 2 selected gives the "read" label with delete enabled at alpha 1, and 0 selected
     * gives "read all" with delete disabled at alpha 0.4.
     */
    private void updateReadButton() {
        int readCount = 0;
        if (adapter.getSelectedNotifications() != null) {
            readCount = adapter.getSelectedNotifications().size();
        }
        readButton.setText(
                readCount > 0 ? R.string.action_read : R.string.action_read_all
        );
        deleteButton.setEnabled(readCount > 0);
        deleteButton.setAlpha(readCount > 0 ? 1f : 0.4f);
    }

    /**
     * The adapter check is needed because setupRecyclerView creates the adapter, and the button
     * state depends on its selection.
     */
    private void refreshUi() {
        updateActionButtons();
        if (adapter != null) {
            updateReadButton();
        }
    }

    private void bindActions() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterEditMode();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitEditMode();
            }
        });
        readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler does nothing until enableSelection has created the selection list at
                // least once.
                if (adapter == null || adapter.getSelectedNotifications() == null) {
                    return;
                }

                // With nothing selected, every notification is marked as read
                ArrayList<Notification> list = adapter.getSelectedNotifications();
                if (list.size() == 0) {
                    // The list is replaced by a full copy of the rows so that their ids still
                    // reach the API call below. markAllRead updates the database separately from
                    // that copy.
                    list = adapter.getAllNotifications();
                    DBAgent.NotificationDao.markAllRead(activity);
                } else {
                    DBAgent.NotificationDao.markRead(activity, list);
                }

                // The API takes each row's smsUserId as a string, not the local id; for example,
                // rows with smsUserId 10 and 12 produce ["10", "12"].
                ArrayList<String> idList = new ArrayList<>();
                for (Notification notification : list) {
                    idList.add(String.valueOf(notification.smsUserId));
                }
                // The callback's perform is empty, so the screen below refreshes from the local
                // database rather than from this call's result.
                EditorServices.smsApi.openMulti(idList, new EditorServices.ActivityAction(activity) {
                    @Override
                    public void perform(int requestCode, String action, String url) {
                    }
                });

                // Edit mode is left before the reload, so setNotifications later sees
                // selectionMode false and does not filter the selection. The badge is then
                // recomputed from the updated data.
                exitEditMode();
                loadNotifications();
                BadgeHelper.applyBadgeCount(activity);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter == null || adapter.getSelectedNotifications() == null) {
                    return;
                }

                ArrayList<Notification> list = adapter.getSelectedNotifications();
                // Only the selected rows are deleted. With an empty selection the list is empty,
                // which is also when updateReadButton disables this button.
                DBAgent.NotificationDao.markAllDeleted(activity, list);

                ArrayList<String> idList = new ArrayList<>();
                for (Notification notification : list) {
                    idList.add(String.valueOf(notification.smsUserId));
                }
                EditorServices.smsApi.deleteMulti(idList, new EditorServices.ActivityAction(activity) {
                    @Override
                    public void perform(int requestCode, String action, String url) {

                    }
                });

                exitEditMode();
                loadNotifications();
                BadgeHelper.applyBadgeCount(activity);
            }
        });
    }

    /**
     * Inflates the custom toolbar layout in place of any existing children and zeroes the content
     * insets so the custom view starts at the toolbar edges. The three buttons are looked up only
     * after the layout is added, and refreshUi and bindActions need them set, so this must run
     * first.
     */
    private void setupToolbar(String title) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View containerView = inflater.inflate(R.layout.toolbar_notification_list, null);
        TextView titleView = (TextView) containerView.findViewById(R.id.txt_action_title);
        titleView.setText(title);

        toolbar.removeAllViews();
        toolbar.addView(containerView);
        toolbar.setContentInsetsAbsolute(0, 0);

        backButton = (ImageButton) findViewIn(toolbar, R.id.action_back);
        editButton = (ImageButton) findViewIn(toolbar, R.id.action_edit);
        doneButton = (Button) findViewIn(toolbar, R.id.action_edit_done);
    }

    /**
     * The mode is set before refreshUi so the buttons reflect it. enableSelection starts a new,
     * empty selection on each entry.
     */
    private void enterEditMode() {
        editMode = MODE_EDIT;
        refreshUi();
        adapter.enableSelection();
    }

    /**
     * The mode is reset before refreshUi so the tool layout slides back up and the edit button
     * returns.
     */
    private void exitEditMode() {
        editMode = MODE_NORMAL;
        refreshUi();
        adapter.disableSelection();
    }

    /**
     * The adapter is created only once and reused by the retained instance. It starts with null
     * data, which setNotifications ignores, so the list stays empty until the task delivers.
     */
    private void setupRecyclerView() {
        if (adapter == null) {
            adapter = new NotificationAdapter(activity, null, new NotificationAdapter.OnNotificationClickListener() {
                @Override
                public void onNotificationClick(Notification notification) {
                    // In edit mode the adapter has already toggled the row's selection before this
                    // callback, so only the button state needs recounting.
                    if (editMode == MODE_NORMAL) {
                        activity.replaceFragment(
                                NotificationFragment.newInstance(notification)
                        );
                    } else {
                        updateReadButton();
                    }
                }
            });
        }

        // The layout manager is set before setAdapter, so onAttachedToRecyclerView can capture a
        // LinearLayoutManager for refreshVisibleItems.
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(
                new DividerDecoration(activity, R.drawable.divider_style1)
        );
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_notification_list;
    }

    @Override
    protected void setupViews(View view) {
        toolbar = (Toolbar) findViewIn(view, R.id.toolBar);
        recyclerView = (RecyclerView) findViewIn(view, R.id.recycleView);
        emptyView = findViewIn(view, R.id.layout_empty);
        toolLayout = findViewIn(view, R.id.layout_tool);
        readButton = (Button) findViewIn(view, R.id.btn_read);
        deleteButton = (Button) findViewIn(view, R.id.btn_delete);
        // Places the tool layout for the starting normal mode at once, without animating.
        animateToolbar(false);
    }

    @Override
    protected void loadArguments(Bundle args) {
        // Retaining the instance keeps the fragment and its adapter across configuration changes.
        // The activity reference is read again here from getActivity.
        setRetainInstance(true);
        activity = (TTCoreActivity) getActivity();
    }

    @Override
    protected void onResumeHook() {
    }

    @Override
    protected void onStopHook() {
    }

    /**
     * The order matters: the toolbar buttons and the adapter must exist before refreshUi reads
     * them and bindActions attaches listeners.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.setCurrentFragment(this);

        setupToolbar(getString(R.string.action_title_notification));
        setupRecyclerView();

        refreshUi();
        bindActions();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected String getScreenName() {
        return "NotificationListFragment";
    }

    @Override
    public void onDetach() {
        super.onDetach();
        FragmentActivity activity = getActivity();
        // When detached from a MainView host, the host's tabs are shown again.
        if (activity != null && activity instanceof MainView) {
            ((MainView) activity).showTabs();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // This pairs with registerBadgeReceiver in onResume, so the receiver set there is the one
        // removed here.
        unregisterBadgeReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded on every resume, which covers changes made while the fragment was
        // paused and not receiving broadcasts.
        loadNotifications();
        registerBadgeReceiver();
    }

    public static class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * animatePending is set by refreshVisibleItems and cleared in onBindViewHolder, so a row
         * animates its mode change once and later rebinds apply the state instantly.
         */
        private class NotificationItem {
            public Notification notification;
            public boolean animatePending;

            private NotificationItem(Notification notification) {
                this.notification = notification;
                this.animatePending = false;
            }
        }

        private ArrayList<NotificationItem> items;
        /**
         * This list is null until enableSelection runs. Binding and clicks test membership with
         * contains on the Notification objects, while setNotifications matches rows by id.
         */
        private ArrayList<Notification> selectedNotifications;

        private RecyclerView recyclerView;
        private LinearLayoutManager layoutManager;
        private boolean selectionMode = false;

        private Context context;

        private OnNotificationClickListener listener;

        public interface OnNotificationClickListener {
            void onNotificationClick(Notification notification);
        }

        public NotificationAdapter(Context context, ArrayList<Notification> notifications, OnNotificationClickListener listener) {
            this.context = context;
            this.listener = listener;
            setNotifications(notifications);
        }

        public void disableSelection() {
            selectionMode = false;
            refreshVisibleItems();
        }

        public void enableSelection() {
            selectionMode = true;
            selectedNotifications = new ArrayList<>();
            refreshVisibleItems();
        }

        public ArrayList<Notification> getAllNotifications() {
            ArrayList<Notification> list = new ArrayList<>();
            if (items == null) {
                return list;
            }
            for (NotificationItem item : items) {
                list.add(item.notification);
            }
            return list;
        }

        /**
         * Returns the adapter's own list, so a caller that changes it also changes the selection.
         */
        public ArrayList<Notification> getSelectedNotifications() {
            return selectedNotifications;
        }

        // Only the visible rows animate the switch between normal and selection mode
        public void refreshVisibleItems() {
            // Both checks cover the time before onAttachedToRecyclerView has run or before any
            // data has been set.
            if (recyclerView == null) {
                return;
            }
            if (layoutManager == null || items == null) {
                return;
            }

            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            // findFirstVisibleItemPosition returns -1 when nothing is laid out, so the start is
            // clamped to 0. For example, with 5 items and both positions at -1, the loop runs from
            // 0 to -1 and flags nothing.
            if (firstVisibleItem < 0) {
                firstVisibleItem = 0;
            }
            if (lastVisibleItem > items.size() - 1) {
                lastVisibleItem = items.size() - 1;
            }

            for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                items.get(i).animatePending = true;
            }
            // All rows are rebound so every row picks up the new mode. Only the flagged rows
            // animate; for example, with 10 items and rows 3 to 7 visible, rows 0 to 2 and 8 to 9
            // switch without animation.
            notifyItemRangeChanged(0, items.size());
        }

        public void setNotifications(ArrayList<Notification> notifications) {
            if (notifications == null) {
                return;
            }

            // Keep only the selections that are still present in the new list
            if (selectionMode) {
                ArrayList<Notification> newSelectedNotifications = new ArrayList<>();
                for (int i = 0; i < notifications.size(); i++) {
                    Notification notification = notifications.get(i);
                    // Selected rows are matched to new rows by id, and the new objects are stored
                    // so that later contains checks find them. For example, selected ids {4, 7}
                    // and new ids 3, 4, 5 leave only the new row with id 4 selected.
                    for (Notification selectedNotification : selectedNotifications) {
                        if (notification.id == selectedNotification.id) {
                            newSelectedNotifications.add(notification);
                            break;
                        }
                    }
                }
                selectedNotifications = newSelectedNotifications;
            }

            // The rebuilt items all have animatePending false, so a reload does not replay the
            // mode animation.
            items = new ArrayList<>();
            for (int i = 0; i < notifications.size(); i++) {
                Notification notification = notifications.get(i);
                items.add(new NotificationItem(notification));
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // All rows use a single view type.
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Create a new View, which defines the UI of the list item
            View rowView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tmp_cell_notification, parent, false);
            // The holder keeps the adapter's context for dp conversion in animateSelectionMode.
            return new NotificationViewHolder(context, rowView);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            this.recyclerView = recyclerView;
            // The cast assumes the RecyclerView already has a LinearLayoutManager when the adapter
            // is attached.
            layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof NotificationViewHolder) {
                Notification notification = items.get(position).notification;
                NotificationViewHolder notificationViewHolder = (NotificationViewHolder) holder;
                notificationViewHolder.boundNotification = notification;

                // Read rows use gray3 text, hide the unread dot and use the read category
                // background. Unread rows use gray1 and the category's own icon.
                notificationViewHolder.titleText.setTextColor(
                        ContextCompat.getColor(
                                context,
                                notification.read ? R.color.colorGray3 : R.color.colorGray1
                        )
                );
                notificationViewHolder.unreadIcon.setVisibility(
                        notification.read ? View.INVISIBLE : View.VISIBLE
                );
                notificationViewHolder.categoryText.setBackgroundResource(
                        notification.read ? R.drawable.bg_notification_catgory_read : Notification.CategoryResources.categoryIcon(notification.category)
                );

                // The flag is consumed right after use, so scrolling back to this row later does
                // not animate it again.
                notificationViewHolder.animateSelectionMode(selectionMode, items.get(position).animatePending);
                items.get(position).animatePending = false;

                notificationViewHolder.titleText.setText(notification.title);
                notificationViewHolder.dateText.setText(TimeUtils.timeAgo(context, notification.receiveDate));
                notificationViewHolder.categoryText.setText(Notification.CategoryResources.categoryLabel(notification.category));
                // The select button shows as selected only when a selection list exists and
                // contains this row's object.
                notificationViewHolder.selectButton.setSelected(selectedNotifications != null && selectedNotifications.contains(notification));

                if (listener != null) {
                    // In selection mode a click toggles membership and rebinds this row. The
                    // listener is then called in either mode, and the fragment decides what to do.
                    notificationViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (selectionMode && selectedNotifications != null) {
                                if (selectedNotifications.contains(notification)) {
                                    selectedNotifications.remove(notification);
                                } else {
                                    selectedNotifications.add(notification);
                                }
                                notifyItemChanged(position);
                            }
                            listener.onNotificationClick(notification);
                        }
                    });
                }
            }
        }

        public class NotificationViewHolder extends RecyclerView.ViewHolder {
            private Context context;

            public Notification boundNotification;

            public View rootView;
            public ImageView unreadIcon;
            public TextView titleText;
            public TextView categoryText;
            public TextView dateText;
            public ImageButton selectButton;
            public View infoLayout;

            public NotificationViewHolder(Context context, View itemView) {
                super(itemView);
                this.context = context;

                this.rootView = itemView;
                this.unreadIcon = (ImageView) itemView.findViewById(R.id.img_unread);
                this.titleText = (TextView) itemView.findViewById(R.id.txt_title);
                this.categoryText = (TextView) itemView.findViewById(R.id.txt_category);
                this.dateText = (TextView) itemView.findViewById(R.id.txt_datetime);
                this.selectButton = (ImageButton) itemView.findViewById(R.id.btn_select);
                this.infoLayout = itemView.findViewById(R.id.layout_info);
            }

            /**
             * Selection mode shifts the info layout left by 60dp and fades the select button in;
             * normal mode reverses both. For example, at density 2 the shift is 120px, giving
             * translationX -120.
             */
            public void animateSelectionMode(boolean selectionMode, boolean animated) {
                int gap = AppUtils.dpToPx(context, selectionMode ? 60 : 0);
                ViewAnimator.animate(infoLayout).translationX(-gap).setDuration(animated ? 300 : 0).start();
                ViewAnimator.animate(selectButton).alpha((selectionMode) ? 1.0f : 0.0f).setDuration(animated ? 300 : 0).start();
            }
        }
    }

    /**
     * As a non-static inner class, the task can update the fragment's emptyView and adapter from
     * onPostExecute.
     */
    public class LoadNotificationsTask extends AsyncTask<Void, Void, ArrayList<Notification>> {
        private Context context;

        public LoadNotificationsTask(Context context) {
            this.context = context;
        }

        @Override
        protected ArrayList<Notification> doInBackground(Void... params) {
            // With no context there is nothing to query, so the task returns null instead of
            // touching the database.
            if (context == null) {
                return null;
            }
            return DBAgent.NotificationDao.listNotifications(context);
        }

        @Override
        protected void onPostExecute(ArrayList<Notification> notifications) {
            // The empty view shows only for a list with zero rows. onPreExecute hid it, so it does
            // not show while the load is running.
            emptyView.setVisibility(notifications.size() > 0 ? View.GONE : View.VISIBLE);
            if (adapter != null) {
                adapter.setNotifications(notifications);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            emptyView.setVisibility(View.GONE);
        }
    }
}
