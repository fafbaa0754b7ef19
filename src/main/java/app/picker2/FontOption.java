/*
 * Describes the font picker's entries: each option pairs a font key with a name to show and a
 * preview bitmap decoded from a drawable. The constructor derives both from the key through two
 * parallel if-chains, keyToDisplayName and loadPreview, so a key must appear in both to get a name
 * and an image. getAllFonts builds the fixed list of fifteen options in display order, decoding
 * every preview as it goes.
 */
package app.picker2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.auth.DrawableRes;

import java.util.ArrayList;

public class FontOption {
    /**
     * Null when the key matches none of the known keys in keyToDisplayName.
     */
    public String displayName;
    /**
     * Kept exactly as passed to the constructor; both lookups compare it with equals.
     */
    public String fontKey;
    /**
     * Decoded once in the constructor from the drawable that loadPreview picks for fontKey.
     */
    public Bitmap previewBitmap;

    //region Font family names
    public static String firstChineseDisplayName = "茄子先生字型";
    /**
     * Shown for yeHandwritingKey; naughtyKey uses the name declared just above.
     */
    public static String secondChineseDisplayName = "葉老師字型";
    public static String nunitoFamily =  "Nunito";
    public static String pacificoFamily = "Pacifico";
    public static String dynalightFamily = "Dynalight";
    /**
     * Same text as lobsterKey, so the shown name keeps the "_1.3" suffix.
     */
    public static String lobsterFamily =  "Lobster_1.3";
    public static String radleyFamily = "Radley";
    //endregion

    //region Key and display name
    public static String uheiKey = "Uhei00m";
    /**
     * Each key here is compared by exact, case-sensitive equals, so a key string with different
     * casing finds no name and no preview.
     */
    public static String zhongyuanKey = "BGTR00M";
    public static String zhongculitiKey = "BLEI00D";
    public static String zhongtemingKey = "BMIN00E";
    public static String cugangbiKey = "BPSK00B";
    public static String kongdieyuanKey = "BOOR00U";
    public static String zongyiKey = "BCHW00U";
    /**
     * Maps to fenyuanDisplayName; there is no display name constant named after this key.
     */
    public static String huninnKey = "jf-openhuninn-1.1";

    public static String naughtyKey = "naughty";
    public static String yeHandwritingKey = "OYeh_handwriting";

    public static String nunitoRegularKey = "Nunito-Regular";
    /**
     * Same text as pacificoFamily, so this option shows its key as its name.
     */
    public static String pacificoKey = "Pacifico";
    public static String dynalightRegularKey = "Dynalight-Regular";
    public static String lobsterKey = "Lobster_1.3";
    public static String radleyKey = "Radley";

    /**
     * Chinese display names for the first eight keys, paired with them in keyToDisplayName.
     */
    public static String heiDisplayName = "黑體";
    public static String zhongyuanDisplayName = "中園體";
    public static String zhongculitiDisplayName = "中粗隸體";
    public static String zhongtemingDisplayName = "中特明體";
    public static String cugangbiDisplayName = "粗鋼筆行楷";
    public static String kongdieyuanDisplayName = "空疊圓體";
    public static String zongyiDisplayName = "綜藝體";
    public static String fenyuanDisplayName = "粉圓體";

    //endregion

    public FontOption(Context context, String fontKey) {
        this.fontKey = fontKey;
        this.displayName = keyToDisplayName(fontKey);
        this.previewBitmap = loadPreview(context, fontKey);
    }

    /**
     * Tests key against each known key in turn and returns the name of the first match; e.g.
     * "BGTR00M" stops at the second branch and yields the zhongyuan display name.
     */
    private String keyToDisplayName(String key) {
        String displayName = null;
        if (key.equals(uheiKey)) {
            displayName = heiDisplayName;
        } else if (key.equals(zhongyuanKey)) {
            displayName = zhongyuanDisplayName;
        } else if (key.equals(zhongculitiKey)) {
            displayName = zhongculitiDisplayName;
        } else if (key.equals(zhongtemingKey)) {
            displayName = zhongtemingDisplayName;
        } else if (key.equals(cugangbiKey)) {
            displayName = cugangbiDisplayName;
        } else if (key.equals(kongdieyuanKey)) {
            displayName = kongdieyuanDisplayName;
        } else if (key.equals(zongyiKey)) {
            displayName = zongyiDisplayName;
        } else if (key.equals(huninnKey)) {
            displayName = fenyuanDisplayName;
        } else if (key.equals(naughtyKey)) {
            displayName = firstChineseDisplayName;
        } else if (key.equals(yeHandwritingKey)) {
            displayName = secondChineseDisplayName;
        } else if (key.equals(nunitoRegularKey)) {
            displayName = nunitoFamily;
        } else if (key.equals(pacificoKey)) {
            displayName = pacificoFamily;
        } else if (key.equals(dynalightRegularKey)) {
            displayName = dynalightFamily;
        } else if (key.equals(lobsterKey)) {
            displayName = lobsterFamily;
        } else if (key.equals(radleyKey)) {
            displayName = radleyFamily;
        }
        return displayName;
    }

    /**
     * Add order here is the order the picker lists them in; each call builds fresh options and
     * decodes all fifteen bitmaps again.
     */
    public static ArrayList<FontOption> getAllFonts(Context context) {
        ArrayList<FontOption> fonts = new ArrayList<>();
        fonts.add(new FontOption(context, uheiKey));
        fonts.add(new FontOption(context, zhongyuanKey));
        fonts.add(new FontOption(context, zhongculitiKey));
        fonts.add(new FontOption(context, zhongtemingKey));
        fonts.add(new FontOption(context, cugangbiKey));
        fonts.add(new FontOption(context, kongdieyuanKey));
        fonts.add(new FontOption(context, zongyiKey));
        fonts.add(new FontOption(context, huninnKey));
        fonts.add(new FontOption(context, naughtyKey));
        fonts.add(new FontOption(context, yeHandwritingKey));
        fonts.add(new FontOption(context, nunitoRegularKey));
        fonts.add(new FontOption(context, pacificoKey));
        fonts.add(new FontOption(context, dynalightRegularKey));
        fonts.add(new FontOption(context, lobsterKey));
        fonts.add(new FontOption(context, radleyKey));
        return fonts;
    }

    /**
     * Mirrors keyToDisplayName but picks a drawable id; e.g. "Pacifico" reaches the pacificoKey
     * branch and decodes ic_font_pacifico.
     */
    private Bitmap loadPreview(Context context, String fontKey) {
        // Stays 0 for an unknown key, and that 0 is passed on to decodeResource as is.
        int resId = 0;
        if (fontKey.equals(uheiKey)) {
            resId = DrawableRes.ic_font_boldface;
        } else if (fontKey.equals(zhongyuanKey)) {
         resId = DrawableRes.ic_font_zhongyuan;
        } else if (fontKey.equals(zhongculitiKey)) {
           resId = DrawableRes.ic_font_zhongculiti;
        } else if (fontKey.equals(zhongtemingKey)) {
           resId = DrawableRes.ic_font_zhongteming;
        } else if (fontKey.equals(cugangbiKey)) {
          resId = DrawableRes.ic_font_cugangbi;
        } else if (fontKey.equals(kongdieyuanKey)) {
          resId = DrawableRes.ic_font_kongdieyuan;
        } else if (fontKey.equals(zongyiKey)) {
          resId = DrawableRes.ic_font_zongyi;
        } else if (fontKey.equals(huninnKey)) {
         resId = DrawableRes.ic_font_huninn;
        } else if (fontKey.equals(naughtyKey)) {
          resId = DrawableRes.ic_font_qiezi;
        } else if (fontKey.equals(yeHandwritingKey)) {
          resId = DrawableRes.ic_font_yelaoshi;
        } else if (fontKey.equals(nunitoRegularKey)) {
           resId = DrawableRes.ic_font_nunito;
        } else if (fontKey.equals(pacificoKey)) {
          resId = DrawableRes.ic_font_pacifico;
        } else if (fontKey.equals(dynalightRegularKey)) {
          resId = DrawableRes.ic_font_dynalight;
        } else if (fontKey.equals(lobsterKey)) {
         resId = DrawableRes.ic_font_lobster_1;
        } else if (fontKey.equals(radleyKey)) {
          resId = DrawableRes.ic_font_radley;
        }
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }


}
