/*
 * Generates text-size picker choices from 6 to 30, each with a label bitmap, keeping a size only
 * when its computed spacing differs from that of every size kept before it.
 */
package app.picker2;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

import app.auth.ColorRes;
import app.util2.AppUtils;

public class SizeOption {
    public int size;
    public int spacing;
    public static int minSize = 6;
    public static int maxSize = 30;
    public static float sizeFactor = 0.348f;
    public Bitmap bitmap;

    public SizeOption(Context context, int size, float density) {
        this.size = size;
        // Spacing = round(round(size / density) * 0.348 * 2); e.g. size 12 at density 2 gives
        // round(6 * 0.696) = round(4.176) = 4.
        this.spacing = Math.round(Math.round((size/ density)) * sizeFactor * 2);
        this.bitmap = createSizeBitmap(context, size);
    }


    public static ArrayList<SizeOption> generateSizes(Context context, float density) {
        ArrayList<SizeOption> sizes = new ArrayList<>();
        for (int i = minSize; i <= maxSize; i++) {
            SizeOption sizeOption = new SizeOption(context, i, density);
            boolean addThisSize = true;
            for (SizeOption previousSize : sizes) {
                // Scans the kept options; when the spacing repeats, this size is dropped, so the
                // smallest size with a given spacing wins.
                if (previousSize.spacing == sizeOption.spacing) {
                    addThisSize = false;
                    break;
                }
            }
            if (addThisSize) {
                sizes.add(sizeOption);
            }
        }
        return sizes;
    }

    private Bitmap createSizeBitmap(Context context, int size) {
        float textSize = (float) AppUtils.dpToPx(context, 17);
        return AppUtils.textToBitmap(String.valueOf(size),  textSize, context.getResources().getColor(ColorRes.colorWhite));
    }

}
