/*
 * Shows the user's coupons as a list in two groups: coupons whose global flag is 1, then all the
 * others. Each group has a header row, and one footer row ends the list. When the activity is
 * created, the fragment fetches coupons through the bonus API, splits them and hands both lists to
 * BonusAdapter. A coupon whose id matches the id from the arguments is kept apart and later
 * inserted at the top of the second group. Tapping a row opens a detail dialog whose callbacks
 * either replace the coupon in place or move it with removeBonus. Fragment and adapter both map
 * rows to list indices with the offsets 1 and M+2, following the row layout described on
 * getItemViewType.
 */
package app.bonus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvetra.android.design.view.AutoResizeTextView;

import app.animation.BonusItemAnimator;
import app.core.BaseFragment;
import app.dialog.BonusDetailDialog;
import app.dialog2.ButtonListener;
import app.dialog2.TextDialogData;
import app.dialog2.TextDialogFragment;
import app.model.Coupon;
import app.net.JsonObjectHandler;
import app.services.EditorServices;
import app.util2.AppUtils;
import bonus.BonusListFragment;

import hd.tintint.l.android.R;
import hd.tintint.l.android.TTContainerActivity;
import hd.tintint.l.android.TTCoreActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class BonusFragment extends BaseFragment {
    /**
     * Host activity, cast in loadArguments. Loading, navigation, dialogs and clipboard copy all go
     * through it.
     */
    private TTContainerActivity activity;
    /**
     * Bundle key written by newInstance and read back in loadArguments.
     */
    private static String couponIdKey = "hd.tintint.l.android.fragment.Account.BonusFragment.BUNDLE_TAG_USER_COUPON_ID";
    /**
     * Id of the coupon to single out. It stays null when the arguments carry no value for the key,
     * and then no coupon matches in loadBonuses, because String.equals(null) is false.
     */
    private String couponId = null;
    /**
     * The non-global coupon whose id matched couponId in a load. It is left out of both lists, and
     * scrollToSelected inserts it afterwards.
     */
    private Coupon selectedBonus;

    private BonusAdapter adapter;

    private TextDialogFragment errorDialog;

    private Toolbar toolbar;
    private LinearLayout contentLayout;
    private LinearLayout emptyLayout;
    private RecyclerView recyclerView;
    private Button claimButton;
    /**
     * Both lists stay null until a load returns coupons, and updateEmptyState treats null as "not
     * loaded yet". setBonuses stores these same list objects in the adapter, so removals and
     * insertions made by the adapter also show up in these fields.
     */
    private ArrayList<Coupon> secondaryBonuses;
    private ArrayList<Coupon> mainBonuses;

    /**
     * Buttons of the error dialog. Left closes the dialog and leaves the screen; right closes it
     * and fetches the coupons again.
     */
    final ButtonListener dialogListener = new ButtonListener() {
        @Override
        public void onLeftClick(DialogFragment dialog) {
            dialog.dismiss();
            activity.onBackPressed();
        }

        @Override
        public void onRightClick(DialogFragment dialog) {
            dialog.dismiss();
            loadBonuses();
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_tab_bonus;
    }

    @Override
    protected void setupViews(View parent) {
        toolbar = (Toolbar) parent.findViewById(R.id.toolBar);
        contentLayout = (LinearLayout) parent.findViewById(R.id.ll_bonus_content);
        emptyLayout = (LinearLayout) parent.findViewById(R.id.ll_bonus_no_coupon_content);
        recyclerView = (RecyclerView) parent.findViewById(R.id.rv_bonus);
        claimButton = (Button) parent.findViewById(R.id.btn_bonus_promo_claim);
    }

    @Override
    protected void loadArguments(Bundle args) {
        activity = (TTContainerActivity) getActivity();
        couponId = getArguments().getString(couponIdKey);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.setCurrentFragment(this);
        setupToolbar(activity.getString(R.string.bonus));
        updateEmptyState();
        setupRecyclerView();
        bindClickListeners();
    }

    private void bindClickListeners() {
        toolbar.findViewById(R.id.action_back).setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        claimButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the debounce check inherited from DebouncedClickListener, so a click that
                // comes too soon is ignored instead of opening the list screen.
                if (super.isTooSoon()) {
                    return;
                }
                activity.replaceFragment(BonusListFragment.newInstance());
            }
        });
    }

    /**
     * Removes any existing toolbar children and adds a freshly inflated bar carrying the title.
     * Zero content insets let the bar span the whole width.
     */
    private void setupToolbar(String title) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.toolbar_base_new, null);
        ((TextView) view.findViewById(R.id.txt_action_title)).setText(title);

        toolbar.removeAllViews();
        toolbar.addView(view);
        toolbar.setContentInsetsAbsolute(0, 0);
    }

    /**
     * The dialog is built once and reused on later errors; only its message is changed. When
     * AppUtils.isNullOrNullString rejects the response, a fixed prefixed unknown-error text is
     * shown instead. Because the dialog cannot be cancelled, the user has to pick Cancel or Retry.
     */
    private void showError(int status, String msg, String response) {
        if (errorDialog == null) {
            errorDialog = TextDialogFragment.newInstance(
                    getString(R.string.error_read_bonus_fail),
                    getString(R.string.has_unknown_error),
                    getString(R.string.cancel),
                    getString(R.string.retry),
                    dialogListener
            );
        }

        if (AppUtils.isNullOrNullString(response)) {
            response = "[O01]: " + getString(R.string.has_unknown_error);
        }
        TextDialogData textData = errorDialog.getData();
        textData.message = response;
        errorDialog.setCancelable(false);
        errorDialog.showWithData(getChildFragmentManager(), "HAS_ERROR", textData);
    }

    /**
     * When neither list has been set yet, the coupons are fetched. When an earlier load left both
     * lists empty, the empty layout is shown instead. An empty server result leaves the lists
     * null, so a later call fetches again.
     */
    private void updateEmptyState() {
        if (secondaryBonuses == null && mainBonuses == null) {
            loadBonuses();
        } else if (mainBonuses.size() == 0 && secondaryBonuses.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter is created only once and kept across calls, so its lists and header views
     * survive. A new layout manager and animator are attached on each call.
     */
    private void setupRecyclerView() {
        if (adapter == null) {
            adapter = new BonusAdapter(activity, new BonusAdapter.ItemListener() {
                @Override
                public void onItemClick(int position) {
                    // Turns an adapter position into a list index, skipping header rows. With M=2
                    // main and O=3 other coupons: position 1 gives main[0], position 4 gives
                    // other[0] (4-2-2), position 6 gives other[2]. When only one group exists,
                    // only row 0 is a header, so the index is position-1.
                    Coupon bonus;
                    if (mainBonuses.size() != 0 && secondaryBonuses.size() == 0) {
                        bonus = mainBonuses.get(position - 1);
                    } else if (mainBonuses.size() == 0 && secondaryBonuses.size() != 0) {
                        bonus = secondaryBonuses.get(position - 1);
                    } else {
                        if (position <= mainBonuses.size()) {
                            bonus = mainBonuses.get(position - 1);
                        } else {
                            bonus = secondaryBonuses.get(position - mainBonuses.size() - 2);
                        }
                    }

                    BonusDetailDialog dialog = new BonusDetailDialog(activity, bonus);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setListener(new BonusDetailDialog.Listener() {
                        @Override
                        public void onLinkClicked(String link) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                            activity.startActivity(intent);
                        }

                        @Override
                        public void onStatusChanged(Coupon coupon, Boolean success) {
                            // When the first visible row is past the coupon header (row M+1), the
                            // gap between the scroll request and the reinsertion in removeBonus is
                            // 500 ms instead of 0. With M=2, a first visible row of 4 gives 500.
                            // Success swaps the coupon in place; otherwise it moves to the top of
                            // the other group.
                            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                            int duration = 0;
                            if (layoutManager.findFirstVisibleItemPosition() > mainBonuses.size() + 1) {
                                duration = 500;
                            }

                            if (success) {
                                adapter.replaceBonus(coupon);
                            } else {
                                adapter.removeBonus(coupon, duration);
                            }
                        }

                        @Override
                        public void onCopied(String coupon) {
                            activity.copyText(coupon);
                        }
                    });
                    dialog.show();
                }

                @Override
                public void onScrollRequested(int position) {
                    // Called from removeBonus before a moved coupon is inserted again.
                    recyclerView.smoothScrollToPosition(position);
                }
            });
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The 300 ms animations match the 300 ms wait that removeBonus uses after a removal before
        // it scrolls.
        RecyclerView.ItemAnimator animator = new BonusItemAnimator();
        animator.setAddDuration(300L);
        animator.setRemoveDuration(300L);
        animator.setChangeDuration(300L);
        recyclerView.setItemAnimator(animator);
    }

    private void showEmptyState() {
        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * The loading indicator is hidden on every result. A status of 1 means success; any other
     * status opens the retry dialog. A coupon with global flag 1 always goes to the main list,
     * even when its id matches couponId. Among the other coupons, the one matching couponId
     * becomes selectedBonus and the rest go to the secondary list.
     */
    private void loadBonuses() {
        activity.showLoading();
        EditorServices.bonusApi.getCoupons(new JsonObjectHandler(activity) {
            @Override
            public void onResult(int status, String msg, String response, JSONObject jsonObject) {
                activity.hideLoading();
                if (status == 1) {
                    ArrayList<Coupon> result = Coupon.parseList(jsonObject.optJSONArray("data"));
                    if (result.size() == 0) {
                        // On an empty result the lists are left as they were, so on a first load
                        // they stay null.
                        showEmptyState();
                    } else {
                        // Each successful load builds new list objects, and setBonuses then points
                        // the adapter at them.
                        secondaryBonuses = new ArrayList<>();
                        mainBonuses = new ArrayList<>();
                        for (int i = 0; i < result.size(); i++) {
                            if (result.get(i).getGlobalFlag() == 1) {
                                mainBonuses.add(result.get(i));
                            } else if (result.get(i).getId().equals(couponId)) {
                                selectedBonus = result.get(i);
                            } else {
                                secondaryBonuses.add(result.get(i));
                            }
                        }
                        emptyLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        adapter.setBonuses(mainBonuses, secondaryBonuses);
                        // Runs after setBonuses, so the scroll and insertion positions use the
                        // lists that were just loaded.
                        scrollToSelected();
                    }
                } else {
                    showError(status, msg, response);
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResumeHook() {

    }

    @Override
    protected void onStopHook() {

    }

    @Override
    protected String getScreenName() {
        return "BonusFragment";
    }

    /**
     * Puts the coupon id into the arguments under couponIdKey; loadArguments reads it back.
     */
    public static BonusFragment newInstance(String couponId) {
        Bundle args = new Bundle();
        args.putString(couponIdKey, couponId);

        BonusFragment fragment = new BonusFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * selectedBonus was kept out of both lists, so removeBonus normally finds nothing to remove.
     * It goes straight to the scroll request and then inserts the coupon at the top of the other
     * group.
     */
    private void scrollToSelected() {
        if (selectedBonus != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int delay = 0;
            // 500 ms is used only when the first visible row is past row M+1, the header of the other bonuses.
            if (layoutManager.findFirstVisibleItemPosition() > mainBonuses.size() + 1) {
                delay = 500;
            }
            adapter.removeBonus(selectedBonus, delay);
        }
    }

    /**
     * Adapter for the two coupon groups. Each header row reuses a single view inflated ahead of
     * time, and the header is counted only while its field is non-null. getItemCount,
     * getItemViewType, onBindViewHolder and the notify calls in the mutators must agree on the row
     * layout described on getItemViewType.
     */
    public static class BonusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Values 0–3 are view types. Values 4–7 are results of getLayoutMode only, and
         * getItemViewType never returns them.
         */
        private final int TYPE_BONUS = 0;
        private final int TYPE_FOOTER = 1;
        private final int TYPE_GLOBAL_HEADER = 2;
        private final int TYPE_COUPON_HEADER = 3;
        private final int MODE_MAIN_ONLY = 4;
        private final int MODE_OTHER_ONLY = 5;
        private final int MODE_BOTH = 6;
        private final int MODE_EMPTY = 7;
        private Context context;
        /**
         * Last parent passed to onCreateViewHolder. The header views are inflated against it, and
         * it is null until the first onCreateViewHolder call.
         */
        private ViewGroup parent;
        /**
         * A non-null header view adds one row to getItemCount; the remove methods set it back to
         * null.
         */
        private View globalDivider;
        private View couponDivider;
        /**
         * setBonuses replaces these with the caller's list objects, so both sides see the same
         * changes.
         */
        private ArrayList<Coupon> mainBonuses = new ArrayList<>();
        private ArrayList<Coupon> otherBonuses = new ArrayList<>();
        private BonusAdapter.ItemListener listener;

        public BonusAdapter(@NonNull Context context, ItemListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /**
         * The coupon header sits at row M+1 when there are main coupons and at row 0 otherwise.
         * With M=2, the insertion is reported at row 3.
         */
        private void showCouponDivider() {
            if (couponDivider == null) {
                inflateCouponDivider();
            }
            if (mainBonuses.size() != 0) {
                notifyItemInserted(mainBonuses.size() + 1);
            } else {
                notifyItemInserted(0);
            }
        }

        /**
         * The global header is always row 0, because the main group always comes first.
         */
        private void showGlobalDivider() {
            if (globalDivider == null) {
                inflateGlobalDivider();
            }
            notifyItemInserted(0);
        }

        /**
         * The mode depends only on the list sizes, not on whether a header view exists.
         */
        private int getLayoutMode() {
            if (mainBonuses.size() == 0 && otherBonuses.size() == 0) {
                return MODE_EMPTY;
            } else if (mainBonuses.size() == 0) {
                return MODE_OTHER_ONLY;
            } else if (otherBonuses.size() == 0) {
                return MODE_MAIN_ONLY;
            }
            return MODE_BOTH;
        }

        /**
         * Both header methods inflate the same divider layout and differ only in the label text.
         */
        private void inflateCouponDivider() {
            couponDivider = LayoutInflater.from(context).inflate(R.layout.tmp_cell_bonus_divider, parent, false);
            TextView text = (TextView) couponDivider.findViewById(R.id.tv_bonus_divider_text);
            text.setText(R.string.bonus_top_cell_coupon);
        }

        private void inflateGlobalDivider() {
            globalDivider = LayoutInflater.from(context).inflate(R.layout.tmp_cell_bonus_divider, parent, false);
            TextView text = (TextView) globalDivider.findViewById(R.id.tv_bonus_divider_text);
            text.setText(R.string.bonus_top_cell_global);
        }

        /**
         * The field is cleared before notifying, so getItemCount already leaves out the header
         * when the removal is reported.
         */
        private void removeCouponDivider() {
            couponDivider = null;
            if (mainBonuses.size() != 0) {
                notifyItemRemoved(mainBonuses.size() + 1);
            } else {
                notifyItemRemoved(0);
            }
        }

        private void removeGlobalDivider() {
            globalDivider = null;
            notifyItemRemoved(0);
        }

        /**
         * Header rows return early because their prebuilt view already carries its label. Footer
         * rows need no binding. List indices follow the same offsets as the fragment's
         * onItemClick.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

            if (getItemViewType(position) == TYPE_GLOBAL_HEADER || getItemViewType(position) == TYPE_COUPON_HEADER) {
                return;
            }
            if (holder instanceof FooterHolder) {
                return;
            } else if (holder instanceof BonusHolder) {
                final Coupon bonus;
                if (getLayoutMode() == MODE_MAIN_ONLY) {
                    bonus = mainBonuses.get(position - 1);
                } else if (getLayoutMode() == MODE_OTHER_ONLY) {
                    bonus = otherBonuses.get(position - 1);
                } else if (position <= mainBonuses.size()) {
                    bonus = mainBonuses.get(position - 1);
                } else {
                    bonus = otherBonuses.get(position - mainBonuses.size() - 2);
                }

                final BonusHolder bonusHolder = (BonusHolder) holder;
                bonusHolder.titleText.setText(bonus.getTitle());
                // Dashes become slashes and the last three characters are dropped. A value shorter
                // than three characters would make substring throw.
                String expiredTime = bonus.getExpiredAt().replaceAll("-", "/");
                expiredTime = expiredTime.substring(0, expiredTime.length() - 3);
                bonusHolder.expiredText.setText(context.getString(R.string.bonus_expired_string, expiredTime));

                // The tag label is hidden for coupons whose tag AppUtils.isNullOrNullString
                // rejects.
                if (AppUtils.isNullOrNullString(bonus.getTag())) {
                    bonusHolder.timeStatusText.setVisibility(View.GONE);
                } else {
                    bonusHolder.timeStatusText.setVisibility(View.VISIBLE);
                    bonusHolder.timeStatusText.setText(bonus.getTag());
                }

                bonusHolder.codeText.setText(bonus.getCode());
                bonusHolder.statusText.setText(bonus.getStatusStr());

                // States 1, 2, 3 and 0 each pick a set of ticket drawables. Any other value leaves
                // whatever backgrounds the recycled holder already had.
                int postState = bonus.resolveState(bonus);
                applyTicketBackground(bonusHolder, postState);

                // The row dims to half opacity while it is pressed. Returning false lets the click
                // listener still receive the click.
                View.OnTouchListener touchListener = new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            v.setAlpha(0.5f);
                        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            v.setAlpha(1.0f);
                        }
                        return false;
                    }
                };

                bonusHolder.itemView.setOnTouchListener(touchListener);
                bonusHolder.itemView.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (super.isTooSoon()) {
                            return;
                        }
                        // The position is read when the click happens rather than captured at bind
                        // time, because removals and insertions shift rows. NO_POSITION is
                        // skipped.
                        int currentPosition = bonusHolder.getAdapterPosition();
                        if (listener != null && currentPosition != RecyclerView.NO_POSITION) {
                            listener.onItemClick(currentPosition);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // One row for the footer, plus each coupon, plus each header present. With M=2, O=3
            // and both headers present, that gives 1+2+3+2=8.
            int count = 1;
            if (mainBonuses.size() != 0) {
                count += mainBonuses.size();
            }
            if (otherBonuses.size() != 0) {
                count += otherBonuses.size();
            }
            if (globalDivider != null) {
                count += 1;
            }
            if (couponDivider != null) {
                count += 1;
            }
            return count;
        }

        /**
         * Row layout in each mode, with M main and O other bonuses. For both lists: 0
         * TYPE_GLOBAL_HEADER, 1..M items, M+1 TYPE_COUPON_HEADER, M+2..M+O+1 items, M+O+2
         * TYPE_FOOTER. With M=2 and O=3, the footer is row 7 of 8. With an empty layout, every row
         * is the footer.
         */
        @Override
        public int getItemViewType(int position) {
            int mode = getLayoutMode();

            if (mode == MODE_MAIN_ONLY) {
                if (position == 0) {
                    return TYPE_GLOBAL_HEADER;
                }
                if (position == mainBonuses.size() + 1) {
                    return TYPE_FOOTER;
                }
            } else if (mode == MODE_OTHER_ONLY) {
                if (position == 0) {
                    return TYPE_COUPON_HEADER;
                }
                if (position == otherBonuses.size() + 1) {
                    return TYPE_FOOTER;
                }
            } else if (mode == MODE_BOTH) {
                if (position == 0) {
                    return TYPE_GLOBAL_HEADER;
                }
                if (position == mainBonuses.size() + 1) {
                    return TYPE_COUPON_HEADER;
                }
                if (position == mainBonuses.size() + otherBonuses.size() + 2) {
                    return TYPE_FOOTER;
                }
            } else {
                return TYPE_FOOTER;
            }
            // Any row that is not a header or the footer in the current mode is a coupon row.
            return TYPE_BONUS;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The parent is stored for header inflation. A header view type uses its prebuilt view
            // only while that view exists; otherwise it falls through to a plain coupon cell.
            this.parent = parent;
            if (viewType == TYPE_FOOTER) {
                View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.tmp_cell_ttlogo_footer, parent, false);
                return new FooterHolder(root);
            } else if (globalDivider != null && viewType == TYPE_GLOBAL_HEADER) {
                return new BonusHolder(globalDivider);
            } else if (couponDivider != null && viewType == TYPE_COUPON_HEADER) {
                return new BonusHolder(couponDivider);
            } else {
                View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.tmp_cell_bonus, parent, false);
                return new BonusHolder(root);
            }
        }

        /**
         * The header views are inflated and their insertions notified first. notifyDataSetChanged
         * then rebinds every row against the new lists.
         */
        public void setBonuses(ArrayList<Coupon> mainBonuses, ArrayList<Coupon> otherBonuses) {
            this.mainBonuses = mainBonuses;
            this.otherBonuses = otherBonuses;
            if (mainBonuses.size() != 0) {
                showGlobalDivider();
            }

            if (this.otherBonuses.size() != 0) {
                showCouponDivider();
            }
            notifyDataSetChanged();
        }

        /**
         * Sets the code frame, divider and the three ticket background pieces together, so the
         * whole ticket uses one color set.
         */
        private void applyTicketBackground(BonusHolder holder, int postState) {
            switch (postState) {
                case 1:
                    holder.codeText.setBackground(context.getResources().getDrawable(R.drawable.bg_bonus_code_frame_coupon));
                    holder.dividerView.setBackground(context.getResources().getDrawable(R.mipmap.ic_ticket_divider_brown));
                    holder.leftBackground.setBackground(context.getResources().getDrawable(R.mipmap.ic_ticket_left_brown));
                    holder.centerBackground.setBackground(context.getResources().getDrawable(R.mipmap.ic_ticket_center_brown));
                    holder.rightBackground.setBackground(context.getResources().getDrawable(R.mipmap.ic_ticket_right_brown));
                    break;

                case 2:
                    holder.codeText.setBackground(context.getResources().getDrawable(R.drawable.bg_bonus_code_frame_giftcard));
                    holder.dividerView.setBackground(context.getResources().getDrawable(R.mipmap.ic_ticket_divider_org));
                    holder.leftBackground.setBackground(context.getResources().getDrawable(R.mipmap.ic_ticket_left_org));
                    holder.centerBackground.setBackground(context.getResources().getDrawable(R.mipmap.ic_ticket_center_org));
                    holder.rightBackground.setBackground(context.getResources().getDrawable(R.mipmap.ic_ticket_right_org));
                    break;

                case 3:
                    holder.codeText.setBackground(context.getResources().getDrawable(R.drawable.bg_bonus_code_frame_global));
                    holder.dividerView.setBackground(context.getResources().getDrawable(R.mipmap.ic_ticket_divider_lightbrown));
                    holder.leftBackground.setBackground(context.getResources().getDrawable(R.mipmap.ic_ticket_left_lightbrown));
                    holder.centerBackground.setBackground(context.getResources().getDrawable(R.mipmap.ic_ticket_center_lightbrown));
                    holder.rightBackground.setBackground(context.getResources().getDrawable(R.mipmap.ic_ticket_right_lightbrown));
                    break;

                case 0:
                    holder.codeText.setBackground(context.getResources().getDrawable(R.drawable.bg_bonus_code_frame_disable));
                    holder.dividerView.setBackground(context.getResources().getDrawable(R.mipmap.ic_ticket_divider_gray));
                    holder.leftBackground.setBackground(context.getResources().getDrawable(R.mipmap.ic_ticket_left_gray));
                    holder.centerBackground.setBackground(context.getResources().getDrawable(R.mipmap.ic_ticket_center_gray));
                    holder.rightBackground.setBackground(context.getResources().getDrawable(R.mipmap.ic_ticket_right_gray));
                    break;
            }
        }

        /**
         * Searches only the other group, matching on getId. The matched row is i+1 when there are
         * no main coupons and i+M+2 otherwise; with M=2 and i=0 that is row 4. When no coupon
         * matches, nothing changes.
         */
        public void replaceBonus(Coupon coupon) {
            for (int i = 0; i < otherBonuses.size(); i++) {
                if (otherBonuses.get(i).getId().equals(coupon.getId())) {
                    otherBonuses.set(i, coupon);
                        if (mainBonuses.size() == 0) {
                            notifyItemChanged(i + 1);
                        } else {
                            notifyItemChanged(i + mainBonuses.size() + 2);
                    }
                    break;
                }
            }
        }

        /**
         * Removes the coupon from the main group when getCouponId matches and from the other group
         * when getId matches, reporting each removed row and dropping a header whose group
         * empties. After delay (300 ms if anything was removed, else 0) it asks the listener to
         * scroll to the coupon header. After a further duration it inserts the coupon at the top
         * of the other group.
         */
        public void removeBonus(final Coupon coupon, final int duration) {
            int delay = 0;
            boolean isGlobal = coupon.getGlobalFlag() == 1;
            for (int i = 0; i < mainBonuses.size(); i++) {
                if (mainBonuses.get(i).getCouponId().equals(coupon.getCouponId())) {
                    mainBonuses.remove(i);
                    // A main coupon at index i is row i+1 because the global header occupies row
                    // 0.
                    notifyItemRemoved(i + 1);
                    // The global divider is dropped when the main list empties.
                    if (mainBonuses.size() == 0) {
                        removeGlobalDivider();
                    }
                    delay = 300;
                }
            }

            for (int i = 0; i < otherBonuses.size(); i++) {
                if (otherBonuses.get(i).getId().equals(coupon.getId())) {
                    otherBonuses.remove(i);
                    if (mainBonuses.size() == 0) {
                        notifyItemRemoved(i + 1);
                    } else {
                        // With M=3 remaining main coupons, other index 0 is row 5: three main rows
                        // plus two headers.
                        notifyItemRemoved(mainBonuses.size() + i + 2);
                    }
                    if (otherBonuses.size() == 0) {
                        removeCouponDivider();
                    }
                    delay = 300;
                }
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The scroll target is the coupon header row: 0 with no main coupons, M+1
                    // otherwise.
                    if (mainBonuses.size() == 0) {
                        listener.onScrollRequested(0);
                    } else {
                        listener.onScrollRequested(mainBonuses.size() + 1);
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // If the other group is empty, its header is added back before the
                            // coupon, so the header row already exists when the coupon is inserted
                            // just below it.
                            if (otherBonuses.size() == 0) {
                                showCouponDivider();
                            }

                            // The coupon goes first in the other group: row 1 without main
                            // coupons, row M+2 with them.
                            otherBonuses.add(0, coupon);
                            if (mainBonuses.size() == 0) {
                                notifyItemInserted(1);
                            } else {
                                notifyItemInserted(mainBonuses.size() + 2);
                            }
                        }
                    }, duration);

                }
            }, delay);
        }

        /**
         * Header rows also get a BonusHolder that wraps the prebuilt header view. onBindViewHolder
         * returns early for those rows, so their fields are never used.
         */
        public static class BonusHolder extends RecyclerView.ViewHolder {
            View root;
            LinearLayout newLayout;
            TextView titleText;
            TextView expiredText;
            TextView timeStatusText;
            AutoResizeTextView codeText;
            TextView statusText;
            ImageView dividerView;
            ImageView leftBackground;
            ImageView centerBackground;
            ImageView rightBackground;

            public BonusHolder(View view) {
                super(view);
                root = view;
                newLayout = (LinearLayout) view.findViewById(R.id.ll_bonus_new);
                titleText = (TextView) view.findViewById(R.id.tv_bonus_title);
                expiredText = (TextView) view.findViewById(R.id.tv_bonus_expired_time);
                timeStatusText = (TextView) view.findViewById(R.id.tv_bonus_time_status);
                codeText = (AutoResizeTextView) view.findViewById(R.id.tv_bonus_code);
                statusText = (TextView) view.findViewById(R.id.tv_bonus_status);
                dividerView = (ImageView) view.findViewById(R.id.iv_divider);
                leftBackground = (ImageView) view.findViewById(R.id.iv_bonus_bg_left);
                centerBackground = (ImageView) view.findViewById(R.id.iv_bonus_bg_center);
                rightBackground = (ImageView) view.findViewById(R.id.iv_bonus_bg_right);
            }
        }

        public static class FooterHolder extends RecyclerView.ViewHolder {
            public ImageView logoView;

            public FooterHolder(View itemView) {
                super(itemView);
                logoView = (ImageView) itemView.findViewById(R.id.iv_ttlogo_footer);
            }
        }

        /**
         * onItemClick receives the adapter position, not a list index. onScrollRequested is called
         * by removeBonus.
         */
        public interface ItemListener {
            void onItemClick(int position);

            void onScrollRequested(int position);
        }
    }

}
