/*
 * Static helpers for a photo-page editor. They fit a photo into a page frame, place its crop, and
 * check whether a photo has enough pixels for print. They also read raw resources and greeting
 * JSON files, and build readable page labels for each product. Layout and the resolution check
 * take the same path: read the image bounds through BitmapUtils.decodeBounds, swap width and
 * height for orientation 90/270 and again for rotate 1/3, then compare against the page frame's
 * size. computeFitScale is the shared scaling rule, and no method keeps state between calls.
 */
package app.editor.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyvetra.editor.templates.item.PhotoFrame;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.security.MessageDigest;
import java.util.HashMap;

import app.sticker.Page2;
import app.sticker.Page2.PhotoFrame2;
import app.cart.AnalyticsTracker;
import app.editor.helper.ProductHelper;
import app.card.ProjectEditor;
import res.ArrayResources;
import app.auth.LayoutRes2;
import app.auth.StringResources;
import app.util.ResourceUtils;
import app.util2.BitmapUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so the methods can be called in any order.
 */
public class PhotoPageUtils {
	/**
	 * Takes the bitmap's pixel size and applies the cover rule of computeFitScale. For example, a
	 * 400x300 bitmap with a 200x200 target is landscape, so the scale is 200/300 ≈ 0.667; that
	 * gives about 267x200, which covers both sides, so 0.667 is returned.
	 */
	public static float scaleForBitmap(Bitmap bm, float aw, float ah) {
		int width = bm.getWidth();
		int height = bm.getHeight();

		return computeFitScale(width, height, aw, ah);
	}
	/**
	 * Open interval: a ratio of exactly 0.9 or 1.1 is not square. getOrientationType uses this
	 * tolerance, while getImageOrientation counts only an exact 1.0 as square.
	 */
	public static boolean isSquareRatio(float ratio) {
	      return ratio < 1.1
	        && ratio > 0.9;
	  }
	/**
	 * pw and ph are in millimetres. Each is converted to pixels at dpi times scale, then divided
	 * by scale_ratio_warn_max*0.99 and floored. For example, pw=100, dpi=300, scale=1 and warn max
	 * 2 give 1181.1/1.98 ≈ 596.5, so 596. Returns {width, height}.
	 */
	public static int[] recommendedResolution(double pw, double ph, double scale, double dpi, double scale_ratio_warn_max) {
		// Inches per millimetre (1/25.4), the same factor as in mmToPixels.
		double mm2inch = 0.03937007859349251;
		// Multiplying the warn ratio by 0.99 shrinks the divisor, so the recommended size comes
		// out slightly above the exact quotient.
		int res_pw = (int) Math.floor(pw * dpi * mm2inch * scale / (scale_ratio_warn_max * 0.99));
		int res_ph = (int) Math.floor(ph * dpi * mm2inch * scale / (scale_ratio_warn_max * 0.99));
		int[] ret = new int[2];
		ret[0] = res_pw;
		ret[1] = res_ph;
		return ret;
	}

	/**
	 * Writes the crop rectangle, in photo pixels, into photoframe.x, y, width and height. The crop
	 * has the frame's aspect ratio and is scaled so the photo covers the frame.
	 */
	public static void layoutPhotoFrame(Context context, String product, PhotoFrame photoframe, PhotoFrame2 pf2) {
        // Only outWidth and outHeight of the returned options are used below.
        BitmapFactory.Options options = BitmapUtils.decodeBounds(context, photoframe.getAbsolutePhotoPath(context));
        // apply orientation
        int orientation = photoframe.orientation;
        // Orientation (in degrees) and rotate (in quarter turns) each swap the axes, so both being
        // odd cancels out. For example, orientation 90 with rotate 1 leaves the decoded size
        // unchanged.
        if (orientation == 90 || orientation == 270) {
            int srcWidth = options.outWidth;
            options.outWidth = options.outHeight;
            options.outHeight = srcWidth;
        }
        // apply rotate
        if (photoframe.rotate == 1 || photoframe.rotate == 3) {
            int srcWidth = options.outWidth;
            options.outWidth = options.outHeight;
            options.outHeight = srcWidth;
        }
        int photo_width  = options.outWidth;
        int photo_height = options.outHeight;

        int frame_width  = (int) pf2.getWidth();
        int frame_height = (int) pf2.getHeight();

        // fit_scale maps photo pixels to frame units, chosen so the scaled photo covers the frame.
        float fit_scale = computeFitScale(photo_width, photo_height, frame_width, frame_height);

		// Dividing the frame size by the scale gives the crop size in photo pixels. For example, a
		// 4000x3000 photo with a 200x200 frame gives a scale of 200/3000 and a crop of about
		// 3000x3000, truncated by the int cast.
		int crop_width  = (int) (frame_width  / fit_scale);  // crop_width  in image
		int crop_height = (int) (frame_height / fit_scale);  // crop_height in image
        int width_remain  = photo_width  - crop_width;  // assume width_remain  >= 0
        int height_remain = photo_height - crop_height; // assume height_remain >= 0
        
		// For products where isFoldedCardType is true, the crop is anchored at the top-left corner
		// instead of being centred. Its size is set the same way either way.
		if(isFoldedCardType(product)) {
			photoframe.x = 0;
			photoframe.y = 0;
		}
        else {
            // Only the axis with more leftover pixels is centred; the other offset is 0. In the
            // 4000x3000 example the leftover is about 1000 in width, so x ≈ 500 and y = 0. When
            // both leftovers are equal, the vertical branch runs.
            if (width_remain > height_remain) {
                // center horizontally
                photoframe.x = width_remain / 2.0f;
                photoframe.y = 0.0f;
            }
            else {
                // center vertically
                photoframe.x = 0.0f;
                photoframe.y = height_remain / 2.0f;
            }
        }
        // update crop_width and crop_height
        photoframe.width = crop_width;
        photoframe.height = crop_height;

	}
	/**
	 * Finds the page's frame with the same idx as the editor's frame and lays the photo out
	 * against that frame's size.
	 */
	public static void layoutPhotoFrameAt(Context context, String product, PhotoFrame photoframe, Page2 page) {
		PhotoFrame2 pf2 = page.findPhotoFrame(photoframe.idx);
        PhotoPageUtils.layoutPhotoFrame(context, product, photoframe, pf2);
	}
	/**
	 * Returns null when the effective photo size is strictly larger than the recommended size in
	 * both directions. Otherwise it returns a map with the photo and recommended sizes. scale, dpi
	 * and scale_ratio_warn_max come from the product JSON through optDouble, which gives NaN for a
	 * missing key.
	 */
	public static HashMap<String,Integer> checkPhotoResolution(Context context, PhotoFrame photoFrame, PhotoFrame2 pageFrame, JSONObject product) {
		int[] recomm = recommendedResolution(pageFrame.getWidth(), pageFrame.getHeight(), product.optDouble("scale"), product.optDouble("dpi"), product.optDouble("scale_ratio_warn_max"));
		BitmapFactory.Options options = BitmapUtils.decodeBounds(context, photoFrame.getAbsolutePhotoPath(context));
		// apply orientation
        int orientation = photoFrame.orientation;
        if (orientation == 90 || orientation == 270) {
            int srcWidth = options.outWidth;
            options.outWidth = options.outHeight;
            options.outHeight = srcWidth;
        }
        // apply rotate
        if (photoFrame.rotate == 1 || photoFrame.rotate == 3) {
            int srcWidth = options.outWidth;
            options.outWidth = options.outHeight;
            options.outHeight = srcWidth;
        }
		// Dividing by the user's zoom gives the pixels actually spread over the frame. For
		// example, 3000 px at scale 1.5 leaves 2000 px.
		options.outWidth = (int)(options.outWidth / photoFrame.scale);
		options.outHeight = (int)(options.outHeight / photoFrame.scale);
		// A photo exactly equal to the recommended size in either direction still falls through
		// and produces the warning map.
		if(recomm[0] < options.outWidth && recomm[1] < options.outHeight){
			return null;
		}
		// Callers read the values back by these exact key strings.
		HashMap<String,Integer> data = new HashMap<String, Integer>();
		data.put("com.tt.editor.checkresolution.photo_width", options.outWidth);
		data.put("com.tt.editor.checkresolution.photo_height", options.outHeight);
		data.put("com.tt.editor.checkresolution.recommend_width", recomm[0]);
		data.put("com.tt.editor.checkresolution.recommend_height", recomm[1]);
		return data;
	}

	/**
	 * Builds lowercase hex with two characters per byte. Masking with 0xFF turns negative bytes
	 * into 0..255, and a single digit is padded. For example, -1 becomes "ff" and 10 becomes "0a".
	 */
	private static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < bytes.length; i++) {
			String s = Integer.toHexString(bytes[i] & 0xFF);
			if(s.length() == 1)
				sb.append('0');
			sb.append(s);
		}
		return sb.toString();
	}

	/**
	 * Reads the whole raw resource as UTF-8 text in 1024-char chunks. On any exception it prints
	 * the trace and returns null. The finally block closes the stream even when reading fails
	 * partway.
	 */
	public static String readRawResource(Context context, int id) {
		try {
			InputStream is = context.getResources().openRawResource(id);
			final Writer writer = new StringWriter();

			final char[] buffer = new char[1024];
			try {
				final Reader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				is.close();
			}
			return writer.toString();
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Returns the MD5 digest of str as 32 lowercase hex characters, or "" if digesting throws.
	 * getBytes() uses the platform default charset, so the same text hashes by that encoding.
	 */
	public static String md5(String str) {
		String encodeStr = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(str.getBytes());
			encodeStr = bytesToHex(md.digest());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encodeStr;
	}
	
	/**
	 * Any failure gives null. This includes a missing file: readGreetingFile then returns an empty
	 * string, which the JSONObject constructor rejects.
	 */
	public static JSONObject loadGreetingJson(Context context, String name) {
		try {
			String jsonstr = readGreetingFile(context, name);
			return new JSONObject(jsonstr);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Reads filesDir/greeting-folded-card/<name>.json as UTF-8. Lines are joined without line
	 * breaks, which still parses as JSON because those breaks are only whitespace between tokens.
	 * Read errors are printed, and whatever text was gathered is returned.
	 */
	public static String readGreetingFile(Context context, String name) {
		File f = new File(context.getFilesDir().getPath() + "/greeting-folded-card/"+name+".json");
		StringBuilder text = new StringBuilder();
		BufferedReader br = null;
		FileInputStream is = null;
		try 
		{
			String line;
			is = new FileInputStream(f.getAbsolutePath());
			br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			while ((line = br.readLine()) != null){
					text.append(line);
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
		finally{
			try{
				is.close();
				br.close();
			}catch (Exception e){
				e.printStackTrace();
			}			
				
		}
			
		String content = text.toString();
		if (text.length() > 0)	text.delete(0, text.length());

		return content;
	}
	/**
	 * Only builds the path filesDir/greeting-folded-card/img/<name>/<selected>.png; whether the
	 * file exists is not checked here.
	 */
	public static String getImagePath(Context context, String name ,String selected){
		String path = context.getFilesDir().getPath()
		+ "/greeting-folded-card/img/"
		+ name
		+ "/"
		+ selected + ".png";
		return path;
	}
	/**
	 * rotate is in degrees here, not in quarter turns as in layoutPhotoFrame. A path ending in "/"
	 * or a file that does not exist returns "square" without decoding.
	 */
	public static String getImageOrientation(Context context, String path, int rotate){
		if(ResourceUtils.endsWith(path, "/")){
			return "square";
		}
		File f = new File(path);
		if(!f.exists()){
			return "square";
		}
		BitmapFactory.Options options = BitmapUtils.decodeBounds(context, path);
		if (rotate == 90 || rotate == 270) {
			int srcWidth = options.outWidth;
			options.outWidth = options.outHeight;
			options.outHeight = srcWidth;
		}
		// Only an exact 1.0 ratio counts as square here. For example, a 1000x999 image is
		// "horizontal".
		float ratio = (float) options.outWidth / options.outHeight;
		if (ratio < 1.0) {
			return "vertical";
		} else if (ratio > 1.0) {
			return "horizontal";
		} else {
			return "square";
		}
	}
	/**
	 * Returns 2 for near-square (within isSquareRatio), 1 for wider than tall and 0 for taller.
	 * For example, 1000x950 gives ratio ≈ 1.05, so 2; 1200x1000 gives 1.2, so 1. path is passed to
	 * decodeBounds as given.
	 */
	public static int getOrientationType(Context context, Object path, int rotate){	
		BitmapFactory.Options options = BitmapUtils.decodeBounds(context, path);
		if(rotate == 90 || rotate == 270) {
			int srcWidth = options.outWidth;
			options.outWidth = options.outHeight;
			options.outHeight = srcWidth;
		}

		float ratio = (float)options.outWidth / options.outHeight;
		if(isSquareRatio(ratio))
			return 2;
		else if(options.outWidth > options.outHeight)
			return 1;
		return 0;
	}
	/**
	 * Chooses a label by product name, compared case-insensitively except for
	 * classic-clothbound-portraitbook, which uses an exact match. Any other product gets its
	 * 1-based page number.
	 */
	public static String getPageName(Context context, ProjectEditor editor, int pageNo){
		String product = editor.getProduct();
		if (product.equalsIgnoreCase("desk-calendar")){
			if(pageNo == 0){
				return context.getString(StringResources.com_tt_editor_cover);
			}else{
				// The start month is read as yyyyMM: the first four characters are the year and
				// the rest is the month. The month number indexes the names array directly, and
				// the wrap is applied once. For example, start month 11 at page 3 gives 13, which
				// becomes 1 of the next year.
				String[] months = context.getResources().getStringArray(ArrayResources.com_tt_editor_is_calendar_page_name);
				int first_year = Integer.parseInt(editor.getStartMonth().substring(0, 4));
				int first_month = Integer.parseInt(editor.getStartMonth().substring(4));
				int idx = first_month + (pageNo - 1);
				if(idx >= 13){
					idx -= 12;
					first_year += 1;
				}
				return months[idx] + ". " + first_year;
			}
		}else if (product.equalsIgnoreCase("flipbook") || product.equalsIgnoreCase("flipbook-square")){
			if(pageNo == 0){
				return context.getString(StringResources.com_tt_editor_cover);
			}else if(pageNo == editor.getDrawnEditIndexes().size() - 1){
				return context.getString(StringResources.com_tt_editor_copyright);
			}else{
				return "P" + String.valueOf(pageNo + 1);
			}
		}else if (product.equalsIgnoreCase("squarebook") || product.equalsIgnoreCase("layflat-squarebook-l") || product.equalsIgnoreCase("layflat-portraitbook-lh")){
			// Four fixed front pages and four fixed back pages counted from the end of the drawn
			// edit indexes. Inner pages are numbered pageNo-1, so page 4 is "P3".
			int page_count = editor.getDrawnEditIndexes().size();
			if(pageNo == 0){
				return context.getString(StringResources.com_tt_editor_cover);
			}else if(pageNo == 1){
				return context.getString(StringResources.com_tt_editor_frontflap);
			}else if(pageNo == 2){
				return context.getString(StringResources.com_tt_editor_frontispiece);
			}else if(pageNo == 3|| pageNo == page_count - 4){
				return  context.getString(StringResources.com_tt_editor_emptypage);
			}else if(pageNo == page_count - 3){
				return context.getString(StringResources.com_tt_editor_copyright);
			}else if(pageNo == page_count - 2){
				return context.getString(StringResources.com_tt_editor_backflap);
			}else if(pageNo == page_count - 1){
				return context.getString(StringResources.com_tt_editor_backcover);
			}else{
				return "P" + String.valueOf(pageNo - 1);
			}
		}else if (product.equalsIgnoreCase("notebook") || product.equalsIgnoreCase("notebook-l") ||
				product.equalsIgnoreCase("2015notebook") || product.equalsIgnoreCase("2016notebook") ||
				product.equalsIgnoreCase("greeting-folded-card")){
			// Only the cover and the last page have their own labels; every page between them is
			// an inside page.
			int page_count = editor.getDrawnEditIndexes().size();
			if(pageNo == 0){
				return context.getString(StringResources.com_tt_editor_cover);
			} else if(pageNo == page_count - 1){
				return context.getString(StringResources.com_tt_editor_backcover);
			} else {
				return context.getString(StringResources.com_tt_editor_inside_page);
			}
		}else if (product.equalsIgnoreCase("diary")){
			// Fixed pages sit at 0-2 and 15-20. Pages 3-14 are months counted from the diary's own
			// start month, so page 3 is the start month itself.
			if(pageNo == 0){
				return context.getString(StringResources.com_tt_editor_cover);
			}else if(pageNo == 1){
				return context.getString(StringResources.com_tt_editor_frontispiece);
			}else if(pageNo == 2){
				return context.getString(StringResources.com_tt_editor_calendar);
			}else if(pageNo == 15){
				return context.getString(StringResources.com_tt_editor_yearly_plan);
			}else if(pageNo == 16){
				return context.getString(StringResources.com_tt_editor_yearly_plan);
			}else if(pageNo == 17){
				return context.getString(StringResources.com_tt_editor_note_1);
			}else if(pageNo == 18){
				return context.getString(StringResources.com_tt_editor_note_2);
			}else if(pageNo == 19){
				return context.getString(StringResources.com_tt_editor_note_3);
			}else if(pageNo == 20){
				return context.getString(StringResources.com_tt_editor_backcover);
			}else{
				String[] months = context.getResources().getStringArray(ArrayResources.com_tt_editor_is_calendar_page_name);
				int first_year = Integer.parseInt(editor.getDiaryStartMonth().substring(0, 4));
				int first_month = Integer.parseInt(editor.getDiaryStartMonth().substring(4));
				int idx = first_month + (pageNo - 3);
				if(idx >= 13){
					idx -= 12;
					first_year += 1;
				}
				return months[idx] + ". " + first_year;
			}
		}else if (product.equalsIgnoreCase("bunko") || product.equalsIgnoreCase("bunko-l")){
			// Page count is twice the number of faces, not the page list size as in the
			// shashinbook branches.
			int page_count = editor.getFaceList().size() * 2;
			if(pageNo == 0){
				return context.getString(StringResources.com_tt_editor_cover);
			}else if(pageNo == 1){
				return context.getString(StringResources.com_tt_editor_frontflap);
			}else if(pageNo == 2){
				return context.getString(StringResources.com_tt_editor_frontispiece);
			}else if(pageNo == 3|| pageNo == page_count - 4){
				return  context.getString(StringResources.com_tt_editor_emptypage);
			}else if(pageNo == page_count - 3){
				return context.getString(StringResources.com_tt_editor_copyright);
			}else if(pageNo == page_count - 2){
				return context.getString(StringResources.com_tt_editor_backflap);
			}else if(pageNo == page_count - 1){
				return context.getString(StringResources.com_tt_editor_backcover);
			}else{
				return "P" + String.valueOf(pageNo - 1);
			}
		}else if (product.equalsIgnoreCase("shashinbook") || product.equalsIgnoreCase("shashinbook-h")){
			// Same layout as the squarebook branch, but with inner cover labels where the flaps
			// would be. The count comes from getPages().
			int page_count = editor.getPages().size();
			if(pageNo == 0){
				return context.getString(StringResources.com_tt_editor_cover);
			}else if(pageNo == 1){
				return context.getString(StringResources.com_tt_editor_front_cover_inner);
			}else if(pageNo == 2){
				return context.getString(StringResources.com_tt_editor_frontispiece);
			}else if(pageNo == 3|| pageNo == page_count - 4){
				return  context.getString(StringResources.com_tt_editor_emptypage);
			}else if(pageNo == page_count - 3){
				return context.getString(StringResources.com_tt_editor_copyright);
			}else if(pageNo == page_count - 2){
				return context.getString(StringResources.com_tt_editor_back_cover_inner);
			}else if(pageNo == page_count - 1){
				return context.getString(StringResources.com_tt_editor_backcover);
			}else{
				return "P" + String.valueOf(pageNo - 1);
			}
		}else if (product.equalsIgnoreCase("shashinbook-l")){
			int page_count = editor.getPages().size();
			if(pageNo == 0){
				return context.getString(StringResources.com_tt_editor_cover);
			}else if(pageNo == 1){
				return context.getString(StringResources.com_tt_editor_frontflap);
			}else if(pageNo == 2){
				return context.getString(StringResources.com_tt_editor_frontispiece);
			}else if(pageNo == 3|| pageNo == page_count - 4){
				return  context.getString(StringResources.com_tt_editor_emptypage);
			}else if(pageNo == page_count - 3){
				return context.getString(StringResources.com_tt_editor_copyright);
			}else if(pageNo == page_count - 2){
				return context.getString(StringResources.com_tt_editor_backflap);
			}else if(pageNo == page_count - 1){
				return context.getString(StringResources.com_tt_editor_backcover);
			}else{
				return "P" + String.valueOf(pageNo - 1);
			}
		}else if (product.equalsIgnoreCase("shashinbook-portrait-l")){
			// The flap choice reads the layout filter flag from the shared ProjectEditor instance,
			// not from the editor passed in. When it is off, pages 1 and count-2 are labelled as
			// empty pages.
			boolean isFlap = ProjectEditor.getInstance().isLayoutFilterEnabled();
			int page_count = editor.getPages().size();
			if(pageNo == 0){
				return context.getString(StringResources.com_tt_editor_cover);
			} else if(pageNo == 1){
				if(isFlap)	return context.getString(StringResources.com_tt_editor_frontflap);
				else		return context.getString(StringResources.com_tt_editor_emptypage);
			} else if(pageNo == 2){
				return context.getString(StringResources.com_tt_editor_frontispiece);
			} else if(pageNo == 3|| pageNo == page_count - 4){
				return  context.getString(StringResources.com_tt_editor_emptypage);
			} else if(pageNo == page_count - 3){
				return context.getString(StringResources.com_tt_editor_copyright);
			} else if(pageNo == page_count - 2){
				if(isFlap)	return context.getString(StringResources.com_tt_editor_backflap);
				else		return context.getString(StringResources.com_tt_editor_emptypage);
			} else if(pageNo == page_count - 1){
				return context.getString(StringResources.com_tt_editor_backcover);
			} else {
				return "P" + String.valueOf(pageNo - 1);
			}
		}else if (product.equalsIgnoreCase("desk-calendar-landscape")){
			// Two pages per month from page 1. (pageNo+1)/2-1 maps pages 1 and 2 to the start
			// month, 3 and 4 to the next, and so on. Odd pages get the back-side label on a new
			// line. Pages 25-31 are fixed.
			if(pageNo == 0){
				return context.getString(StringResources.com_tt_editor_cover);
			}else if(pageNo == 25){
				return context.getString(StringResources.com_tt_editor_calendar);
			}else if(pageNo == 26 || pageNo == 27 || pageNo == 28 || pageNo == 29){
				return context.getString(StringResources.com_tt_editor_page_free);
			}else if(pageNo == 30){
				return context.getString(StringResources.com_tt_editor_page_contents);
			}else if(pageNo == 31){
				return context.getString(StringResources.com_tt_editor_page_calendar_baseboard);
			}else{
				String[] months = context.getResources().getStringArray(ArrayResources.com_tt_editor_is_calendar_page_name);
				int first_year = Integer.parseInt(editor.getStartMonth().substring(0, 4));
				int first_month = Integer.parseInt(editor.getStartMonth().substring(4));
				int idx = first_month + ((pageNo+1)/2 - 1);
				if(idx >= 13){
					idx -= 12;
					first_year += 1;
				}

				if(pageNo%2 == 1)
					return months[idx] + "\n(" + context.getString(StringResources.com_tt_editor_page_back) + ") " + first_year;
				else
					return months[idx] + ". " + first_year;				
			}		
		}else if (product.equalsIgnoreCase("wall-calendar") ){
			// Pages 25 and 26 take entry 13 of the month-name array directly, skipping the month
			// arithmetic and the year.
			if(pageNo == 0){
				return context.getString(StringResources.com_tt_editor_cover);
			} else if(pageNo == 27){
				return context.getString(StringResources.com_tt_editor_page_contents);
			} else{
				String[] months = context.getResources().getStringArray(ArrayResources.com_tt_editor_is_calendar_page_name);
				int first_year = Integer.parseInt(editor.getStartMonth().substring(0, 4));
				int first_month = Integer.parseInt(editor.getStartMonth().substring(4));
				int idx = first_month + ((pageNo+1)/2 - 1);
				if(idx >= 13){
					idx -= 12;
					first_year += 1;
				}
				if(pageNo == 25 || pageNo == 26)
					return months[13];
				else
					return months[idx] + ". " + first_year;
			}
		}else if (product.equalsIgnoreCase("desk-calendar-s") ){
			// Same month pairing as the landscape calendar but without a baseboard page. The front
			// label uses a space instead of ". " between month and year.
			if(pageNo == 0){
				return context.getString(StringResources.com_tt_editor_cover);
			}else if(pageNo == 25){
				return context.getString(StringResources.com_tt_editor_calendar);
			}else if(pageNo == 26 || pageNo == 27 || pageNo == 28 || pageNo == 29){
				return context.getString(StringResources.com_tt_editor_page_free);
			}else if(pageNo == 30){
				return context.getString(StringResources.com_tt_editor_page_contents);
			}else{
				String[] months = context.getResources().getStringArray(ArrayResources.com_tt_editor_is_calendar_page_name);
				int first_year = Integer.parseInt(editor.getStartMonth().substring(0, 4));
				int first_month = Integer.parseInt(editor.getStartMonth().substring(4));
				int idx = first_month + ((pageNo+1)/2 - 1);
				if(idx >= 13){
					idx -= 12;
					first_year += 1;
				}

				if(pageNo%2 == 1)
					return months[idx] + "\n(" + context.getString(StringResources.com_tt_editor_page_back) + ") " + first_year;
				else
					return months[idx] + " " + first_year;
			}
		}else if (product.equalsIgnoreCase("wooden-base-calendar")){
			// One page per month from page 2, since idx = first_month + pageNo - 2. Odd month
			// pages still carry the back suffix.
			if(pageNo == 0){
				return context.getString(StringResources.com_tt_editor_cover);
			}else if(pageNo == 1){
				return context.getString(StringResources.com_tt_editor_page_back);
			}else if(pageNo == 14){
				return context.getString(StringResources.com_tt_editor_calendar);
			}else if(pageNo == 15){
				return context.getString(StringResources.com_tt_editor_page_contents);
			}else if(pageNo == 16){
				return context.getString(StringResources.com_tt_editor_page_calendar_wooden_base);
			}else if(pageNo == 17){
				return context.getString(StringResources.com_tt_editor_page_calendar_wooden_magnet);
			}else{
				String[] months = context.getResources().getStringArray(ArrayResources.com_tt_editor_is_calendar_page_name);
				int first_year = Integer.parseInt(editor.getStartMonth().substring(0, 4));
				int first_month = Integer.parseInt(editor.getStartMonth().substring(4));
				int idx = first_month + (pageNo - 2);
				if(idx >= 13){
					idx -= 12;
					first_year += 1;
				}
				if(pageNo%2 == 1)
					return months[idx] + " (" + context.getString(StringResources.com_tt_editor_page_back) + "). " + first_year;
				else
					return months[idx] + ". " + first_year;
			}
		}else if (product.equals("classic-clothbound-portraitbook")){
			int page_count = editor.getPages().size();
			if(pageNo == 0){
				return context.getString(StringResources.com_tt_editor_cover);
			}else if(pageNo == 1){
				return context.getString(StringResources.com_tt_editor_emptypage);
			}else if(pageNo == 2){
				return context.getString(StringResources.com_tt_editor_frontispiece);
			}else if(pageNo == 3|| pageNo == page_count - 4){
				return  context.getString(StringResources.com_tt_editor_emptypage);
			}else if(pageNo == page_count - 3){
				return context.getString(StringResources.com_tt_editor_copyright);
			}else if(pageNo == page_count - 2){
				return context.getString(StringResources.com_tt_editor_emptypage);
			}else if(pageNo == page_count - 1){
				return context.getString(StringResources.com_tt_editor_backcover);
			}else{
				return "P" + String.valueOf(pageNo - 1);
			}
		}else
			return String.valueOf(pageNo + 1);
	}
	
	/**
	 * Known products map to fixed raw resource ids. Any other name is looked up as a raw resource
	 * named with hyphens turned into underscores plus "_product", so "bunko" becomes
	 * "bunko_product". A lookup exception is recorded and leaves resId at -1, which returns null.
	 * Unparsable content throws JSONException.
	 */
	public static JSONObject loadProductJson(Context context, String product) throws JSONException {
		int resId = -1;
		if(product.equals("desk-calendar")) {
			resId = LayoutRes2.desk_calendar_product;
		} else if(product.equals("desk-calendar-s")) {
			resId = LayoutRes2.desk_calendar_s_product;
		} else if(product.equals("desk-calendar-landscape")) {
			resId = LayoutRes2.desk_calendar_landscape_product;
		} else if(product.equals("wall-calendar")) {
			resId = LayoutRes2.wall_calendar_product;
		} else if(product.equals("wooden-base-calendar")) {
			resId = LayoutRes2.wooden_base_calendar_product;
		} else if(product.equals("squarebook")) {
			resId = LayoutRes2.squarebook_product;
		} else if(product.equals("layflat-portraitbook-lh")) {
			resId = LayoutRes2.layflat_portraitbook_lh_product;
		} else if(product.equals("shashinbook-portrait-l")) {
			resId = LayoutRes2.shashinbook_portrait_l_product;
		} else if(product.equals("notebook")) {
			resId = LayoutRes2.notebook_product;
		} else if(product.equals("notebook-l")) {
			resId = LayoutRes2.notebook_l_product;
		} else if(product.equals("2015notebook")) {
			resId = LayoutRes2.notebook2015_product;
		} else if(product.equals("2016notebook")) {
			resId = LayoutRes2.notebook2016_product;
		} else if(product.equals("bunko-l")) {
			resId = LayoutRes2.bunko_l_product;
		} else if(product.equals("classic-clothbound-portraitbook")) {
			resId = LayoutRes2.classic_clothbound_portraitbook_product;
		} else {
			try {
				resId = ResourceUtils.getResourceId(context, product.replace('-', '_') + "_product", "raw");
			} catch(Exception e) {
				AnalyticsTracker.getInstance().recordException(e);
			}
		}

		if(resId == -1)
			return null;
		
		return new JSONObject(readRawResource(context, resId));
	}

	/**
	 * True for photo-print or flipbook products according to ProductHelper. layoutPhotoFrame then
	 * anchors the crop at the top-left.
	 */
	public static boolean isFoldedCardType(String product) {
		return ProductHelper.isPhotoPrintProduct(product) || ProductHelper.isFlipbookProduct(product);
	}

	/**
	 * Returns a cover scale. It first matches the shorter source side (height when landscape,
	 * width otherwise, including square). If either scaled side then falls more than 1% short of
	 * the target, it matches the other side instead. For example, 400x300 into 300x100 first gives
	 * 100/300, but 133 < 297, so the scale becomes 300/400 = 0.75, giving 300x225.
	 */
	public static float computeFitScale(float src_width, float src_height, float aw, float ah) {
	      float fit_scale;

	      // see if we fit in width first
	      if (src_width > src_height) {
	          // landscape
	          fit_scale = ah / src_height;  // try fit ah=src_height
	      }
	      else {
	          // portrait
	          fit_scale = aw / src_width;  // try fit aw=src_width
	      }

	      // ensure that we fit both width & height of av
	      if (fit_scale * src_width < aw * 0.99 ||
	          fit_scale * src_height < ah * 0.99) {
	          if (src_width > src_height) {
	              // landscape
	              fit_scale = aw / src_width;  // try fit aw=src_width
	          }
	          else {
	              // portrait
	              fit_scale = ah / src_height;  // try fit ah
	          }
	      }
	      return fit_scale;
	}
	
	/**
	 * Makes the same decision as computeFitScale but returns which side was matched: 1 for height,
	 * 0 for width. The two methods must change together to stay consistent.
	 */
	public static int computeFitMode(float src_width, float src_height, float aw, float ah) {
	      float fit_scale;
	      int fit_mode;

	      // see if we fit in width first
	      if (src_width > src_height) {
	          // landscape
	          fit_scale = ah / src_height;  // try fit ah=src_height
	          fit_mode  = 1;
	      }
	      else {
	          // portrait
	          fit_scale = aw / src_width;  // try fit aw=src_width
	          fit_mode  = 0;
	      }

	      // ensure that we fit both width & height of av
	      if (fit_scale * src_width < aw * 0.99 ||
	          fit_scale * src_height < ah * 0.99) {
	          if (src_width > src_height) {
	              // landscape
	              fit_scale = aw / src_width;  // try fit aw=src_width
	              fit_mode = 0;
	          }
	          else {
	              // portrait
	              fit_scale = ah / src_height;  // try fit ah
	              fit_mode = 1;
	          }
	      }
	      return fit_mode;
	}

	// converts a length in millimetres to pixels at the given dpi and scale
	public static double mmToPixels(double mm, double dpi, double scale) {
		return mm * dpi * 0.03937007859349251 * scale;
	}
}
