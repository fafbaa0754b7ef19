/*
 * Singleton client for the "bonus" endpoint. Each method wraps its one value in a
 * BasicNameValuePair and turns the list into an array. It then POSTs that array to
 * "/bonus/<action>", and the JSON reply goes to the handler. redeemCoupon and getCoupon share the
 * "do_get" action and differ only in the parameter name.
 */
package api;

import java.util.ArrayList;

import app.http.HttpMethod2;
import app.net.JsonObjectHandler;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BonusApi extends BaseApi {
    private static BonusApi instance;

    public static BonusApi getInstance() {
        if (instance == null) {
            instance = new BonusApi();
        }

        return instance;
    }

    public void redeemCoupon(String userCouponId, JsonObjectHandler handler) {
        // toArray with a zero-length typed array returns a new NameValuePair[] sized to the list;
        // the cast matches the varargs parameter of request.
        ArrayList parameters = new ArrayList();
        parameters.add(new BasicNameValuePair("user_coupon_id", userCouponId));
        this.request("do_get", HttpMethod2.POST, -1, handler,
                (NameValuePair[]) parameters.toArray(new NameValuePair[0]));
    }

    public void getCoupon(String couponId, JsonObjectHandler handler) {
        ArrayList parameters = new ArrayList();
        parameters.add(new BasicNameValuePair("coupon_id", couponId));
        this.request("do_get", HttpMethod2.POST, -1, handler,
                (NameValuePair[]) parameters.toArray(new NameValuePair[0]));
    }

    public void checkCode(String code, JsonObjectHandler handler) {
        ArrayList parameters = new ArrayList();
        parameters.add(new BasicNameValuePair("code", code));
        // The code is sent to the "get" action, not "do_get" like the two coupon calls above.
        this.request("get", HttpMethod2.POST, -1, handler,
                (NameValuePair[]) parameters.toArray(new NameValuePair[0]));
    }

    public void getCoupons(JsonObjectHandler handler) {
        ArrayList parameters = new ArrayList();
        // The type is fixed to "coupon", so the caller cannot ask for another type through this
        // method.
        parameters.add(new BasicNameValuePair("type", "coupon"));
        this.request("coupons", HttpMethod2.POST, -1, handler,
                (NameValuePair[]) parameters.toArray(new NameValuePair[0]));
    }

    @Override
    protected String getEndpoint() {
        return "bonus";
    }

}
