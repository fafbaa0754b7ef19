/*
 * Fetches all coupons with a GET on "/coupon/all" that sends no parameters, and passes the result
 * to an ItemListHandler. The client is a lazily created singleton.
 */
package api;

import app.http.HttpMethod2;
import app.net.ItemListHandler;

/**
 * Client for the "coupon" endpoint. CouponData carries a coupon's code, expiry time and name.
 */
public class CouponApi extends BaseApi {
    public static class CouponData {
        public String code;
        public String expiredAt;
        public String name;
    }

    private static CouponApi instance;

    private CouponApi() {}

    public static CouponApi getInstance() {
        if (instance == null) {
            instance = new CouponApi();
        }

        return instance;
    }

    /**
     * No filter or paging values are sent, so callers cannot narrow or split this request.
     */
    public void getAllCoupons(ItemListHandler handler) {
        this.request("all", HttpMethod2.GET, -1, handler);
    }

    @Override
    public String getEndpoint() {
        return "coupon";
    }
}
