/*
 * Shows the checkout cart as a scrolling list with a price summary, and takes the user from the
 * cart to the checkout step. CartFragment loads cart selections from the database in reloadCarts,
 * passes them to CartAdapter and totals them in updateSummary; per-key quantities are cached in
 * countCache, which the adapter also reads through getQuantity. Checkout runs in a fixed order:
 * validateCarts, then onCheckoutClick, then an optional accessory picker, then submitCheckout,
 * then an account fetch. After that, handleResult either starts sign-in (request 37) or calls
 * fetchCheckOut, which hands parsed server data to the host TTCheckOutActivity and switches
 * fragments.
 */
package checkout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;
import android.animation.Animator;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyvetra.android.design.view.AutoResizeTextView;
import com.cyvetra.ver2.Ver2MainActivity;
import com.wang.avi.AVLoadingIndicatorView;

import hd.tintint.l.android.R;
import hd.tintint.l.android.TTCheckOutActivity;
import hd.tintint.l.android.TTCoreActivity;
import hd.tintint.l.android.database.DBAgent;
import hd.tintint.l.android.modal.Cart;
import hd.tintint.l.android.modal.CheckOut;
import hd.tintint.l.android.modal.Project;

import animation.ViewAnimator;
import app.book.ClassicClothboundPortraitBook;
import app.card.ProjectEditor;
import app.core.BaseFragment;
import decoration.DividerDecoration;
import app.dialog2.ButtonListener;
import app.dialog2.TextDialogFragment;
import app.editor.helper.ProductHelper;
import app.model.CartSelection;
import app.net.JsonObjectHandler;
import app.network.ApiResponse;
import app.services.EditorServices;
import app.cart.AccountApi;
import app.cart.CartHelper;
import app.cart.CartUtils;
import app.listener.AccessoryTipListener;
import app.editor.page.DeviceUtils;
import app.util2.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartFragment extends BaseFragment {

    /**
     * Lays out the carts list followed by one trailing footer row, so adapter positions run from 0
     * to carts.size(). A null list gives only the footer, which is the state between construction
     * with null and the first updateCarts.
     */
    public static class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int TYPE_PACKAGE = 0;
        private final int TYPE_ITEM = 1;
        private final int TYPE_FOOTER = 2;
        private Context context;
        private ArrayList<CartSelection> carts;
        private OnCartActionListener listener;

        public CartAdapter(Context context, ArrayList<CartSelection> carts, OnCartActionListener listener) {
            this.context = context;
            this.carts = carts;
            this.listener = listener;
        }

        /**
         * Replaces the whole list and rebinds every row. Callers pass the list from reloadCarts,
         * which has already cleared the quantity cache that bindProduct reads.
         */
        public void updateCarts(ArrayList<CartSelection> carts) {
            this.carts = carts;

            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            if (carts == null) {
                return 1;
            }

            // 底部的加配件与加商品.
            return carts.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // 最后一个, footer的.
            if (carts == null || position == carts.size()) {
                return TYPE_FOOTER;
            }

            // 组合类型.
            CartSelection cart = carts.get(position);
            // Only mode 1 is drawn as a package; any other mode value falls back to the plain item
            // layout.
            if (cart.mode == 1) {
                return TYPE_PACKAGE;
            } else {
                return TYPE_ITEM;
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // Mirrors the footer test in getItemViewType, so the row at position carts.size()
            // always arrives with a FooterHolder.
            if (carts == null || position == carts.size()) {
                if (holder instanceof FooterHolder) {
                    final FooterHolder footerHolder = (FooterHolder) holder;
                    // With no listener the footer buttons get no click handlers. Each handler
                    // ignores the click while isTooSoon() returns true.
                    if (listener != null) {
                        footerHolder.addAccessoryButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isTooSoon()) {
                                    return;
                                }

                                listener.onAddAccessory();
                            }
                        });

                        footerHolder.addProductButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isTooSoon()) {
                                    return;
                                }

                                listener.onAddProduct();
                            }
                        });
                    }
                }

                return;
            }

            if (holder instanceof CartItemHolder) {
                CartSelection cartItem = carts.get(position);

                final CartItemHolder itemHolder = (CartItemHolder) holder;
                itemHolder.cartItem = cartItem;
                // The last cart row hides its divider with INVISIBLE rather than GONE, so every
                // row keeps the same height.
                itemHolder.dividerView.setVisibility(position == carts.size() - 1 ? View.INVISIBLE : View.VISIBLE);
                // Listeners below capture this cart. They are set again on every bind, so a
                // recycled holder always acts on the cart it currently shows.
                final Cart cart = itemHolder.cartItem.primaryCart;
                // 重置布局, 满足一些布局需求.
                itemHolder.optionText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                // 产品.
                if (cart.productCode == 0) {
                    // productCode 0 means a project-based product. Every other code, not only 1,
                    // is bound as an accessory.
                    bindProduct(itemHolder, cart);
                } else {
                    // 配件.
                    bindAccessory(itemHolder, cart);
                }

                // 填充套餐.
                if (holder instanceof PackageHolder) {
                    Cart packageCart = itemHolder.cartItem.secondaryCart;
                    Glide.with(context)
                            .load(CartUtils.getCartProductImage(packageCart))
                            .placeholder(R.mipmap.photo_none_square)
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(((PackageHolder)holder).packageImage);

                    PackageHolder packageHolder = (PackageHolder)holder;
                    packageHolder.packageTitle.setText(packageCart.product.title);
                    packageHolder.packageInfo.setText(packageCart.joinOptionTitles());
                    // If the list contains a pending item (per CartHelper), the package is priced
                    // at additionalPrice instead of price. Example: additionalPrice 4.0 and
                    // quantity 2 give a pay price of 8.0.
                    float price = CartHelper.containsPendingItem(carts) ? packageCart.product.additionalPrice : packageCart.product.price;
                    packageHolder.packagePrice.setText(context.getString(R.string.checkout_cart_price_format,
                            packageCart.quantity, DeviceUtils.formatDollarPrice(price, false)));
                    packageHolder.packagePayPrice.setText(DeviceUtils.formatDollarPrice(price * packageCart.quantity, false));
                }

                // Row and delete taps report the captured Cart, not the CartSelection, so a
                // package's secondary cart is never passed to the listener.
                if (listener != null) {
                    itemHolder.contentView.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isTooSoon()) {
                                return;
                            }

                            listener.onCartClick(cart);
                        }
                    });

                    itemHolder.deleteButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isTooSoon()) {
                                return;
                            }

                            listener.onRemoveClick(cart);
                        }
                    });
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // footer.
            if (viewType == TYPE_FOOTER) {
                View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tmp_cart_footer, parent, false);
                return new FooterHolder(footerView);
            }

            // 套餐.
            if (viewType == TYPE_PACKAGE) {
                View package_item = LayoutInflater.from(parent.getContext()).inflate(R.layout.tmp_cell_cart_item_group, parent, false);
                return new PackageHolder(package_item);
            }

            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tmp_cell_cart_edit, parent, false);
            return new CartItemHolder(itemView);
        }

        /**
         * Callbacks the adapter uses to report taps and to read quantities. onBindViewHolder and
         * bindProduct call them, and bindProduct needs getQuantity to price non-photo-print
         * products.
         */
        public interface OnCartActionListener {
            /**
             * 点击订单项
             * <p/>
             * 配件与商品均返回{@link Cart}
             */
            void onCartClick(Cart cart);

            /**
             * 添加配件
             */
            void onAddAccessory();

            /**
             * 添加商品
             */
            void onAddProduct();

            /**
             * 移除订单项
             */
            void onRemoveClick(Cart cart);

            /**
             * Returns the quantity used for unit pricing of non-photo-print products, which may
             * differ from the row's own cart.quantity.
             */
            int getQuantity(Cart cart);
        }

        /**
         * 底部添加配件/商品等按钮占位符.
         */
        public class FooterHolder extends RecyclerView.ViewHolder {

            public Button addAccessoryButton;
            public Button addProductButton;

            public FooterHolder(View itemView) {
                super(itemView);

                addAccessoryButton = (Button) itemView.findViewById(R.id.btn_add_accessory);
                addProductButton = (Button) itemView.findViewById(R.id.btn_add_product);
            }
        }

        /**
         * 组合包装统一布局.
         */
        public class PackageHolder extends CartItemHolder {

            public ImageView packageImage;
            public TextView packageTitle;
            public TextView packageInfo;
            public TextView packagePrice;
            public TextView packagePayPrice;

            public PackageHolder(View view) {
                super(view);

                packageImage = (ImageView) view.findViewById(R.id.img_package);
                packageTitle = (TextView) view.findViewById(R.id.txt_package_title);
                packageInfo = (TextView) view.findViewById(R.id.txt_package_info);
                packagePrice = (TextView) view.findViewById(R.id.txt_package_price);
                packagePayPrice = (TextView) view.findViewById(R.id.txt_package_pay_price);
            }
        }

        /**
         * 底部滚动列表订单项抽离封装.
         */
        public class CartItemHolder extends RecyclerView.ViewHolder {

            /**
             * Points at the same view as the inherited ViewHolder.itemView, which this field
             * hides.
             */
            public View itemView;
            /**
             * Set on each bind so the row's cart data can be read from the holder.
             */
            public CartSelection cartItem;
            public View contentView;
            public View dividerView;
            public ImageView productImage;
            public TextView titleText;// 标题
            public AutoResizeTextView infoText;// 订单信息
            public LinearLayout optionArea;
            public TextView optionText;// 订单设置标题
            public ImageView optionArrow;
            public LinearLayout countArea;// 数量区域
            public AutoResizeTextView countText;// 数量
            public TextView priceText;
            public TextView payPriceText;// 支付总价
            public ImageButton deleteButton;// 移除订单项

            public CartItemHolder(View view) {
                super(view);
                itemView = view;
                contentView = view.findViewById(R.id.view_content);
                dividerView = view.findViewById(R.id.view_divider);
                productImage = (ImageView) view.findViewById(R.id.img_product);
                titleText = (TextView) view.findViewById(R.id.txt_title);
                infoText = (AutoResizeTextView) view.findViewById(R.id.txt_info);
                optionArea = (LinearLayout) view.findViewById(R.id.ll_option_area);
                optionText = (TextView) view.findViewById(R.id.txt_option);
                optionArrow = (ImageView) view.findViewById(R.id.iv_option_arrow);
                countArea = (LinearLayout) view.findViewById(R.id.ll_count_area);
                countText = (AutoResizeTextView) view.findViewById(R.id.txt_count);
                priceText = (TextView) view.findViewById(R.id.txt_price);
                payPriceText = (TextView) view.findViewById(R.id.txt_price_pay_price);
                deleteButton = (ImageButton) view.findViewById(R.id.btn_delete);
            }
        }

        /**
         * 绑定配件参数.
         * 防脏数据.
         */
        private void bindAccessory(final CartItemHolder holder, Cart cart) {
            // 不需要padding, 图片要完全填充.
            holder.productImage.setBackgroundResource(0);

            Glide.with(context)
                    .load(CartUtils.getCartProductImage(cart))
                    .placeholder(R.mipmap.photo_none_square)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.productImage);

            holder.titleText.setText(cart.product.title);
            // The plain accessory label is set first and replaced only when the product has a
            // non-empty hint, so a recycled row never keeps an older hint.
            holder.infoText.setText(R.string.checkout_accessory);
            if (!AppUtils.isNullOrNullString(cart.product.hint)) {
                holder.infoText.setText(context.getString(R.string.checkout_accessory_hint, cart.product.hint));
            }
            holder.optionText.setText(cart.joinOptionTitles());
            // When option titles exist, the area shows with the primary corner background and
            // white text. Otherwise it turns INVISIBLE, so the row keeps its layout space.
            if (!AppUtils.isNullOrNullString(cart.joinOptionTitles())) {
                holder.optionArea.setBackground(context.getResources().getDrawable(R.drawable.bg_btn_corners_primary));
                holder.optionArea.setVisibility(View.VISIBLE);
                holder.optionText.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            } else {
                holder.optionArea.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
                holder.optionArea.setVisibility(View.INVISIBLE);
            }
            holder.countArea.setVisibility(View.VISIBLE);
            holder.countText.setText(String.valueOf(cart.quantity));

            // Uses the same pending-item rule as package rows: with a pending item the accessory
            // costs additionalPrice each, otherwise price.
            float price = CartHelper.containsPendingItem(carts) ? cart.product.additionalPrice : cart.product.price;
            holder.priceText.setText(context.getString(R.string.checkout_cart_price_format,
                    cart.quantity, DeviceUtils.formatDollarPrice(price, false)));
            // Pay price is the chosen unit price times this row's quantity; for example 3.5 times
            // 2 shows 7.0.
            holder.payPriceText.setText(DeviceUtils.formatDollarPrice(price * cart.quantity, false));
        }

        /**
         * 绑定产品参数.
         * 防脏数据.
         */
        private void bindProduct(final CartItemHolder holder, Cart cart) {
            String path = cart.project.getFolderPath(context);
            if (ProductHelper.isFramedPrintProduct(cart.project.product)) {
                // Clears any Glide request on the view first, so a pending load cannot later
                // replace the composed bitmap set on the next line.
                Glide.with(context).clear(holder.productImage);
                holder.productImage.setImageBitmap(cart.project.getComposedImage(context, cart));
            } else {
                // The signature is keyed on the project's updateTime, so after an edit the cached
                // image for the same path is not reused.
                Glide.with(context)
                        .load(path + cart.project.getMainImage())
                        .placeholder(R.mipmap.photo_none_square)
                        .dontAnimate()
                        .signature(new ObjectKey(cart.project.updateTime))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.productImage);
            }
            holder.productImage.setBackgroundResource(R.drawable.bg_drop_shadow);
            holder.titleText.setText(cart.project.title);
            holder.optionText.setText(cart.joinOptionTitles());
            if (!AppUtils.isNullOrNullString(cart.joinOptionTitles())) {
                holder.optionArea.setBackground(context.getResources().getDrawable(R.drawable.bg_btn_corners_primary));
                holder.optionArea.setVisibility(View.VISIBLE);
            } else {
                holder.optionArea.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
                holder.optionArea.setVisibility(View.INVISIBLE);
            }
            holder.countArea.setVisibility(View.VISIBLE);
            holder.countText.setText(String.valueOf(cart.quantity));

            float price;
            // The page count feeds both the info text and the unit price lookup below.
            final int pages = CartUtils.getPageCount(context, cart.project, cart.product, cart.options);
            // 是否是洗照片.
            if (ProductHelper.isPhotoPrintProduct(cart.project.product)) {
                holder.infoText.setText(context.getString(R.string.checkout_cart_info_format,
                        CartUtils.getLocalizedName(context, cart.project.product),
                        // 这里是指一套照片的数量.
                        pages, context.getString(R.string.unit_page_prints_short)));

                price = CartUtils.getUnitPrice(context, cart.project.product, cart.quantity, pages, cart.options);
                holder.priceText.setText(context.getString(R.string.checkout_cart_prints_price_format,
                        cart.quantity, pages, DeviceUtils.formatDollarPrice(price, false)));
            } else {
                holder.infoText.setText(context.getString(R.string.checkout_cart_info_format,
                        CartUtils.getLocalizedName(context, cart.project.product), pages, context.getString(R.string.unit_page_short)));

                // Postcards and snapcards keep the non-photo-print pricing but switch the info
                // text to the prints unit.
                if (ProductHelper.isPostcardProduct(cart.product.name) || ProductHelper.isSnapcardProduct(cart.product.name)) {
                    holder.infoText.setText(context.getString(R.string.checkout_cart_info_format,
                            CartUtils.getLocalizedName(context, cart.project.product), pages, context.getString(R.string.unit_page_prints_short)));
                }

                // The price lookup uses the quantity from the listener (the fragment's cached
                // count for this cart key), while the displayed count and the total still use
                // cart.quantity.
                int quantity = listener.getQuantity(cart);
                price = CartUtils.getUnitPrice(context, cart.project.product, quantity, pages, cart.options);
                holder.priceText.setText(context.getString(R.string.checkout_cart_price_format,
                        cart.quantity, DeviceUtils.formatDollarPrice(price, false)));
            }

            // For example, a unit price of 2.5 and cart.quantity 4 show 10.0.
            float payTotalPrice = price * cart.quantity;
            holder.payPriceText.setText(DeviceUtils.formatDollarPrice(payTotalPrice, false));
        }
    }

    /**
     * 用于调整支付价格的样式.
     */
    public class PriceSpan extends ReplacementSpan {

        private int textSize;

        public PriceSpan(int textSize) {
            this.textSize = textSize;
        }

        /**
         * Copies the paint the text view passes in, so color and typeface carry over, and changes
         * only the size.
         */
        private TextPaint createTextPaint(Paint paint) {
            TextPaint textPaint = new TextPaint(paint);
            textPaint.setTextSize(AppUtils.dpToPx(activity, textSize));
            return textPaint;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            CharSequence subText = text.subSequence(start, end);
            TextPaint textPaint = createTextPaint(paint);
            Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
            int middle = (bottom + top) / 2;
            // Moves the baseline so the glyphs' vertical center sits at the middle of the line: y
            // becomes middle minus (ascent + descent) / 2. With top 0, bottom 40, ascent -30 and
            // descent 8, middle is 20 and y ends at 31.
            y -= (metrics.descent + y + y + metrics.ascent) / 2 - middle;
            canvas.drawText(subText.toString(), x, y, textPaint);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            CharSequence subText = text.subSequence(start, end);
            TextPaint textPaint = createTextPaint(paint);
            // Reports the width at the span's own size, so the layout reserves the room that draw
            // uses.
            return (int) textPaint.measureText(subText.toString());
        }
    }

    private View contentView;
    private AVLoadingIndicatorView loadingView;
    private View rootLayout;
    private View checkoutLayout;
    private RecyclerView recyclerView;
    private TextView shippingHint;
    private TextView totalHint;
    private TextView pricePayText;
    private Button checkoutButton;

    private TTCheckOutActivity activity;
    private TextDialogFragment dialog;
    private ImageButton closeButton;
    private CartAdapter adapter;
    private ArrayList<CartSelection> carts;
    private LinearLayoutManager layoutManager;

    /**
     * Maps a cart key to its quantity. getCartCount fills it lazily and reloadCarts clears it, so
     * counts stay valid for one loaded list.
     */
    private HashMap<String, Integer> countCache = new HashMap<>();// 满足对数量的缓存.

    /**
     * Lets onResume run the shipping hint animation only once per fragment instance.
     */
    private boolean firstResume = true;

    private boolean pendingRefresh = false;

    //region 业务逻辑

    /**
     * 提交数据.
     */
    private void submitCheckout() {
        checkoutButton.setVisibility(View.INVISIBLE);
        loadingView.smoothToShow();

        AccountApi.fetchAccount(activity, response -> dispatchResult(response));
    }

    /**
     * 校验数据.
     */
    private boolean validateCarts() {
        for (CartSelection item : carts) {
            final Project project = item.primaryCart.project;
            if (project == null) {
                continue;
            }

            if (project.product.equalsIgnoreCase("classic-clothbound-portraitbook")) {
                ProjectEditor editor = ProjectEditor.createProject();
                try {
                    // If loading or counting throws, the exception is only printed and the item is
                    // treated as valid.
                    editor.loadProject(activity, project.product, project.projectData);
                    int pageCount = editor.countDrawablePages();
                    int[] pageCounts = ClassicClothboundPortraitBook.create(getContext()).getPageNumbers();
                    // 页数是否为支持的页数.
                    boolean isSupported = false;
                    for (int count : pageCounts) {
                        if (count == pageCount) {
                            isSupported = true;
                            break;
                        }
                    }

                    if (!isSupported) {
                        dialog = TextDialogFragment.newInstance(getString(R.string.alear_title_error_product_improve),
                                getString(R.string.alert_message_product_improve_please_continue_edit_again, editor.getTitle()),
                                "", getString(R.string.confirm), new ButtonListener() {
                                    @Override
                                    public void onLeftClick(DialogFragment dialog) {
                                        dialog.dismiss();
                                    }

                                    // Confirm removes the cart entry, sets the project's state to
                                    // draft and leaves the screen, so the user has to edit the
                                    // book again before it can return to the cart.
                                    @Override
                                    public void onRightClick(DialogFragment dialog) {
                                        dialog.dismiss();

                                        ContentValues values = new ContentValues();
                                        values.put("state", "draft");

                                        DBAgent.CartDao.deleteCart(activity, item.primaryCart);
                                        DBAgent.ProjectDao.updateProject(activity, item.primaryCart.projectId, values);
                                        activity.onBackPressed();
                                    }
                                });
                        dialog.show(getChildFragmentManager(), "");

                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    /**
     * 获取checkout信息.
     */
    private void fetchCheckOut() {
        String workingDays = "";
        for (CartSelection cart : carts) {
            final Project project = cart.primaryCart.project;
            // Carts without a project or product, type-1 products and photo prints never influence
            // which workingDays is requested.
            if (project == null || AppUtils.isNullOrNullString(project.product)) {
                continue;
            }

            if (cart.primaryCart.product.type == 1) {
                continue;
            }

            if (ProductHelper.isPhotoPrintProduct(cart.primaryCart.project.product)) {
                continue;
            }

            // The first qualifying cart sets workingDays. After that the numerically larger
            // workingDays wins, so "12", "7" and "30" end at "30". A workingDays value that does
            // not parse leaves workingDays unchanged. If no cart qualifies, it stays empty.
            if (AppUtils.isNullOrNullString(workingDays)) {
                workingDays = cart.primaryCart.product.workingDays;
            } else {
                try {
                    int currentDays = Integer.parseInt(workingDays);
                    int cartDays = Integer.parseInt(cart.primaryCart.product.workingDays);
                    if (cartDays > currentDays) {
                        workingDays = cart.primaryCart.product.workingDays;
                    }
                } catch (Exception ex) {
                    // Ignore!.
                }
            }
        }

        EditorServices.cartController.fetchCheckoutData(workingDays, new JsonObjectHandler(activity) {
            @Override
            public void onResult(int code, String msg, String errMsg, JSONObject jsonObject) {
                // The button and spinner are restored before the isAdded check, so they are reset
                // even when the fragment has been detached.
                checkoutButton.setVisibility(View.VISIBLE);
                loadingView.smoothToHide();
                if (!CartFragment.this.isAdded()) {
                    return;
                }

                // Any code other than 1 shows the service error dialog without leaving the screen
                // (isFinish is false).
                if (code != 1) {
                    showServiceError(code, msg, errMsg, false);
                    return;
                }

                // 记录信息, 且只初始化一次.
                CheckOut checkOut = activity.getCheckOut();
                JSONObject data = jsonObject.optJSONObject("data");
                boolean hasCheckOut = false;
                // A new CheckOut is built only when none exists or it has no shipping method. If
                // "history" is a JSONArray, nothing is built and hasCheckOut stays false;
                // otherwise whatever optJSONObject returns, possibly null, is passed to the
                // constructor.
                if (checkOut == null || AppUtils.isNullOrNullString(checkOut.shippingMethod)) {
                    if (!(data.opt("history") instanceof JSONArray)) {
                        JSONObject history = data.optJSONObject("history");
                        checkOut = new CheckOut(history);
                        activity.setCheckOut(checkOut);
                        hasCheckOut = true;
                    }
                } else {
                    hasCheckOut = true;
                }

                // Options, express list, coupon tip and billing are parsed on every successful fetch,
                // whether or not the checkout was kept.
                activity.parseOptions(data.optJSONArray("dexpress"));
                activity.parseExpressList(data.optJSONArray("expresses"));
                activity.parseCouponTip(data.optJSONObject("coupon_tip"));
                activity.parsePaymentForm(data.optJSONObject("billing"));

                // With a kept or newly built checkout the checkout fragment is shown. Otherwise an
                // empty CheckOut is stored and the default fragment is shown.
                if (hasCheckOut) {
                    // 显示
                    activity.showCheckoutFragment();
                } else {
                    // 流转下单.
                    activity.setCheckOut(new CheckOut());
                    activity.hideLoading();
                    activity.showDefaultFragment();
                }
            }
        });
    }

    /**
     * Shortcut for errors that close the screen once the user confirms.
     */
    private void showError(int status, String msg, String errMsg) {
        showServiceError(status, msg, errMsg, true);
    }

    /**
     * Hides the activity's loading state first. If a dialog from this fragment is still attached,
     * the new error is dropped and no second dialog opens.
     */
    private void showServiceError(final int status, String msg, String errMsg, boolean isFinish) {
        activity.hideLoading();
        // 防重复提交
        if (dialog != null && dialog.isAdded()) {
            return;
        }
        // 错误文本为"null"时使用默认提示.
        if (AppUtils.equalsAnyIgnoreCase(errMsg, "null")) {
            errMsg = getString(R.string.error_unknown);
        }

        dialog = TextDialogFragment.newInstance(getString(R.string.alert_title_service_error), errMsg,
                "", getString(R.string.confirm), new ButtonListener() {
                    @Override
                    public void onLeftClick(DialogFragment dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(DialogFragment dialog) {
                        dialog.dismiss();

                        // Decides whether confirming the dialog also backs out of the screen.
                        // handleResult's failures do; fetchCheckOut's do not.
                        if (isFinish) {
                            activity.onBackPressed();
                        }
                    }
                });
        dialog.show(getChildFragmentManager(), "");
    }

    /**
     * Builds the adapter only once, with a null list, so just the footer shows until reloadCarts
     * supplies carts. Then it attaches the layout manager, divider and adapter.
     */
    private void setupRecyclerView() {
        loadingView.setIndicator("com.cyvetra.android.design.progress.TTBallPulseIndicator");

        if (adapter == null) {
            adapter = new CartAdapter(activity, null, new CartAdapter.OnCartActionListener() {
                @Override
                public void onCartClick(final Cart cart) {
                    // productCode 0 opens CartProcessFragment2 and 1 opens CartProcessFragment;
                    // any other code does nothing on tap.
                    if (cart.productCode == 0) {
                        CartProcessFragment2.newInstance(cart, false).show(getFragmentManager(), "CartFragment");
                    } else if (cart.productCode == 1) {
                        CartProcessFragment.newInstance(cart).show(getFragmentManager(), "CartFragment");
                    }
                }

                @Override
                public void onAddAccessory() {
                    CartAccessoryDialog.newInstance().show(getFragmentManager(), "CartFragment");
                }

                @Override
                public void onAddProduct() {
                    // Closes the activity with result code 37 and TAB_INDEX 3 in the intent,
                    // leaving the caller to act on them.
                    Intent intent = new Intent();
                    intent.putExtra("hd.tintint.l.android.MainView.TAB_INDEX", 3);
                    getActivity().setResult(37, intent);
                    getActivity().finish();
                }

                @Override
                public void onRemoveClick(final Cart cart) {
                    // Blocks a second confirmation while any dialog from this fragment is still
                    // attached.
                    if (dialog != null && dialog.isAdded()) {
                        return;
                    }
                    dialog = TextDialogFragment.newInstance(getString(R.string.remove_project), getString(R.string.are_you_sure_remove_project_from_cart),
                            getString(R.string.cancel), getString(R.string.confirm), new ButtonListener() {
                                @Override
                                public void onLeftClick(DialogFragment dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onRightClick(DialogFragment dialog) {
                                    // Deletes the cart, then reloads, which clears the quantity
                                    // cache and rebinds every row with the new list.
                                    DBAgent.CartDao.deleteCart(activity, cart);
                                    CartFragment.this.reloadCarts();

                                    dialog.dismiss();
                                }
                            });
                    dialog.show(getChildFragmentManager(), "");
                }

                @Override
                public int getQuantity(Cart cart) {
                    // Sends adapter pricing through the same per-key cache as updateSummary, so
                    // rows and the total use the same counts.
                    return getCartCount(cart);
                }
            });
        }

        this.layoutManager = new LinearLayoutManager(activity);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerDecoration(activity, R.drawable.divider_style1, 0.0F));
        recyclerView.setAdapter(adapter);
        // 关闭变更动画, 避免刷新时闪烁.
        ((androidx.recyclerview.widget.SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * 处理请求结果.
     */
    private void handleResult(ApiResponse response) {
        // Code 1 with data means an account exists and checkout data is fetched. Code 1 without
        // data starts sign-in with request code 37, which onActivityResult handles. Any other code
        // shows an error that closes the screen on confirm.
        if (response.getCode() == 1) {
            if (response.getData() != null) {
                fetchCheckOut();
            } else {
                // Before sign-in starts, the spinner and button are restored, since the screen
                // stays visible beneath the sign-in activity.
                loadingView.smoothToHide();
                checkoutButton.setVisibility(View.VISIBLE);
                Intent intent = new Intent(activity, Ver2MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("Ver2MainActivity.INTENT_TAG_ACTION_TYPE", Ver2MainActivity.IntentAction.ActionSignIn.getValue());
                activity.startActivityForResult(intent, 37);
            }
        } else {
            showError(response.getCode(), response.getMsg(), response.getErrMsg());
        }
    }

    /**
     * 分发结果.
     */
    private void dispatchResult(final ApiResponse response) {
        // 容错处理...
        if (!isAdded()) {
            return;
        }

        activity.runOnUiThread(() -> handleResult(response));
    }

    //endregion

    public static CartFragment newInstance() {
        return new CartFragment();
    }

    //region UI交互

    private void showCartPicker(ArrayList<Cart> carts) {
        AccessoryTipDialogFragment dialogFragment = AccessoryTipDialogFragment.newInstance(carts);
        dialogFragment.setAccessoryTipListener(new AccessoryTipListener() {
            @Override
            public void onResult(int state) {
                submitCheckout();
            }
        });

        dialogFragment.show(getFragmentManager(), "CartFragment");
    }

    private void updateSummary() {
        // With no carts, it shows the empty-cart text and hides the checkout bar. INVISIBLE keeps
        // the bar's space in the layout.
        if (carts == null || carts.size() == 0) {
            shippingHint.setText(getString(R.string.checkout_cart_empty));
            checkoutLayout.setVisibility(View.INVISIBLE);
            return;
        }

        // 显示bottom.
        checkoutLayout.setVisibility(View.VISIBLE);
        shippingHint.setText(getString(R.string.checkout_cart_workdays, CartHelper.latestItemDate(carts)));
        // A package counts as two items and a single as one; any other mode adds nothing. Two
        // singles and one package show 4.
        int itemCount = 0;
        for (CartSelection selection : carts) {
            if (selection.mode == 0) {
                itemCount += 1;
            } else if (selection.mode == 1) {
                itemCount += 2;
            }
        }
        totalHint.setText(getString(R.string.checkout_item_count, itemCount));

        float totalPrice = 0f;
        for (CartSelection item : carts) {
            // Products are priced by CartUtils using the cached per-key count. Accessories are
            // priced at their unit price times quantity, using additionalPrice whenever the list
            // contains a pending item.
            if (item.primaryCart.productCode == 0) {
                int quantity = getCartCount(item.primaryCart);
                float price = CartUtils.getCartItemPrice(activity, item.primaryCart, quantity);
                totalPrice += price;
            } else if (item.primaryCart.productCode == 1) {
                float price = CartHelper.containsPendingItem(carts) ? item.primaryCart.product.additionalPrice : item.primaryCart.product.price;
                totalPrice += price * item.primaryCart.quantity;
            }

            // 添加组合中配件的价格.
            if (item.secondaryCart != null) {
                // The packaged accessory uses the same pending-item rule as the package row.
                float packagePrice = CartHelper.containsPendingItem(carts) ? item.secondaryCart.product.additionalPrice : item.secondaryCart.product.price;
                totalPrice += packagePrice * item.secondaryCart.quantity;
            }
        }

        String payText = DeviceUtils.formatPrice(totalPrice);
        SpannableStringBuilder spanText = new SpannableStringBuilder(payText);
        // Draws the first three characters of the formatted total at 14dp through PriceSpan. This
        // needs formatPrice to return at least three characters, because setSpan rejects an end
        // past the text.
        spanText.setSpan(new PriceSpan(14), 0, 3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        pricePayText.setText(spanText);
    }

    //endregion

    private void setClickListeners() {
        closeButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                if (isTooSoon()) {
                    return;
                }

                // Closing from the cart reports RESULT_CANCELED to the caller.
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
            }
        });

        checkoutButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                if (isTooSoon()) {
                    return;
                }

                // Checkout goes ahead only when every cart passes validateCarts; otherwise
                // validateCarts has already shown its dialog.
                if (validateCarts()) {
                    onCheckoutClick();
                }
            }
        });
    }

    private void setupToolbar(String title) {
        // Inflates a custom title bar and puts it in place of every existing view in the
        // activity's toolbar, with zero content insets so it spans the full width.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View _toolbarBase = inflater.inflate(R.layout.toolbar_base_new, null);
        TextView titleText = (TextView) _toolbarBase.findViewById(R.id.txt_action_title);
        titleText.setText(title);

        Toolbar toolbar = activity.getToolbar();
        toolbar.removeAllViews();
        toolbar.addView(_toolbarBase);
        toolbar.setContentInsetsAbsolute(0, 0);

        // The close button is found inside the newly added toolbar view, not in the fragment
        // layout.
        closeButton = (ImageButton) findViewIn(toolbar, R.id.action_back);
        closeButton.setImageResource(R.mipmap.icon_navigationbar_close_dark);
    }

    /**
     * Checks whether each accessory in the cart comes with one of the products it applies to.
     * Accessories that lack one are offered in the picker; if none lack one, checkout is submitted
     * directly.
     */
    private void onCheckoutClick() {
        // 检测套餐是否添加了, 对应的配件.
        ArrayList<Cart> packages = new ArrayList<>();
        ArrayList<Cart> groups = new ArrayList<>();

        boolean hasAccessory = false;
        boolean hasProduct = false;

        for (CartSelection item : carts) {
            if (item.primaryCart.productCode == 1) {
                groups.add(item.primaryCart);
                hasAccessory = true;
            } else if (item.primaryCart.productCode == 0) {
                hasProduct = true;
            }
        }

        // When the cart has only accessories or only products, there is nothing to pair up, so the
        // check is skipped.
        if (!hasAccessory || !hasProduct) {
            submitCheckout();
            return;
        }

        // 检测.
        for (Cart cart : groups) {
            List<String> requiredCodeTexts = new ArrayList<>();
            // 组合中配件.
            if (!AppUtils.isNullOrNullString(cart.product.applicable)) {
                // The applicable list is a comma-separated list of product names, compared exactly
                // with no trimming. For "a,b", a cart whose primary product name is "b" satisfies
                // it, but " b" would not.
                requiredCodeTexts = Arrays.asList(cart.product.applicable.split(","));
            }

            boolean containsAccessory = false;
            for (CartSelection item : carts) {
                if (requiredCodeTexts.contains(item.primaryCart.product.name)) {
                    containsAccessory = true;
                }
            }

            // An accessory with an empty applicable list never counts as missing a companion.
            if (!containsAccessory && requiredCodeTexts.size() > 0) {
                packages.add(cart);
            }
        }

        if (packages.size() > 0) {
            showCartPicker(packages);
        } else {
            submitCheckout();
        }
    }

    //region 功能方法

    /**
     * 获取订单项的数量.
     */
    public int getCartCount(Cart cart) {
        String key = cart.getCartKey();
        if (countCache.containsKey(key)) {
            return countCache.get(key);
        }

        int quantity = CartHelper.countQuantity(carts, key);
        countCache.put(key, quantity);

        return quantity;
    }

    /**
     * 获取所有的订单.
     * <p>
     * 包装组合在一起.
     */
    public void reloadCarts() {
        countCache.clear();

        carts = DBAgent.CartDao.listCartSummaries(activity);
        updateSummary();

        if (adapter != null) {
            adapter.updateCarts(carts);
        }
    }

    /**
     * 动画订单提示文本的显示.
     */
    public void animateShippingHint() {
        // 动画高度.
        shippingHint.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));

        final int height = AppUtils.dpToPx(activity, 35);
        ViewAnimator.of(shippingHint)
                .toHeight(height)
                .duration(300)
                .addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .delay(400L).start();
    }

    //endregion

    //region BaseFragment

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_cart;
    }

    @Override
    protected void setupViews(View view) {
        // Takes the activity's root content view rather than one from this fragment's layout.
        contentView = getActivity().findViewById(android.R.id.content);
        loadingView = (AVLoadingIndicatorView) findViewIn(view, R.id.loadingView);
        rootLayout = findViewIn(view, R.id.layout_root);
        checkoutLayout = findViewIn(view, R.id.layout_checkout);
        recyclerView = (RecyclerView) findViewIn(view, R.id.recyclerView);
        shippingHint = (TextView) findViewIn(view, R.id.txt_shipping_hint);
        totalHint = (TextView) findViewIn(view, R.id.txt_total_hint);
        pricePayText = (TextView) findViewIn(view, R.id.txt_price_pay_price);
        checkoutButton = (Button) findViewIn(view, R.id.btn_checkout);
    }

    @Override
    protected void loadArguments(Bundle arguments) {
        // The host must be a TTCheckOutActivity; this cast fails for any other activity.
        this.activity = (TTCheckOutActivity) getActivity();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected String getScreenName() {
        return "CartFragment";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters here: the toolbar provides closeButton for setClickListeners, and the
        // adapter must exist before reloadCarts so that the loaded carts reach the list.
        super.onActivityCreated(savedInstanceState);

        // 界面加载结束的时候触发.
        activity.setCurrentFragment(this);

        setupToolbar(getString(R.string.action_title_cart));
        setClickListeners();
        setupRecyclerView();
        //重载购物车.
        reloadCarts();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 37 is the sign-in started by handleResult. Success goes on to fetch checkout
        // data; any other result only clears the activity's loading state.
        if (requestCode == 37) {
            if (resultCode == Activity.RESULT_OK) {
                fetchCheckOut();
            } else {
                // 重置界面.
                activity.hideLoading();
            }
        }
    }

    @Override
    public void onPause() {
        // Updates cart alarms each time the screen pauses, before the base class's onPause runs.
        CartHelper.updateCartAlarms(activity);

        super.onPause();
    }

    @Override
    protected void onResumeHook() {

    }

    @Override
    protected void onStopHook() {

    }

    @Override
    public void onResume() {
        super.onResume();

        // 第一次才需要动画.
        if (firstResume) {
            animateShippingHint();
            firstResume = false;
        }
    }

    //endregion
}
