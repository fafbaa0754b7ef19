/*
 * Shows a dialog with a title, an optional sub-message, one text field and up to two buttons, and
 * passes the typed text to an InputListener. The factory stores an EditDialogData. onCreateDialog
 * inflates the layout, wires the buttons and keyboard action, and calls updateViews to copy that
 * data onto the views. show and showWithData add the fragment synchronously, then place the cursor
 * and request the soft keyboard, using views that transaction created.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringResources;
import app.util2.AppUtils;

public class EditDialogFragment extends DialogFragment implements View.OnClickListener
{
	public static EditDialogFragment newInstance(final String title, final String subMessage, final String defaultText, final String hint, final String left, final String right, final InputListener listener)
	{
		EditDialogFragment fragment = new EditDialogFragment();
		
		EditDialogData data = new EditDialogData();
		fragment.data = data;
		
		data.title = title;
		data.subMessage = subMessage;
		data.defaultText = defaultText;
		data.hint = hint;
		data.leftText = left;
		data.rightText = right;
		data.listener = listener;
		
		return fragment;
	}
	
	public static EditDialogFragment newInstanceSimple(final String title, final String defaultText, final String left, final String right, final InputListener listener)
	{
		return newInstance(title, "", defaultText, "", left, right, listener);
	}

	private EditDialogData data;
	private Dialog dialog;

	private TextView titleView;
	private TextView subMessageView;

	private EditText inputView;

	private Button leftButton;
	private Button rightButton;

	/**
	 * Copies data onto whichever views exist, and the null checks let it run before onCreateDialog
	 * has found them. Left is handled before right because the right button's rule reads the left
	 * button's visibility.
	 */
	private void updateViews()
	{
		if (titleView != null)
		{
			if (AppUtils.isNullOrNullString(data.title))
			{
				// An absent title is not hidden but shrunk to a 10 dp strip, which still leaves a
				// gap.
				titleView.getLayoutParams().height = AppUtils.dpToPx(getActivity(), 10);
			}
			else
			{
				titleView.setText(data.title);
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

		if (subMessageView != null)
		{
			if (AppUtils.isNullOrNullString(data.subMessage))
			{
				subMessageView.getLayoutParams().height = AppUtils.dpToPx(getActivity(), 5);
			}
			else
			{
				subMessageView.setText(data.subMessage);
			}
		}

		if (rightButton != null)
		{
			// The right button hides only when it has no text while the left one shows. Example:
			// left "Cancel" and right null give a lone left button, while left null and right null
			// give a lone right button with the confirm string.
			if (AppUtils.isNullOrNullString(data.rightText) && leftButton.getVisibility() != View.GONE)
			{
				rightButton.setVisibility(View.GONE);
			}
			else
			{
				if (AppUtils.isNullOrNullString(data.rightText))
				{
					// Writing the default back into data makes it what onSaveInstanceState stores.
					data.rightText = this.getString(StringResources.com_tt_confirm);
				}
				rightButton.setText(data.rightText);
				rightButton.setVisibility(View.VISIBLE);
			}
		}

		if (inputView != null)
		{
			if (!AppUtils.isNullOrNullString(data.hint))
			{
				inputView.setHint(data.hint);
			}

			if (!AppUtils.isNullOrNullString(data.defaultText))
			{
				inputView.setText(data.defaultText);
			}
		}
	}

	public EditDialogData getData()
	{
		return data;
	}

	/**
	 * The order matters. Executing the transaction first runs onCreateDialog with the old data,
	 * updateViews then repaints with the new data, and the cursor and keyboard calls need
	 * inputView and dialog to be set.
	 */
	public void showWithData(FragmentManager manager, String tag, EditDialogData data)
	{
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		ft.commit();
		manager.executePendingTransactions();

		this.data = data;
		updateViews();

		// Puts the cursor after any default text, so typing appends to it.
		inputView.setSelection(inputView.getText().length());
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	@Override
	public void onClick(View v)
	{
		if (v == leftButton)
		{
			// With no listener a click only dismisses; with one, the listener must close the
			// dialog itself if it should close.
			InputListener listener = data.listener;
			if (listener != null)
			{
				listener.onLeftClick(this, inputView.getText().toString());
			}
			else
			{
				dialog.dismiss();
			}
		}
		else if (v == rightButton)
		{
			InputListener listener = data.listener;
			if (listener != null)
			{
				listener.onRightClick(this, inputView.getText().toString());
			}
			else
			{
				dialog.dismiss();
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// A system-re-created fragment has no data because the factory was not used, so the texts
		// come from the bundle. The listener is not restored, so both buttons then only dismiss.
		if (savedInstanceState != null && data == null)
		{
			data = new EditDialogData();
			data.title = savedInstanceState.getString("title");
			data.subMessage = savedInstanceState.getString("subMessage");
			data.defaultText = savedInstanceState.getString("defText");
			data.hint = savedInstanceState.getString("hint");
			data.leftText = savedInstanceState.getString("left");
			data.rightText = savedInstanceState.getString("right");
		}

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View contentView = inflater.inflate(LayoutRes.com_tt_design_edittext_dialog_layout, null);

		titleView = (TextView) contentView.findViewById(IdRes.title);
		subMessageView = (TextView) contentView.findViewById(IdRes.sub_message);
		inputView = (EditText) contentView.findViewById(IdRes.input_text);

		inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Search, Done or a hardware Enter key-down all act like a right-button click. The
				// event is only read when the action is neither Search nor Done.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_DONE) || (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
				{
					onClick(rightButton);
					return true;
				}
				return false;
			}
		});

		leftButton = (Button) contentView.findViewById(IdRes.left_button);
		leftButton.setOnClickListener(this);

		rightButton = (Button) contentView.findViewById(IdRes.right_button);
		rightButton.setOnClickListener(this);

		updateViews();

		dialog = new Dialog(getActivity());

		Window wind = dialog.getWindow();
		// requestFeature has to come before setContentView on an Android window.
		wind.requestFeature(Window.FEATURE_NO_TITLE);
		wind.setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setTitle(null);
		dialog.setContentView(contentView);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{

			@Override
			public void onDismiss(DialogInterface dialog)
			{
				try {
					// Hides the keyboard that show and showWithData made always visible; any
					// exception here is dropped.
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
				}
				catch (Exception e) {
					
				}
			}
		});
		
		return dialog;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		{
			// These keys must match the ones read in onCreateDialog, including "defText" for the
			// default text.
			EditDialogData data = this.data;
			outState.putString("title", data.title);
			outState.putString("defText", data.defaultText);
			outState.putString("subMessage", data.subMessage);
			outState.putString("hint", data.hint);
			outState.putString("left", data.leftText);
			outState.putString("right", data.rightText);
		}
	}

	@Override
	public void show(FragmentManager manager, String tag)
	{
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		ft.commit();
		manager.executePendingTransactions();

		// Same cursor and keyboard setup as showWithData, relying on the executed transaction to
		// have created inputView and dialog.
		inputView.setSelection(inputView.getText().length());
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
}
