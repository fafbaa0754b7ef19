/*
 * Builds Toast objects from a custom inflated layout with an optional icon and a message; the
 * returned toast is not shown, so the caller must call show().
 */
package app.toast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.res.IdRes;
import app.res.LayoutRes;

/**
 * Setting a custom view on a Toast is a deprecated API, and this annotation silences that warning.
 */
@SuppressWarnings("deprecation")
public class ToastFactory {
	/**
	 * 自訂Toast，建立包含圖示的Toast
	 * 
	 * @param drawableResId
	 *            - Toast帶入icon
	 * @param msg
	 *            - 帶入訊息
	 * @param duration
	 *            - Toast顯示時間
	 */
	public static Toast makeToastWithIcon(Context context, int drawableResId, String msg, int duration) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(LayoutRes.com_tt_design_toast_layout, null);

		ImageView image = (ImageView) layout.findViewById(IdRes.image);
		// -1 means no icon, which makeToast relies on.
		if (drawableResId == -1) {

			// 不放置圖片
			image.setVisibility(View.GONE);
		} else {

			// 放置傳入圖片
			image.setImageResource(drawableResId);
		}

		TextView text = (TextView) layout.findViewById(IdRes.text);
		text.setText(msg);

		Toast toast = new Toast(context);
		// Passed straight through, so Toast.LENGTH_SHORT or Toast.LENGTH_LONG are the expected
		// values.
		toast.setDuration(duration);
		toast.setView(layout);

		return toast;
	}
	
	/**
	 * 文字Toast
	 */
	public static Toast makeToast(Context context, String msg, int duration) {
		return makeToastWithIcon(context, -1, msg, duration);
	}
	
}
