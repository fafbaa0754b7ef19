/*
 * Downloads four sections of greeting-folded-card product data on a background thread and writes
 * each one to a JSON file under the app's files directory. Sections load one after another through
 * postRequest, which POSTs form data and retries up to three times. fetchSection parses the reply
 * and saves it only when the code is 1. The first exception stops the load and sets failureCode.
 * After that, ProjectEditor reloads the product JSON and the listener gets the code and message.
 */
package app.editor.page;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import app.auth.AppConfig;
import app.card.ProjectEditor;
import app.http.WebServiceClient;
import app.res.StringResources;
import app.util2.AppUtils;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import javax.security.auth.x500.X500Principal;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProductDataLoader extends AsyncTask<Void, Void, Void> {

	public interface LoadListener {
		void onResult(int resultCode, String resultMessage);
	}

	// Subject of the Android debug signing certificate
	private static final X500Principal DEBUG_DN = new X500Principal("CN=Android Debug,O=Android,C=US");
	private HashMap<String, File> requestParams = new HashMap<String, File>();
	private File cacheDir;
	private Context context;
	private ArrayList<String> sectionNames = new ArrayList<String>();
	private int retryCount = 0;
	private LoadListener listener;
	private int resultCode;
	private String resultMessage;

	public ProductDataLoader(Context context, LoadListener listener) {
		this.context = context;
		this.listener = listener;

		// Starts as WebServiceClient.successCode and changes to WebServiceClient.failureCode only when an
		// exception ends the load.
		this.resultCode = WebServiceClient.successCode;
		this.resultMessage = null;
	}

	/**
	 * POSTs format=json to product/<section>/greeting-folded-card. On code 1 it saves
	 * data.greeting-folded-card as <section>.json; for themes it also saves the
	 * data.categories.greeting-folded-card array as categories.json. Any other code writes nothing
	 * and throws nothing.
	 */
	private void fetchSection(String section) throws Exception {
		String productName = "greeting-folded-card";
		String path = "product/" + section + "/" + productName;
		String raw = this.postRequest(path, new BasicNameValuePair("format", "json"));
		JSONObject response = new JSONObject(raw);
		// data is read before code is checked, so a reply with no data object, such as the
		// fallback string from postRequest, throws JSONException and ends the load with
		// failureCode.
		JSONObject data = response.getJSONObject("data");

		int code = response.getInt("code");
		if (code == 1) {
			// If the expected key is absent, optJSONObject gives null and toString throws
			// NullPointerException, which doInBackground also treats as failure.
			this.saveJson(section, data.optJSONObject(productName).toString());

			if (section.equals("themes")) {
				JSONArray categories = data.optJSONObject("categories").optJSONArray("greeting-folded-card");
				this.saveJson("categories", categories.toString());
			}
		}
	}

	private String postRequest(String path, BasicNameValuePair... params) throws Exception {
		// AppConfig.version is used as the fallback when the package lookup throws.
		String appVersion = AppConfig.version;
		try {
			PackageInfo pInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
			appVersion = pInfo.versionName;
		} catch (Exception e) {
			// do not handle exception
		}

		StringBuffer paramsBuilder = new StringBuffer("");

		String lang = Locale.getDefault().getLanguage();
		String baseUrl = WebServiceClient.getBaseUrl();
		// Fixed query parameters go into the URL, for example
		// ?app=luzern-android&appver=2.1&lang=en&device=..., while params go into the POST body.
		URL url = new URL(baseUrl + "/" + path + String.format("?app=luzern-android&appver=%s&lang=%s&device=%s", appVersion, lang, AppConfig.deviceName));

		for (BasicNameValuePair param : params) {
			// Each pair is appended as is with a leading &, so the single call in fetchSection
			// sends the body "&format=json".
			paramsBuilder.append("&" + param.getName() + "=" + param.getValue());
		}

		String paramValues = paramsBuilder.toString();
		paramsBuilder.delete(0, paramsBuilder.length());

		HttpURLConnection connection = null;
		int retry = 0;

		// A new connection is opened for each of up to three attempts, and the body is written
		// again each time; a non-200 reply disconnects and tries again.
		do {
			// Open a HTTP connection to the URL
			connection = (HttpURLConnection) url.openConnection();
			// Allow Outputs
			connection.setDoOutput(true);
			// Allow Inputs
			connection.setDoInput(true);
			// Redirects are not followed, so a 3xx reply counts as a failed attempt.
			connection.setInstanceFollowRedirects(false);
			// Use a post method.
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("charset", "utf-8");
			connection.setRequestProperty("Content-Length", String.valueOf(paramValues.getBytes().length));
			connection.setUseCaches(false);
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);

			DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
			dos.writeBytes(paramValues);

			dos.flush();
			dos.close();

			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
				break;

			connection.disconnect();
			retry++;
		} while (retry < 3);

		// After three non-200 replies, this returns a fallback JSON string whose code is 0 instead
		// of throwing.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return "{\"code\": 0, \"msg\": \"{HTTP_EXCEPTION}\", \"errmsg\": \"無法取得伺服器回應\"}";
		}
		InputStream is = null;
		try {
			is = connection.getInputStream();
			// Process the response
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			// The body is read one byte at a time and decoded by toString with the platform
			// default charset.
			int i = is.read();
			while (i != -1) {
				bo.write(i);
				i = is.read();
			}
			String result = bo.toString();
			bo.close();
			is.close();
			connection.disconnect();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return "{\"code\": 0, \"msg\": \"{HTTP_EXCEPTION}\", \"errmsg\": \"無法取得伺服器回應\"}";
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// do not handle exception
				}
			}
			// This runs after the return value in the try or catch is computed, so the connection
			// is disconnected on every path.
			connection.disconnect();
		}
	}

	private void loadSection(String section) throws Exception {
		this.fetchSection(section);
	}

	private void saveJson(String name, String json) throws IOException {

		// This is the same greeting-folded-card folder that doInBackground creates and that
		// ImageDownloader writes its images under.
		File productsDir = new File(context.getFilesDir().getPath() + "/" + "greeting-folded-card");
		if (!productsDir.exists())
			productsDir.mkdirs();
		File file = new File(productsDir.getPath() + "/" + name + ".json");
		// The old file is deleted and recreated so that shorter new JSON leaves no old content
		// behind.
		if (file.exists())
			file.delete();
		file.createNewFile();
		FileWriter fstream = new FileWriter(file.getAbsoluteFile());
		BufferedWriter out = new BufferedWriter(fstream);
		try {
			out.write(json);
		} finally {
			out.close();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		this.cacheDir = new File(context.getFilesDir().getPath() + "/" + "greeting-folded-card");
		if (!this.cacheDir.exists())
			this.cacheDir.mkdirs();

		// Sections load in this fixed order; an exception skips the remaining sections, and files
		// already saved stay on disk.
		try {
			this.loadSection("themes");
			this.loadSection("layouts");
			this.loadSection("styles");
			this.loadSection("templates");

		} catch (UnknownHostException e) {
			this.resultCode = WebServiceClient.failureCode;
			if (!AppUtils.isNetworkConnected(this.context)) {
				// The no-internet message is set only for UnknownHostException while the device
				// reports no connection; other failures leave resultMessage null.
				this.resultMessage = this.context.getString(StringResources.com_tt_webservice_no_internet);
			}

		} catch (Exception e) {
			this.resultCode = WebServiceClient.failureCode;
		}
		return null;
	}

	@Override
	protected void onPostExecute(final Void result) {
		if (this.listener == null)
			return;

		// The reload runs before the listener is called, even after a failed load, but is skipped
		// when there is no listener.
		ProjectEditor.getInstance().reloadProductJson();
		this.listener.onResult(this.resultCode, this.resultMessage);
	}

}
