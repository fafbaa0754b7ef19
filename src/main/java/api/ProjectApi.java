package api;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.http.HttpMethod2;
import app.http.ProgressListener;
import app.net.GlyphResultHandler;
import app.net.JsonObjectHandler;
import app.net.StringBodyHandler;
import app.net.StringValueHandler;
import app.services.EditorServices;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 專案相關 API
 */
public class ProjectApi extends BaseApi {

	/**
	 * Created on the first getInstance call and shared by every later caller.
	 */
	private static ProjectApi instance;

	private ProjectApi() {

	}

	/**
	 * 取得ProjectApi實體
	 * 
	 * @return ProjectApi
	 */
	public static ProjectApi getInstance() {
		if (instance == null) {
			instance = new ProjectApi();
		}
		return instance;
	}
	
	/**
	 * POST: 確認是否有字串溢出
	 * 原為POST /project/check_text
	 * @param text
	 * @param fontName
	 * @param width
	 * @param height
	 * @param leading
	 * @param fontSize
	 * @param emojiAllowed
	 * @param listener
	 */
	public void checkText(String text, String fontName, String width, String height,
			String leading, String fontSize, boolean emojiAllowed, GlyphResultHandler listener){
		// leading is parsed only to decide whether to send it. A null or unparseable value counts
		// as 0. The original string is sent, not the parsed float.
		float value = 0;
		try{
			value = Float.parseFloat(leading);
		}catch(Exception e){}
		// The flag is inverted for the server: emojiAllowed true sends disableEmoji "0".
		String emojiStr = emojiAllowed? "0": "1";		
		// The leading field is sent only when it is above 0; zero, negative or invalid values
		// leave it out.
		if (value> 0) {
			this.request("check_text", HttpMethod2.POST, -1, listener,
					new BasicNameValuePair("text", text),
					new BasicNameValuePair("fontFamily", fontName),
					new BasicNameValuePair("width", width),
					new BasicNameValuePair("height", height),
					new BasicNameValuePair("leading", leading),
					new BasicNameValuePair("fontSize", fontSize),
					new BasicNameValuePair("disableEmoji", emojiStr));
		}
		else {
			this.request("check_text", HttpMethod2.POST, -1, listener,
					new BasicNameValuePair("text", text),
					new BasicNameValuePair("fontFamily", fontName),
					new BasicNameValuePair("width", width),
					new BasicNameValuePair("height", height),
					new BasicNameValuePair("fontSize", fontSize),
					new BasicNameValuePair("disableEmoji", emojiStr));
		}		
	}

	/**
	 * POST: 檢查是否有找不到字型的字串
	 * 
	 * @param listener
	 * @param text
	 */
	public void checkLostFont(String text,
			EditorServices.ActivityAction listener) {
		this.request("checkLostFont", HttpMethod2.POST, -1, listener,
				new BasicNameValuePair("str", text));
	}

	/**
	 * GET: 砍編輯過程中的資料
	 * 
	 * @param hash
	 * @param listener
	 */
	public void destroy(String hash, EditorServices.ActivityAction listener) {
		// A GET with the hash in the path; the request has no body.
		this.request("destroy/" + hash, HttpMethod2.GET, -1, listener);
	}

	/**
	 * POST: 送出草稿
	 * 
	 * @param listener
	 * @param params
	 */
	public void postDraft(StringValueHandler listener, NameValuePair... params) {
		this.request("draft", HttpMethod2.POST, -1, listener, params);
	}

	/**
	 * POST: 送出 project/finish/(:hash)
	 * 
	 * @param listener
	 * @param hash
	 * @param xml
	 * @param params
	 */
	public void finish(String hash, String xml,
			EditorServices.ActivityAction listener, NameValuePair... params) {
		// Null or empty params become an empty array, so that copyOf below never receives null.
		if (params == null || params.length <= 0)
			params = new NameValuePair[0];
		// This makes a new array one slot longer and leaves the caller's array untouched. With 2
		// params, xml ends up at index 2, always last.
		params = Arrays.copyOf(params, params.length + 1);
		params[params.length - 1] = new BasicNameValuePair("xml", xml);
		this.request("finish/" + hash, HttpMethod2.POST, -1, listener, params);
	}

	/**
	 * POST: 取得特定產品的觀看或編輯權限
	 * 
	 * @param permalink
	 * @param listener
	 */
	public void getPermission(String permalink, JsonObjectHandler listener) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", permalink));		
		NameValuePair[] values = params.toArray(new NameValuePair[0]);
		this.request("getpermission", HttpMethod2.POST, -1, listener, values);
	}

	/**
	 * POST: 取得永久連結圖片清單 permalink/photos
	 * 
	 * @param permalinks
	 *            永久連結圖片
	 * @param listener
	 */
	public void postPhotoList(ArrayList<String> permalinks,
			JsonObjectHandler listener) {
		// Every permalink gets a trailing comma, so ["a","b"] is sent as "a,b," and an empty list
		// as "".
		StringBuilder permalink = new StringBuilder();
		for (String s : permalinks) {
			permalink.append(s + ",");
		}
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("permalink_list", permalink
				.toString()));
		NameValuePair[] values = params.toArray(new NameValuePair[0]);
		// The path keeps its trailing slash: "photos/".
		this.request("photos/", HttpMethod2.POST, -1, listener, values);
	}

	/**
	 * POST: log/(:hash)
	 * 
	 * @param hash
	 * @param type
	 * @param log
	 */
	public void postLog(String hash, String type, String log) {
		NameValuePair[] params = new NameValuePair[] {
				new BasicNameValuePair("type", type),
				new BasicNameValuePair("log", log) };
		// A null listener means nothing here handles the response.
		this.request("log/" + hash, HttpMethod2.POST, -1, null, params);
	}

	/**
	 * POST: 設定特定產品的觀看或編輯權限
	 * 
	 * @param permalink
	 * @param permission
	 *            private/public/editable
	 * @param listener
	 */
	public void setPermission(String permalink, String permission,
			JsonObjectHandler listener) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", permalink));
		params.add(new BasicNameValuePair("permission", permission));
		NameValuePair[] values = params.toArray(new NameValuePair[0]);
		this.request("setpermission", HttpMethod2.POST, -1, listener, values);
	}

	/**
	 * POST: 上傳資料, POST /project/uploaddata/(:pageCode) Project xml分次上傳
	 * 
	 * @param pageCode
	 * @param xml
	 * @param start
	 * @param listener
	 */
	public void uploadData(String pageCode, String xml, int start,
			EditorServices.ActivityAction listener) {
		// start is sent as a decimal string; it positions this piece of the xml, which is uploaded
		// in several calls.
		NameValuePair[] params = new NameValuePair[] {
				new BasicNameValuePair("xml", xml),
				new BasicNameValuePair("start", String.valueOf(start)) };
		this.request("uploaddata/" + pageCode, HttpMethod2.POST, -1, listener,
				params);
	}

	/**
	 * POST: 上傳商品 file, expected_hash, rotate, flip POST
	 * /project/upload/
	 * 
	 * @param pageCode
	 * @param file
	 * @param rotate
	 * @param flip
	 * @param hash
	 * @param source
	 * @param url
	 * @param index
	 * @param total
	 * @param listener
	 * @param cb
	 */
	public void uploadImage(String pageCode, File file, int rotate,
			boolean flip, String hash, String source, String url, int index,
			int total, StringBodyHandler listener, ProgressListener cb) {
		NameValuePair[] params = null;
		// source must not be null. Any source other than "luzern-android" sends url and src in
		// slots 5 and 6 and drops the file, so only the url is uploaded.
		if (!source.equals("luzern-android")) {
			params = new NameValuePair[7];
			params[5] = new BasicNameValuePair("url", url);
			params[6] = new BasicNameValuePair("src", source);
			file = null;
		} else {
			params = new NameValuePair[5];
		}
		// Slots 0 to 4 are filled for both array sizes.
		params[0] = new BasicNameValuePair("expected_hash", hash);
		params[1] = new BasicNameValuePair("rotate", String.valueOf(rotate));
		params[2] = new BasicNameValuePair("flip", flip ? "1" : "0");
		// idx is 1-based: index 0 is sent as "1".
		params[3] = new BasicNameValuePair("idx", String.valueOf(index + 1));
		params[4] = new BasicNameValuePair("total", String.valueOf(total));
		this.upload("upload/" + pageCode, file, listener, cb, params);
	}
	
	@Override
	public String getEndpoint() {
		// Prefix for every path used in this class, as in /project/upload/.
		return "project";
	}

}
