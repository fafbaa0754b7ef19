/*
 * Base fragment that inflates a subclass's layout and builds it through abstract hooks in a fixed
 * order. Each time the view is created, it logs a "screen" analytics event carrying the subclass's
 * screen name. viewCreated and firstResume let subclasses tell whether a view currently exists and
 * whether onResume has run yet.
 */
package app.core;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;

import java.util.HashMap;

import app.cart.AnalyticsTracker;

public abstract class BaseFragment extends Fragment {

	protected LayoutInflater inflater;
	protected View rootView;
	protected boolean viewCreated = false;
	protected boolean firstResume = true;

    /**
     * Works only after onCreateView has set rootView. Because the cast is unchecked, a wrong E
     * fails with ClassCastException where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    public final <E extends View> E findView(@IdRes int id) {
        return (E) rootView.findViewById(id);
    }


    @SuppressWarnings("unchecked")
    public final <E extends View> E findViewIn(View view, @IdRes int id) {
        return (E) view.findViewById(id);
    }


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		this.inflater = inflater;
		viewCreated = true;

		// Inflating with a null parent means the layout_ attributes on the layout's root element
		// are ignored.
		rootView = inflater.inflate(getLayoutResId(), null);

		// consume touches so they do not reach views underneath
		rootView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}

		});

		// Order matters: views exist before arguments are read, and both exist before initData
		// runs.
		setupViews(rootView);

		loadArguments(savedInstanceState);

		initData();

		HashMap<String, String> paramMap = new HashMap<>();
		paramMap.put("screen", getScreenName());
		AnalyticsTracker.getInstance().logEventWithMap(getContext(), "screen", paramMap);

		return rootView;
	}
	protected abstract void setupViews(View rootView);

	protected abstract String getScreenName();

	protected abstract int getLayoutResId();

	protected abstract void initData();

	protected abstract void loadArguments(Bundle savedInstanceState);

	@Override
	public void onDetach() {
		super.onDetach();
		// On detach, both hooks run, the resume hook first and then the stop hook, before the view
		// flags are reset.
		onResumeHook();
		onStopHook();
		viewCreated = false;
		inflater = null;
	}

	protected abstract void onStopHook();

	protected abstract void onResumeHook();

	@Override
	public void onResume() {
		super.onResume();
		// After the first onResume this stays false for the fragment's lifetime, because nothing
		// here sets it back to true.
		firstResume = false;
	}

	public boolean cleanUp() {
		// By default this always reports true. Subclasses may override it.
		return true;
	}

}
