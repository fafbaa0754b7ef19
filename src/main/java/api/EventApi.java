/*
 * Singleton client for the "event" endpoint; sendActivity POSTs to "/event/activity" with an empty
 * parameter array and passes the JSON reply to the handler.
 */
package api;

import java.util.ArrayList;

import app.http.HttpMethod2;
import app.net.JsonObjectHandler;
import org.apache.http.NameValuePair;

public class EventApi extends BaseApi {
    private static EventApi instance;

    public static EventApi getInstance() {
        if (instance == null) {
            instance = new EventApi();
        }

        return instance;
    }

    public void sendActivity(JsonObjectHandler handler) {
        // The list stays empty, so toArray yields a zero-length array and the request carries no
        // parameters.
        ArrayList parameters = new ArrayList();
        this.request("activity", HttpMethod2.POST, -1, handler,
                (NameValuePair[]) parameters.toArray(new NameValuePair[0]));
    }

    @Override
    protected String getEndpoint() {
        return "event";
    }
}
