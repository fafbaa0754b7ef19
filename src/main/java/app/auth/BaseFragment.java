/*
 * Base fragment that inflates a layout chosen by the subclass and then calls the subclass hooks in
 * a fixed order: initViews on the new root, restoreState with the saved bundle, then setupViews,
 * so views exist before state and setup touch them. On detach it calls releaseResources before
 * clearData, then clears viewCreated and layoutInflater.
 */
package app.auth;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    protected View rootView;
    protected LayoutInflater layoutInflater;

    protected boolean viewCreated = false;

    /**
     * The return type is inferred from the assignment with no check, so a wrong target type fails
     * with ClassCastException at the caller.
     */
    public final <E extends View> E findView(View view, int id){
        return view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.layoutInflater = inflater;
        viewCreated = true;
        // Inflating with a null parent drops the layout root's layout_ parameters.
        rootView = inflater.inflate(getLayoutResId(), null);
        // Consume all touches so they don't reach views underneath this fragment
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        initViews(rootView);
        restoreState(savedInstanceState);
        setupViews();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        releaseResources();
        clearData();
        viewCreated = false;
        layoutInflater = null;
    }

    protected abstract void initViews(View rootView);
    protected abstract void setupViews();
    protected abstract void restoreState(Bundle savedInstanceState);
    protected abstract int getLayoutResId();

    public boolean canGoBack(){
        return true;
    }

    protected abstract void releaseResources();
    protected abstract void clearData();
}
