/*
 * Holds two process-wide static SparseArray caches keyed by int, one for strings and one for
 * string lists.
 */
package app.editor.helper;

import android.util.SparseArray;

import java.util.ArrayList;

public class ProductCaches {

    public static SparseArray<String> stringCache = new SparseArray<>();
    public static SparseArray<ArrayList<String>> stringListCache = new SparseArray<>();
}
