/*
 * Singleton client bound to the "blog" endpoint; it adds no request methods, so getEndpoint is all
 * that sets it apart from BaseApi.
 */
package api;

public class BlogApi extends BaseApi {
    private static BlogApi instance;

    private BlogApi() {}

    public static BlogApi getInstance() {
        if (instance == null) {
            instance = new BlogApi();
        }

        return instance;
    }

    @Override
    public String getEndpoint() {
        return "blog";
    }
}
