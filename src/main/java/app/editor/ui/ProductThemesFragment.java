package app.editor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cyvetra.android.design.view.AutoResizeTextView;
import com.cyvetra.editor.EditorSdk;
import com.cyvetra.editor.TTContainerActivity;
import com.cyvetra.editor.TTCoreActivity;
import com.cyvetra.editor.modal.Appearance;
import com.cyvetra.editor.modal.Theme;

import app.auth.BaseFragment;
import hd.tintint.l.android.R;
import app.dialog2.ButtonListener;
import app.dialog2.TextDialogFragment;
import app.editor.helper.ProductHelper;
import app.net.JsonObjectHandler;
import app.util.ResourceUtils;
import app.services.EditorServices;
import app.util2.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lets the user pick one theme for a product from a two-column grid and returns it to the calling
 * activity as the result.
 */
public class ProductThemesFragment extends BaseFragment {
	private TTContainerActivity activity;
	private String productId;
	
	private Theme selectedTheme;
	private String selectedThemeId = "";

	private Toolbar toolBar;
	private TextView actionDone;
	private ImageButton actionBack;
	private ViewGroup viewGroup;
	private RecyclerView recyclerView;

	private GridLayoutManager gridLayoutManager;
	private ThemeAdapter themeAdapter;
	private ArrayList<Theme> themes;
	private TextDialogFragment alertDialog;

	@Override
	protected int getLayoutResId() {
		return R.layout.com_tt_editor_fragment_product_themes;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Order matters here: setToolBar creates actionDone and actionBack, which setListeners
		// needs, and setUpRecyclerView creates themeAdapter, which the loadThemeList callback
		// uses.
		super.onActivityCreated(savedInstanceState);

		setToolBar(getString(R.string.action_title_select_theme));
		setListeners();
		setUpRecyclerView();
		loadThemeList();
	}

	@Override
	protected void initViews(View view) {
		toolBar = (Toolbar) findView(view, R.id.toolBar);
		viewGroup = (ViewGroup) findView(view, R.id.viewGroup);
		recyclerView = (RecyclerView) findView(view, R.id.recyclerView);
	}

	@Override
	protected void setupViews() {

	}

	private void setListeners() {
		actionBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});

		// Taps that come too close together are dropped by isRapidClick, so the result is set and
		// the activity finished only once.
		actionDone.setOnClickListener(new TTCoreActivity.ClickThrottle() {
			@Override
			public void onClick(View v) {
				if (super.isRapidClick() || selectedTheme == null)
					return;

				Intent data = new Intent();
				data.putExtra("com.cyvetra.editor.TTImageSelectorActivity.MEDIA_ID", selectedTheme);

				// If several appearances have type "pagestyle", the loop keeps the last one. The
				// PAGE_STYLE extra is added only when at least one matches.
				Appearance style = null;
				for (Appearance apr : selectedTheme.appearances) {
					if (apr.type.equals("pagestyle")) {
						style = apr;
					}
				}

				if (style != null) {
					data.putExtra("com.cyvetra.editor.TTImageSelectorActivity.PAGE_STYLE", style);
				}

				activity.setResult(Activity.RESULT_OK, data);
				activity.finish();
			}
		});
	}

	/**
	 * Replaces every toolbar child with the custom theme-picker bar. actionDone and actionBack
	 * only exist after this runs.
	 */
	private void setToolBar(String title) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View actionBarView = inflater.inflate(R.layout.com_tt_editor_toolbar_theme_picker, toolBar, false);

		TextView actionTitle = (TextView) actionBarView.findViewById(R.id.txt_action_title);
		actionTitle.setText(title);

		actionDone = (TextView) actionBarView.findViewById(R.id.action_done);
		actionDone.setText(activity.getResources().getString(R.string.com_tt_editor_next));

		toolBar.removeAllViews();
		toolBar.addView(actionBarView);
		toolBar.setContentInsetsAbsolute(0, 0);

		// Looked up from the toolbar, so this has to come after the inflated bar is added.
		actionBack = (ImageButton) findView(toolBar, R.id.action_back);
		actionBack.setImageResource(R.drawable.icon_navigationbar_close_dark);
	}

	/**
	 * Shows at most one error dialog at a time; later errors are ignored while one is attached.
	 */
	private void showError(int resultCode, String returnCode, String message) {
		if (alertDialog != null && alertDialog.isAdded()) {
			return;
		}

		// A message that is literally "null" is swapped for the generic cannot-read-product text.
		if (AppUtils.equalsAnyIgnoreCase(message, "null")) {
			message = getString(R.string.com_tt_editor_cannot_read_product_info);
		}

		alertDialog = TextDialogFragment.newInstance(getString(R.string.alert_title_service_error), message, "", getString(R.string.confirm), new ButtonListener() {
			@Override
			public void onLeftClick(DialogFragment f) {
				f.dismiss();
			}

			// Only the right button leaves the screen; the left one just dismisses the dialog.
			@Override
			public void onRightClick(DialogFragment f) {
				f.dismiss();
				activity.onBackPressed();
			}
		});

		alertDialog.show(getChildFragmentManager(), "");
	}

	private void setUpRecyclerView() {
		gridLayoutManager = new GridLayoutManager(activity, 2);
		recyclerView.setLayoutManager(gridLayoutManager);

		// themes is still null here, so the adapter reports zero items until the load result calls
		// setThemes.
		themeAdapter = new ThemeAdapter(activity, themes, new ThemeAdapter.OnThemeSelectListener() {
			@Override
			public void onThemeSelected(Theme theme) {
				selectedTheme = theme;
			}
		});

		// 2dp converted to pixels; GridSpacingDecoration splits this gap between the two columns.
		int spacing = AppUtils.dpToPx(activity, 2);
		GridSpacingDecoration itemDecoration = new GridSpacingDecoration(spacing);
		recyclerView.addItemDecoration(itemDecoration);
		recyclerView.setAdapter(themeAdapter);
	}

	/**
	 * These argument keys must match the ones read back in restoreState.
	 */
	public static ProductThemesFragment newInstance(String productId, String selectedThemeId) {
		Bundle args = new Bundle();
		args.putString("com.cyvetra.editor.fragment.ProductThemesFragment.PRODUCT", productId);
		args.putString("com.cyvetra.editor.TTImageSelectorActivity.SELECT_THEME", selectedThemeId);

		ProductThemesFragment fragment = new ProductThemesFragment();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	protected void restoreState(Bundle savedInstanceState) {
		// The host must be a TTContainerActivity. Every later step uses this field.
		activity = (TTContainerActivity) getActivity();
		productId = getArguments().getString("com.cyvetra.editor.fragment.ProductThemesFragment.PRODUCT");
		selectedThemeId = getArguments().getString("com.cyvetra.editor.TTImageSelectorActivity.SELECT_THEME");
	}

	@Override
	protected void releaseResources() {
		
	}

	@Override
	protected void clearData() {
		
	}

	private void loadThemeList() {
		activity.showLoading();
		EditorServices.productApi.postTheme(new JsonObjectHandler(activity) {
			@Override
			public void onResult(int resultCode, String returnCode, String message, JSONObject response) {
				activity.hideLoading();

				// Only resultCode 1 counts as success; anything else goes to the error dialog.
				if (resultCode != 1) {
					showError(resultCode, returnCode, message);
					return;
				}

				themes = new ArrayList<>();
				JSONArray array = response.optJSONArray("data");
				int index = 0;
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.optJSONObject(i);
					Theme theme = new Theme(item);

					// The excluded theme is left out, so positions refer to the filtered list, not
					// the raw JSON array.
					if (ProductHelper.isExcludedTheme(theme.id)) {
						continue;
					}

					// Records the preselected theme's position in the filtered list. With no id or
					// no match, index stays 0 and the first theme is preselected.
					if (!AppUtils.isNullOrNullString(selectedThemeId) && selectedThemeId.equals(String.valueOf(theme.id))) {
						index = themes.size();
					}

					themes.add(theme);
				}
				themeAdapter.setThemes(themes);
				themeAdapter.setSelectedPosition(index);
				selectedTheme = themes.isEmpty() ? null : themes.get(index);
			}
		}, productId);
	}

	/** --- Adapter and Decoration --- */
	public static class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private Context context;
		private ArrayList<Theme> themes;
		private OnThemeSelectListener listener;
		private int selectedPosition;
		private int cellSize;

		public interface OnThemeSelectListener {
			void onThemeSelected(Theme theme);
		}

		public ThemeAdapter(Context context, ArrayList<Theme> themes, OnThemeSelectListener listener) {
			this.context = context;
			this.themes = themes;
			this.listener = listener;
			// Integer halving comes first and the 70% after, e.g. screenWidth 1080 gives 540 * 0.7
			// = 378.
			this.cellSize = (int) (EditorSdk.screenWidth / 2 *0.7F);
			selectedPosition = 0;
		}

		// Scales the bitmap's size to fit inside a square of the given size.
		private Rect computeCellBounds(Bitmap bitmap, int cellSize) {
			int origH = bitmap.getHeight();
			int origW = bitmap.getWidth();

			int tempWidth = cellSize * origW;
			int tempHeight = cellSize * origH;

			if (tempWidth <= tempHeight) {
				tempHeight = cellSize;
				cellSize = tempWidth / origH;
			} else {
				tempHeight = tempHeight / origW;
			}

			return new Rect(0, 0, cellSize, tempHeight);
		}

		public void setThemes(ArrayList<Theme> themes) {
			this.themes = themes;
			notifyDataSetChanged();
		}

		/**
		 * Does not refresh by itself. The fragment calls it right after setThemes, whose
		 * notifyDataSetChanged triggers the rebind.
		 */
		public void setSelectedPosition(int index) {
			this.selectedPosition = index;
		}

		@Override
		public int getItemCount() {
			return themes == null ? 0 : themes.size();
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
			if (holder instanceof ThemeViewHolder) {
				// INVISIBLE rather than GONE, so the cell keeps its layout whether checked or not.
				if (position == selectedPosition) {
					((ThemeViewHolder) holder).checkedIcon.setVisibility(View.VISIBLE);
				} else {
					((ThemeViewHolder) holder).checkedIcon.setVisibility(View.INVISIBLE);
				}

				final Theme theme = themes.get(position);
				((ThemeViewHolder) holder).theme = theme;

				if (((ThemeViewHolder) holder).imageTarget != null) {
					Glide.with(context).clear(((ThemeViewHolder) holder).imageTarget);
				}
				((ThemeViewHolder) holder).imageTarget = Glide.with(context)
						.asBitmap()
						.load(theme.image)
						.into(new CustomTarget<Bitmap>(cellSize, cellSize) {
									@Override
									public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
										// The shadow is resized to the scaled image plus 8dp, so
										// it frames the image as loaded rather than the square
										// placeholder.
										Rect rect = computeCellBounds(resource, cellSize);
										FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(rect.width() + AppUtils.dpToPx(context, 8), rect.height() + AppUtils.dpToPx(context, 8));
										lp.gravity = Gravity.CENTER;
										((ThemeViewHolder) holder).shadowView.setLayoutParams(lp);

										((ThemeViewHolder) holder).themeImage.setImageBitmap(resource);
									}

									@Override
									public void onLoadCleared(Drawable placeholder) {
									}
								}
						);

				((ThemeViewHolder) holder).titleText.setText(theme.title);
				((ThemeViewHolder) holder).newBadge.setVisibility(View.GONE);

				// With no listener, cells are not clickable and the selection only changes through
				// setSelectedPosition.
				if (listener != null) {
					((ThemeViewHolder) holder).cardView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							listener.onThemeSelected(theme);
							// position is the one captured at bind time. The full refresh moves
							// the check mark off the previously selected cell.
							selectedPosition = position;
							notifyDataSetChanged();
						}
					});
				}
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View view = inflater.inflate(R.layout.com_tt_editor_cell_card_theme, parent, false);

			ThemeViewHolder holder = new ThemeViewHolder(view);

			// The image view is always a cellSize square. The placeholder bitmap and a matching
			// shadow are shown until the real image arrives.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(cellSize, cellSize);
			holder.themeImage.setLayoutParams(lp);

			Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.photo_none_square);
			holder.themeImage.setImageBitmap(bm);

			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(bm.getWidth() + AppUtils.dpToPx(context, 8), bm.getHeight() + AppUtils.dpToPx(context, 8));
			layoutParams.gravity = Gravity.CENTER;
			holder.shadowView.setLayoutParams(layoutParams);

			return new ThemeViewHolder(view);
		}

		public class ThemeViewHolder extends RecyclerView.ViewHolder {
			public Theme theme;
			public CustomTarget<Bitmap> imageTarget;
			public View cardView;
			public View shadowView;
			public ImageView themeImage;
			public ImageView checkedIcon;
			public AutoResizeTextView newBadge;
			public TextView titleText;

			public ThemeViewHolder(View view) {
				super(view);

				cardView = view;
				shadowView = view.findViewById(R.id.view_shadow);
				themeImage = (ImageView) view.findViewById(R.id.img_theme);
				checkedIcon = (ImageView) view.findViewById(R.id.img_checked);
				newBadge = (AutoResizeTextView) view.findViewById(R.id.txt_new);

				titleText = (TextView) view.findViewById(R.id.txt_title);
				titleText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Assumes two columns: even positions are the left column and odd positions the right.
	 */
	public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
		private final float spacing;

		public GridSpacingDecoration(float spacing) {
			this.spacing = spacing;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			int position = parent.getChildAdapterPosition(view);
			if (position == RecyclerView.NO_POSITION) {
				return;
			}

			// Each side of the column gap gets half the spacing, so the total gap equals spacing.
			// For example, 6px becomes 3px on each side.
			if (position % 2 == 0) {
				outRect.right = (int) (spacing / 2);
				outRect.left = 0;
			} else {
				outRect.left = (int) (spacing / 2);
				outRect.right = 0;
			}

			// The first row (positions 0 and 1) gets no top inset; every later row is spaced by
			// the full amount.
			if (position < 2) {
				outRect.top = 0;
			} else {
				outRect.top = (int) spacing;
			}
		}
	}
}
