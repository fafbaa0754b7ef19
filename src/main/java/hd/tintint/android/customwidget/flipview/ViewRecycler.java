/*
 * Keeps detached item views per view type, keyed by adapter position, so they can be handed back
 * out instead of being inflated again. setViewTypeCount must run first: it builds one SparseArray
 * per type, and with a single type singleTypeScraps points at the first heap so lookups skip the
 * array index. addScrapView files a view under its position, and getScrapView returns the view for
 * that position if present, else the last one stored for the type.
 */
package hd.tintint.android.customwidget.flipview;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;

public class ViewRecycler {
    private int viewTypeCount;

    private SparseArray<ScrapView>[] scrapHeaps;
    private SparseArray<ScrapView> singleTypeScraps;

    /**
     * Returns null for an empty heap. An exact position hit is removed and returned as is;
     * otherwise the entry with the largest key is taken, since SparseArray keeps keys sorted, and
     * it is marked not in use.
     */
    static ScrapView pollScrap(SparseArray<ScrapView> heap, int position) {
        int size = heap.size();
        if (size > 0) {
            // Prefer the scrap stored at this exact position.
            ScrapView rv = heap.get(position, null);
            if (rv != null) {
                heap.remove(position);
                return rv;
            }
            // Otherwise take the last scrap of this view type.
            rv = heap.valueAt(size - 1);
            heap.removeAt(size - 1);
            rv.inUse = false;
            return rv;
        }
        return null;
    }

    @TargetApi(14)
    void addScrapView(View scrap, int position, int viewType) {
        ScrapView sv = new ScrapView(scrap, true);
        if (viewTypeCount == 1) {
            singleTypeScraps.put(position, sv);
        } else {
            scrapHeaps[viewType].put(position, sv);
        }
        // setAccessibilityDelegate exists only from API level 14, hence the version check before
        // clearing the delegate on a view kept for reuse.
        if (Build.VERSION.SDK_INT >= 14) {
            scrap.setAccessibilityDelegate(null);
        }
    }

    ScrapView getScrapView(int position, int viewType) {
        if (viewTypeCount == 1) {
            return pollScrap(singleTypeScraps, position);
        } else if (viewType >= 0 && viewType < scrapHeaps.length) {
            return pollScrap(scrapHeaps[viewType], position);
        }
        return null;
    }

    void markAllScrapUnused() {
        for (SparseArray<ScrapView> heap : scrapHeaps) {
            for (int i = 0; i < heap.size(); ++i) {
                ScrapView sv = heap.valueAt(i);
                sv.inUse = false;
            }
        }
    }

    void setViewTypeCount(int viewTypeCount) {
        if (viewTypeCount < 1) {
            throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
        }
        // Heaps are rebuilt only on the first call or when the count changes, and rebuilding drops
        // all stored scrap.
        if (singleTypeScraps == null || viewTypeCount != scrapHeaps.length) {
            SparseArray[] scrapHeaps = new SparseArray[viewTypeCount];
            for (int i = 0; i < viewTypeCount; ++i) {
                scrapHeaps[i] = new SparseArray();
            }
            this.viewTypeCount = viewTypeCount;
            this.singleTypeScraps = scrapHeaps[0];
            this.scrapHeaps = scrapHeaps;
        }
    }

    static class ScrapView {
        View view;
        boolean inUse;

        public ScrapView(View view, boolean inUse) {
            this.view = view;
            this.inUse = inUse;
        }
    }

}
