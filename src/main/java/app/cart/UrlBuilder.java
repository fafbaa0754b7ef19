/*
 * Builds web and API URLs and routes in-app links to screens. buildApiUrl and buildWebUrl join a
 * WebServiceClient base with a path, and the web form adds a locale prefix from getLocaleSuffix.
 * appendAppParams adds the app name, version, language and device as query parameters.
 * handleDeepLink resolves a raw link to an https URL and splits it with parseDeepLink into
 * category, action and id. It then opens a bonus dialog, the bonus list, a product page, or, for
 * anything else, a web container.
 */
package app.cart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;

import app.core.AppConstants;
import app.dialog.BonusDialog;
import app.http.WebServiceClient;
import app.model.Coupon;
import app.util2.AppUtils;

import com.cyvetra.android.design.view.TTLoadingView;

import hd.tintint.l.android.MainView;
import hd.tintint.l.android.TTContainerActivity;
import hd.tintint.l.android.TTCoreActivity;
import hd.tintint.l.android.database.DBAgent;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class UrlBuilder {

    /**
     * Path constants are meant to follow the localized host in buildWebUrl; appName is the app
     * value sent by appendAppParams.
     */
    public  static String  appName      = "luzern-android",
            trackingPath                = "/order/shipping_vendor_tracking/",
            shippingPath                = "/product/shipping",
            helpPath                    = "/help/ask",
            cvsServiceTermsPath         = "/document/info/5413364fe9e",
            sfServiceTermsPath          = "/document/info/d4137295023",
            documentPathG               = "/document/info/b4137585cde",
            deliveryAlertPath           = "/document/info/2413864a98d";

    public static String appendAppParams(Context context, String url) {
        StringBuffer urlBuffer = new StringBuffer(url);
        
        // The separator is ? when the URL has no query yet and & when it has one. A URL that
        // java.net.URL cannot parse keeps ?.
        String querySign = "?";
        
        try {
            if (new URL(url).getQuery() != null) querySign = "&";
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        }

        try {
            String appVer = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            urlBuffer.append(querySign+"app=" + appName);
            urlBuffer.append("&appver=" + appVer);
            urlBuffer.append("&lang=" + AppConstants.locale);
            urlBuffer.append("&device=" + AppConstants.deviceName);
            return urlBuffer.toString();
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        } finally {
            // This return runs on every path. If the version lookup throws before anything is
            // appended, the original URL comes back unchanged.
            return urlBuffer.toString();
        }
    }

    public static String buildApiUrl(Context context, String url, boolean skipParams) {
        // The path is placed straight after the base, so it must bring its own leading slash.
        url = WebServiceClient.getBaseUrl() + url;
        if (skipParams) return url;
        else            return appendAppParams(context, url);
    }

    /**
     * Always appends the app parameters.
     */
    public static String buildLocalizedUrl(Context context, String path) {
        return buildWebUrl(context, path, false);
    }
    public static String buildWebUrl(Context context, String path, boolean skipParams) {
        // The order is host, then locale prefix, then path, for example host + /hk/en + /help/ask.
        String url = WebServiceClient.getHostUrl() + getLocaleSuffix();
        url += path;
        if (skipParams) return url;
        else            return appendAppParams(context, url);
    }

    public static String getLocaleSuffix() {
        // Case is normalized first so the comparisons below hold however the device reports the
        // codes.
        String countryCode = AppUtils.getCountryCode().toUpperCase();
        String localeCode  = AppUtils.getLocaleString().toLowerCase();
        
        String suffix = "";

        // Chinese locales get /hk or /cn, and an empty prefix for other countries. English gets a
        // country prefix ending in /en, or /intl. Every other language gets /intl. Example: en
        // with TW gives /tw/en, and ja with any country gives /intl.
        if (localeCode.startsWith("zh")) {
            if (countryCode.equals("HK"))      suffix += "/hk";
            else if (countryCode.equals("CN")) suffix += "/cn";
        } else {
            if (localeCode.startsWith("en")) {
                if (countryCode.equals("HK"))       suffix += "/hk/en";
                else if (countryCode.equals("CN"))  suffix += "/cn/en";
                else if (countryCode.equals("TW"))  suffix += "/tw/en";
                else                                suffix += "/intl";
            } else {
                suffix += "/intl";
            }
        }
        return suffix;
    }


    private static void returnBonusResult(TTCoreActivity activity, String result) {
        // Inside MainView the account container opens directly. Elsewhere the id goes back to the
        // caller under result code 36 and this activity finishes.
        if (activity instanceof MainView) {
            ((MainView) activity).openAccountContainer(result);
        } else {
            Intent data = new Intent();
            data.putExtra("hd.tintint.l.android.MainView.BONUS_ID", result);
            activity.setResult(36, data);
            activity.finish();
        }
    }

    private static void openProductPage(TTCoreActivity activity, String product) {
        // A null or null-string product means the product list: tab 2 in MainView, or, from other
        // activities, result code 37 with tab index 2.
        if (AppUtils.isNullOrNullString(product)) {
            if (activity instanceof MainView) {
                ((MainView) activity).selectTab(2);
            } else {
                Intent data = new Intent();
                data.putExtra("hd.tintint.l.android.MainView.TAB_INDEX", 2);
                activity.setResult(37, data);
                activity.finish();
            }
            return;
        }
        
        // A named product opens container type 12 with the product name as its first extra.
        Intent intent = new Intent(activity, TTContainerActivity.class);
        intent.putExtra("hd.tintint.l.android.TTCoreActivity.BUNDLE_TAG_SEGUE_TYPE", 2);
        intent.putExtra("hd.tintint.l.android.TTContainerActivity.CONTAINER_TYPE", 12);
        intent.putExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA1", product);
        activity.startActivity(intent);
    }

    private static void openWebDialog(TTCoreActivity activity, String title, String path) {
        final BonusDialog dialog = new BonusDialog(activity, path);
        dialog.setListener(new BonusDialog.BonusListener() {
            @Override
            public void close() {
                dialog.dismiss();
            }

            @Override
            public void openUrl(String url) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
            }

            @Override
            public void onClaimed(Coupon coupon) {
                // Claiming a coupon passes its id on, which outside MainView finishes the
                // activity.
                UrlBuilder.returnBonusResult(activity, coupon.getId());
            }

            @Override
            public void dismiss() {
                activity.hideOverlay();
            }
        });
        // The window background is made transparent so only the dialog's own content shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        // After the dialog shows, the activity displays its loading view in the dark translucent
        // style plus an overlay; the listener's dismiss hides the overlay again.
        activity.resetLoadingView();
        activity.setLoadingStyle(TTLoadingView.STYLE_DARK_ALPHA);
        activity.showLoading();
        activity.showOverlay();
    }

    private static void openContainer(Activity activity, String title, String path) {
        // Relative paths become localized https URLs before they go into the intent for container
        // type 3, with the title and the URL.
        String url = resolveUrl(activity, path);

        Intent intent = new Intent(activity, TTContainerActivity.class);
        intent.putExtra("hd.tintint.l.android.TTCoreActivity.BUNDLE_TAG_SEGUE_TYPE", 1);
        intent.putExtra("hd.tintint.l.android.TTContainerActivity.CONTAINER_TYPE", 3);
        intent.putExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA1", title);
        intent.putExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA2", url);
        activity.startActivity(intent);
    }

    public static String buildPaymentUrl(Context context, String orderId) {
        // The ? is added here and the pairs are joined with & and no encoding, giving base +
        // /order/pay/<id>?mobile=1&redirect_uri=base/order/paydone. buildApiUrl with an empty path
        // and skipParams true yields just the base.
        String urlPath = "/order/pay/" + orderId + "?";

        StringBuffer strBuffer = new StringBuffer();
        ArrayList<BasicNameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("mobile", "1"));
        pairs.add(new BasicNameValuePair("redirect_uri", buildApiUrl(context, "", true)+"/order/paydone"));

        for (int i=0; i<pairs.size(); i++) {
            BasicNameValuePair pair = pairs.get(i);
            if (i == pairs.size()-1) strBuffer.append(pair.getName() + "=" + pair.getValue());
            else                     strBuffer.append(pair.getName() + "=" + pair.getValue()+"&");
        }
        return buildApiUrl(context, urlPath+strBuffer.toString(), true);
    }

    public static void handleDeepLink(TTCoreActivity activity, String title, String raw) {
        // Resolved first, so parseDeepLink always sees a full URL, even for relative input.
        String path           = resolveUrl(activity, raw);

        String[] proc         = parseDeepLink(path);
        String  procCategory  = proc[0];
        String  procAction    = proc[1];
        String  targetId      = proc[2];

        
        // Only the matched combinations return early. A bonus link with another action or a get
        // without an id, an unknown product or accessory, or any other category falls through to
        // the web container.
        if (procCategory.equals("bonus")) {
            if (procAction.equals("get") && !AppUtils.isNullOrNullString(targetId)) {
                openWebDialog(activity, title, targetId);
                return;
            }
            
            if (procAction.equals("list")) {
                returnBonusResult(activity, "");
                return;
            }
        }

        else if (procCategory.equals("product")) {
            if (procAction.equals("info")) {
                if (AppUtils.isNullOrNullString(targetId)) {
                    openProductPage(activity, "");
                    return;
                }
                
                // A product id is reduced to its family name before the table lookup, whereas an
                // accessory is looked up by the id itself.
                String product = CartUtils.getProductFamily(targetId);
                if (DBAgent.ProductDao.findByName(activity, product) != null) {
                    openProductPage(activity, product);
                    return;
                }
            }
        }
        
        else if (procCategory.equals("accessory")) {
            if (procAction.equals("info") && !AppUtils.isNullOrNullString(targetId)) {
                if (DBAgent.ProductDao.findByName(activity, targetId) != null) {
                    openProductPage(activity, targetId);
                    return;
                }
            }
        }

        openContainer(activity, title, path);
    }

    
    public static String resolveUrl(Context context, String path) {
        if (path.contains("http://")) path = path.replace("http://", "https://");
        if (!path.startsWith("https://")) { path = buildLocalizedUrl(context, path);
        }
        return path;
    }

    
    // Splits "/category/action/id" (after removing the locale prefix) into its three segments
    public static String[] parseDeepLink(String path) {
        String category = "";
        String action   = "";
        String tid      = "";

        String localeSuffix = getLocaleSuffix();
        // Removes every occurrence of the locale prefix, not only a leading one. An empty prefix
        // leaves the path unchanged.
        if (path.contains(localeSuffix)) {
            path = path.replace(localeSuffix, "");
        }

        Uri uri = Uri.parse(path);
        if (uri != null && uri.getPath() != null) {
            String[] regions = uri.getPath().split("/");
            for (int i=0; i<regions.length; i++) {
                if (i == 1)      category = regions[i];
                else if (i == 2) action   = regions[i];
                else if (i == 3) tid      = regions[i];
            }
        }
        return new String[] { category, action, tid };
    }
}
