/*
 * Static Android helpers for network state, unit and colour conversion, view and text rendering,
 * locale tags, MIME types, URL encoding, device identifiers and dotted version comparison. Several
 * helpers read the application context or device model from TTSdkConfig. isOnline and
 * getStringResource return false or null when that context is absent. isNullOrNullString, built on
 * equalsAnyIgnoreCase, treats null, empty and any case of "null" (ignoring surrounding spaces)
 * alike. The locale, MIME, version and device-id helpers rely on it.
 */
package app.util2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.UUID;

import app.res.TTSdkConfig;

public class AppUtils {

	public static boolean isOnline() {
		Context context = TTSdkConfig.getContext();
		if (context == null)
			return false;
		return isNetworkConnected(context);
	}

	@SuppressWarnings("deprecation")
	public static boolean isNetworkConnected(final Context context) {
		// Reports connected only for an active network that is both connected and available; no
		// active network gives false.
		ConnectivityManager connectivitymanager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
		return networkinfo != null && networkinfo.isConnected() && networkinfo.isAvailable();
	}

	public static boolean isHttpUrl(String s){
		return s.startsWith("http")||s.startsWith("https");
	}

	public static int dpToPx(Context context, int dp) {
		// Scales by densityDpi / 160 and rounds: at 480 dpi, 10 dp gives 30 px.
		return Math.round((float) dp
				* ((float) context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
	}

	public static Bitmap viewToBitmap(View view) {
		// The bitmap takes the view's current size, so the view must already be laid out. The
		// background, or white when there is none, is drawn first and the view on top.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Drawable drawable = view.getBackground();
		if (drawable != null) {
			drawable.draw(canvas);
		} else {
			canvas.drawColor(Color.WHITE);
		}
		view.draw(canvas);
		return bitmap;
	}

    public static int withAlpha(int color, float alpha) {
        // Scales the colour's existing alpha rather than replacing it: 0.5 on an opaque colour
        // gives round(127.5) = 128.
        return Color.argb( Math.round(alpha * Color.alpha( color ) ),
                           Color.red(color), Color.green( color ), Color.blue( color ) );
    }
  
  /**
   * Returns the device model value URL encoded.
   */
  public static String getEncodedParam() {
    return getEncodedOrRawParam( true );
  }
  
  /**
   * Returns the device model value, URL encoded when requested; if encoding fails,
   * spaces are replaced by "%20" instead.
   * 
   * @param encoded boolean indicating if the returned String should be encoded    
   */
  public static String getEncodedOrRawParam( boolean encoded ) {
    String result = TTSdkConfig.deviceModel;
    if( encoded ) {
        try {
            result = URLEncoder.encode( TTSdkConfig.deviceModel, "UTF-8" );
        } catch( Exception ex ) {
            result = TTSdkConfig.deviceModel.replace( " ", "%20");
        }
    }    
    return result;
  }
  
  public static String toHexColor( int color ) {
	  // Masks off alpha and pads to six hex digits: 0x80FF0000 gives "#FF0000", and 0xFF00000A
	  // gives "#00000A".
	  return String.format("#%06X", (0xFFFFFF & color));
  }
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public static String getLocaleTag(){
	  Locale loc = Locale.getDefault();
      String lang = loc.getLanguage();
      String country = loc.getCountry();
      String script = null;
      // Locale.getScript exists only from API 21, so older devices start with no script.
      if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
          script = loc.getScript();
      }
      // Chinese without an explicit script takes one from the country. CN gives "zh-Hans", and any
      // other country, including none, gives "zh-Hant".
      if(AppUtils.isNullOrNullString(script) && lang.equals(Locale.CHINESE.getLanguage())){
          script = country.equals(Locale.CHINA.getCountry())?"Hans":"Hant";
      }
      if(!AppUtils.isNullOrNullString(script)){
          return lang+"-"+script;

      }else
          return lang;
  }

  public static String getCountryCode(){
      Locale loc = Locale.getDefault();
     return loc.getCountry();
  }

  public static String getLocaleString(){
      // Joins tag and country with an underscore, for example "zh-Hans_CN" or "en_US". An empty
      // country leaves a trailing underscore.
      return getLocaleTag()+"_"+getCountryCode();
  }

  public static String getMimeType(String path){
	  Uri uri = Uri.parse(path);
	  String mimeType;

	  // content: URIs ask the ContentResolver of the TTSdkConfig context; other paths go by their
	  // file extension.
	  if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {

		  ContentResolver cr = TTSdkConfig.getContext().getContentResolver();
		  mimeType=cr.getType(uri);

	  } else {
		  String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
		  mimeType= MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				  fileExtension.toLowerCase());

	  }
      // When no type is found, falls back to "image/" plus the text after the last dot, so
      // "pic.xyz" gives "image/xyz". With no dot, the whole path is appended.
      return AppUtils.isNullOrNullString(mimeType)?"image/"+path.substring(path.lastIndexOf(".")+1):mimeType;
  }
 
  public static int getNavigationBarHeight( Context context ) {
    Display display = ( ( WindowManager )context.getSystemService( Context.WINDOW_SERVICE ) )
                      .getDefaultDisplay();
    DisplayMetrics physicalDisplayMetrics = new DisplayMetrics();
    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
      // On APIs below 17 both reads use getMetrics, so the difference returned is 0.
      display.getRealMetrics( physicalDisplayMetrics );
    } else {
      display.getMetrics( physicalDisplayMetrics );
    }
    int physicalScreenHeight = physicalDisplayMetrics.heightPixels;
    display.getMetrics( physicalDisplayMetrics ); // applies the display size setting
    int logicalScreenHeight = physicalDisplayMetrics.heightPixels;
    // The returned height is the gap between the physical height and the height the app's metrics
    // report.
    return physicalScreenHeight - logicalScreenHeight;
   }

   public static DisplayMetrics getDisplayMetrics( Context context ) {
     return context.getResources().getDisplayMetrics();
   }

	public static String getStringResource(int resId) {
		if (TTSdkConfig.getContext() == null)
			return null;
		return TTSdkConfig.getContext().getString(resId);
	}

	public static String urlEncode(String value){
		try {
			// If encoding fails, the original value is returned unchanged.
			value = URLEncoder.encode(value,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return value;
	}
	public static boolean isVersionLessThan(String strVer1,String strVer2){
		boolean result = false;
		try {
			if(!isNullOrNullString(strVer1)&&!isNullOrNullString(strVer2)){
				// Dots are removed and the digits compared as one integer, so "2.0.8" against
				// "2.1.0" compares 208 with 210 and returns true. Blank input or a parse failure
				// gives false.
				strVer1 = strVer1.replace(".","");
				strVer2 = strVer2.replace(".","");
				int ver1 = Integer.parseInt(strVer1);
				int ver2= Integer.parseInt(strVer2);
				if(ver1<ver2){
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean isVersionAtLeast(String strVer1,String strVer2){
		// Inverts isVersionLessThan, so blank or unparseable input counts as at least.
		return !isVersionLessThan(strVer1, strVer2);
	}

	public static boolean isEmpty(String src) {
		return src == null || src.length() == 0;
	}

	public static boolean safeEquals(String src, String target) {
		return src == null ? target == null : src.equals(target);
	}

	public static boolean isNullOrNullString(String src) {
		return AppUtils.equalsAnyIgnoreCase(src, "null");
	}

	public static boolean equalsAnyIgnoreCase(String src, String... target) {
		// A null or empty src matches whatever the targets are.
		if (src == null || src.length() <= 0)
			return true;
		// With no targets, src is compared against "null".
		if (target == null || target.length <= 0)
			target = new String[] { "null" };
		for (String item : target) {
			// Both sides are trimmed, so " NULL " matches "null".
			if (src.trim().equalsIgnoreCase(item.trim()))
				return true;
		}
		return false;
	}
	
	@SuppressLint("DefaultLocale")
	public static String getDeviceId() {
		String deviceId = TTSdkConfig.getAppKeySource().getKey();
		// A blank or "null" key yields a new random 32-character lowercase hex id when
		// debugEnabled is set, different on every call; otherwise it yields an empty string.
		if (AppUtils.isNullOrNullString(deviceId)) {
			if (TTSdkConfig.debugEnabled) {
				return UUID.randomUUID().toString().replace("-", "").toLowerCase();
			} else {
				return "";
			}
		} else {
			return deviceId;
		}
	}

	@SuppressLint("NewApi")
	public static Bitmap textToBitmap(String text, float textSize, int textColor) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		paint.setTextAlign(Paint.Align.LEFT);
		// With the baseline at -ascent, glyph tops start at y = 0. The height adds descent and
		// rounds the same way the width does.
		float baseline = -paint.ascent(); // ascent() is negative
		int width = (int) (paint.measureText(text) + 0.5f); // round
		int height = (int) (baseline + paint.descent() + 0.5f);
		Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		canvas.drawText(text, 0, baseline, paint);
		return image;
	}

	/**
     * @return 可以理解为  strVer2-strVer1
     */

	public static int compareVersions(String strVer1,String strVer2){
		int result = 0;
		try {
			if(!isNullOrNullString(strVer1)&&!isNullOrNullString(strVer2)){
				strVer1 = strVer1.replace(".","");
				strVer2 = strVer2.replace(".","");
				int ver1 = Integer.parseInt(strVer1);
				int ver2= Integer.parseInt(strVer2);
				// Joins the digits the same way as isVersionLessThan: "2.0.8" then "2.1.0" gives
				// 210 - 208 = 2. Blank or unparseable input gives 0.
				result = ver2 - ver1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
