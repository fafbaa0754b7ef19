/*
 * Singleton client for the "alert" endpoint. Each public method passes an action name to
 * BaseApi.request, so the URL becomes "/alert/<action>", and the caller's handler receives the
 * response. AlertData is a plain holder of string fields for an alert or ad entry, and nothing in
 * this class fills it.
 */
package api;

import app.http.HttpMethod2;
import app.net.AttributeListHandler;
import app.net.JsonObjectHandler;

public class AlertApi extends BaseApi {
    public static class AlertData {
        public String id;
        public String group;
        public String webmsg;
        public String banner;
        public String type;
        public String adsId;
        public String message;
        public String url;
        public String image;
        public String height;
        public String width;
    }

    private static AlertApi instance;

    private AlertApi() {}

    /**
     * Creates the instance lazily on the first call and returns that same object on every later
     * call.
     */
    public static AlertApi getInstance() {
        if (instance == null) {
            instance = new AlertApi();
        }

        return instance;
    }

    public void checkVersion(JsonObjectHandler handler) {
        this.request("version_checker_v2", HttpMethod2.GET, -1, handler);
    }

    public void getNews(AttributeListHandler handler) {
        this.request("news", HttpMethod2.GET, -1, handler);
    }

    public void getPromos(JsonObjectHandler handler) {
        // Unlike the two GET calls above, promos are fetched with a POST that carries no
        // parameters.
        this.request("promo", HttpMethod2.POST, -1, handler);
    }

    @Override
    public String getEndpoint() {
        return "alert";
    }


}
