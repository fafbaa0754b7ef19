/*
 * Shows a full-screen dialog where a shopper picks product options and a quantity for one cart
 * entry, then saves it through CartHelper. The argument cart is copied twice in onCreate: cart
 * takes every edit, while originalCart keeps the starting state. onActivityCreated binds
 * listeners, repairs the selected options, fills the price and count views and, 600 ms later, may
 * open the first option picker. Picker results come back through onActivityResult with request
 * codes 19 and 21. The add button saves the cart and sets cartSaved, which onDismiss reads to
 * decide where the host activity goes next, while the nested adapter lays options out as header
 * rows plus value or summary rows and reports taps back through OptionListener.
 */
package checkout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.cyvetra.android.design.view.AutoResizeTextView;
import com.cyvetra.android.design.view.TTLoadingView;

import hd.tintint.l.android.MainView;
import hd.tintint.l.android.R;
import hd.tintint.l.android.TTCheckOutActivity;
import hd.tintint.l.android.TTContainerActivity;
import hd.tintint.l.android.TTCoreActivity;
import hd.tintint.l.android.modal.Cart;
import hd.tintint.l.android.modal.ProductOption;

import app.util2.AppUtils;
import app.editor.page.DeviceUtils;
import app.cart.ui.CartOrderOptions;
import app.cart.CartHelper;
import app.cart.CartUtils;

import java.util.ArrayList;

public class CartProcessFragment extends DialogFragment {

	/**
	 * Bundle key under which newInstance stores the cart and onCreate reads it back.
	 */
	private static String ARG_CART = "hd.tintint.l.android.fragment.CheckOut.CartProcessFragment.CART";

	private TTCoreActivity coreActivity;

	/** 用于提交，数据修改 */
	private Cart cart;
	/** 原始购物车数据 */
	private Cart originalCart;
	/** 打包服务需要使用的打包项目 */
	private Cart packingCart;
	private CartOptionAdapter adapter;
	private LinearLayoutManager layoutManager;
	/**
	 * Set only by the add button, just before dismiss(). onDismiss routes the host activity only
	 * when it is true, so closing with the close button or the empty area leaves the host as it
	 * was.
	 */
	private boolean cartSaved;

	private View emptyLayout;
	private ImageView productImage;
	private AutoResizeTextView titleText;
	private AutoResizeTextView productText;
	private AutoResizeTextView pageText;
	private AutoResizeTextView priceText;
	private AutoResizeTextView payPriceText;
	private AutoResizeTextView countText;
	private AutoResizeTextView discountTipText;
	private TextView originalTotalText;
	private RecyclerView recyclerView;
	private Button addCartButton;
	private ImageButton minusButton;
	private ImageButton plusButton;
	private ImageButton closeButton;


	/**
	 * Create the fragment through this factory: onCreate reads the cart from the arguments and
	 * dereferences it directly.
	 */
	public static CartProcessFragment newInstance(Cart cart) {
		Bundle args = new Bundle();
		args.putParcelable(ARG_CART, cart);
		CartProcessFragment fragment = new CartProcessFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The host must be a TTCoreActivity, or the cast throws. The active-dialog registration
		// made here is cleared again in onDismiss.
		coreActivity = (TTCoreActivity) getActivity();
		coreActivity.setActiveDialog(this);

		Cart kept = getArguments().getParcelable(ARG_CART);
		// Two separate copies: edits go to cart, while originalCart stays as passed in. The add
		// button rebuilds a remainder entry from originalCart when a saved cart is split for
		// packaging.
		cart = new Cart(kept);
		originalCart = new Cart(kept);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		// Points the host's loading view at the content root and shows it as the dialog is
		// created. beforeShowDialog pairs with afterDialogClosed in onDismiss.
		coreActivity.setLoadingRootId(R.id.content_root_layout);
		coreActivity.setLoadingStyle(TTLoadingView.STYLE_DARK_ALPHA);
		coreActivity.showLoading();
		coreActivity.beforeShowDialog();

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cart_process, container, false);
		bindViews(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// All three steps need the views bound in onCreateView. setupOptions also runs before the
		// wizard, so the wizard only sees selections that survived the repair and the defaults it
		// added.
		setupListeners();
		setupOptions();
		updateProductInfo();

		// Runs the wizard 600 ms after setup, on this thread's looper, rather than during
		// creation.
		new Handler(Looper.myLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				startOptionWizard();
			}
		}, 600);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 19 matches openOptionDetail. The returned attribute and option names are
		// resolved back to the product's ProductOption and OptionValue before being added, then
		// the count and price views are refreshed.
		if (requestCode == 19 && resultCode == Activity.RESULT_OK && data != null) {
			String attrName = data.getStringExtra(CartOptionFragment.ARG_ATTRIBUTE_NAME);
			String optName = data.getStringExtra(CartOptionFragment.ARG_OPTION_NAME);

			ProductOption prop = cart.product.findOption(attrName);
			ProductOption.OptionValue val = prop.findValue(optName);
			cart.addOption(prop, val);

			adapter.notifyDataSetChanged();
			updateProductInfo();
		} else if (requestCode == 21 && resultCode == Activity.RESULT_OK && data != null) {
			Cart returnCart = data.getParcelableExtra(CartSelectPackingProjectFragment.ARG_SELECT_CART);
			if (returnCart != null) {
				packingCart = new Cart(returnCart);
				ProductOption prop = cart.product.findOption("package-service");
				if (prop != null) {
					ProductOption.OptionValue val = prop.findValue("valet-packaging");
					cart.addOption(prop, val);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			// Makes the dialog window fill the screen with no dimming and a transparent
			// background, so the fragment layout supplies everything visible.
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		coreActivity.afterDialogClosed();
		coreActivity.setActiveDialog(null);

		// For example, a save from MainView opens checkout, and a save inside TTCheckOutActivity
		// refreshes its current fragment. Any other host gets result code 33 and finishes.
		if (cartSaved) {
			if (coreActivity instanceof MainView) {
				((MainView) coreActivity).openCheckout();
			} else if (coreActivity instanceof TTCheckOutActivity) {
				((TTCheckOutActivity) coreActivity).refreshCurrentFragment();
			} else {
				coreActivity.setResult(33);
				coreActivity.finish();
			}
		}
	}

	private void setupListeners() {
		addCartButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
			@Override
			public void onClick(View v) {
				if (super.isTooSoon()) {
					return;
				}

				// Splitting happens only for "package" products when valet-packaging is chosen and
				// a packing project was returned by the picker. Every other case falls through to
				// the single save below. The branches make the quantity bound to the project match
				// the cart's, adding extra entries for the difference.
				if (cart.product.groupType.equals("package")) {
					Cart.OrderOption option = cart.findOption("package-service");
					if (option != null && option.optName.equals("valet-packaging")) {
						// 有效的选择了打包服务
						if (packingCart != null) {
							// The entry is already saved (positive id). Example with cart.quantity
							// 5 and packingCart.quantity 3: the project records this cart's
							// options, and a new entry of 3 bound to the project is added. The
							// cart is then rebuilt from originalCart with quantity 2 and saved
							// below.
							if (cart.id > 0) {
								// 比较购物车和待保存，必须保持购物车数量和打包项目一致
								if (cart.quantity > packingCart.quantity) {
									// 待保存的数量比打包项目的多，拆分
									// 修改打包项目为包含该数量的
									packingCart.packageOption = CartOrderOptions.encodeOptions(cart);
									CartHelper.addToCart(coreActivity, packingCart);
									// 添加打包项目的新购物车
									Cart newPack = new Cart(cart);
									// Id -1 is the value startOptionWizard treats as a new cart,
									// so this copy is not tied to the entry being edited.
									newPack.id = -1;
									newPack.projectId = packingCart.getCartKey();
									newPack.quantity = packingCart.quantity;
									CartHelper.addToCart(coreActivity, newPack);
									// 剩余的数量为待保存的，直接保存
									originalCart.quantity = cart.quantity;
									// The remainder is copied from originalCart, not from cart, so
									// it keeps the options the entry had when the dialog opened.
									// Its quantity is the edited total minus the packed part (5 -
									// 3 = 2 in the example above).
									cart = new Cart(originalCart);
									cart.quantity -= packingCart.quantity;
								} else if (cart.quantity < packingCart.quantity) {
									// 待保存数量比打包的少，剩余的数量加入新打包项目
									packingCart.quantity -= cart.quantity;
									// Example with cart.quantity 2 and packingCart.quantity 5: the
									// project keeps 3 and is saved. A copy of it holding 2 and
									// this cart's encoded options is then added, and the cart
									// itself is saved below with quantity 2.
									CartHelper.addToCart(coreActivity, packingCart);
									// 添加打包项目的新购物车
									Cart newPack = new Cart(packingCart);
									newPack.id = -1;
									newPack.quantity = cart.quantity;
									newPack.packageOption = CartOrderOptions.encodeOptions(cart);
									CartHelper.addToCart(coreActivity, newPack);
								} else {
									// 数量完全一样，直接修改打包项目和绑定关系
									packingCart.packageOption = CartOrderOptions.encodeOptions(cart);
									// The cart points at the project through the project's cart
									// key, and is saved below after the project.
									cart.projectId = packingCart.getCartKey();
									CartHelper.addToCart(coreActivity, packingCart);
								}
							} else {
								// 直接保存购物车，添加{@code packingCart}数量的打包项目
								if (cart.quantity < packingCart.quantity) {
									// 待保存数量比打包的少，剩余的数量加入新打包项目
									packingCart.quantity -= cart.quantity;
									// A new entry with fewer items than the project is split
									// exactly as for a saved entry: the project keeps the
									// difference and a copy takes this cart's quantity and
									// options.
									CartHelper.addToCart(coreActivity, packingCart);
									// 添加打包项目的新购物车
									Cart newPack = new Cart(packingCart);
									newPack.id = -1;
									newPack.quantity = cart.quantity;
									newPack.packageOption = CartOrderOptions.encodeOptions(cart);
									CartHelper.addToCart(coreActivity, newPack);
								} else {
									// 数量不少于打包项目，按打包项目数量修改待保存购物车和绑定关系
									// 此操作不用处理，下面会统一保存
									cart.quantity = packingCart.quantity;
									// Example: a new cart of 5 against a project of 3 is set to 3
									// and bound to the project, then saved below with quantity 3.
									cart.projectId = packingCart.getCartKey();
								}
							}
						}
					}
				}

				// Every tap that passes the debounce check ends here. The cart is saved as it now
				// stands and cartSaved is set before dismissing, which lets onDismiss route the
				// host.
				CartHelper.addToCart(coreActivity, cart);
				cartSaved = true;
				dismiss();
			}
		});

		plusButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
			@Override
			public void onClick(View v) {
				// The count is kept within 1..500, matching the enabled state set in updateCount.
				// Plus and minus skip isTooSoon, so every tap counts.
				cart.quantity++;
				if (cart.quantity > 500) {
					cart.quantity = 500;
				}
				updateCount();
			}
		});

		minusButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
			@Override
			public void onClick(View v) {
				cart.quantity--;
				if (cart.quantity < 1) {
					cart.quantity = 1;
				}
				updateCount();
			}
		});

		// The close button dismisses without saving, so cartSaved stays false and onDismiss does
		// no routing.
		closeButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
			@Override
			public void onClick(View v) {
				if (super.isTooSoon()) {
					return;
				}
				dismiss();
			}
		});

		// A tap on the empty area around the panel behaves like the close button.
		emptyLayout.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
			@Override
			public void onClick(View v) {
				if (super.isTooSoon()) {
					return;
				}
				dismiss();
			}
		});
	}

	/**
	 * 通过向导或者点击属性选择合适的参数
	 */
	private void startOptionWizard() {
		// 只有新加入的购物车需要引导
		final boolean needWizard = cart.id == -1;

		if (!needWizard) {
			return;
		}

		// Opens the picker for the first selection, in cart.options order, whose product property
		// has kind 102, then stops. Properties with no selection are not visited, and nothing
		// opens if no selection matches; the answer returns as request 19.
		for (Cart.OrderOption choice : cart.options) {
			ProductOption prop = cart.product.findOption(choice.attrName);
			if (prop.getKind() == 102) {
				openOptionDetail(prop, choice);
				break;
			}
		}
	}

	private void bindViews(View view) {
		emptyLayout = view.findViewById(R.id.layout_empty);
		productImage = (ImageView) view.findViewById(R.id.img_product);
		titleText = (AutoResizeTextView) view.findViewById(R.id.txt_title);
		productText = (AutoResizeTextView) view.findViewById(R.id.txt_product);
		pageText = (AutoResizeTextView) view.findViewById(R.id.txt_page);
		priceText = (AutoResizeTextView) view.findViewById(R.id.txt_price);
		payPriceText = (AutoResizeTextView) view.findViewById(R.id.txt_price_pay_price);
		countText = (AutoResizeTextView) view.findViewById(R.id.txt_count);
		discountTipText = (AutoResizeTextView) view.findViewById(R.id.txt_discount_tip);
		originalTotalText = (TextView) view.findViewById(R.id.txt_original_total);
		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		addCartButton = (Button) view.findViewById(R.id.btn_add_cart);
		minusButton = (ImageButton) view.findViewById(R.id.btn_minus);
		plusButton = (ImageButton) view.findViewById(R.id.btn_plus);
		closeButton = (ImageButton) view.findViewById(R.id.btn_close);
		// The original total is drawn struck through, since updateCount shows it beside the
		// discounted pay price.
		originalTotalText.setPaintFlags(originalTotalText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	}

	private void setupOptions() {
		// 校正并获取实际的购物车属性，保证有效性
		if (cart.product.options == null || cart.product.options.size() == 0) {
			// 没有属性，把订单属性置为空
			cart.clearOptions();
		} else {
			// First pass: each selection is checked against the product property of the same name.
			// The selection is dropped when its value is not among that property's values, while a
			// selection whose name matches no property is left as is.
			for (Cart.OrderOption option : cart.options) {
				boolean exists = false;
				for (ProductOption prop : cart.product.options) {
					if (!prop.name.equals(option.attrName)) {
						continue;
					}
					for (ProductOption.OptionValue val : prop.values) {
						if (val.name.equals(option.optName)) {
							exists = true;
							break;
						}
					}
					if (!exists) {
						// 订单属性在有效属性中不存在，设置为空
						cart.removeOption(prop);
					}
				}
			}
		}

		// The second pass gives every option without a valid selection its default. If no default
		// is found, the option stays unset and the add button follows cart.hasMissingOptions().
		if (cart.product.options != null) {
			// For each property, exists becomes true only when some selection carries this
			// property's name and one of its value names. For the rest, CartHelper.selectOption
			// with no current choice supplies a value.
			for (ProductOption prop : cart.product.options) {
				boolean exists = false;
				for (Cart.OrderOption option : cart.options) {
					if (!prop.name.equals(option.attrName)) {
						continue;
					}
					for (ProductOption.OptionValue val : prop.values) {
						if (val.name.equals(option.optName)) {
							exists = true;
							break;
						}
					}
					if (exists) {
						break;
					}
				}
				if (!exists) {
					// 对于没有选择的属性，使用默认值
					ProductOption.OptionValue selected = CartHelper.selectOption(null, prop);
					if (selected != null) {
						cart.addOption(prop, selected);
					}
				}
			}
		}

		// The adapter is built once and keeps the cart object it was given. Later runs only
		// reattach it with a fresh layout manager.
		if (adapter == null) {
			adapter = new CartOptionAdapter(coreActivity, cart, cart.product.options, new CartOptionAdapter.OptionListener() {
				@Override
				public void onChoose(ProductOption prop, ProductOption.OptionValue val) {
					// Picking valet-packaging does not select it here; it opens the packing
					// project picker instead, and onActivityResult adds the option when a project
					// comes back. Any other package-service value is selected directly and clears
					// the chosen project.
					if (cart.product.groupType.equals("package") && prop.name.equals("package-service")) {
						// 如果打包服务，判断是否需要选择打包项目
						if (val.name.equals("valet-packaging")) {
							openPackingProject();
						} else {
							cart.addOption(prop, val);
							packingCart = null;
							adapter.notifyDataSetChanged();
						}
					} else {
						cart.addOption(prop, val);
						adapter.notifyDataSetChanged();
					}
					// Re-checked after every tap, so the add button is enabled exactly when
					// cart.hasMissingOptions() is false.
					updateAddButton();
				}

				@Override
				public void onOpenDetail(ProductOption prop, Cart.OrderOption choice) {
					openOptionDetail(prop, choice);
				}

				@Override
				public String getValetHint() {
					// Supplies the text for the valet-packaging row: the chosen project's title,
					// or an empty string when no project is chosen. The adapter shows the hint
					// only when AppUtils.isEmpty reports it non-empty.
					if (packingCart != null) {
						return packingCart.project.title;
					}
					return "";
				}
			});
		}

		layoutManager = new LinearLayoutManager(coreActivity);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
		updateAddButton();
	}

	private void updateProductInfo() {
		// Glide loads the product image with DiskCacheStrategy.ALL, so both source and transformed
		// images are cached on disk.
		Glide.with(coreActivity)
				.load(CartUtils.getCartProductImage(cart))
				.diskCacheStrategy(DiskCacheStrategy.ALL).into(productImage);
		productText.setTextColor(ContextCompat.getColor(coreActivity, R.color.colorGray2));
		priceText.setTextColor(ContextCompat.getColor(coreActivity, R.color.colorPrimary));
		titleText.setText(cart.product.title);
		productText.setText(getString(R.string.cart_hint_format_price, DeviceUtils.formatPrice(cart.product.price)));
		pageText.setText(getString(R.string.cart_hint_format_additional_price, DeviceUtils.formatPrice(cart.product.additionalPrice)));
		priceText.setText(cart.product.discountTip);
		discountTipText.setText(R.string.cart_additional_discount_tip);
		// A positive id means an existing entry, so the button reads modify; any other id reads
		// add.
		addCartButton.setText(cart.id > 0 ? R.string.action_modify : R.string.action_add_cart);
		updateCount();
	}

	/** 打开属性选择页面 */
	private void openOptionDetail(ProductOption prop, Cart.OrderOption choice) {
		// Opens TTContainerActivity as container type 9 with the product name, the property name
		// and the current value name, or null when nothing is chosen. Request code 19 brings the
		// answer back to onActivityResult.
		Intent intent = new Intent(coreActivity, TTContainerActivity.class);
		intent.putExtra("hd.tintint.l.android.TTCoreActivity.BUNDLE_TAG_SEGUE_TYPE", 2);
		intent.putExtra("hd.tintint.l.android.TTContainerActivity.CONTAINER_TYPE", 9);
		intent.putExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA1", cart.product.name);
		intent.putExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA2", prop.name);
		intent.putExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA3", choice != null ? choice.optName : null);
		coreActivity.startActivityForResult(intent, 19);
	}

	private void openPackingProject() {
		// Uses the same container with type 11 for choosing a packing project. It passes the
		// current packingCart, which may be null, and results return as request 21.
		Intent intent = new Intent(coreActivity, TTContainerActivity.class);
		intent.putExtra("hd.tintint.l.android.TTCoreActivity.BUNDLE_TAG_SEGUE_TYPE", 2);
		intent.putExtra("hd.tintint.l.android.TTContainerActivity.CONTAINER_TYPE", 11);
		intent.putExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA1", cart.product.name);
		intent.putExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA2", packingCart);
		coreActivity.startActivityForResult(intent, 21);
	}

	private void updateAddButton() {
		addCartButton.setEnabled(!cart.hasMissingOptions());
	}

	private void updateCount() {
		// When CartHelper reports pending carts, the unit price becomes additionalPrice and the
		// full-price total is shown struck through. Example: price 10, additionalPrice 8 and
		// quantity 3 give a pay price of 24 over 30. Without pending carts the pay price is 30 and
		// the struck total is hidden.
		boolean showDiscount = CartHelper.hasPendingCarts(coreActivity);
		// These enabled states mirror the 1..500 clamp in the plus and minus listeners.
		plusButton.setEnabled(cart.quantity < 500);
		minusButton.setEnabled(cart.quantity > 1);
		discountTipText.setVisibility(showDiscount ? View.VISIBLE : View.INVISIBLE);
		originalTotalText.setVisibility(showDiscount ? View.VISIBLE : View.INVISIBLE);
		countText.setText(String.valueOf(cart.quantity));
		float val = showDiscount ? cart.product.additionalPrice : cart.product.price;
		payPriceText.setText(DeviceUtils.formatPrice(val * cart.quantity));
		originalTotalText.setText(DeviceUtils.formatPrice(cart.product.price * cart.quantity));
	}

	/**
	 * Each property takes a header row. A kind 101 property then takes one row per value, while
	 * any other kind takes one summary row that opens a picker. Example: A (101, 3 values), B
	 * (other) and C (101, 2 values) give rowStarts [0, 4, 6] and 9 rows.
	 */
	public static class CartOptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private final int TYPE_EXPAND = 0;
		private final int TYPE_CONTRACT = 1;
		private final int TYPE_HEADER = 2;
		private Context context;
		private Cart cart;
		private ArrayList<ProductOption> options;
		private OptionListener listener;
		/**
		 * rowStarts.get(i) is the position of the header row for options.get(i). It is built once
		 * in the constructor, so the options list and its value counts must not change while this
		 * adapter is in use.
		 */
		private ArrayList<Integer> rowStarts;

		public CartOptionAdapter(Context context, Cart cart, ArrayList<ProductOption> options, OptionListener listener) {
			this.context = context;
			this.cart = cart;
			this.options = options;
			this.listener = listener;
			// 计算起点和可选个数，一个属性加上 1 个 header
			this.rowStarts = new ArrayList<>();
			if (this.options == null || this.options.size() == 0) {
				return;
			}
			int index = 0;
			for (int i = 0; i < this.options.size(); i++) {
				ProductOption option = this.options.get(i);
				rowStarts.add(index);
				// 101 类型展开显示所有可选值
				if (option.getKind() == 101) {
					index += option.values.size() + 1;
				} else {
					index += 2;
				}
			}
		}

		/**
		 * Walks back from pos to the nearest header. Row 0 is never tested, but it is always the
		 * first header when there are options. Example from the class layout: pos 8 tests 8, 7,
		 * then 6, a header, so index 2 returns C.
		 */
		private ProductOption getOptionAt(int pos) {
			// 找到 <= pos 的第一个 row start
			boolean found = false;
			int row = pos;
			while (!found && row > 0) {
				found = isHeaderPosition(row);
				if (!found) {
					row--;
				}
			}
			int index = rowStarts.indexOf(row);
			return options.get(index);
		}

		/**
		 * The offset from the property's header, minus one, gives the value index. Example: pos 8
		 * has begin 6 and off 2, so it returns C's value at index 1. This is only meaningful for
		 * rows of kind 101 properties.
		 */
		private ProductOption.OptionValue getChoiceAt(int pos) {
			// 找到起始点和位移，返回可选
			ProductOption option = getOptionAt(pos);
			int begin = rowStarts.get(options.indexOf(option));
			int off = pos - begin;
			return option.values.get(off - 1);
		}

		/**
		 * Repeats the constructor's sums on every call; the result must agree with rowStarts for
		 * positions to map correctly.
		 */
		private int countRows() {
			if (options == null || options.size() == 0) {
				return 0;
			}
			int count = 0;
			for (ProductOption option : options) {
				if (option.getKind() == 101) {
					count += option.values.size() + 1;
				} else {
					count += 2;
				}
			}
			return count;
		}

		private boolean isHeaderPosition(int pos) {
			return rowStarts.contains(pos);
		}

		@Override
		public int getItemCount() {
			return countRows();
		}

		@Override
		public int getItemViewType(int position) {
			if (isHeaderPosition(position)) {
				return TYPE_HEADER;
			}

			ProductOption option = getOptionAt(position);
			if (option.getKind() == 101) {
				return TYPE_EXPAND;
			}
			return TYPE_CONTRACT;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (holder instanceof CartOptionAdapter.HeaderViewHolder) {
				HeaderViewHolder h = (HeaderViewHolder) holder;
				final ProductOption option = getOptionAt(position);
				h.titleView.setText(option.name);
			} else if (holder instanceof CartOptionAdapter.ExpandViewHolder) {
				final ProductOption option = getOptionAt(position);
				final ProductOption.OptionValue choice = getChoiceAt(position);
				ExpandViewHolder h = (ExpandViewHolder) holder;
				h.choice = choice;

				// 最后一个不显示分隔符
				h.dividerView.setVisibility(position == countRows() - 1 ? View.INVISIBLE : View.VISIBLE);
				h.titleView.setText(choice.name);
				h.checkImage.setVisibility(View.INVISIBLE);
				// The check mark and highlight follow the cart's selection for this property. If
				// several selections share the property name, the last one decides.
				for (Cart.OrderOption co : cart.options) {
					if (!co.attrName.equals(option.name)) {
						continue;
					}
					if (co.optName.equals(choice.name)) {
						h.checkImage.setVisibility(View.VISIBLE);
						h.rootView.setBackgroundColor(context.getResources().getColor(R.color.colorEditFocus));
					} else {
						h.checkImage.setVisibility(View.INVISIBLE);
						h.rootView.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
					}
				}
				// Click handling and the hint are set only when a listener exists; without one,
				// the rows are not clickable and priceView keeps whatever state it had.
				if (listener != null) {
					h.rootView.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
						@Override
						public void onClick(View v) {
							listener.onChoose(option, choice);
						}
					});

					String hint = listener.getValetHint();
					// The hint appears only on the valet-packaging value, showing the project
					// title in the accent color. Every other row hides priceView, since recycled
					// holders may still show an earlier hint.
					if (!AppUtils.isEmpty(hint) && h.choice.name.equals("valet-packaging")) {
						h.priceView.setText(hint);
						h.priceView.setTextColor(context.getResources().getColor(R.color.colorTinTint1));
						h.priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_medium_small_dp));
						h.priceView.setVisibility(View.VISIBLE);
					} else {
						h.priceView.setVisibility(View.INVISIBLE);
					}
				}
			} else if (holder instanceof CartOptionAdapter.ContractViewHolder) {
				final ProductOption option = getOptionAt(position);
				ContractViewHolder h = (ContractViewHolder) holder;
				h.dividerView.setVisibility(View.INVISIBLE);
				// The summary row shows the selected value's title. choice may be null and is
				// passed on as such, so openOptionDetail sends no current value name.
				final Cart.OrderOption choice = cart.findOption(option.name);
				if (choice != null) {
					h.titleView.setText(choice.optTitle);
				}
				if (listener != null) {
					h.rootView.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
						@Override
						public void onClick(View v) {
							listener.onOpenDetail(option, choice);
						}
					});
				}
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// There is one layout per view type returned by getItemViewType. No other type is
			// produced, so the null return is not reached.
			if (viewType == TYPE_HEADER) {
				View view = LayoutInflater.from(
						parent.getContext()).inflate(R.layout.tmp_cell_cart_section_header, parent, false);
				return new HeaderViewHolder(view);
			} else if (viewType == TYPE_EXPAND) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tmp_cell_cart_order_option_expand, parent, false);
				return new ExpandViewHolder(view);
			} else if (viewType == TYPE_CONTRACT) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tmp_cell_cart_order_option_contract, parent, false);
				return new ContractViewHolder(view);
			}
			return null;
		}

		public class HeaderViewHolder extends RecyclerView.ViewHolder {
			public TextView titleView;

			public HeaderViewHolder(View view) {
				super(view);
				titleView = (TextView) view.findViewById(R.id.txt_title);
			}
		}

		public class ExpandViewHolder extends RecyclerView.ViewHolder {
			public View rootView;
			public View dividerView;
			public ImageView checkImage;
			public TextView titleView;
			public TextView priceView;
			/**
			 * The value bound to this row, read back for the valet-packaging hint check.
			 */
			public ProductOption.OptionValue choice;

			public ExpandViewHolder(View view) {
				super(view);
				rootView = view;
				dividerView = view.findViewById(R.id.view_divider);
				checkImage = (ImageView) view.findViewById(R.id.img_check);
				titleView = (TextView) view.findViewById(R.id.txt_title);
				priceView = (TextView) view.findViewById(R.id.txt_price);
			}
		}

		public class ContractViewHolder extends RecyclerView.ViewHolder {
			public View rootView;
			public View dividerView;
			public TextView titleView;

			public ContractViewHolder(View view) {
				super(view);
				rootView = view;
				dividerView = view.findViewById(R.id.view_divider);
				titleView = (TextView) view.findViewById(R.id.txt_title);
			}
		}

		/**
		 * Callbacks from the option rows to the fragment: onChoose for a tapped value row,
		 * onOpenDetail for a summary row, and getValetHint for the text on the valet-packaging
		 * row.
		 */
		public interface OptionListener {
			void onChoose(ProductOption prop, ProductOption.OptionValue choice);
			void onOpenDetail(ProductOption prop, Cart.OrderOption orderOption);

			String getValetHint();
		}
	}
}
