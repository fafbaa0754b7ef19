/*
 * Shows a title, a scrollable message and up to two buttons, and reports clicks to a
 * ButtonListener. The factory fills a TextDialogData. onCreateDialog inflates the layout, wires
 * both buttons and calls updateViews, which also measures the message to cap the scroll area.
 * setupCheckBox, usable once the dialog exists, adds a checkbox that keeps the right button
 * disabled until it is ticked. The texts survive re-creation through the bundle, but the listener
 * and the cancelable flag do not.
 */
package app.dialog2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringResources;
import app.util2.AppUtils;

public class TextDialogFragment extends DialogFragment implements View.OnClickListener
{
	public static TextDialogFragment newInstance(final String title, final String message, final String left, final String right, final ButtonListener listener)
	{
		return newInstanceWithCancel(title, message, left, right, listener, true);
	}

	public static TextDialogFragment newInstanceWithCancel(final String title, final String message, final String left, final String right, final ButtonListener listener, final boolean cancelable)
	{
		TextDialogFragment f = new TextDialogFragment();

		TextDialogData data = new TextDialogData();
		f.data = data;

		data.title = title;
		data.message = message;
		data.leftText = left;
		data.rightText = right;
		data.listener = listener;

		f.cancelable = cancelable;

		return f;
	}

	private TextDialogData data;
	private Dialog dialog;

	private TextView titleView;
	private TextView messageView;
	private ScrollView scrollView;

	private Button leftButton;
	private Button rightButton;
	
	private CheckBox checkBox;

	private boolean cancelable = true;

	/**
	 * The right-button rule reads the left button's visibility, so left must be set first. Only
	 * the title block sits inside the try, so a failure there is printed and the rest still runs.
	 */
	private void updateViews()
	{
		try
		{
			if (titleView != null)
			{
				if (AppUtils.isNullOrNullString(data.title))
				{
					titleView.getLayoutParams().height = AppUtils.dpToPx(getActivity(), 10);
				}
				else
				{
					titleView.setText(data.title);
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if (messageView != null)
		{
			if (AppUtils.isNullOrNullString(data.message))
			{
				// An absent message collapses to a 10 dp strip but is still measured below.
				messageView.getLayoutParams().height = AppUtils.dpToPx(getActivity(), 10);
			}
			else
			{
				messageView.setText(data.message);
			}

			// Measured with the width limited to the screen width, so long text wraps. The
			// result decides whether the scroll area is capped.
			messageView.measure(View.MeasureSpec.makeMeasureSpec(messageView.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			messageView.layout(0, 0, messageView.getMeasuredWidth(), messageView.getMeasuredHeight());

			// Example: text measuring 500 dp tall exceeds 300 dp, so the scroll view is fixed at
			// 300 dp and the rest scrolls. Text under 300 dp leaves the scroll view's layout
			// height alone.
			if (messageView.getMeasuredHeight() > AppUtils.dpToPx(getActivity(), 300))
			{
				if (scrollView != null)
				{
					ViewGroup.LayoutParams lp = scrollView.getLayoutParams();
					lp.height = AppUtils.dpToPx(getActivity(), 300);
				}
			}
		}

		if (leftButton != null)
		{
			if (AppUtils.isNullOrNullString(data.leftText))
			{
				leftButton.setVisibility(View.GONE);
			}
			else
			{
				leftButton.setText(data.leftText);
				leftButton.setVisibility(View.VISIBLE);
			}
		}

		if (rightButton != null)
		{
			// Same rule as the edit dialog: the right button hides only when it has no text while
			// the left one shows. With both absent it shows the confirm string, which is written
			// into data and so saved.
			if (AppUtils.isNullOrNullString(data.rightText) && leftButton.getVisibility() != View.GONE)
			{
				rightButton.setVisibility(View.GONE);
			}
			else
			{
				if (AppUtils.isNullOrNullString(data.rightText))
				{
					data.rightText = this.getString(StringResources.com_tt_confirm);
				}
				rightButton.setText(data.rightText);
				rightButton.setVisibility(View.VISIBLE);
			}
		}
	}

	public TextDialogData getData()
	{
		return data;
	}

	public String getTitle()
	{
		// Returns null until onCreateDialog has found the title view, then returns the displayed
		// title text.
		return (titleView == null) ? null : titleView.getText().toString();
	}

	/**
	 * Needs the checkbox and right button that onCreateDialog finds, so it only works after the
	 * dialog is created.
	 */
	public void setupCheckBox(){
		checkBox.setVisibility(View.VISIBLE);
		checkBox.setOnCheckedChangeListener(checkedListener);
		// An alpha of 125 out of 255 dims the disabled button, the same value checkedListener sets
		// when the box is unticked.
		rightButton.getBackground().setAlpha(125);
		rightButton.setEnabled(false);
	}
	
	/**
	 * Ticking restores full alpha 255 and enables the right button, and unticking reverses both.
	 */
	CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(checkBox.isChecked()){
				rightButton.setEnabled(true);
				rightButton.getBackground().setAlpha(255);
			}else{
				rightButton.setEnabled(false);
				rightButton.getBackground().setAlpha(125);
			}
		}
	};
	
	/**
	 * Executing the add first builds the views from the old data, then the new data is swapped in
	 * and updateViews repaints them.
	 */
	public void showWithData(FragmentManager manager, String tag, TextDialogData data)
	{
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		ft.commit();
		manager.executePendingTransactions();

		this.data = data;
		updateViews();
	}

	@Override
	public void onClick(View v)
	{
		// Without a listener either button just dismisses; with one, closing is left to the
		// listener.
		if (v == leftButton)
		{
			ButtonListener listener = data.listener;
			if (listener != null)
			{
				listener.onLeftClick(this);
			}
			else
			{
				dialog.dismiss();
			}
		}
		else if (v == rightButton)
		{
			ButtonListener listener = data.listener;
			if (listener != null)
			{
				listener.onRightClick(this);
			}
			else
			{
				dialog.dismiss();
			}
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// A system-re-created fragment has no data, so the texts come from the bundle while the
		// listener stays null. Both buttons then only dismiss.
		if (savedInstanceState != null && data == null)
		{
			data = new TextDialogData();
			data.title = savedInstanceState.getString("title");
			data.message = savedInstanceState.getString("message");
			data.leftText = savedInstanceState.getString("left");
			data.rightText = savedInstanceState.getString("right");
		}

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View contentView = inflater.inflate(LayoutRes.com_tt_design_text_dialog_layout, null);

		titleView = (TextView) contentView.findViewById(IdRes.title);
		messageView = (TextView) contentView.findViewById(IdRes.message);
		scrollView = (ScrollView) contentView.findViewById(IdRes.message_scroll);
		
		leftButton = (Button) contentView.findViewById(IdRes.left_button);
		leftButton.setOnClickListener(this);

		rightButton = (Button) contentView.findViewById(IdRes.right_button);
		rightButton.setOnClickListener(this);

		checkBox = (CheckBox) contentView.findViewById(IdRes.message_checkbox);
		
		updateViews();

		dialog = new Dialog(getActivity());

		Window wind = dialog.getWindow();
		wind.requestFeature(Window.FEATURE_NO_TITLE);
		wind.setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setTitle(null);
		dialog.setContentView(contentView);
		// Applies the flag through DialogFragment so back presses and outside touches respect it.
		// The flag is not saved, so re-creation resets it to true.
		this.setCancelable(cancelable);
		return dialog;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		{
			TextDialogData data = this.data;
			outState.putString("title", data.title);
			outState.putString("message", data.message);
			outState.putString("left", data.leftText);
			outState.putString("right", data.rightText);
		}
	}

	@Override
	public void show(FragmentManager manager, String tag)
	{
		// Any exception while adding or executing the transaction is printed and swallowed, so a
		// failed show returns normally with no dialog.
		try
		{
			FragmentTransaction ft = manager.beginTransaction();
			ft.add(this, tag);
			ft.commit();
			manager.executePendingTransactions();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
