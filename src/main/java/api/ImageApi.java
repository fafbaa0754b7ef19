/*
 * Requests theme data for an image from the "img" endpoint. requestThemes POSTs to
 * "/img/themes/<id>" with check=all, the image hash and a size. requestThemesBySize makes the same
 * call with the size fixed to "m".
 */
package api;

import app.http.HttpMethod2;
import app.services.EditorServices;
import org.apache.http.message.BasicNameValuePair;

public class ImageApi extends BaseApi {
    private static ImageApi instance;

    private ImageApi() {}

    public static ImageApi getInstance() {
        if (instance == null) {
            instance = new ImageApi();
        }

        return instance;
    }

    public void requestThemes(int id, String imageHash, String size, EditorServices.ActivityAction callback) {
        // The id becomes part of the path; for example, id 12 gives "/img/themes/12" under the img
        // endpoint.
        this.request("themes/" + id, HttpMethod2.POST, -1, callback,
                new BasicNameValuePair("check", "all"),
                new BasicNameValuePair("hash", imageHash),
                new BasicNameValuePair("size", size)
        );
    }

    public void requestThemesBySize(int id, String imageHash, EditorServices.ActivityAction callback) {
        requestThemes(id, imageHash, "m", callback);
    }

    @Override
    public String getEndpoint() {
        return "img";
    }
}
