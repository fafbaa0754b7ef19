/*
 * Banner model read from JSON. parseList turns an array into banners through the JSONObject
 * constructor, which copies string fields and, when present, wraps a nested coupon object in a
 * Coupon. Only some fields have getters.
 */
package app.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Banner {

    private String text;

    private String buttonText;

    private String url;

    private String imageUrl;

    private String altText;

    private String layout;

    private String title;

    private Coupon coupon;

    public Banner() {
    }

    public String getButtonText() {
        return this.buttonText;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getLayout() {
        return this.layout;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * A null or empty array yields an empty list. Each element is read with optJSONObject, so an
     * element that is not an object becomes null and the constructor then throws
     * NullPointerException.
     */
    public static ArrayList<Banner> parseList(JSONArray jsonArray) {
        ArrayList<Banner> result = new ArrayList<Banner>();

        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);

                Banner banner = new Banner(jsonObject);

                result.add(banner);
            }
        }

        return result;
    }

    public Banner(JSONObject jsonObject) {
        // optString gives "" for absent keys, so these fields are never null after parsing; the
        // JSON keys btn and alt differ from the field names.
        this.title = jsonObject.optString("title");
        this.text = jsonObject.optString("text");
        this.url = jsonObject.optString("url");
        this.buttonText = jsonObject.optString("btn");
        this.altText = jsonObject.optString("alt");
        this.imageUrl = jsonObject.optString("image");

        this.layout = jsonObject.optString("layout");

        if (jsonObject.optJSONObject("coupon") != null) {
            this.coupon = new Coupon(jsonObject.optJSONObject("coupon"));
        }
    }
}
