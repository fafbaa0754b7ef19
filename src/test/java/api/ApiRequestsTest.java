/*
 * Exercises the EditorServices API clients against a LocalBackend that is started before and
 * stopped after each test. The tests cover SMS notices, bonus coupons, project drafts with photo
 * upload, and the config and product catalogue. Each call takes a callback handler. Either the
 * result is captured into an array or list that the callback fills, followed by a blocking
 * LocalBackend.await on a condition, or an Action or Json helper is used whose awaitDone returns
 * the finished call. Handlers are built with null, and results are read as resultCode, a JSON
 * body, or beans and records the handler has parsed.
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.http.LocalBackend;
import app.http.LocalBackend.Action;
import app.http.LocalBackend.Json;
import app.net.MapListHandler;
import app.net.RecordBeanListHandler;
import app.net.RecordListHandler;
import app.net.StringBodyHandler;
import app.net.StringValueHandler;
import app.services.EditorServices;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestsTest {

    @Before
    public void setUp() throws Exception {
        LocalBackend.start();
    }

    @After
    public void tearDown() {
        LocalBackend.stop();
    }

    /**
     * Fetches the notices for an action id and blocks until the handler delivers them. The outer
     * list exists because the anonymous handler can add to a captured final local but cannot
     * reassign it.
     */
    private static ArrayList<Map<String, String>> receive(String actionId) {
        final ArrayList<ArrayList<Map<String, String>>> got = new ArrayList<>();
        EditorServices.smsApi.receiveSms(actionId, new MapListHandler(null) {
            @Override
            public void onResult(int code, String message, String errorMessage, ArrayList<Map<String, String>> maps) {
                got.add(maps);
            }
        });
        LocalBackend.await(() -> !got.isEmpty());
        // Returns the first delivery: a list of notices, each a map from field name to string
        // value.
        return got.get(0);
    }

    @Test
    public void smsReceiveOpenDelete() {
        // Exactly one notice is expected for action 101 at the start.
        ArrayList<Map<String, String>> notices = receive("101");
        assertEquals(1, notices.size());
        // sms_user_id is the key that sendOpen and sendDelete take.
        String id = notices.get(0).get("sms_user_id");

        Action opened = new Action();
        EditorServices.smsApi.sendOpen(id, opened);
        // resultCode 1 is what a successful call reports across these tests.
        assertEquals(1, opened.awaitDone().resultCode);
        // Reading the notices again shows the open was stored: opened is now the string "1".
        assertEquals("1", receive("101").get(0).get("opened"));

        Action deleted = new Action();
        EditorServices.smsApi.sendDelete(id, deleted);
        assertEquals(1, deleted.awaitDone().resultCode);
        // After the delete, a fresh receive returns an empty list rather than a failed call.
        assertTrue(receive("101").isEmpty());
    }

    @Test
    public void bonusCouponCheckedClaimedAndListed() throws Exception {
        // The coupon calls below run with this newly signed-up member.
        LocalBackend.signUp("bonususer");
        Json checked = new Json();
        EditorServices.bonusApi.checkCode("BONUS10", checked);
        // checkCode answers with the coupon_id under data, and getCoupon then claims that id.
        String couponId = checked.awaitDone().body.getJSONObject("data").getString("coupon_id");

        Json claimed = new Json();
        EditorServices.bonusApi.getCoupon(couponId, claimed);
        assertEquals(1, claimed.awaitDone().resultCode);

        Json listed = new Json();
        EditorServices.bonusApi.getCoupons(listed);
        // The claimed coupon must come first in the member's list and carry the code that was
        // checked.
        JSONObject first = listed.awaitDone().body.getJSONArray("data").getJSONObject(0);
        assertEquals("BONUS10", first.getString("code"));
    }

    @Test
    public void projectDraftGetsPermalinkAndPhotoUploads() throws Exception {
        LocalBackend.signUp("projectuser");
        // A one-slot array carries the permalink out of the callback.
        final String[] permalink = new String[1];
        EditorServices.projectApi.postDraft(new StringValueHandler(null) {
            @Override
            public void onResult(int code, String message, String errorMesage, String value) {
                permalink[0] = value;
            }
        }, new BasicNameValuePair("product_name", "squarebook"), new BasicNameValuePair("title", "Trip"), new BasicNameValuePair("xml", "<project/>"));
        // The upload needs the draft's permalink, so the test waits for the draft first.
        LocalBackend.await(() -> permalink[0] != null);

        File photo = File.createTempFile("photo", ".jpg");
        // Writes five bytes, and that length of 5 is what the filesize assertion checks after the
        // upload.
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        final String[] photoId = new String[1];
        // No expected hash: a pair without a value is left out of the upload's form.
        EditorServices.projectApi.uploadImage(permalink[0], photo, 90, true, null, "luzern-android", null, 0, 1, new StringBodyHandler(null) {
            @Override
            public void onResult(int code, String message, String errorMessage, String body) {
                photoId[0] = body;
            }
        }, null);
        // The upload handler's body is taken as the new photo's id.
        LocalBackend.await(() -> photoId[0] != null);

        Json photos = new Json();
        // Asks for the photos of this one draft by passing a list holding only its permalink.
        EditorServices.projectApi.postPhotoList(new ArrayList<>(Arrays.asList(permalink[0])), photos);
        JSONObject listed = photos.awaitDone().body.getJSONArray("data").getJSONObject(0);
        assertEquals(permalink[0], listed.getString("permalink"));
        assertEquals(photoId[0], listed.getJSONArray("photos").getJSONObject(0).getString("id"));
        // The filesize of 5 matches the bytes written, so the upload kept the file's length.
        assertEquals(5, listed.getJSONArray("photos").getJSONObject(0).getInt("filesize"));
    }

    @Test
    public void configPricesAndProductsParsed() throws Exception {
        Json config = new Json();
        EditorServices.configApi.getAppConfig(config);
        // The config answer's data is an array, and its first entry's name is compared as a plain
        // string.
        assertEquals("com.cyvetra.album.instagram", config.awaitDone().body.getJSONArray("data").getJSONObject(0).getString("name"));

        // RecordBeanListHandler parses the price list into ProductSpec beans and hands them to the
        // callback as one list.
        final ArrayList<ArrayList<ProductApi.ProductSpec>> prices = new ArrayList<>();
        EditorServices.productApi.getPrices(new RecordBeanListHandler(null) {
            @Override
            public void onResult(int code, String message, String errorMessage, ArrayList<ProductApi.ProductSpec> beans) {
                prices.add(beans);
            }
        });
        LocalBackend.await(() -> !prices.isEmpty());
        ProductApi.ProductSpec spec = prices.get(0).get(0);
        assertEquals("squarebook", spec.name);
        assertEquals(24, spec.pageCount);
        // A delta of 0 requires the parsed price to be exactly 499.
        assertEquals(499f, spec.price, 0f);
        assertEquals("cover=soft", spec.code);

        final ArrayList<ArrayList<ProductApi.ProductDetail>> products = new ArrayList<>();
        // RecordListHandler parses the product info into ProductDetail records, delivered the same
        // way.
        EditorServices.productApi.getInfo(new RecordListHandler(null) {
            @Override
            public void onResult(int code, String message, String errorMessage, ArrayList<ProductApi.ProductDetail> records) {
                products.add(records);
            }
        });
        LocalBackend.await(() -> !products.isEmpty());
        ProductApi.ProductDetail book = products.get(0).get(0);
        assertEquals("squarebook", book.productName);
        assertEquals("Square Book", book.title);
        // The description must keep its embedded newline through parsing.
        assertEquals("A 20 x 20 cm photo book.\nSoft or hard cover.", book.description);
        // This checks only that the first attribute has at least one value, not what the values
        // are.
        assertTrue(book.attributes.get(0).values.size() > 0);
    }
}
