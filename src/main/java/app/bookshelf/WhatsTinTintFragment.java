/*
 * Shows a static info screen with a titled toolbar, a back button and two images.
 * onActivityCreated registers this page with the parent navigator, sets the toolbar title and
 * wires back to navigator.cleanUp, while initData loads the logo and a product image scaled to the
 * screen width.
 */
package app.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import hd.tintint.l.android.R;
import hd.tintint.l.android.TTApp;
import hd.tintint.l.android.TTBasicActivity;

import app.core.BaseFragment;
import app.tab.TabContainerFragment;
import app.util2.BitmapUtils;

public class WhatsTinTintFragment extends BaseFragment {

	private Toolbar toolbar;
	private ImageView logoImage, productImage;
	private Bitmap logoBitmap, productBitmap;
	private TabContainerFragment navigator;

	private TTBasicActivity activity;
	private Context context;

	private void bindBackButton() {
		View backButton = findViewIn(toolbar, R.id.action_back);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				navigator.cleanUp();
			}
		});
	}

	/**
	 * Replaces the toolbar content with the base toolbar layout; bindBackButton must run after
	 * this, since the back view is looked up inside that layout.
	 */
	private void setToolbarTitle(String title) {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View actionbar = inflater.inflate(R.layout.toolbar_base, null);
		TextView titleText = (TextView) actionbar
				.findViewById(R.id.txt_action_title);
		titleText.setText(title);

		toolbar.removeAllViews();
		toolbar.addView(actionbar);
		toolbar.setContentInsetsAbsolute(0, 0);
	}

	public static WhatsTinTintFragment newInstance() {
		return new WhatsTinTintFragment();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.whats_tintint;
	}

	@Override
	protected void loadArguments(Bundle arguments) {
		// The arguments are unused; only the host activity and parent navigator are captured, and
		// the cast requires a TTBasicActivity.
		context = getActivity();
		activity = (TTBasicActivity) getActivity();
		navigator = (TabContainerFragment) getParentFragment();
	}

	@Override
	protected void onResumeHook() {
		try {
			// Clears both image views on resume; any exception, e.g. from views not yet assigned,
			// is ignored.
			logoImage.setImageBitmap(null);
			productImage.setImageBitmap(null);
		} catch (Exception ignore) {

		}
	}

	@Override
	protected void onStopHook() {

	}

	@Override
	protected void initData() {
		logoBitmap = BitmapUtils.loadBitmap(context,
				R.drawable.tintint_logo_color);
		logoImage.setImageBitmap(logoBitmap);
		Bitmap originBitmap = BitmapUtils.loadBitmap(context,
				R.drawable.products);
		// Float division matters: with a 1080px screen and a 720px source the scale is 1.5, where
		// int division would give 1. Using the same factor on both axes keeps the aspect ratio.
		float scale = (float) TTApp.screenWidthPx / originBitmap.getWidth();
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		productBitmap = Bitmap.createBitmap(originBitmap, 0, 0,
				originBitmap.getWidth(), originBitmap.getHeight(), matrix, true);
		productImage.setImageBitmap(productBitmap);
	}

	@Override
	protected void setupViews(View view) {
		toolbar = (Toolbar) findViewIn(view, R.id.toolBar);
		logoImage = (ImageView) view.findViewById(R.id.logo_image);
		productImage = (ImageView) view.findViewById(R.id.product_image);
	}

	@Override
	protected String getScreenName() {
		return "WhatsTinTint";
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		navigator.setActiveChild(this);
		setToolbarTitle(getString(R.string.whats_tintint));
		bindBackButton();
	}
}
