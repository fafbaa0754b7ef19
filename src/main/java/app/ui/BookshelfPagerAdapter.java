/*
 * Backs a ViewPager with one inflated bookshelf_project_page per project. Each page is inflated,
 * handed to the PageListener to bind, added to the container and returned as its own key;
 * destroyItem removes it and asks the listener to release that position. Because getItemPosition
 * always answers POSITION_NONE, setProjects makes the pager rebuild every page.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

import hd.tintint.l.android.R;
import hd.tintint.l.android.modal.Project;

/**
 * One page per project on the bookshelf; the listener fills each inflated page.
 */
public class BookshelfPagerAdapter extends PagerAdapter {
    public interface PageListener {
        View bindPage(View v, int position);

        void releasePage(int position);
    }

    private final Context context;
    private PageListener listener;
    private List<Project> projects = new ArrayList<>();

    public BookshelfPagerAdapter(Context context) {
        this.context = context;
    }

    public void setListener(PageListener listener) {
        this.listener = listener;
    }

    public void setProjects(List<Project> projects) {
        this.projects = projects;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list from setProjects counts as no pages.
        return projects == null ? 0 : projects.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.bookshelf_project_page, container, false);
        if (listener != null) {
            // The returned view replaces the inflated one, and it is what isViewFromObject later
            // compares against.
            page = listener.bindPage(page, position);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        if (listener != null) {
            listener.releasePage(position);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
