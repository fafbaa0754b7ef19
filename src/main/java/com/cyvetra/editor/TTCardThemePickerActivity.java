/*
 * Lets the user pick a folded greeting card theme and applies it to the shared ProjectEditor. On
 * start it may refresh product data through ProductDataLoader. It then reads categories.json and
 * themes.json into categories, each holding the products whose category id matches. Categories are
 * reordered by a configured id list and handed to a tab pager whose pages are CardThemesFragment
 * instances built from their position. A product passed to startCardUpdate is checked against the
 * theme's local images by hash, downloaded if needed, written into ProjectEditor, and the screen
 * finishes with RESULT_OK. isProcessing blocks back navigation while that chain runs.
 */
package com.cyvetra.editor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.viewpagerindicator.TabPageIndicator;

import app.auth.AnimRes;
import app.auth.ColorRes;
import app.auth.DrawableRes;
import app.auth.IdRes;
import app.auth.LayoutRes;
import app.auth.StringResources;

import app.card.ProjectEditor;

import app.dialog2.ButtonListener;
import app.dialog2.TextDialogFragment;

import app.editor.helper.CardThemeLoader;

import app.services.EditorServices;

import app.editor.page.DeviceUtils;
import app.editor.page.ImageDownloader;
import app.editor.page.ProductDataLoader;

import app.util.ResourceUtils;
import app.editor.page.PhotoPageUtils;

import tt.editor.cardtheme.CardThemeProcessDialog;
import tt.editor.cardtheme.CardThemesFragment;

import app.util2.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TTCardThemePickerActivity extends TTCoreActivity {

	/**
	 * No-op hook; this screen loads its data only through loadCardThemes.
	 */
	@Override
	protected void refreshData() {

	}

	@Override
	protected void saveState() {

	}

	public static interface Callback {
		public void onResult();
	}

	/**
	 * Captured once per instance and compared in setupStatusBar.
	 */
	protected final int sdkVersion = Build.VERSION.SDK_INT;
	private ViewGroup container;
	private androidx.appcompat.widget.Toolbar toolBar;
	private ImageButton btnClose;
	private ViewPager viewpager;
	private TabPageIndicator indicator;
	private ThemePagerAdapter adapter;
	private String folderPath;
	/**
	 * Kept so showProcessDialog can refuse a second copy while one is still attached.
	 */
	private CardThemeProcessDialog processFragment;
	/**
	 * Read from the launch intent in initEvents and true when no extras are present; when true,
	 * loadCardThemes refreshes product data before reading the local files.
	 */
	private boolean shouldUpdateCard;
	/**
	 * Set by startCardUpdate; while true onBackPressed does nothing, and the error dialog's
	 * confirm button clears it instead of leaving the screen.
	 */
	private boolean isProcessing;
	/**
	 * Remembered so showErrorDialog shows at most one error at a time.
	 */
	private TextDialogFragment errorDialog;

	/**
	 * Pager over the category list, where a null list reads as zero pages. Page fragments get only
	 * their index, and the adapter holds the same list as the activity's themes field, so that
	 * index also works in getCardsByCategory.
	 */
	private class ThemePagerAdapter extends FragmentStatePagerAdapter {
		private ArrayList<CardCategory> themes;

		public ThemePagerAdapter(FragmentManager fm, ArrayList<CardCategory> themes) {
			super(fm);
			this.themes = themes;
		}

		@Override
		public int getCount() {
			if (themes == null) {
				return 0;
			}
			return themes.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			if (themes == null) {
				return null;
			}
			return themes.get(position).title;
		}

		@Override
		public Fragment getItem(int position) {
			return CardThemesFragment.newInstance(position);
		}

		/**
		 * Notifying the pager makes it re-read the tab count and titles.
		 */
		public void setThemes(ArrayList<CardCategory> themes) {
			this.themes = themes;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Categories in tab order; null until loadCardData first runs, then indexed by page position.
	 */
	private ArrayList<CardCategory> themes;

	/**
	 * One card theme parsed from an entry of themes.json. Until parseJson reads the category
	 * object, the category id is -1 and the title is the localized other-category string.
	 */
	public static class CardProduct {
		public int themeId;
		public int appearanceId;
		public int styleId;
		public int firstLayoutId;
		public int firstTemplateId;
		public int secondLayoutId;
		public int secondTemplateId;
		public String thumbnail;
		public String image;
		public String createdAt;
		public boolean isNew;
		public int categoryId = -1;
		public String categoryTitle;
		public JSONObject json;

		public CardProduct(Context ctx) {
			categoryTitle = ctx.getString(StringResources.com_tt_editor_category_other);
		}

		/**
		 * Returns 1 exactly when isComplete holds after parsing, else -1. A missing theme,
		 * appearance or style key throws and leaves later fields unset. Page id 501 supplies the
		 * first layout and template and page 503 the second. Other page ids are ignored, and a
		 * repeated id overwrites the earlier values.
		 */
		public int parseJson() {
			try {
				themeId = json.getInt("theme");
				appearanceId = json.getInt("appearance");
				styleId = json.getInt("style");
				thumbnail = json.optString("thumbnail");
				image = json.optString("image");
				createdAt = json.optString("created_at");
				// A missing new key reads as 0 through optInt, so the product is not marked new.
				isNew = json.optInt("new") == 1;
				JSONObject category = json.getJSONObject("category");
				categoryId = category.getInt("id");
				categoryTitle = category.getString("title");
				JSONArray pages = json.getJSONArray("pages");
				for (int i = 0; i < pages.length(); i++) {
					JSONObject page = (JSONObject)pages.get(i);
					if (page.getInt("id") == 501) {
						firstLayoutId = page.getInt("layout_id");
						firstTemplateId = page.getInt("template_id");
					} else if (page.getInt("id") == 503) {
						secondLayoutId = page.getInt("layout_id");
						secondTemplateId = page.getInt("template_id");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			} finally {
				if (isComplete()) {
					return 1;
				} else {
					return -1;
				}
			}
		}

		/**
		 * Requires positive theme, appearance and both page layout and template ids; styleId is
		 * not among them.
		 */
		public boolean isComplete() {
			return !(themeId <= 0 ||
						appearanceId <= 0 ||
						firstLayoutId <= 0 ||
						firstTemplateId <= 0||
						secondLayoutId <= 0 ||
						secondTemplateId <= 0);
		}

		/**
		 * Parses at once and throws unless parseJson returns 1, so any product built this way
		 * passes isComplete.
		 */
		public CardProduct(Context ctx, JSONObject json) throws Exception {
			this(ctx);
			this.json = json;
			if (parseJson() != 1) {
				throw new Exception("invalid card product");
			}
		}
	}

	/**
	 * One tab: id and title from categories.json plus the products assigned to it.
	 */
	private class CardCategory {
		public int categoryId;
		public String title;
		public ArrayList<CardProduct> products;

		/**
		 * Scans every entry of productData and keeps those whose parsed category id equals this
		 * category's id. Entries that are not objects or fail to parse are logged and skipped.
		 * Each category rescans the whole map, so a product joins at most one category.
		 */
		private void loadProducts(JSONObject productData) {
			products = new ArrayList<CardProduct>();
			Iterator<String> it = productData.keys();
			while (it.hasNext()) {
				String key = it.next();
				try {
					JSONObject json = productData.getJSONObject(key);
					CardProduct product;
					try {
						product = new CardProduct(appContext, json);
						if (product.categoryId == categoryId) {
							products.add(product);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Newest products first
			Collections.sort(products, new Comparator<CardProduct>() {
				@Override
				public int compare(CardProduct p1, CardProduct p2) {
					// Timestamps are read as yyyy-MM-dd HH:mm:ss, and a later timestamp returns -1
					// so it sorts first.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						Date date1 = sdf.parse(p1.createdAt);
						Date date2 = sdf.parse(p2.createdAt);
						if (date1.after(date2)) {
							return -1;
						} else if (date1.before(date2)) {
							return 1;
						} else {
							return 0;
						}
					} catch (ParseException e) {
						// Products without a readable date sort after all dated ones.
						boolean ok1 = CardThemeLoader.isParseable(sdf, p1.createdAt);
						boolean ok2 = CardThemeLoader.isParseable(sdf, p2.createdAt);
						// If only p1 parses the result is -1, if only p2 parses it is 1, and if
						// both or neither parse they tie.
						return ok1 == ok2 ? 0 : (ok1 ? -1 : 1);
					}
				}
			});
		}

		/**
		 * optInt and optString yield 0 and empty text for missing keys instead of throwing;
		 * products stay empty until loadProducts.
		 */
		private CardCategory(JSONObject json) {
			categoryId = json.optInt("id");
			title = json.optString("title");
			products = new ArrayList<CardProduct>();
		}
	}

	/**
	 * Routes the close button through onBackPressed so it obeys the same processing and back-stack
	 * rules; needs btnClose, which setupToolbar assigns.
	 */
	private void setupCloseButton() {
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}

		});
	}

	/**
	 * Resets ProjectEditor to default layouts first, then CardThemeLoader writes fields, styles
	 * and templates in that order before the screen reports RESULT_OK and closes.
	 */
	private void applyCard(final CardProduct product) {
		ProjectEditor pe = ProjectEditor.getInstance();
		pe.loadDefaultLayouts();
		CardThemeLoader.setCardFields(pe, product);
		CardThemeLoader.applyStyles(appContext, pe, product);
		CardThemeLoader.applyTemplates(appContext, pe, product);
		setResult(Activity.RESULT_OK);
		finish();
	}

	/**
	 * Replaces the toolbar's children with the inflated title view and zeroes content insets.
	 * btnClose is found through the activity, so the view must be added before the lookup.
	 */
	private void setupToolbar() {
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(LayoutRes.com_tt_editor_toolbar_base_new, null);
	    TextView title = (TextView)view.findViewById(IdRes.txt_action_title);
	    title.setText(StringResources.com_tt_editor_select_card_category);
		toolBar.removeAllViews();
		toolBar.addView(view);
		toolBar.setContentInsetsAbsolute(0, 0);
		btnClose = (ImageButton)findViewById(IdRes.action_back);
		btnClose.setImageResource(DrawableRes.icon_navigationbar_close_dark);
	}

	private void prepareCardImages(final CardProduct product) {
		// One image folder per theme id under the app files directory; it is created if absent so
		// listFiles has a directory to read.
		File imgFolder = new File(appContext.getFilesDir().getPath() + "/greeting-folded-card/img/" + product.themeId);
		if (!imgFolder.exists()) {
			imgFolder.mkdirs();
		}
		// Check if the images exist and their hash values
		StringBuffer buffer = new StringBuffer();
		File[] files = imgFolder.listFiles();
		// Sorting by path makes the combined hash independent of listing order.
		java.util.Arrays.sort(files);
		for (File f : files) {
			if (!f.getName().equals("appearance.png")) {
				buffer.append(DeviceUtils.md5OfFile(f));
			}
		}
		// The fingerprint is the md5 of each file's md5, joined in path order with appearance.png
		// left out.
		String hash = PhotoPageUtils.md5(buffer.toString());

		EditorServices.imageApi.requestThemesBySize(product.themeId, hash, new EditorServices.ActivityAction(this) {
			@Override
			public void perform(int result, String message, String extra) {
				// Only result 1 together with a non-empty local appearance.png skips the download;
				// every other case downloads.
				if (result == 1) {
					File appearance = new File(appContext.getFilesDir().getPath() + "/greeting-folded-card/img/" + product.themeId + "/appearance.png");
					if (appearance.exists() && appearance.length() > 0) {
						// Already downloaded, show the card
						applyCard(product);
						return;
					}
				}
				// Download and then show the card
				downloadCardProduct(product);
			}
		});
	}

	/**
	 * Downloads the theme's images by theme and appearance id. On result 1 it applies the card;
	 * otherwise it hides the loading view and shows the error. Callbacks that arrive while the
	 * activity is finishing are ignored.
	 */
	private void downloadCardProduct(final CardProduct product) {
		// Download images
		new ImageDownloader(appContext, product.themeId, product.appearanceId, new ImageDownloader.DownloadListener() {

			@Override
			public void onStart(String text) {

			}

			@Override
			public void onProgress(int progress) {

			}

			@Override
			public void onComplete(int result, String message) {
				if (TTCardThemePickerActivity.this.isFinishing()) {
					return;
				}
				if (result == 1) {
					// Images are downloaded
					applyCard(product);
					return;
				} else {
					hideLoading();
					showErrorDialog(result, null, message);
				}
			}

			@Override
			public void onError(Exception e) {

			}

		}).execute();
	}

	/**
	 * Rebuilds themes from the two JSON files under folderPath. If either file is missing or
	 * unreadable, readFileText yields empty text, the JSON constructor throws, and themes stays an
	 * empty list, so no tabs appear.
	 */
	private void loadCardData() {
		themes = new ArrayList<CardCategory>();
		File categoryFile = new File(folderPath + "/categories.json");
		File themeFile = new File(folderPath + "/themes.json");
		JSONArray categoriesData = null;
		JSONObject productData = null;
		try {
			categoriesData = new JSONArray(readFileText(categoryFile));
			productData = new JSONObject(readFileText(themeFile));
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		} finally {
			if (categoriesData == null || categoriesData.length() <= 0) {
				return;
			}
			if (productData == null || productData.length() <= 0) {
				return;
			}
		}

		for (int i = 0; i < categoriesData.length(); i++) {
			JSONObject json = categoriesData.optJSONObject(i);
			CardCategory category = new CardCategory(json);
			category.loadProducts(productData);
			themes.add(category);
		}

		// Move the categories listed in the config to the top
		int idx = 0;
		final String config = EditorSdk.getInstance().getDataSource().getCardCategories();
		String[] keys = config.split(",");
		if (keys != null && keys.length >= 1) {
			for (String item: keys) {
				int categoryId;
				try {
					categoryId = Integer.parseInt(item);
					// Negative ids and entries that fail to parse are skipped without taking a
					// front slot.
					if (categoryId <= -1) {
						continue;
					}
				} catch (Throwable t) {
					continue;
				}
				for (int j = 0; j < themes.size(); j++) {
					if (themes.get(j).categoryId == categoryId) {
						// Each configured id pulls its category into the next front slot. With
						// config 7,3 and categories [3,5,7], id 7 swaps from 2 to 0 giving
						// [7,5,3], then id 3 swaps from 2 to 1 giving [7,3,5].
						Collections.swap(themes, j, idx++);
					}
				}
			}
		}

		// Preload thumbnail images
		preloadThumbnails();
	}

	private void setupViewPager() {
		// Runs before any data loads, so themes is still null and the adapter shows zero pages
		// until setThemes; one page is kept offscreen on each side.
		adapter = new ThemePagerAdapter(fragmentManager, themes);
		viewpager.setAdapter(adapter);
		viewpager.setOffscreenPageLimit(1);
	}

	/**
	 * Joins the file's lines as UTF-8 without line breaks. A missing file or a read error returns
	 * whatever was read, often nothing.
	 */
	private String readFileText(File file) {
		StringBuilder builder = new StringBuilder();
		BufferedReader br;
		InputStreamReader isr;
		FileInputStream fis;
		try {
			if (file.exists()) {
				fis = new FileInputStream(file.getAbsolutePath());
				isr = new InputStreamReader(fis, "UTF-8");
				br = new BufferedReader(isr);
				String line;
				while ((line = br.readLine()) != null) {
					builder.append(line);
				}
				br.close();
			}
		} catch (IOException e) {
		} catch (Throwable t) {
		}
		return builder.toString();
	}

	/**
	 * Warms Glide's disk cache with the source data of every non-blank thumbnail across all
	 * categories.
	 */
	private void preloadThumbnails() {
		for (CardCategory category: themes) {
			for (CardProduct product: category.products) {
				if (AppUtils.isNullOrNullString(product.thumbnail)) {
					continue;
				}
				Glide.with(appContext)
				.load(product.thumbnail)
				.diskCacheStrategy(DiskCacheStrategy.DATA)
				.preload();
			}
		}
	}

	/**
	 * Same cache warming for full images, done per category when a page asks for its products.
	 */
	private void preloadImages(ArrayList<CardProduct> products) {
		for (CardProduct product: products) {
			if (AppUtils.isNullOrNullString(product.image)) {
				continue;
			}
			Glide.with(appContext)
			.load(product.image)
			.diskCacheStrategy(DiskCacheStrategy.DATA)
			.preload();
		}
	}

	/**
	 * Both branches end the same way: build themes, give them to the adapter, then bind and reveal
	 * the indicator so it builds tabs from the filled adapter. With shouldUpdateCard the data is
	 * refreshed first, and a failure shows the error dialog and leaves the pager empty.
	 */
	private void loadCardThemes() {
		showLoading();
		if (shouldUpdateCard) {
			new ProductDataLoader(this, new ProductDataLoader.LoadListener() {
				@Override
				public void onResult(int result, String error) {
					if (isFinishing()) {
						return;
					}
					hideLoading();
					if (result == 1) {
						loadCardData();
						adapter.setThemes(themes);
						indicator.setViewPager(viewpager);
						indicator.setVisibility(View.VISIBLE);
					} else {
						showErrorDialog(result, null, error);
					}
				}
			}).execute();
		} else {
			hideLoading();
			loadCardData();
			adapter.setThemes(themes);
			indicator.setViewPager(viewpager);
			indicator.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Does nothing while an earlier error dialog is still attached. A message matching null is
	 * replaced by the generic cannot-read text. Confirm during a card update only clears
	 * isProcessing, so the user stays on the picker; otherwise it leaves through onBackPressed.
	 */
	private void showErrorDialog(final int code, final String title, final String message) {
		if (errorDialog != null && errorDialog.isAdded()) {
			return;
		}
		String m = message;
		if (AppUtils.equalsAnyIgnoreCase(m, "null")) {
			m = getString(StringResources.com_tt_editor_cannot_read_product_info);
		}
		this.errorDialog = TextDialogFragment.newInstance(getString(StringResources.alert_title_service_error), 
				m, "", 
				getString(StringResources.confirm), 
				new ButtonListener() {

			@Override
			public void onLeftClick(DialogFragment dialog) {
				dialog.dismiss();
			}

			@Override
			public void onRightClick(DialogFragment dialog) {
				dialog.dismiss();
				if (TTCardThemePickerActivity.this.isProcessing) {
					TTCardThemePickerActivity.this.isProcessing = false;
				} else {
					onBackPressed();
				}
			}

		});

		this.errorDialog.show(this.fragmentManager, "");
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void setupStatusBar() {
		// On Lollipop and later the window draws its own status bar background with colorGray1 and
		// without translucency; earlier versions change nothing here.
		if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(ContextCompat.getColor(TTCardThemePickerActivity.this, ColorRes.colorGray1));
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Exit slides down, matching the slide-up entry set in onCreate.
		overridePendingTransition(AnimRes.nothing, AnimRes.push_down_out);
	}

	@Override
	protected void initLayout() {
		// Only looks up views; setupToolbar, setupViewPager and loadCardThemes rely on these
		// fields being set here.
		setContentView(LayoutRes.com_tt_editor_card_theme_picker);
		container = (ViewGroup)findViewById(IdRes.layout_container);
		toolBar = (androidx.appcompat.widget.Toolbar)findViewById(IdRes.toolBar);
		viewpager = (ViewPager)findViewById(IdRes.viewpager);
		indicator = (TabPageIndicator)findViewById(IdRes.indicator);
	}

	/**
	 * isProcessing is set before any async work, so back presses are ignored until the error
	 * dialog clears it or the card is applied.
	 */
	public void startCardUpdate(final CardProduct product) {
		isProcessing = true;
		showLoading();
		prepareCardImages(product);
	}

	public void showProcessDialog(final CardProduct product) {
		if (processFragment != null && processFragment.isAdded()) {
			return;
		}
		processFragment = CardThemeProcessDialog.newInstance(product.themeId);
		processFragment.show(fragmentManager, "CardThemeProcessFragment");
	}

	/**
	 * The order matters. A running update blocks first, then an onBackPressedChecker, if set, can
	 * veto. After that a back-stack fragment is popped before the activity itself closes with
	 * RESULT_CANCELED.
	 */
	@Override
	public void onBackPressed() {
		if (isProcessing) {
			return;
		}
		if (onBackPressedChecker != null && !onBackPressedChecker.canGoBack()) {
			return;
		}
		if (fragmentManager.getBackStackEntryCount() == 0) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		} else {
			fragmentManager.popBackStack();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(AnimRes.push_up_in, AnimRes.nothing);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initEvents(Bundle savedInstanceState) {
		// Setup order: the toolbar comes before the close button, which lives in the toolbar view,
		// and the pager comes before loading, so setThemes has an adapter.
		super.initEvents(savedInstanceState);
		folderPath = appContext.getFilesDir().getPath() + "/greeting-folded-card/";
		Bundle bundle = getIntent().getExtras();
		shouldUpdateCard = true;
		if (bundle != null) {
			shouldUpdateCard = bundle.getBoolean("com.cyvetra.editor.TTCardThemePickerActivity.BUNDLE_TAG_CARD_UPDATE", true);
		}
		setupToolbar();
		setupCloseButton();
		setupViewPager();
		loadCardThemes();
	}

	/**
	 * Linear search in tab order; returns the first product with that theme id, or null.
	 */
	public CardProduct findCardById(int cardId) {
		for (CardCategory category: themes) {
			for (CardProduct product: category.products) {
				if (product.themeId == cardId) {
					return product;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the category's own list, not a copy, and starts preloading its full images; position
	 * must be a valid tab index.
	 */
	public ArrayList<CardProduct> getCardsByCategory(int position) {
		ArrayList<CardProduct> products = themes.get(position).products;
		preloadImages(products);
		return products;
	}

}
