/*
 * Builds the picker's color choices: each hex string in a fixed palette becomes a small bitmap,
 * either a filled circle for a real color or a scaled drawable for the lone "#" entry.
 * getAllSwatches makes one swatch per palette entry in array order, and each constructor draws its
 * bitmap at once.
 */
package app.picker2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;

import app.auth.DrawableRes;

import java.util.ArrayList;

import app.util2.AppUtils;
import app.util2.BitmapUtils;

public class ColorSwatch {
    public String hexCode;
    public Bitmap swatch;

    /**
     * Every entry but the last is "#RRGGBB" for Color.parseColor; the final "#" is caught in
     * createSwatch and drawn from a drawable resource instead.
     */
    public static String[] colors = new String[] {
            "#000000", "#FFFFFF", "#F44E3B", "#D33115", "#9F0500", "#FE9200", "#E27300", "#C45100",
            "#FCDC00", "#FCC400", "#FB9E00", "#DBDF00", "#B0BC00", "#808900", "#A4DD00", "#68BC00",
            "#194D33", "#68CCCA", "#16A5A5", "#0C797D", "#73D8FF", "#009CE0", "#0062B1", "#AEA1FF",
            "#7B64FF", "#653294", "#FDA1FF", "#FA28FF", "#AB149E", "#333333", "#4D4D4D", "#666666",
            "#808080","#999999","#B3B3B3", "#CCCCCC", "#",
    };

    public ColorSwatch(Context context, String hexCode) {
        this.hexCode = hexCode;
        swatch = createSwatch(context, hexCode);
    }

    public static ArrayList<ColorSwatch> getAllSwatches(Context context) {
        ArrayList<ColorSwatch> swatches = new ArrayList<>();
        for (String hexCode : colors) {
            swatches.add(new ColorSwatch(context, hexCode));
        }
        return swatches;
    }

    //region Swatch circle drawing
    public Bitmap createSwatch(Context context, String hexCode) {
        int size = AppUtils.dpToPx(context, 20);
        Bitmap bitmap = null;
        if (hexCode.equals("#")) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), DrawableRes.ic_palette_rgb);
            // Makes the icon's height equal the circle size and scales the width by the same
            // factor; e.g. a 120 px tall icon with a 60 px target gets scale 0.5.
            float scale =  (float) size / (float) bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } else {
            bitmap = BitmapUtils.createCircle(size, size, Color.parseColor(hexCode));
        }
        return bitmap;
    }
    //endregion
}
