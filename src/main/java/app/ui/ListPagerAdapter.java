/*
 * Pages through a given list of views, with the page count taken from the list's size. Creating a
 * page is left wholly to the callback, which is expected to add the view to the container and
 * return that view, since isViewFromObject matches by identity and destroyItem casts the object to
 * View and removes it before telling the callback.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pager over a fixed list of views; the callback adds each page to the pager and unbinds it.
 */
public class ListPagerAdapter extends PagerAdapter {
    public interface PagerItemCallback {
        Object instantiateItem(View viewParent, int position);

        void destroyItem(int position, Object object);
    }

    private final List<View> views;
    private final PagerItemCallback callback;

    public ListPagerAdapter(List<View> views, PagerItemCallback callback) {
        this.views = views;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return callback.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        callback.destroyItem(position, object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
