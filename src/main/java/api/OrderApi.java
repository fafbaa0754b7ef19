/*
 * Singleton client for the "order" endpoint. cancelOrder and getOrderInfo each POST a single
 * order_id, and getOrderHistory POSTs limit and offset. Every reply goes to a JSON handler.
 */
package api;

import java.util.ArrayList;

import app.http.HttpMethod2;
import app.net.JsonObjectHandler;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OrderApi extends BaseApi {
    private static OrderApi instance;

    private OrderApi() {}

    public static OrderApi getInstance() {
        if (instance == null) {
            instance = new OrderApi();
        }

        return instance;
    }

    public void cancelOrder(String orderId, JsonObjectHandler handler) {
        ArrayList parameters = new ArrayList();
        parameters.add(new BasicNameValuePair("order_id", orderId));
        // The action ends in a slash, so the path becomes "/order/cancel_v2/" with a trailing
        // slash; getOrderInfo's "info_v2/" works the same way.
        this.request("cancel_v2/", HttpMethod2.POST, -1, handler,
                (NameValuePair[]) parameters.toArray(new NameValuePair[0]));
    }

    public void getOrderInfo(String orderId, JsonObjectHandler handler) {
        ArrayList parameters = new ArrayList();
        parameters.add(new BasicNameValuePair("order_id", orderId));
        this.request("info_v2/", HttpMethod2.POST, -1, handler,
                (NameValuePair[]) parameters.toArray(new NameValuePair[0]));
    }

    /**
     * limit and offset are strings passed through without parsing or range checks; for example,
     * "20" and "40" are sent as limit=20 and offset=40 to the "history" action.
     */
    public void getOrderHistory(String limit, String offset, JsonObjectHandler handler) {
        ArrayList parameters = new ArrayList();
        parameters.add(new BasicNameValuePair("limit", limit));
        parameters.add(new BasicNameValuePair("offset", offset));
        this.request("history", HttpMethod2.POST, -1, handler,
                (NameValuePair[]) parameters.toArray(new NameValuePair[0]));
    }

    @Override
    protected String getEndpoint() {
        return "order";
    }
}
