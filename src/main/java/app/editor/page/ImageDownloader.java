/*
 * Downloads the images of a folded greeting card on a background thread and checks each one
 * against the server by its MD5 hash. Five theme images and one appearance image are each tried up
 * to three times. Each attempt downloads the file, hashes it, and sends the hash to a check URL. A
 * mismatch deletes the file and tries again. The listener hears onStart for each file, progress
 * while bytes are copied, and one onComplete with the final code on the UI thread.
 */
package app.editor.page;

import android.content.Context;
import android.os.AsyncTask;

import app.http.WebServiceClient;
import app.res.StringResources;
import app.util2.AppUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageDownloader extends AsyncTask<Void, Integer, Void> {

	public interface DownloadListener {
		void onStart(String url);
		void onProgress(int progress);
		void onComplete(int resultCode, String resultMessage);
		void onError(Exception e);
	}

	/**
	 * themeId picks both the local image folder and the theme URLs; appearanceId is the appearance
	 * that doInBackground downloads and checks.
	 */
	private int themeId, appearanceId;
	private Context context;
	private DownloadListener listener;
	/**
	 * While running, this holds the HTTP code of the latest download; doInBackground then replaces
	 * it with successCode or failureCode, and that value is what onComplete receives.
	 */
	private int statusCode;
	/**
	 * Stays null unless a download hits UnknownHostException while the device reports no network
	 * connection.
	 */
	private String errorMessage;
	private boolean cancelled = false;

	public ImageDownloader(Context context, int themeId, int appearanceId, DownloadListener listener) {
		this.context = context;
		this.themeId = themeId;
		this.appearanceId = appearanceId;
		this.listener = listener;

		this.statusCode = WebServiceClient.successCode;
		this.errorMessage = null;
	}

	private File downloadThemeImage(String type) {
		// For example, themeId 12 and type "cover" give
		// <filesDir>/greeting-folded-card/img/12/cover.png, fetched from
		// <base>/img/themes/12?type=cover&size=m.
		String fileName = (this.context.getFilesDir().getPath() + "/" + "greeting-folded-card" + "/img/" + this.themeId + "/" + type+".png");
		File file = new File(fileName);
		String baseUrl = this.getBaseUrl();
		return this.downloadFile(baseUrl + "/img/themes/" + this.themeId + "?type=" + type + "&size=m", file);
	}

	private File downloadFile(String url, final File dest) {
		try {
			URL downloadUrl = new URL(url);
			if (this.listener != null)
				this.listener.onStart(downloadUrl.toString());
			HttpURLConnection urlConnection = (HttpURLConnection) downloadUrl.openConnection();
			urlConnection.setInstanceFollowRedirects(true);
			urlConnection.connect();
			this.statusCode = urlConnection.getResponseCode();

			// Both 200 and 302 are accepted; any other code returns null and leaves that code in
			// statusCode.
			if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK && urlConnection.getResponseCode() != 302)
				return null;

			int lengthOfFile = urlConnection.getContentLength();
			long total = 0;

			// The old file is removed first so that the new body fully replaces it.
			if (dest.exists())
				dest.delete();
			// The body is read through downloadUrl.openStream(), a separate request from urlConnection.
			InputStream is = new BufferedInputStream(downloadUrl.openStream(), 8192);

			OutputStream outstream = new FileOutputStream(dest);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				total += len;
				// Progress is the percentage of Content-Length copied so far; for example, 512 of
				// 2048 bytes publishes 25.
				this.publishProgress((int) ((total * 100) / lengthOfFile));
				outstream.write(buffer, 0, len);
				// On cancel, copying stops after the current chunk and statusCode becomes 0, but
				// the partial file is still returned.
				if (this.cancelled) {
					this.statusCode = 0;
					break;
				}
			}
			outstream.flush();
			outstream.close();
			is.close();

			urlConnection.disconnect();
			return dest;
		} catch (MalformedURLException e) {
            if (this.listener != null)
                this.listener.onError(e);
		} catch (UnknownHostException e) {
			this.statusCode = WebServiceClient.failureCode;
			if (!AppUtils.isNetworkConnected(this.context)) {
				this.errorMessage = this.context.getString(StringResources.com_tt_webservice_no_internet);
			}

		} catch (Exception e) {
			this.statusCode = WebServiceClient.failureCode;
			e.printStackTrace();
		}
		return null;
	}

	private File downloadAppearance(int id){
    	// The file is saved in the theme's folder as appearance.png, whatever the appearance id
    	// is.
    	String fileName = (this.context.getFilesDir().getPath() + "/" + "greeting-folded-card" + "/img/" + this.themeId + "/appearance" + ".png");
    	File file = new File(fileName);
    	String baseUrl = this.getBaseUrl();
    	return this.downloadFile(baseUrl + "/img/appearances/" + id + "?size=o", file);
    }

	private String getBaseUrl() {
		return WebServiceClient.getBaseUrl();
	}

    /**
     * The check URL is built from the appearanceId field rather than the id argument;
     * doInBackground passes that same field as id. A missing file, a failed check or an exception
     * each use up one of the three attempts.
     */
    private boolean retryAppearance(int id) {
    	int retry = 0;
		do {
			File file = this.downloadAppearance(id);
			if (file != null) {
				try {
					String hash = DeviceUtils.md5OfFile(file);
					if(this.checkUrl(this.getBaseUrl()+"/img/appearances/"+this.appearanceId+"?hash="+hash+"&size=o"))
						return true;
					else
						file.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			retry++;
		} while (retry < 3);
		return false;
    }

	private boolean retryThemeImage(String type) {
		int retry = 0;
		do {
			File file = this.downloadThemeImage(type);
			if (file != null) {
				try {
					String hash = DeviceUtils.md5OfFile(file);
					if(this.checkImageHash(type, hash))
						return true;
					else
						file.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			retry++;
		} while (retry < 3);
		return false;
	}

	public boolean checkUrl(String urlString) throws IOException, JSONException {
		String response = null;
		JSONObject data = null;

		URL url = new URL(urlString);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();

		conn.setRequestMethod("GET");

		// Only the connect timeout is set; reading uses the connection's default.
		conn.setConnectTimeout(5000);

		int responseCode = conn.getResponseCode();

		if(responseCode != 200){
			return false;
		}

		InputStream is = conn.getInputStream();
		// Process the response
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] bytes = new byte[1024];
		int n;
		while ((n = is.read(bytes)) != -1) {
			bo.write(bytes, 0, n);
		}
		response = bo.toString();
		bo.close();
		is.close();
    	// A body that is not JSON, or has no integer code, throws JSONException; the retry loops
    	// catch it and count that attempt as failed.
    	data = new JSONObject(response);
    	// the server answers with code 1 when the hash matches
		return data.getInt("code") == 1;
	}

	public boolean checkImageHash(String type, String hash) throws IOException, JSONException {
		String baseUrl = this.getBaseUrl();
		StringBuilder url = new StringBuilder(baseUrl + "/img/themes/" + this.themeId);
		url.append("?check=" + type + "&hash=" + hash + "&size=m");
		return this.checkUrl(url.toString());
	}

	@Override
	protected Void doInBackground(Void... params) {
		// The && chain short-circuits: the theme types run in this order and then the appearance,
		// so the first item that fails all three attempts skips everything after it.
		boolean result = this.retryThemeImage("cover") && this.retryThemeImage("inside") && this.retryThemeImage("inside_up") && this.retryThemeImage("inside_down") && this.retryThemeImage("backcover") 
				 && this.retryAppearance(this.appearanceId);

		if (result) 
			this.statusCode = WebServiceClient.successCode;
		else 
			this.statusCode = WebServiceClient.failureCode;
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Without a listener, the result is not reported anywhere.
		if (this.listener == null)
			return;
		this.listener.onComplete(this.statusCode, this.errorMessage);
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		if (this.listener != null)
			this.listener.onProgress(progress[0]);

	}

}
