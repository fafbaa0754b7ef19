/*
 * Registers a device token with the server. registerToken POSTs to "/device/token" with the
 * caller's OS, CPU, token and referrer values, plus locale, country and device id read from
 * AppUtils at call time. The result goes to an EditorServices.ActivityAction callback.
 */
package api;

import app.http.HttpMethod2;
import app.services.EditorServices;
import app.util2.AppUtils;
import org.apache.http.message.BasicNameValuePair;

public class DeviceApi extends BaseApi {
    private static DeviceApi instance;

    private DeviceApi() {}

    public static DeviceApi getInstance() {
        if (instance == null) {
            instance = new DeviceApi();
        }

        return instance;
    }

    /**
     * Eight parameters are sent. os_lang, os_region and uuid come from AppUtils rather than from
     * the arguments, and the cpu argument travels under the name "device".
     */
    public void registerToken(String osType, String osVersion, String cpu, String token, String referrer, EditorServices.ActivityAction callback) {
        this.request("token", HttpMethod2.POST, -1, callback,
                new BasicNameValuePair("os_type", osType),
                new BasicNameValuePair("os_version", osVersion),
                new BasicNameValuePair("os_lang", AppUtils.getLocaleTag()),
                new BasicNameValuePair("os_region", AppUtils.getCountryCode()),
                new BasicNameValuePair("device", cpu),
                new BasicNameValuePair("token", token),
                new BasicNameValuePair("referrer", referrer),
                new BasicNameValuePair("uuid", AppUtils.getDeviceId())
                );
    }

    @Override
    public String getEndpoint() {
        return "device";
    }
}
