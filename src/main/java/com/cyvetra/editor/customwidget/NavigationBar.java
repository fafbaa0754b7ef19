/*
 * Builds a title bar from XML attributes: a centred title fills the whole bar, and a left and a
 * right button sit over its edges. Each button is a RelativeLayout holding an image, with a text
 * view stretched over the image's bounds. The constructor reads the styled attributes once, passes
 * them to the three init methods and then recycles them. Taps released on either image go to the
 * single ButtonClickListener. The public setters change the text, images, sizes and margins
 * afterwards.
 */
package com.cyvetra.editor.customwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvetra.editor.TTBasicActivity;

import res.Styleable;

public class NavigationBar extends RelativeLayout {
	
	private RelativeLayout rightButton, leftButton;
	private ImageView leftImage, rightImage;
	private TextView titleText, rightText, leftText;
	
	private ButtonClickListener buttonListener;
	
	/**
	 * Converts density-independent pixels to pixels using the display density; for example, 70 dp
	 * at a density of 2.0 gives 140 px.
	 */
	public static float dpToPixels(Context context, float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
	
	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The typed array has to stay open until the three init methods below have read from it,
		// so recycle must remain the last step.
		TypedArray attr = context.obtainStyledAttributes(attrs, Styleable.NavigationBar);
		titleText = new TextView(context);
		rightButton = new RelativeLayout(context);
		leftButton = new RelativeLayout(context);
		
		// Fixed ids identify the children inside this RelativeLayout. The title is added first, so
		// the two buttons, added after it, draw on top of it.
		this.titleText.setId(10);
		this.rightButton.setId(20);
		this.leftButton.setId(30);
		
		this.addView(titleText);
		this.addView(rightButton);
		this.addView(leftButton);
		
		initTitle(context, attr);
		initRightButton(context, attr);
		initLeftButton(context, attr);
		
		attr.recycle();
	}
	
	private void initTitle(Context context, TypedArray attr) {
		// When attributes are missing, the title falls back to no text, a fully transparent colour
		// (0x00000000 in ARGB) and 14 raw pixels, because the size is applied in COMPLEX_UNIT_PX.
		titleText.setText(attr.getString(Styleable.NavigationBar_com_tt_editor_navbar_title_text_nav));
		titleText.setTextColor(attr.getColor(Styleable.NavigationBar_com_tt_editor_navbar_title_textColor, 0x00000000));
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, attr.getDimensionPixelSize(Styleable.NavigationBar_com_tt_editor_navbar_title_textSize, 14));
		
		// The title fills the whole bar and centres its text, so its position does not depend on
		// the buttons that overlay its edges.
		RelativeLayout.LayoutParams titleLayout = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		titleText.setLayoutParams(titleLayout);
		
		titleText.setGravity(Gravity.CENTER);
		titleText.setEllipsize(TextUtils.TruncateAt.END);
	}
	
	private void initRightButton(Context context, TypedArray attr) {
		// The width comes from the size attribute, truncated to whole pixels, or is 70 dp when the
		// attribute is absent; the height always matches the bar.
		int defaultDimens = (int) dpToPixels(context, 70);
		RelativeLayout.LayoutParams rightButtonLayout = new RelativeLayout.LayoutParams((int) attr.getDimension(Styleable.NavigationBar_com_tt_editor_navbar_right_size, defaultDimens), LayoutParams.MATCH_PARENT);
		rightButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		rightButtonLayout.rightMargin = (int) attr.getDimension(Styleable.NavigationBar_com_tt_editor_navbar_right_marginRight, 0);
		this.rightButton.setLayoutParams(rightButtonLayout);
		
		rightImage = new ImageView(context);
		rightImage.setId(31);
		// A result of -1 means the source attribute is missing, and the image is then left empty.
		int resId = attr.getResourceId(Styleable.NavigationBar_com_tt_editor_navbar_right_src, -1);
		if(resId != -1) rightImage.setImageResource(resId);
		
		RelativeLayout.LayoutParams rightImageLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rightImage.setLayoutParams(rightImageLayout);
		rightImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		rightButton.addView(rightImage);
		
		rightText = new TextView(context);
		rightText.setText(attr.getString(Styleable.NavigationBar_com_tt_editor_navbar_right_text));
		rightText.setTextColor(attr.getColor(Styleable.NavigationBar_com_tt_editor_navbar_right_textColor, 0x00000000));
		rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, attr.getDimensionPixelSize(Styleable.NavigationBar_com_tt_editor_navbar_right_textSize, 14));
		
		// Aligning all four edges to the image gives the text exactly the image's bounds, so a
		// label and an icon can share the button with the text centred over it.
		RelativeLayout.LayoutParams rightTextLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rightTextLayout.addRule(RelativeLayout.ALIGN_LEFT, rightImage.getId());
		rightTextLayout.addRule(RelativeLayout.ALIGN_TOP, rightImage.getId());
		rightTextLayout.addRule(RelativeLayout.ALIGN_RIGHT, rightImage.getId());
		rightTextLayout.addRule(RelativeLayout.ALIGN_BOTTOM, rightImage.getId());
		rightText.setLayoutParams(rightTextLayout);
		rightText.setGravity(Gravity.CENTER);
		rightText.setEllipsize(TextUtils.TruncateAt.END);
		rightButton.addView(rightText);
		
		// A visible value of 0 hides the button with INVISIBLE, so it still keeps its space in the
		// layout; any other value, or no attribute, leaves it shown.
		if(attr.getInt(Styleable.NavigationBar_com_tt_editor_navbar_right_visible, 1) == 0)
			rightButton.setVisibility(View.INVISIBLE);
		// The listener is attached to the image, not to the button container, and it forwards a
		// released tap only when a ButtonClickListener has been set.
		rightImage.setOnTouchListener(new TTBasicActivity.PressListener() {
			
			@Override
			public void onTapRelease(View view) {
				if (buttonListener != null) buttonListener.onRightClick();
			}
			
		});
		
		
	}
	
	/**
	 * Mirrors initRightButton for the left edge, using leftMargin instead of rightMargin and id 11
	 * for the image.
	 */
	private void initLeftButton(Context context, TypedArray attr) {
		int defaultDimens = (int) dpToPixels(context, 70);
		RelativeLayout.LayoutParams leftButtonLayout = new RelativeLayout.LayoutParams(
				(int) attr.getDimension(Styleable.NavigationBar_com_tt_editor_navbar_left_size, defaultDimens),
				LayoutParams.MATCH_PARENT);
		
		leftButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		leftButtonLayout.leftMargin = (int) attr.getDimension(Styleable.NavigationBar_com_tt_editor_navbar_left_marginLeft, 0);
		this.leftButton.setLayoutParams(leftButtonLayout);
		
		leftImage = new ImageView(context);
		leftImage.setId(11);
		int resId = attr.getResourceId(Styleable.NavigationBar_com_tt_editor_navbar_left_src, -1);
		if(resId != -1) leftImage.setImageResource(resId);
		
		RelativeLayout.LayoutParams leftImageLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		leftImage.setLayoutParams(leftImageLayout);
		leftImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		leftButton.addView(leftImage);
		
		leftText = new TextView(context);
		leftText.setText(attr.getString(Styleable.NavigationBar_com_tt_editor_navbar_left_text));
		leftText.setTextColor(attr.getColor(Styleable.NavigationBar_com_tt_editor_navbar_left_textColor, 0x00000000));
		leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, attr.getDimensionPixelSize(Styleable.NavigationBar_com_tt_editor_navbar_left_textSize, 14));
		
		RelativeLayout.LayoutParams leftTextLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		leftTextLayout.addRule(RelativeLayout.ALIGN_LEFT, leftImage.getId());
		leftTextLayout.addRule(RelativeLayout.ALIGN_TOP, leftImage.getId());
		leftTextLayout.addRule(RelativeLayout.ALIGN_RIGHT, leftImage.getId());
		leftTextLayout.addRule(RelativeLayout.ALIGN_BOTTOM, leftImage.getId());
		leftText.setLayoutParams(leftTextLayout);
		leftText.setGravity(Gravity.CENTER);
		leftText.setEllipsize(TextUtils.TruncateAt.END);
		leftButton.addView(leftText);
		
		if(attr.getInt(Styleable.NavigationBar_com_tt_editor_navbar_left_visible, 1) == 0)
			leftButton.setVisibility(View.INVISIBLE);
		leftImage.setOnTouchListener(new TTBasicActivity.PressListener() {
			
			@Override
			public void onTapRelease(View view) {
				if (buttonListener != null) buttonListener.onLeftClick();
			}
			
		});
	}
	
	

/*
* BUTTON CLICK LISTENER
*/
	
	public interface ButtonClickListener {
		/**
		 * Called by the touch listeners set in initLeftButton and initRightButton each time a tap
		 * on the matching image is released.
		 */
		public void onLeftClick();
		public void onRightClick();
	}
	
/*
* METHODS
*/
	//
	// Nav Title
	//
	
	public void setNavTitle(String text) {
		titleText.setText(text);
	}
	
	public void setNavTitle(int resId) {
		// Resolves a string resource id, whereas the String overload sets the text as given.
		titleText.setText(resId);
	}
	
	public void setNavTitleColor(int color) {
		titleText.setTextColor(color);
	}
	
	public void setNavTitleSize(float dimen) {
		// setTextSize(float) takes scaled pixels (sp), while the constructor applies attribute
		// sizes in raw pixels, so equal numbers can give different sizes.
		titleText.setTextSize(dimen);
	}
	
	//
	// Nav Left Button
	//
	
	public void setNavLeftMargin(int margin) {
		// Sets only the left margin and resets top, right and bottom to 0 through
		// setNavLeftButtonMargins.
		this.setNavLeftButtonMargins(margin, 0, 0, 0);
	}
	
	//
	// Nav Left Image
	//
	
	public void setNavLeftImage(int resId) {
		leftImage.setImageResource(resId);
	}
	
	public void setNavLeftImage(Bitmap bmp) {
		leftImage.setImageBitmap(bmp);
	}
	
	public void setNavLeftImageMargin(int margin) {
		// Applies the same margin on all four sides of the image inside its button.
		this.setNavLeftImageMargins(margin, margin, margin, margin);
	}
	
	//
	// Nav Left Text
	//
	
	public void setNavLeftText(String text) {
		leftText.setText(text);
	}
	
	public void setNavLeftText(int resId) {
		leftText.setText(resId);
	}
	
	public void setNavLeftTextSize(float dimen) {
		// Scaled pixels, as in setNavTitleSize.
		leftText.setTextSize(dimen);
	}
	
	public void setNavLeftTextColor(int color) {
		leftText.setTextColor(color);
	}
	
	//
	// Nav Right Button
	//
	
	public void setNavRightMargin(int margin) {
		// Sets only the right margin and resets left, top and bottom to 0 through
		// setNavRightButtonMargins.
		this.setNavRightButtonMargins(0, 0, margin, 0);
	}

	//
	// Nav Right Image
	//
	
	public void setNavRightImage(int resId) {
		rightImage.setImageResource(resId);
	}
	
	public void setNavRightImage(Bitmap bmp) {
		rightImage.setImageBitmap(bmp);
	}
	
	public void setNavRightImageMargin(int margin) {
		this.setNavRightImageMargins(margin, margin, margin, margin);
	}
	
	public void setNavRightAlpha(int alpha) {
		// ImageView.setAlpha(int) takes values from 0 to 255; above 125 the image is enabled, and
		// at 125 or below it is disabled, so 126 enables it and 125 disables it.
		rightImage.setAlpha(alpha);
		if(alpha > 125) {
			rightImage.setEnabled(true);
		} else
			rightImage.setEnabled(false);
	}

	//
	// Nav Right Text
	//
	
	public void setNavRightText(String text) {
		rightText.setText(text);
	}
	
	public void setNavRightText(int resId) {
		rightText.setText(resId);
	}
	
	public void setNavRightTextSize(float dimen) {
		// Scaled pixels, as in setNavTitleSize.
		rightText.setTextSize(dimen);
	}
	
	public void setNavRightTextColor(int color) {
		rightText.setTextColor(color);
	}
	
	/**
	 * Changes the margins on the existing layout params in place, without calling setLayoutParams
	 * or requestLayout, so the new values appear only once a layout pass runs.
	 */
	public void setNavLeftButtonMargins(int left, int top, int right, int bottom) {
		if(leftButton != null) {
			RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) leftButton.getLayoutParams();
			parms.setMargins(left, top, right, bottom);
		}
	}
	
	/**
	 * Same in-place update as setNavLeftButtonMargins, applied to the left image's params inside
	 * its button.
	 */
	public void setNavLeftImageMargins(int left, int top, int right, int bottom) {
		if(leftImage != null) {
			RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) leftImage.getLayoutParams();
			parms.setMargins(left, top, right, bottom);
		}
	}
	
	/**
	 * Same in-place update as setNavLeftButtonMargins, applied to the right button's params.
	 */
	public void setNavRightButtonMargins(int left, int top, int right, int bottom) {
		if(rightButton != null) {
			RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) rightButton.getLayoutParams();
			parms.setMargins(left, top, right, bottom);
		}
	}
	
	/**
	 * Same in-place update as setNavLeftButtonMargins, applied to the right image's params inside
	 * its button.
	 */
	public void setNavRightImageMargins(int left, int top, int right, int bottom) {
		if(rightImage != null) {
			RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) rightImage.getLayoutParams();
			parms.setMargins(left, top, right, bottom);
		}
	}
	
	/**
	 * Returns the live container, so callers can change its children or layout directly.
	 */
	public RelativeLayout getNavLeftButton() {
		return this.leftButton;
	}
	
	public ImageView getNavLeftImage() {
		return this.leftImage;
	}
	
	public RelativeLayout getNavRightButton() {
		return this.rightButton;
	}
	
	public ImageView getNavRightImage() {
		return this.rightImage;
	}
	
	/**
	 * Replaces any earlier listener; passing null stops both callbacks, because each call site
	 * checks for null.
	 */
	public void setButtonClickListener(ButtonClickListener buttonListener) {
		this.buttonListener = buttonListener;
	}
}
