/*
 * Shows tappable option rows under a title and message, with an optional cancel button, and
 * reports the choice to an OptionListener. The factory fills an OptionsDialogData. onCreateDialog
 * inflates the layout, hides the cancel button when the dialog is not cancelable, and calls
 * updateTitles and addOptionViews to build the rows. Each row carries its index as a string tag,
 * which onClick parses back. highlightOption rebuilds the rows with one of them colored.
 */
package app.dialog2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.res.IdRes;
import app.res.LayoutRes;
import app.util2.AppUtils;

import com.cyvetra.android.design.view.AutoResizeTextView;

public class SingleOptionsDialogFragment extends DialogFragment implements View.OnClickListener
{
	public static SingleOptionsDialogFragment newInstance(final String title, final String message, final OptionListener listener, String... options)
	{
		return newInstanceWithCancel(title, message, true, listener, options);
	}

	public static SingleOptionsDialogFragment newInstanceWithCancel(final String title, final String message, final boolean cancelable, final OptionListener listener, String... options)
	{
		SingleOptionsDialogFragment fragment = new SingleOptionsDialogFragment();

		OptionsDialogData data = new OptionsDialogData();
		fragment.data = data;

		data.title = title;
		data.message = message;
		data.listener = listener;
		data.options = options;

		// This flag only decides whether the cancel button shows, because this class never calls
		// setCancelable. It is not saved either, so a re-created fragment shows the button again.
		fragment.cancelable = cancelable;

		return fragment;
	}

	private OptionsDialogData data;

	private Dialog dialog;

	private TextView titleView;
	private TextView subMessageView;
	private LinearLayout optionsContainer;
	
	private boolean cancelable = true;
	private Button cancelButton;
	
	/**
	 * Replaced by the option count on every row build and only compared against 6.
	 */
	private int optionCount = -9527;
	private ScrollView scrollView;
	
	@SuppressLint("InflateParams")
	private void addOptionViews()
	{	
		// Builds nothing when called before the layout has been inflated.
		if (optionsContainer == null)
		{
			return;
		}
		
		optionsContainer.removeAllViews();
		optionCount = data.options.length;
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		for (int i = 0; i < data.options.length; i++)
		{
			String text = data.options[i];
			View optionView = inflater.inflate(LayoutRes.com_tt_design_single_options_dialog_item, null);
			// The index is stored as a String tag, which onClick turns back with Integer.parseInt.
			// Example: three options get the tags "0", "1" and "2".
			optionView.setTag(String.valueOf(i));
			AutoResizeTextView textView = (AutoResizeTextView) optionView.findViewById(IdRes.text);
			
			textView.setText(text);
			optionView.setOnClickListener(this);

			optionsContainer.addView(optionView);
		}
		// Six or more options fix the scroll area at 300 dp so the extra rows scroll; five or
		// fewer keep its layout height.
		if(optionCount >= 6){
			LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
			llp.height = AppUtils.dpToPx(getActivity(), 300);
		}
	}

	private void updateTitles()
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

		if (subMessageView != null)
		{
			if (AppUtils.isNullOrNullString(data.message))
			{
				subMessageView.getLayoutParams().height = AppUtils.dpToPx(getActivity(), 5);
			}
			else
			{
				subMessageView.setText(data.message);
			}
		}
	}
	
	/**
	 * Rebuilds every row as addOptionViews does and colors only the row at index, so an index
	 * outside 0..length-1 colors none. optionsContainer must already exist, which means
	 * onCreateDialog has to have run first.
	 */
	@SuppressLint("InflateParams")
	public void highlightOption(int index)
	{
		optionsContainer.removeAllViews();
		optionCount = data.options.length;
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		for (int i = 0; i < data.options.length; i++)
		{
			String text = data.options[i];
			View optionView = inflater.inflate(LayoutRes.com_tt_design_single_options_dialog_item, null);
			optionView.setTag(String.valueOf(i));
			TextView textView = (TextView) optionView.findViewById(IdRes.text);
			textView.setText(text);
			if(index == i){
				textView.setTextColor(Color.parseColor("#e88621"));
			}
			
			optionView.setOnClickListener(this);

			optionsContainer.addView(optionView);
		}
		
		if (optionCount >= 6)
		{
			LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
			llp.height = AppUtils.dpToPx(getActivity(), 300);
		}
	}

	@Override
	public void onClick(View v)
	{
		// The missing-listener check comes first, so without a listener even an option tap only
		// dismisses. With a listener, closing is left to it.
		OptionListener listener = data.listener;
		if (listener == null)
		{
			dialog.dismiss();
		}
		else if (v == cancelButton)
		{
			listener.onCancelClick(this);
		}
		else
		{
			listener.onItemClick(this, v, Integer.parseInt(v.getTag().toString()));
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// On re-creation the title, message and options come back from the bundle but the listener
		// does not, so every click then dismisses.
		if (savedInstanceState != null && data == null)
		{
			data = new OptionsDialogData();
			data.title = savedInstanceState.getString("title");
			data.message = savedInstanceState.getString("message");
			data.options = savedInstanceState.getStringArray("options");
		}

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View contentView = inflater.inflate(LayoutRes.com_tt_design_single_options_dialog_layout, null);

		titleView = (TextView) contentView.findViewById(IdRes.title);
		subMessageView = (TextView) contentView.findViewById(IdRes.sub_message);
		scrollView = (ScrollView) contentView.findViewById(IdRes.options_scroll);
		optionsContainer = (LinearLayout) contentView.findViewById(IdRes.options_content);

		cancelButton = (Button) contentView.findViewById(IdRes.cancel_button);
		cancelButton.setOnClickListener(this);
		
		if (cancelable == false)
		{
			cancelButton.setVisibility(View.GONE);
			LinearLayout content = (LinearLayout) contentView.findViewById(IdRes.button_area);
			// Without the cancel button, the button area keeps a minimum height of 20 dp.
			content.setMinimumHeight(AppUtils.dpToPx(getActivity(), 20));
		}

		updateTitles();
		addOptionViews();

		dialog = new Dialog(getActivity());

		Window wind = dialog.getWindow();
		wind.requestFeature(Window.FEATURE_NO_TITLE);
		wind.setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setTitle(null);
		dialog.setContentView(contentView);

		return dialog;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		{
			OptionsDialogData data = this.data;
			outState.putString("title", data.title);
			outState.putString("message", data.message);
			outState.putStringArray("options", data.options);
		}
	}

	/**
	 * Unlike the other dialogs, show only adds the fragment synchronously and sets no cursor or
	 * keyboard state.
	 */
	@Override
	public void show(FragmentManager manager, String tag)
	{
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		ft.commit();
		manager.executePendingTransactions();
	}
}
