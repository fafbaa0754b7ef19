/*
 * Sends HTTP calls through one lazily created OkHttpClient and reports each outcome to a
 * ResponseCallback as a trimmed string. request, send and uploadFile build a form or multipart
 * body and optionally prefix the URL with the base server and common query parameters. They then
 * hand off to sendRequest, while get2 sends an absolute URL directly. Both paths enqueue
 * asynchronously and turn network failures and non-200 statuses into a small XML error string. The
 * base and host URLs depend on a system property override, the app's signing certificate and the
 * SDK debug flag, and syncCookies copies stored cookies into the WebView CookieManager.
 */
package app.http;

import android.content.Context;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import app.net.ResponseCallback;
import app.res.StringResources;
import app.res.TTSdkConfig;
import app.util2.AppUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.security.auth.x500.X500Principal;

import org.apache.http.NameValuePair;

/**
 * One shared client for all service calls. Every request reads and writes cookies through the
 * store from TTSdkConfig.getCookieStore().
 */
public class WebServiceClient {

    /**
     * Subject of the standard Android debug signing certificate; isDebugSigned compares each
     * signing certificate's subject to it.
     */
    private static final X500Principal debugCertPrincipal = new X500Principal("C=US, O=Android, CN=Android Debug");
    public static int failureCode = 0;
    private static WebServiceClient instance = null;
    public static int successCode = 1;
    /**
     * Built once in the constructor with 45-second connect and read timeouts. sendRequest, get2
     * and cancelAll all share its dispatcher.
     */
    private final OkHttpClient httpClient;

    private WebServiceClient() {
        // Cookies are kept in a shared store keyed by host
        this.httpClient = new OkHttpClient.Builder()
            .connectTimeout(45L, TimeUnit.SECONDS)
            .readTimeout(45L, TimeUnit.SECONDS)
            .cookieJar(new CookieJar() {
                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    // put replaces the whole list for the host, so a response's cookies supersede
                    // everything stored earlier for that host, including cookies that response did
                    // not set.
                    TTSdkConfig.getCookieStore().getGroupedItems().put(url.host(), cookies);
                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    List<Cookie> cookies = TTSdkConfig.getCookieStore().getGroupedItems().get(url.host());
                    // Returns a fresh empty list when the host has no entry, because OkHttp
                    // expects a non-null list here.
                    return cookies == null ? new ArrayList<>() : cookies;
                }
            })
            .build();
        // CookieSyncManager.getInstance() in clearCookies and syncCookies throws
        // IllegalStateException unless createInstance ran first, so it is called when the
        // singleton is built.
        CookieSyncManager.createInstance(TTSdkConfig.getContext());
    }

    /**
     * Appends the base URL, the path, '?' and five query parameters, each followed by '&'. With
     * path "/p" the result is base + "/p?app=K&appver=V&lang=L&uuid=U&device=D&".
     */
    private void appendCommonParams(StringBuffer url, String path) {
        url.append(getBaseUrl());
        url.append(path + "?");
        url.append("app=" + TTSdkConfig.getAppKey() + "&");
        url.append("appver=" + TTSdkConfig.getVersionName() + "&");
        url.append("lang=" + AppUtils.getLocaleString() + "&");
        url.append("uuid=" + AppUtils.getDeviceId() + "&");
        url.append("device=" + AppUtils.getEncodedParam() + "&");
    }

    /**
     * Creates the client on the first call and returns the same instance afterwards.
     */
    public static WebServiceClient getInstance() {
        if (instance == null) {
            instance = new WebServiceClient();
        }
        return instance;
    }

    // Debug-signed builds with debugging enabled use an alternate server
    public static String getBaseUrl() {
        // When set, the system property overrides every other rule and is returned unchanged.
        String server = System.getProperty("tintint.server");
        if (server != null) {
            return server;
        }
        // isDebugSigned returns false both for a non-debug signature and for any lookup failure,
        // and either case gets the first address.
        if (!isDebugSigned(TTSdkConfig.getContext())) {
            return new String(Base64.decode("aHR0cHM6Ly9sdXplcm4udGludGludC5jb20=", 0));
        }
        Log.v("TT_SDK", "DEBUG_MODE");
        // A debug-signed build with debugging off falls back to the same address as other builds.
        if (!TTSdkConfig.isDebugEnabled()) {
            return new String(Base64.decode("aHR0cHM6Ly9sdXplcm4udGludGludC5jb20=", 0));
        }
        return new String(Base64.decode("aHR0cHM6Ly9nbGx1emVybi50aW50aW50LmNvbQ==", 0));
    }

    /**
     * Follows the same three-way choice as getBaseUrl: property override, then signing, then the
     * debug flag. syncCookies uses this host as the target for WebView cookies.
     */
    public static String getHostUrl() {
        String server = System.getProperty("tintint.server");
        if (server != null) {
            return server;
        }
        return !isDebugSigned(TTSdkConfig.getContext()) ? "https://www.service.example" : !TTSdkConfig.isDebugEnabled() ? "https://www.service.example" : "https://hhwww.service.example";
    }

    /**
     * With app key K, version name 1.0, version code 10, SDK 30 and model M, the result is "K 1.0
     * 10 (Android; Android OS 30 Device M TTSDK VER 1.2.1".
     */
    private String buildUserAgent() {
        return TTSdkConfig.getAppKey() + " " + TTSdkConfig.getVersionName() + " " + TTSdkConfig.getVersionCode() + " (Android; Android OS " + TTSdkConfig.sdkVersion + " Device " + TTSdkConfig.deviceModel + " TTSDK VER " + "1.2.1";
    }

    private static boolean isDebugSigned(Context context) {
        Signature[] signatures;
        CertificateFactory certFactory;
        boolean isDebugSigned = false;
        try {
            // Flag 64 is PackageManager.GET_SIGNATURES, which fills signatures. The loop stops at
            // the first certificate whose subject equals debugCertPrincipal.
            signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), 64).signatures;
            certFactory = CertificateFactory.getInstance("X.509");
            for (int i = 0; i < signatures.length && !isDebugSigned; i++) {
                isDebugSigned = ((X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signatures[i].toByteArray()))).getSubjectX500Principal().equals(debugCertPrincipal);
            }
        } catch (Exception e) {
            // Any exception from the package lookup or certificate parsing yields false, because
            // the loop exits as soon as a match is found, before parsing anything further.
            return isDebugSigned;
        }
        return isDebugSigned;
    }

    private synchronized void sendRequest(String url, RequestBody requestBody, final ResponseCallback handler) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url).header("User-Agent", buildUserAgent());
        // Only a non-null body sets a method. Form bodies for POST and PUT and multipart uploads
        // all go out through post(), while a null body leaves OkHttp's default GET.
        if (requestBody != null) {
            requestBuilder.post(requestBody);
        }
        Request request = requestBuilder.build();
        final ResponseCallback responseCallback = handler;
        // enqueue returns at once; the callbacks below run later on OkHttp's dispatcher threads,
        // not on the caller's thread.
        this.httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException exception) {
                int exceptionResourceID = StringResources.com_tt_webservice_connection_timed_out;
                // The timeout message is the default for any IOException and becomes the
                // no-internet message only when AppUtils.isOnline reports offline.
                if (!AppUtils.isOnline()) {
                    exceptionResourceID = StringResources.com_tt_webservice_no_internet;
                }
                // code is -1, msg is 0 and errmsg carries the localized text, so a failure reaches
                // the callback as a string just like a successful body.
                String errorResponse = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response code=\"%1$d\" msg=\"%2$s\" errmsg=\"%3$s\"></response>", new Object[]{Integer.valueOf(-1), Integer.valueOf(0), AppUtils.getStringResource(exceptionResourceID)}).trim();
                if (responseCallback != null) {
                    responseCallback.onResponse(errorResponse);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any status other than 200, including other 2xx codes, yields the unknown-error
                // XML. Only a 200 reads the body, and close() afterwards releases the response.
                String responseString = response.code() != 200 ? String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response code=\"%1$d\" msg=\"%2$s\" errmsg=\"%3$s\"></response>", new Object[]{Integer.valueOf(-1), Integer.valueOf(0), AppUtils.getStringResource(StringResources.com_tt_webservice_has_unknown_error)}) : response.body().string();
                response.close();
                if (responseCallback != null) {
                    String trimmed = responseString.trim();
                    responseCallback.onResponse(trimmed);
                }
            }
        });
        // Logged after enqueue, so this line may appear after the response callback has already
        // run on another thread.
        Log.d("TTSentRequest", request.toString());
    }

    /**
     * Clears both stores: the host-keyed cookies OkHttp uses and all WebView cookies. flush on API
     * 21 and above, or CookieSyncManager.sync below it, persists the removal.
     */
    public void clearCookies() {
        TTSdkConfig.getCookieStore().getGroupedItems().clear();
        CookieManager.getInstance().removeAllCookie();
        CookieManager.getInstance().removeSessionCookie();
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * GET and DELETE leave requestBody null and ignore nameValuePairs entirely; POST and PUT build
     * a form from every pair with a non-null value. With useSysParam, url is treated as a path
     * after the base URL and common parameters; otherwise it must already be a full URL.
     */
    public synchronized void request(String url, HttpMethod2 httpMethod, ResponseCallback callback, boolean useSysParam, NameValuePair... nameValuePairs) {
        RequestBody requestBody = null;
        switch (httpMethod) {
            case POST:
            case PUT:
                FormBody.Builder reqBuilder = new FormBody.Builder();
                for (int i = 0; i < nameValuePairs.length; i++) {
                    if (nameValuePairs[i].getValue() != null) {
                        reqBuilder.add(nameValuePairs[i].getName(), nameValuePairs[i].getValue());
                    }
                }
                requestBody = reqBuilder.build();
                break;
        }
        StringBuffer reqUrl = new StringBuffer();
        if (useSysParam) {
            appendCommonParams(reqUrl, url);
        } else {
            reqUrl.append(url);
        }
        sendRequest(reqUrl.toString(), requestBody, callback);
    }

    /**
     * Always adds the common parameters, so url here is a path relative to getBaseUrl().
     */
    public synchronized void send(String url, HttpMethod2 httpMethod, ResponseCallback callback, NameValuePair... nameValuePairs) {
        request(url, httpMethod, callback, true, nameValuePairs);
    }

    /**
     * Unlike request, url is used as given, with no common parameters and no body, and the method
     * is not synchronized. Failure and status handling match sendRequest.
     */
    public void get2(String url, final ResponseCallback handler) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url).header("User-Agent", buildUserAgent());
        Request request = requestBuilder.build();
        final ResponseCallback responseCallback = handler;
        this.httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException exception) {
                int exceptionResourceID = StringResources.com_tt_webservice_connection_timed_out;
                if (!AppUtils.isOnline()) {
                    exceptionResourceID = StringResources.com_tt_webservice_no_internet;
                }
                String errorResponse = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response code=\"%1$d\" msg=\"%2$s\" errmsg=\"%3$s\"></response>", new Object[]{Integer.valueOf(-1), Integer.valueOf(0), AppUtils.getStringResource(exceptionResourceID)}).trim();
                if (responseCallback != null) {
                    responseCallback.onResponse(errorResponse);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseString = response.code() != 200 ? String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response code=\"%1$d\" msg=\"%2$s\" errmsg=\"%3$s\"></response>", new Object[]{Integer.valueOf(-1), Integer.valueOf(0), AppUtils.getStringResource(StringResources.com_tt_webservice_has_unknown_error)}) : response.body().string();
                response.close();
                if (responseCallback != null) {
                    String trimmed = responseString.trim();
                    responseCallback.onResponse(trimmed);
                }
            }
        });
        Log.d("TTSentRequest", request.toString());
    }

    /**
     * Cancels both queued and running calls. OkHttp reports each through onFailure, so their
     * callbacks receive the timeout or no-internet XML.
     */
    public void cancelAll() {
        this.httpClient.dispatcher().cancelAll();
    }

    public void syncCookies() {
        String baseUrl = getBaseUrl();
        String hostUrl = getHostUrl();
        // Cookies are read under the base server's host but written for the host URL's host, which
        // can be a different domain.
        String baseDomain = Uri.parse(baseUrl).getHost();
        Uri hostUri = Uri.parse(hostUrl);
        List<Cookie> cookies = TTSdkConfig.getCookieStore().getGroupedItems().get(baseDomain);
        // When the store has nothing for that host, no cookie is written and no flush happens.
        if (cookies == null || cookies.isEmpty()) {
            TTSdkConfig.log("SyncWebViewCookie", "CookieStore == empty");
            return;
        }
        TTSdkConfig.log("SyncWebViewCookie");
        CookieManager cMgr = CookieManager.getInstance();
        for (Cookie cookie : cookies) {
            String domain = cookie.domain();
            String value = cookie.value();
            String name = cookie.name();
            // Only name, value and domain are copied; the stored cookie's path, expiry and secure
            // flag are not carried into the WebView cookie.
            String cookieString = name + "=" + value + "; domain=" + domain;
            cMgr.setCookie(hostUri.getHost(), cookieString);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * A null file sends the pairs as an ordinary POST form. Otherwise the file goes as the
     * multipart part "file", and an unknown MIME type defaults to image/jpeg. As in request(),
     * pairs with null values are skipped.
     */
    public synchronized void uploadFile(String url, File file, ResponseCallback callback, NameValuePair... nameValuePair) {
        if (file == null) {
            send(url, HttpMethod2.POST, callback, nameValuePair);
            return;
        }
        String mimeType = AppUtils.getMimeType(file.getPath());
        MediaType myMime = MediaType.parse(mimeType == null ? "image/jpeg" : mimeType);
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM).addFormDataPart("file", file.getName(), RequestBody.create(myMime, file));
        for (int i = 0; i < nameValuePair.length; i++) {
            if (nameValuePair[i].getValue() != null) {
                multipartBuilder.addFormDataPart(nameValuePair[i].getName(), nameValuePair[i].getValue());
            }
        }
        StringBuffer reqUrl = new StringBuffer();
        // Unlike request, the common parameters are always added here, and sendRequest sends the
        // multipart body with post().
        appendCommonParams(reqUrl, url);
        sendRequest(reqUrl.toString(), multipartBuilder.build(), callback);
    }
}
