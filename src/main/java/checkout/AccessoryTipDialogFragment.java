/*
 * Shows a full-screen dialog that lists the given cart items, each with its product image and
 * title, plus a tap-to-expand message from CartHelper.buildAccessoryMismatchMessage when the
 * product's moreInfo holds more than one comma-separated entry. newInstance packs the cart list
 * into the arguments, and onCreate reads it back along with the host activity. onCreateView
 * inflates and binds the views, then onActivityCreated attaches the adapter and the button
 * handlers. While the dialog exists, the host's dark translucent loading overlay is shown with its
 * spinner hidden, and onDismiss removes it. Only the continue button reports to the listener, with
 * result 1.
 */
package checkout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.cyvetra.android.design.view.TTLoadingView;

import app.cart.CartHelper;
import app.listener.AccessoryTipListener;
import app.util2.AppUtils;

import hd.tintint.l.android.R;
import hd.tintint.l.android.TTCoreActivity;
import hd.tintint.l.android.modal.Cart;

import java.util.ArrayList;

public class AccessoryTipDialogFragment extends DialogFragment {

    /**
     * Argument key that newInstance writes the cart list under and onCreate reads it from, so both
     * sides must use this same constant.
     */
    private final static String BUNDLE_TAG_CART_LIST =
            "hd.tintint.l.android.fragment.CheckOut.CartAccessoryTipProcessFragment.CART_LIST";

    /**
     * Host activity, cast in onCreate. Its loading overlay is shown in onCreateDialog and hidden
     * in onDismiss, so the two calls stay paired on one activity.
     */
    private TTCoreActivity coreActivity;
    private RecyclerView recyclerView;
    private ArrayList<Cart> cartList;
    private AccessoryTipAdapter adapter;
    private Button continueButton;
    private Button cancelButton;
    private ImageButton closeButton;
    private LinearLayoutManager layoutManager;
    /**
     * Optional receiver of the continue result. When it is null, continuing only dismisses the
     * dialog.
     */
    private AccessoryTipListener listener;

    private void setButtonListeners() {

        // 繼續結帳
        continueButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss is requested first and the listener then gets result 1. Cancel and close
                // never call the listener, so a caller sees nothing from them.
                dismiss();
                if (listener != null) {
                    listener.onResult(1);
                }
            }
        });

        // 返回結帳
        cancelButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 關閉視窗
        closeButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 綁定畫面按鈕
     *
     * @param view view
     */
    private void bindViews(View view) {
        // Runs from onCreateView, before onActivityCreated uses these fields, so they are non-null
        // by the time setupRecycler and setButtonListeners run.
        recyclerView = view.findViewById(R.id.recyclerView);
        continueButton = view.findViewById(R.id.btn_continue);
        cancelButton = view.findViewById(R.id.btn_cancel);
        closeButton = view.findViewById(R.id.btn_close);
    }

    private void setupRecycler() {
        // The adapter is made only once per fragment instance and reused on later calls, while the
        // layout manager is rebuilt each time.
        if (adapter == null) {
            adapter = new AccessoryTipAdapter(coreActivity, cartList);
        }

        layoutManager = new LinearLayoutManager(coreActivity);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The cast requires the RecyclerView's item animator to be a SimpleItemAnimator. Change
        // animations are turned off so a rebound row is not cross-faded.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
    }

    /**
     * 建立 AccessoryTipDialogFragment 實體
     *
     * @param cartList 商品資料 ArrayList
     * @return accessoryTipDialogFragment
     */
    public static AccessoryTipDialogFragment newInstance(ArrayList<Cart> cartList) {
        Bundle bundle = new Bundle();
        // The list travels as Parcelables, so Cart must be Parcelable for it to survive the round
        // trip through the arguments.
        bundle.putParcelableArrayList(BUNDLE_TAG_CART_LIST, cartList);
        AccessoryTipDialogFragment accessoryTipDialogFragment = new AccessoryTipDialogFragment();
        accessoryTipDialogFragment.setArguments(bundle);
        return accessoryTipDialogFragment;
    }

    public void setAccessoryTipListener(AccessoryTipListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView has bound the views, which the recycler and button setup below
        // depend on.
        super.onActivityCreated(savedInstanceState);
        setupRecycler();
        setButtonListeners();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        coreActivity = (TTCoreActivity)getActivity();
        cartList = getArguments().getParcelableArrayList(BUNDLE_TAG_CART_LIST);

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature only works before the window's content is set, and that is not yet done
        // on the dialog super has just returned.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // Shows the activity's dark translucent overlay in its content root with the spinner
        // hidden. onStart removes the dialog's own dim, so this overlay is what darkens the screen
        // behind the dialog.
        coreActivity.setLoadingRootId(R.id.content_root_layout);
        coreActivity.setLoadingStyle(TTLoadingView.STYLE_DARK_ALPHA);
        coreActivity.showLoading();
        coreActivity.hideLoadingIndicator();
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_accessory_tip_process, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onDismiss(final DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Undoes the showLoading from onCreateDialog, so the activity's overlay disappears with
        // the dialog.
        coreActivity.hideLoading();
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();

        // getDialog() can be null, for example when the fragment is not shown as a dialog. The
        // window is sized to fill the screen, with no dim and a transparent background, so only
        // the inflated layout and the host overlay are visible.
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Binds each Cart in carts to one row. Every row comes from the same layout and holder.
     */
    public static class AccessoryTipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int viewTypeItem = 0;
        private final int viewTypeOther = 1;
        private Context context;
        private ArrayList<Cart> carts;

        public AccessoryTipAdapter(Context context, ArrayList<Cart> carts) {
            this.context = context;
            // The list is held by reference, so changes made to it elsewhere show up after the
            // next notify or rebind.
            this.carts = carts;
        }

        @Override
        public int getItemCount() {
            return carts.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // onCreateViewHolder only creates AccessoryTipViewHolder, so this check passes for
            // every row.
            if (holder instanceof AccessoryTipViewHolder) {

                Cart cart = carts.get(position);

                // 商品圖片
                Glide.with(context)
                        .load(cart.product.icon)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(((AccessoryTipViewHolder) holder).productImage);

                // Rows are recycled, so every branch sets both visibilities explicitly. Otherwise
                // an expanded row could keep showing its message when reused for another product.
                // Example: moreInfo "a,b" splits into 2 parts and shows the expand control with
                // the message hidden. "a" gives 1 part, and an empty value hides both. The message
                // text is filled in while it is still hidden, so it is ready when expanded.
                if (!AppUtils.isEmpty(cart.product.moreInfo)) {

                    // 商品註記多於一筆就顯示更多資訊, 否則直接隱藏
                    if (cart.product.moreInfo.split(",").length > 1) {
                        ((AccessoryTipViewHolder) holder).showMoreLayout.setVisibility(View.VISIBLE);
                        ((AccessoryTipViewHolder) holder).showMoreMessage.setVisibility(View.GONE);
                        ((AccessoryTipViewHolder) holder).showMoreMessage.setText(CartHelper.buildAccessoryMismatchMessage(context, cart.product));

                        // btn展開更多
                        ((AccessoryTipViewHolder) holder).showMoreLayout.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Returns early when isTooSoon reports the tap as too close to the
                                // previous one.
                                if (isTooSoon()) {
                                    return;
                                }

                                // From Lollipop on, a 300 ms AutoTransition targeted at the
                                // message runs on the message's parent, so the expansion animates.
                                // Below that the message appears at once. Either way the expand
                                // control is then hidden, so a row expands only once per bind.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    AutoTransition autoTransition = new AutoTransition();
                                    autoTransition.setDuration(300);
                                    autoTransition.addTarget(((AccessoryTipViewHolder) holder).showMoreMessage);
                                    TransitionManager.beginDelayedTransition((ViewGroup) ((AccessoryTipViewHolder) holder).showMoreMessage.getParent(), autoTransition);
                                }
                                ((AccessoryTipViewHolder) holder).showMoreMessage.setVisibility(View.VISIBLE);
                                ((AccessoryTipViewHolder) holder).showMoreLayout.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        ((AccessoryTipViewHolder) holder).showMoreLayout.setVisibility(View.GONE);
                        ((AccessoryTipViewHolder) holder).showMoreMessage.setVisibility(View.GONE);
                    }
                } else {
                    ((AccessoryTipViewHolder) holder).showMoreLayout.setVisibility(View.GONE);
                    ((AccessoryTipViewHolder) holder).showMoreMessage.setVisibility(View.GONE);
                }

                // 商品名稱
                ((AccessoryTipViewHolder) holder).productName.setText(cart.product.title);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The layout is inflated with attachToRoot false, because RecyclerView attaches rows
            // itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tmp_cell_accessory_tip, parent, false);
            return new AccessoryTipViewHolder(view);
        }

        public class AccessoryTipViewHolder extends RecyclerView.ViewHolder {

            public View rootView;
            public ImageView productImage;
            public TextView productName;
            public LinearLayout showMoreLayout;
            public TextView showMoreMessage;

            /**
             * Looks up the row's views once per holder, so binding does not repeat findViewById.
             */
            public AccessoryTipViewHolder(View view) {
                super(view);
                rootView = view;
                productImage = view.findViewById(R.id.iv_product_img);
                productName = view.findViewById(R.id.tv_product_name);
                showMoreLayout = view.findViewById(R.id.ll_accessory_tips_show_more);
                showMoreMessage = view.findViewById(R.id.tv_show_more_message_content);
            }
        }
    }
}
