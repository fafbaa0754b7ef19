/*
 * Coupon model parsed from JSON. parseList maps each array element through the JSONObject
 * constructor, which copies every field with optString or optInt. resolveState reduces a coupon to
 * a small state code based on its status and flags.
 */
package app.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Coupon {

    private String id;

    private String userId;

    private String couponId;

    private String app;

    private String title;

    private String startedAt;

    private String expiredAt;

    private String code;

    private String status;

    private String statusStr;

    private int newFlag;

    private String tag;

    private int sort;

    private String description;

    private int globalFlag;

    private int couponFlag;

    private int giftcardFlag;

    private int creditcardFlag;

    private int preorderFlag;

    public Coupon() {
    }

    public String getCode() {
        return this.code;
    }

    public String getCouponId() {
        return this.couponId;
    }

    public String getDescription() {
        return this.description;
    }

    public String getExpiredAt() {
        return this.expiredAt;
    }

    public String getId() {
        return this.id;
    }

    public int getGiftcardFlag() {
        return this.giftcardFlag;
    }

    public int getGlobalFlag() {
        return this.globalFlag;
    }

    public String getStatus() {
        return this.status;
    }

    public String getStatusStr() {
        return this.statusStr;
    }

    public String getTag() {
        return this.tag;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Reads only the coupon passed in, not this instance. Status "used" or "expired" gives 0
     * whatever the flags. Otherwise is_global 1 gives 3, then is_giftcard 1 gives 2, else 1.
     * Example: any other status with is_global 0 and is_giftcard 1 gives 2, and with both flags
     * set gives 3. The status must be non-null, which holds after JSON parsing.
     */
    public int resolveState(Coupon coupon) {
        if (!coupon.getStatus().equals("used") && !coupon.getStatus().equals("expired")) {
            if (coupon.getGlobalFlag() == 1) {
                return 3;
            } else if (coupon.getGiftcardFlag() == 1) {
                return 2;
            } else {
                return 1;
            }
        } else {
            return 0;
        }
    }

    /**
     * A null array gives an empty list; an empty one runs the loop zero times. An element that is
     * not an object reaches the constructor as null and throws.
     */
    public static ArrayList<Coupon> parseList(JSONArray jsonArray) {
        ArrayList<Coupon> result = new ArrayList<Coupon>();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);

                Coupon coupon = new Coupon(jsonObject);

                result.add(coupon);
            }
        }

        return result;
    }

    /**
     * Absent keys become "" for strings and 0 for ints, so every flag defaults to 0.
     */
    public Coupon(JSONObject jsonObject) {
        this.id = jsonObject.optString("id");
        this.userId = jsonObject.optString("user_id");
        this.couponId = jsonObject.optString("coupon_id");
        this.app = jsonObject.optString("app");
        this.title = jsonObject.optString("title");
        this.startedAt = jsonObject.optString("started_at");
        this.expiredAt = jsonObject.optString("expired_at");
        this.code = jsonObject.optString("code");
        this.status = jsonObject.optString("status");
        this.statusStr = jsonObject.optString("status_str");
        this.newFlag = jsonObject.optInt("is_new");
        this.tag = jsonObject.optString("tag");
        this.sort = jsonObject.optInt("sort");
        this.description = jsonObject.optString("description");
        this.globalFlag = jsonObject.optInt("is_global");
        this.couponFlag = jsonObject.optInt("is_coupon");
        this.giftcardFlag = jsonObject.optInt("is_giftcard");
        this.creditcardFlag = jsonObject.optInt("is_creditcard");
        this.preorderFlag = jsonObject.optInt("is_preorder");
    }
}
