/*
 * Utility functions for the editor page: an MD5 hex digest of a file, dp-to-pixel and screen-size
 * lookups, hit-testing a point against a view group's children, cutting off a float's fractional
 * part, random letter/digit strings, price formatting, and turning text into fixed-length chars
 * and UTF-8 bytes. Each method is static and works only from its own arguments and the platform,
 * so they can be called in any order.
 */
package app.editor.page;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceUtils {
	
	private static Time gmt8Time = new Time("GMT+8");
	private static StringBuffer buffer = new StringBuffer();
	
	/**
	 * Reads the file in 8 KB chunks into an MD5 digest and returns the 32-character lowercase hex
	 * sum; returns null when MD5 is unavailable or the file cannot be opened, while a read error
	 * is rethrown as a RuntimeException.
	 */
	public static String md5OfFile(File file){
	    MessageDigest digest;
	    try {
	        digest = MessageDigest.getInstance("MD5");
	    } catch (NoSuchAlgorithmException e) {
	    	Log.e("TTEditor", "Exception while getting digest", e);
	    	return null;
	    }

	    InputStream is;
	    try {
	        is = new FileInputStream(file);
	    } catch (FileNotFoundException e) {
	    	Log.e("TTEditor", "Exception while getting FileInputStream", e);
	    	return null;
	    }

	    byte[] buffer = new byte[8192];
	    int read;
	    try {
	        while( (read = is.read(buffer)) > 0) {
	            digest.update(buffer, 0, read);
	        }
	        byte[] md5sum = digest.digest();
	        // Signum 1 makes the 16 digest bytes read as a non-negative number, so no minus sign
	        // can appear in the hex text.
	        BigInteger bigInt = new BigInteger(1, md5sum);
	        String output = bigInt.toString(16);
	        // toString(16) drops leading zeros, so a sum starting with byte 0x0a gives only 31
	        // digits; left-padding with spaces and swapping them for '0' restores the fixed width
	        // of 32.
	        output = String.format("%32s", output).replace(' ', '0');
	        return output;
	    } catch (IOException e) {
		   throw new RuntimeException("Unable to process file for MD5", e);
	    } finally {
	        try {
	            // Closing in finally releases the file handle on both the success and the
	            // RuntimeException paths.
	            is.close();
	        } catch (IOException e) {
	        	Log.e("TTEditor", "Exception on closing MD5 input stream", e);
	        }
	    }
	}	

    /**
     * Scales by the display density, e.g. 16 dp at density 2.0 gives 32.0 px.
     */
    public static float dpToPx(float dp, Context context) {
        return dp * getDensity(context);
    }
    
    /**
     * x and y are compared against each child's on-screen position, so they must be screen
     * coordinates; only direct children are tested, in index order, and the first whose bounds
     * contain the point is returned, or null if none does.
     */
    public static View findViewAt(ViewGroup vg, int x, int y) {
        for (int position = 0; position < vg.getChildCount(); ++position) {
            View child = vg.getChildAt(position);
            int[] location = new int[2];
            child.getLocationOnScreen(location);

            float left = location[0];
            float right = location[0] + child.getWidth();
            float top = location[1];
            float bottom = location[1] + child.getHeight();

            // Strict comparisons leave points lying exactly on a child's edge outside it.
            if (x > left && x < right && y > top && y < bottom) {
                return child;
            }
        }
        return null;
    }
    
    /** The device's model name. */
    public static String getDeviceName() {
        return android.os.Build.MODEL;
    }

    /**
     * Logical density of the context's resources, the factor dpToPx multiplies by.
     */
    public static float getDensity(Context context) {
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        return metrics.density;
    }

    /**
     * Width in pixels of the default display's area as reported by getMetrics.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    	Display display = wm.getDefaultDisplay();
    	display.getMetrics(metrics);
    	return metrics.widthPixels;
    }
    
    /**
     * Removes the fractional part by cutting the decimal text at the dot, so it truncates toward
     * zero: 14.7 becomes "14" and then 14.0, and -2.5 becomes -2.0.
     */
    public static float dropFraction(float texSize) {
    	String composedValue = String.valueOf(texSize);
    	if(composedValue.contains(".")) {
    		String[] parts = composedValue.split("\\.");
    		composedValue = parts[0];
    	}
    	return Float.valueOf(composedValue);
    }
    
    /**
     * Returns the full display height minus the usable height, e.g. 1920 real and 1794 usable
     * gives 126.
     */
    public static int getNavigationBarHeight(Context context) {  
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
        Display display = wm.getDefaultDisplay();  
        DisplayMetrics metrics = new DisplayMetrics();   
        // getRealMetrics exists from API 17; below that both readings come from getMetrics, so the
        // result is 0.
        if (Build.VERSION.SDK_INT >= 17) {    
            display.getRealMetrics(metrics);   
        } else {    
            display.getMetrics(metrics);   
        }   
          
        int realHeight = metrics.heightPixels;  
          
        // The same metrics object is overwritten here, which is why realHeight has to be read
        // first.
        display.getMetrics(metrics);   
          
        int usableHeight = metrics.heightPixels;  
          
        return realHeight - usableHeight;  
  
    }
    
    /**
     * type picks letters (1), digits (2) or either per character (3); letterCase picks upper (1),
     * lower (2) or either per character (3).
     */
    public static String randomString(int length, int type, int letterCase){
        char upper[] = {'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P',

                        'Q','R','S','T','U','V','W','X','Y','Z'};

        char lower[] = {'a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p',

                        'q','r','s','t','u','v','w','x','y','z'};

        char digits[] = {'0','1','2','3','4','5','6','7','8','9'};

        char [] chars = new char[length];

        for (int i = 0; i < length; i++){

                int index;

                // Both choices are reset for each character so that value 3 draws a fresh random
                // pick every time.
                int caseChoice = letterCase;

                int typeChoice = type;

                if (typeChoice == 3)

                {                                   

                        typeChoice = (Math.round(Math.random()*1)==1)?1:2;    // 1: letter; 2: digit; 3: picked at random

                }

                if (letterCase == 3)

                {

                        caseChoice = (Math.round(Math.random()*1)==1)?2:1;    // 1: A-Z; 2: a-z; 3: picked at random

                }

                // A type other than 1, 2 or 3, or a letter case other than 1, 2 or 3 with letters,
                // matches no branch, and that position stays '\0'.
                switch (typeChoice){

                        case 1:

                                // Math.round over 0..25 always lands on a valid index into the
                                // 26-letter tables.
                                index = (int)Math.round(Math.random()*25);
																if(caseChoice == 2) {
																		chars[i] = lower[index];
																} else if(caseChoice == 1) {
																		chars[i] = upper[index];
																}
                                
                                break;

                        case 2:

                            index = (int)Math.round(Math.random()*9);

                            chars[i] = digits[index];

                            break;

                }

        }

        return new String(chars);

    }


    /** A price with thousands separators and no needless decimals, e.g. 1200 -> "1,200", 12.5 -> "12.5". */
    public static String formatPrice(float price) {
        return new java.text.DecimalFormat("#,##0.##").format(price);
    }

    /** The currency code, a space and formatPrice, e.g. ("TWD", 1200) -> "TWD 1,200". */
    public static String formatPriceWithCurrency(String currency, float price) {
        return currency + " " + formatPrice(price);
    }

    /** formatPrice with a leading "$"; withDecimals keeps two decimals, e.g. "$1,200.00". */
    public static String formatDollarPrice(float price, boolean withDecimals) {
        return "$" + (withDecimals ? new java.text.DecimalFormat("#,##0.00").format(price) : formatPrice(price));
    }

    /** The text cut or padded with '\0' to 16 characters, the length of an AES-128 key. */
    public static char[] toPaddedChars(String text) {
        return java.util.Arrays.copyOf(text.toCharArray(), 16);
    }

    /**
     * Each ASCII char becomes one byte and each '\0' pad from toPaddedChars a zero byte, so 16
     * ASCII chars give 16 bytes; non-ASCII chars take two to four bytes each.
     */
    public static byte[] encodeUtf8Bytes(char[] chars) {
        return new String(chars).getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

}
