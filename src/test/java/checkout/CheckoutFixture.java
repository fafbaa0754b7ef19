package checkout;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.res.TTSdkConfig;
import eb.ShareCallbackImpl;
import hd.tintint.l.android.TTCheckOutActivity;
import hd.tintint.l.android.database.DBAgent;
import hd.tintint.l.android.modal.Cart;
import localserver.LocalServer;
import localserver.TestServer;

/** Test support for the checkout tests: the local server, the catalogue in SQLite, cart rows. */
public final class CheckoutFixture {
    public static LocalServer server;
    private static final ArrayList<org.robolectric.android.controller.ActivityController<?>> opened = new ArrayList<>();

    private CheckoutFixture() {}

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The server, the SDK settings TTApp makes, and the products and prices the launch stores. */
    public static void start() throws Exception {
        server = TestServer.get();
        // Every test starts signed out: the cookie store is shared by the tests of a class loader.
        app.network.ApiClient.INSTANCE.getCookieStore().clear();
        TTSdkConfig.init(RuntimeEnvironment.getApplication(), "luzern-android", false);
        TTSdkConfig.setAppKeySource(() -> "test-device");
        TTSdkConfig.setCookieStore(new ShareCallbackImpl());
        hd.tintint.l.android.StartTest.launch(hd.tintint.l.android.R.id.btn_next_time);
    }

    /** Destroys the screens a test opened, so none of their windows lays out in a later test. */
    public static void closeAll() {
        for (org.robolectric.android.controller.ActivityController<?> c : opened) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished
            }
        }
        opened.clear();
    }

    /** A finished 24-page squarebook project stored as the editor stores one. */
    public static String project(String title) {
        String id = "p-" + title + "-" + System.nanoTime();
        ContentValues v = new ContentValues();
        v.put("project_id", id);
        v.put("permalink", "");
        v.put("product", "squarebook");
        v.put("title", title);
        v.put("subtitle", "");
        v.put("author", "");
        v.put("create_at", "2026-12-01 10:00:00");
        v.put("app_ver", "1.0.0");
        v.put("device", "test");
        v.put("folder", "");
        v.put("project_data", bookXml(24));
        v.put("percent", 100);
        v.put("update_time", "2026-12-01 10:00:00");
        v.put("state", "finished");
        v.put("display_page_count", "24");
        DBAgent.ProjectDao.addProject(context(), v);
        return id;
    }

    /** The squarebook template with its first page face repeated up to the given page count. */
    public static String bookXml(int pages) {
        String xml = raw(hd.tintint.l.android.R.raw.squarebook_template);
        int start = xml.lastIndexOf("<face", xml.indexOf("type=\"page\" copies"));
        String face = xml.substring(start, xml.indexOf("</face>", start) + 7);
        StringBuilder more = new StringBuilder();
        for (int i = xml.split("type=\"page\" copies").length - 1; i < pages; i++) more.append(face);
        return xml.replace("</project>", more + "</project>");
    }

    public static String raw(int id) {
        try (java.util.Scanner in = new java.util.Scanner(context().getResources().openRawResource(id), "UTF-8").useDelimiter("\\A")) {
            return in.next();
        }
    }

    /**
     * Signs a new member up through the program's member service and returns what the sign-in
     * screen hands back to its caller (its SIGN_IN_RESULT extra).
     */
    @SuppressWarnings("unchecked")
    public static Intent signUp(String name) throws InterruptedException {
        app.member.MemberService service = app.network.ApiClient.INSTANCE.createMemberController();
        app.network.Result<app.network.ApiResponse<app.member.model.AuthResult>> result = (app.network.Result<app.network.ApiResponse<app.member.model.AuthResult>>)
                kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                        (scope, cont) -> service.signUp(name, "secret123", name + "@example.com", (kotlin.coroutines.Continuation) cont));
        app.member.model.AuthResult auth = result.getValue().getData();
        com.cyvetra.ver2.Ver2Screens.INSTANCE.session(auth.getUser());
        return new Intent().putExtra("com.cyvetra.ver2.controller.member.auth.membersingin.MemberSignInFragment.SIGN_IN_RESULT", new com.google.gson.Gson().toJson(auth));
    }

    /** A signed-in member with a book in the cart at the delivery-method screen. */
    public static TTCheckOutActivity openDeliveryMethod() throws InterruptedException {
        signUp("buyer" + System.nanoTime());
        addCart(0, "squarebook", project("Trip"), 1);
        TTCheckOutActivity activity = openCheckout();
        activity.findViewById(hd.tintint.l.android.R.id.btn_checkout).performClick();
        await(() -> current(activity) instanceof CartDeliveryMethodFragment);
        return activity;
    }

    public static androidx.fragment.app.Fragment current(TTCheckOutActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(hd.tintint.l.android.R.id.content);
    }

    /** Clicks the row of the list that shows the text. */
    public static void clickRow(androidx.recyclerview.widget.RecyclerView list, String text) {
        rows(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    /** Drafts a book on the server, puts it in the server cart and checks out (stack A); returns the order id. */
    public static String placeOrder() throws Exception {
        final String[] permalink = new String[1];
        api.ProjectApi.getInstance().postDraft(new app.net.StringValueHandler(null) {
            @Override
            public void onResult(int code, String message, String errorMesage, String value) {
                permalink[0] = value;
            }
        }, new org.apache.http.message.BasicNameValuePair("product_name", "squarebook"), new org.apache.http.message.BasicNameValuePair("title", "Trip"),
                new org.apache.http.message.BasicNameValuePair("pages", "24"), new org.apache.http.message.BasicNameValuePair("xml", "<project/>"));
        await(() -> permalink[0] != null);
        com.cyvetra.android.webservices.controller.TTCartController.TTUserAddressItem address = new com.cyvetra.android.webservices.controller.TTCartController.TTUserAddressItem();
        address.name = "Lin";
        address.phone = "0912345678";
        address.postcode = "100";
        address.country = "臺灣";
        address.city = "臺北市";
        address.area = "中正區";
        address.address = "1 Road";
        address.shippingMethod = "express";
        app.http.LocalBackend.Json added = new app.http.LocalBackend.Json();
        app.services.EditorServices.cartController.addToCart(permalink[0], null, 1, null, false, address, added);
        await(() -> added.done);
        app.http.LocalBackend.Json checkedOut = new app.http.LocalBackend.Json();
        app.services.EditorServices.cartController.checkout(new com.cyvetra.android.webservices.controller.TTCartController.CheckoutInfo(),
                new ArrayList<org.apache.http.NameValuePair>(), new ArrayList<org.apache.http.NameValuePair>(), checkedOut);
        await(() -> checkedOut.done);
        return checkedOut.body.getJSONObject("data").getString("order_id");
    }

    public static <A extends android.app.Activity> A open(Class<A> type, Intent intent) {
        return openController(type, intent).get();
    }

    /** Opens the screen and hands back its controller, for tests that take it through its lifecycle. */
    public static <A extends android.app.Activity> org.robolectric.android.controller.ActivityController<A> openController(Class<A> type, Intent intent) {
        org.robolectric.android.controller.ActivityController<A> controller = Robolectric.buildActivity(type, intent);
        opened.add(controller);
        controller.setup();
        idle();
        return controller;
    }

    public static Intent container(int type) {
        return new Intent(context(), hd.tintint.l.android.TTContainerActivity.class).putExtra("hd.tintint.l.android.TTContainerActivity.CONTAINER_TYPE", type);
    }

    public static int addCart(int productType, String productName, String projectId, int quantity) {
        Cart cart = new Cart();
        cart.productType = productType;
        cart.productName = productName;
        cart.projectId = projectId;
        cart.quantity = quantity;
        return DBAgent.CartDao.addCart(context(), cart);
    }

    /** The cart screen, a second after it opened: its buttons drop taps within a second of being set up. */
    public static TTCheckOutActivity openCheckout() {
        Intent intent = new Intent(context(), TTCheckOutActivity.class);
        TTCheckOutActivity activity = open(TTCheckOutActivity.class, intent);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
    }

    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Presses the right (confirm) button of the text dialog shown by the fragment manager. */
    public static void confirm(androidx.fragment.app.FragmentManager fm) {
        for (androidx.fragment.app.Fragment f : fm.getFragments()) {
            if (f instanceof app.dialog2.TextDialogFragment) {
                ((androidx.fragment.app.DialogFragment) f).getDialog().findViewById(app.res.IdRes.right_button).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no dialog in " + fm.getFragments());
    }

    /** The texts of all rows of a list, laid out tall enough to hold every row. */
    public static String rows(androidx.recyclerview.widget.RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 20000);
        return texts(list);
    }

    /** All texts shown under the view, one per line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
        }
    }
}
