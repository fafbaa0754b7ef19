package api;

/**
 * Supplies the "cart" path segment and defines no requests of its own.
 */
public class CartApi extends BaseApi {
    private static CartApi instance;

    private CartApi() {}

    public static CartApi getInstance() {
        if (instance == null) {
            instance = new CartApi();
        }

        return instance;
    }

    @Override
    public String getEndpoint() {
        return "cart";
    }
}
