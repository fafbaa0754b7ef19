/*
 * Shows the values of one product option in a two-column grid, lets the user pick one, and returns
 * that pick to the hosting activity. onActivityCreated calls loadOptions. loadOptions looks the
 * product up by name and builds one OptionItem per option value, with a price formatted from
 * CartUtils. It can add an extra "none" item, works out which cell starts checked, and passes the
 * list to setupGrid. When a cell is tapped, OptionAdapter calls back into the fragment, which puts
 * the attribute name and the chosen value name into a result Intent and finishes the activity. The
 * toolbar is built after loading because its title comes from the loaded option.
 */
package checkout;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.cart.CartUtils;
import app.util2.AppUtils;
import app.core.BaseFragment;
import app.editor.page.DeviceUtils;
import com.bumptech.glide.Glide;
import hd.tintint.l.android.R;
import hd.tintint.l.android.TTApp;
import hd.tintint.l.android.TTContainerActivity;
import hd.tintint.l.android.database.DBAgent;
import hd.tintint.l.android.modal.Product;
import hd.tintint.l.android.modal.ProductOption;

import java.util.ArrayList;

public class CartOptionFragment extends BaseFragment {

    /**
     * Bundle keys written by newInstance and read in loadArguments; ARG_ATTRIBUTE_NAME and
     * ARG_OPTION_NAME are also the extra keys of the result Intent built in setupGrid.
     */
    public static String ARG_PRODUCT_NAME = "hd.tintint.l.android.fragment.CheckOut.CartOptionFragment.PRODUCT_NAME";
    public static String ARG_ATTRIBUTE_NAME = "hd.tintint.l.android.fragment.CheckOut.CartOptionFragment.ATTRIBUTE_NAME";
    public static String ARG_OPTION_NAME = "hd.tintint.l.android.fragment.CheckOut.CartOptionFragment.OPTION_NAME";
    public static String ARG_ADD_CANCEL_OPTION = "hd.tintint.l.android.fragment.CheckOut.CartOptionFragment.BUNDLE_TAG_ADD_CANCEL_OPTION";

    private TTContainerActivity activity;

    // toolbar
    private Toolbar toolbar;
    private ImageButton backButton;
    private ViewGroup contentGroup;
    private RecyclerView recyclerView;

    private String productName;
    private String attributeName;
    private String optionName;
    /**
     * Boxed, but loadArguments assigns it from getBoolean with a false default, so it holds a
     * value once arguments are loaded.
     */
    private Boolean addCancelOption = false;
    private Product product;
    private ProductOption productOption;
    private ArrayList<OptionItem> items;
    private OptionAdapter adapter;
    /**
     * Value of the cell that starts checked, taken from items in loadOptions; it is null when that
     * cell is the "none" item.
     */
    private ProductOption.OptionValue selectedValue;

    /**
     * Pairs one option value with its display price; the pair (null, null) marks the extra "none"
     * cell, which the adapter draws with a fixed icon and title instead of loading an image.
     */
    public class OptionItem {
        public OptionItem(ProductOption.OptionValue _option, String _price) {
            option = _option;
            price = _price;
        }

        public ProductOption.OptionValue option;
        public String price;
    }

    /**
     * Grid adapter that keeps one checked position, draws the check mark on that cell only, and on
     * a tap reports the item to the listener and moves the check to the tapped cell.
     */
    public static class OptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private int itemSize;
        private ArrayList<OptionItem> options;
        public interface OptionListener {
            void onOptionSelected(OptionItem option);
        }
        /**
         * Index of the checked cell; any value that matches no position, such as -1, leaves every
         * cell unchecked.
         */
        private int selectedPosition;
        private OptionListener listener;

        public OptionAdapter(Context _context, ArrayList<OptionItem> _options, int selected, OptionListener _listener) {
            context = _context;
            options = _options;
            listener = _listener;

            // Side of each square image: 70% of half the screen width. For example, a 1080 px
            // screen gives 540 * 0.7 = 378 px, truncated to int.
            itemSize = (int)((TTApp.screenWidthPx / 2) * 0.7f);
            selectedPosition = selected;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tmp_cell_cart_order_select_option_item, parent, false);
            OptionViewHolder vh= new OptionViewHolder(convertView);

            // 初始化默认样式
            vh.image.setLayoutParams(new FrameLayout.LayoutParams(itemSize, itemSize));
            // The placeholder bitmap and the image size are set on the views inside convertView,
            // so they still apply to the holder returned below, which wraps the same view.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.photo_none_square);
            vh.image.setImageBitmap(bitmap);
            return new OptionViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(holder instanceof OptionViewHolder) {
                // Visibility is set on every bind in both branches because holders are recycled
                // and would otherwise keep the check mark of a cell bound earlier.
                if(selectedPosition == position) {
                    ((OptionViewHolder) holder).checked.setVisibility(View.VISIBLE);
                } else {
                    ((OptionViewHolder) holder).checked.setVisibility(View.INVISIBLE);
                }
                OptionItem item = options.get(position);
                // Clearing the target from this holder's previous bind cancels that Glide load, so
                // a bitmap for an earlier item cannot arrive later in this reused cell.
                Glide.with(context).clear(((OptionViewHolder) holder).target);
                ((OptionViewHolder) holder).target = null;
                // Only the "none" item has both fields null; items built from option values always
                // have a value and a formatted price.
                if(item.option == null && item.price == null) {
                    ((OptionViewHolder) holder).image.setImageResource(R.drawable.ic_none_style);
                    ((OptionViewHolder) holder).price.setText("");
                    ((OptionViewHolder) holder).title.setText(R.string.cart_package_none_style);
                } else {
                    ((OptionViewHolder) holder).target = Glide.with(context).asBitmap().load(item.option.image).into(new CustomTarget<Bitmap>(itemSize, itemSize) {
                        // Glide delivers a bitmap requested at itemSize by itemSize, and it is set
                        // straight onto the image view.
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            ((OptionViewHolder) holder).image.setImageBitmap(resource);
                        }
                        // Left empty, so a cleared load leaves the current bitmap in place until
                        // the next bind replaces it.
                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                    });

                    ((OptionViewHolder) holder).title.setText(item.option.title);
                    ((OptionViewHolder) holder).price.setText(item.price);
                }

                // With no listener, no click handler is attached and the cells only display.
                if(listener!=null) {
                    ((OptionViewHolder) holder).root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener runs before the check mark moves. In this fragment it
                            // finishes the activity, so the redraw below happens on a closing
                            // screen.
                            listener.onOptionSelected(item);
                            // getAdapterPosition reads the holder's current position at click
                            // time, not the position captured when the cell was bound.
                            selectedPosition = holder.getAdapterPosition();
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            // A null list is shown as an empty grid instead of failing.
            if(options == null)
                return 0;
            else
                return options.size();
        }

        /**
         * Caches the cell's views so that binding does not search for them again; target holds the
         * running Glide load so the next bind can clear it.
         */
        public class OptionViewHolder extends RecyclerView.ViewHolder {
            public View root;
            public TextView title;
            public TextView price;
            public ImageView image;
            public ImageView checked;
            public CustomTarget<Bitmap> target;

            public OptionViewHolder(View itemView) {
                super(itemView);
                root = itemView;
                title = itemView.findViewById(R.id.tv_title);
                price = itemView.findViewById(R.id.tv_price);
                image = itemView.findViewById(R.id.img_option);
                checked = itemView.findViewById(R.id.img_checked);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Every cell uses the same layout, so a single view type is enough.
            return 0;
        }
    }

    /**
     * Replaces everything in the toolbar with the toolbar_close layout showing the given title,
     * and sets the content insets to zero so the custom view starts at the edge. It stores
     * action_back in backButton, which bindBackButton uses, so this must run first.
     */
    private Toolbar setupToolbar(String title) {
        //inflate custom toolbar
        Toolbar topBar = toolbar;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customToolbar = inflater.inflate(R.layout.toolbar_close, topBar, false);

        // set custom title
        TextView titleView = customToolbar.findViewById(R.id.txt_action_title);
        titleView.setText(title);

        // add inflated view to the toolbar
        topBar.removeAllViews();
        topBar.addView(customToolbar);
        topBar.setContentInsetsAbsolute(0, 0);

        backButton = (ImageButton) findViewIn(topBar, R.id.action_back);

        return topBar;
    }

    private void bindBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes through the activity's own back handling; no result is set here,
                // unlike a tap on a cell.
                activity.onBackPressed();
            }
        });
    }

    @Override
    protected String getScreenName() {
        return "CartOptionFragment";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_cart_select_option;
    }

    @Override
    protected void setupViews(View root) {
        toolbar = (Toolbar) findViewIn(root, R.id.toolBar);
        contentGroup = (ViewGroup) findViewIn(root, R.id.viewGroup);

        recyclerView = (RecyclerView) findViewIn(root, R.id.recyclerView);
    }

    @Override
    protected void loadArguments(Bundle arguments) {
        // Values are read from getArguments() rather than the parameter. A missing string key
        // yields null, and a null optionName matches no value, so the default selection is used.
        activity = (TTContainerActivity) getActivity();
        productName = getArguments().getString(ARG_PRODUCT_NAME);
        attributeName = getArguments().getString(ARG_ATTRIBUTE_NAME);
        optionName = getArguments().getString(ARG_OPTION_NAME);
        addCancelOption = getArguments().getBoolean(ARG_ADD_CANCEL_OPTION, false);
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity.setCurrentFragment(this);
        // Must come before setupToolbar, because the toolbar title is read from productOption,
        // which loadOptions sets.
        loadOptions();

        setupToolbar(productOption.title);
        bindBackButton();
    }

    /**
     * Rebuilds items from the stored product and option values, chooses the starting checked cell,
     * records selectedValue, and hands the position to setupGrid.
     */
    private void loadOptions() {
        items = new ArrayList<OptionItem>();

        product = DBAgent.ProductDao.findByName(activity, productName);
        productOption = product.findOption(attributeName);
        // selected stays -1 when no value name equals optionName. The loop does not stop on a
        // match, so with duplicate names the last one wins.
        int selected = -1;
        int selectedPosition = 0;
        for(int i=0; i<productOption.values.size(); i++) {
            ProductOption.OptionValue optionValue = productOption.values.get(i);
            // The displayed price is the price for a quantity of 1 of this value.
            float price = CartUtils.getPriceForOption(activity, product.name, 1, optionValue);
            OptionItem item = new OptionItem(optionValue, DeviceUtils.formatPrice(price));
            items.add(item);
            if(optionValue.name.equals(optionName)) {
                selected = i;
            }
        }
        // With three values where optionName matches index 1, the "none" item is added at index 3
        // and index 1 is checked; with no match, index 3 is checked. Without the "none" item and
        // with no match, index 0 is checked.
        if(addCancelOption) {
            items.add(new OptionItem(null, null)); // add non-style
            if(selected < 0) {
                selectedPosition = items.size() - 1;
            } else {
                selectedPosition = selected;
            }
        } else {
            if(selected>=0) {
                selectedPosition = selected;
            }
        }
        // items.get needs at least one item: with no option values and no "none" item the list is
        // empty and this call throws IndexOutOfBoundsException.
        selectedValue = items.get(selectedPosition).option;
        setupGrid(selectedPosition);
        return;
    }

    private void setupGrid(int selected) {

        // The adapter is created only once and keeps the starting position it was given on the
        // first call.
        if(adapter == null) {
            adapter = new OptionAdapter(activity, items, selected, new OptionAdapter.OptionListener() {

                @Override
                public void onOptionSelected(OptionItem option) {

                    // option选择好了改自己
                    Intent intent = new Intent();
                    intent.putExtra(ARG_ATTRIBUTE_NAME, attributeName);
                    // The "none" cell is reported as an empty option name, so the receiver can
                    // tell it apart from a real value name.
                    intent.putExtra(ARG_OPTION_NAME, option.option == null ? "" : option.option.name);
                    // The result goes to the hosting activity, and finish ends it, so picking a
                    // cell closes the screen.
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            });
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2);
        // Adds 2 dp of spacing, converted to pixels, between cells of the two-column grid.
        recyclerView.addItemDecoration(new GridSpacingDecoration(AppUtils.dpToPx(activity, 2)));
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

    }

    /**
     * optionName is the name of the currently chosen value. It is stored under ARG_OPTION_NAME
     * and used to pre-check its cell.
     */
    public static CartOptionFragment newInstance(String productName, String attributeName, String optionName, boolean addCancelOption) {
        // Every argument is stored, including a null optionName or productName; loadArguments
        // reads them back under the same keys.
        CartOptionFragment fragment = new CartOptionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PRODUCT_NAME, productName);
        args.putString(ARG_ATTRIBUTE_NAME, attributeName);
        args.putString(ARG_OPTION_NAME, optionName);
        args.putBoolean(ARG_ADD_CANCEL_OPTION, addCancelOption);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Splits the spacing so that the gap between the two columns totals one spacing. For example,
     * with spacing 6 px, an even (left) cell gets right = 3 and an odd (right) cell gets left = 3,
     * and every row after the first gets top = 6.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private final float spacing;
        public GridSpacingDecoration(float space) {
            spacing = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // NO_POSITION is returned for a view that no longer has an adapter position, for
            // example one being removed; its offsets are left as they are.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if(position%2 == 0) {
                outRect.right = (int)(spacing / 2);
                outRect.left = 0;
            } else {
                outRect.left = (int)(spacing / 2);
                outRect.right = 0;
            }

            // Positions 0 and 1 form the first row, which gets no top gap so the grid starts
            // flush.
            if(position < 2) {
                outRect.top = 0;
            } else {
                outRect.top = (int)spacing;
            }
        }

    }
}
