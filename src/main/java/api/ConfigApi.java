/*
 * Singleton client for the "config" endpoint; its one call POSTs to "/config/app" with format=json
 * and hands the reply to a JSON handler.
 */
package api;

import app.http.HttpMethod2;
import app.net.JsonObjectHandler;
import org.apache.http.message.BasicNameValuePair;

public class ConfigApi extends BaseApi {
    private static ConfigApi instance;

    private ConfigApi() {}

    public static ConfigApi getInstance() {
        if (instance == null) {
            instance = new ConfigApi();
        }

        return instance;
    }

    public void getAppConfig(JsonObjectHandler handler) {
        // The format value is hard-coded, so any other format would need a separate method.
        this.request("app", HttpMethod2.POST, -1, handler,
                new BasicNameValuePair("format", "json"));
    }

    @Override
    public String getEndpoint() {
        return "config";
    }
}
