/*
 * Exercises the cart controller and the order API against the local backend for one signed-up
 * user: pricing a cart line, adding to the cart and checking out, clearing the cart, then reading
 * the order history and the order info and cancelling. draft posts a project and returns its
 * permalink. placeOrder builds on that permalink to add the project with a delivery address and
 * check out, and it returns the order id that the order test looks up.
 */
package com.cyvetra.android.webservices.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import api.OrderApi;
import api.ProjectApi;
import app.http.LocalBackend;
import app.http.LocalBackend.Json;
import app.net.CartResultHandler;
import app.net.CountedResultHandler;
import app.net.StringValueHandler;
import app.services.EditorServices;

@RunWith(RobolectricTestRunner.class)
public class TTCartControllerTest {

    @Before
    public void setUp() throws Exception {
        LocalBackend.start();
        LocalBackend.signUp("cartuser");
    }

    @After
    public void tearDown() {
        LocalBackend.stop();
    }

    /**
     * Blocks until the draft's handler has stored the permalink.
     */
    private static String draft() {
        final String[] permalink = new String[1];
        ProjectApi.getInstance().postDraft(new StringValueHandler(null) {
            @Override
            public void onResult(int code, String message, String errorMesage, String value) {
                permalink[0] = value;
            }
        }, new BasicNameValuePair("product_name", "squarebook"), new BasicNameValuePair("title", "Trip"), new BasicNameValuePair("pages", "24"), new BasicNameValuePair("xml", "<project/>"));
        LocalBackend.await(() -> permalink[0] != null);
        return permalink[0];
    }

    /** Adds a drafted project to the cart and checks it out; returns the order id. */
    private static String placeOrder(String permalink) throws Exception {
        // A complete delivery address with express shipping, sent along with the add-to-cart call.
        TTCartController.TTUserAddressItem address = new TTCartController.TTUserAddressItem();
        address.name = "Lin";
        address.phone = "0912345678";
        address.postcode = "100";
        address.country = "臺灣";
        address.city = "臺北市";
        address.area = "中正區";
        address.address = "1 Road";
        address.shippingMethod = "express";
        Json added = new Json();
        EditorServices.cartController.addToCart(permalink, null, 2, null, false, address, added);
        // awaitDone blocks until the call ends; if the code is not 1, the server's error text
        // becomes the assertion message.
        assertEquals(added.awaitDone().resultError, 1, added.resultCode);
        // A successful add answers with the new order line's id in data.
        assertTrue(added.body.getJSONObject("data").has("order_line_id"));

        Json checkedOut = new Json();
        // Checkout is sent with an empty CheckoutInfo and empty parameter lists, so the order
        // comes from what addToCart put in the cart.
        EditorServices.cartController.checkout(new TTCartController.CheckoutInfo(), new ArrayList<NameValuePair>(), new ArrayList<NameValuePair>(), checkedOut);
        assertEquals(checkedOut.awaitDone().resultError, 1, checkedOut.resultCode);
        // The order id from the checkout's data is what both tests use.
        return checkedOut.body.getJSONObject("data").getString("order_id");
    }

    @Test
    public void cartPricesChecksOutAndClears() throws Exception {
        String permalink = draft();

        TTCartController.CheckoutInfo ci = new TTCartController.CheckoutInfo();
        // Quantity 2, which the priced line must echo back.
        ci.addItem(permalink, 2, null);
        final TTCartController.CartItem[] priced = new TTCartController.CartItem[1];
        final int[] result = new int[1];
        EditorServices.cartController.calculatePrice(ci, null, new ArrayList<NameValuePair>(), new CartResultHandler(null) {
            @Override
            public void onResult(int c, String message, String errorMesage, String exception, TTCartController.CartItem cart) {
                result[0] = c;
                priced[0] = cart;
            }
        });
        // priced and result are set in the same callback, so waiting on the cart is enough.
        LocalBackend.await(() -> priced[0] != null);
        assertEquals(1, result[0]);
        assertEquals(1, priced[0].getAttributes().size());
        assertEquals(permalink, priced[0].getAttributes().get(0).permalink);
        assertEquals(2, priced[0].getAttributes().get(0).quantity);
        assertTrue(priced[0].payPrice > 0 && priced[0].subtotal > 0);

        // Adds the same project to the cart with an address, then checks it out.
        assertTrue(placeOrder(permalink).length() > 0);

        final boolean[] cleared = new boolean[1];
        // The clear result's count and offset are ignored; only the code is checked.
        EditorServices.cartController.clearCart(new CountedResultHandler(null) {
            @Override
            public void onResult(int c, String message, String errorMessage, int count, int offset, int total) {
                result[0] = c;
                cleared[0] = true;
            }
        });
        LocalBackend.await(() -> cleared[0]);
        assertEquals(1, result[0]);
    }

    @Test
    public void orderHistoryInfoAndCancel() throws Exception {
        String orderId = placeOrder(draft());

        Json history = new Json();
        // Page size 20 from offset 0, both passed as strings. Only one order has been placed since
        // setUp, so the first entry must be it.
        OrderApi.getInstance().getOrderHistory("20", "0", history);
        assertEquals(1, history.awaitDone().resultCode);
        assertEquals(orderId, history.body.getJSONObject("data").getJSONArray("orders").getJSONObject(0).getString("id"));

        Json info = new Json();
        EditorServices.orderApi.getOrderInfo(orderId, info);
        // The new order reads canceled 0; after cancelOrder the same field reads 1.
        assertEquals(0, info.awaitDone().body.getJSONObject("data").getInt("canceled"));

        Json cancelled = new Json();
        EditorServices.orderApi.cancelOrder(orderId, cancelled);
        assertEquals(1, cancelled.awaitDone().body.getJSONObject("data").getInt("canceled"));
    }
}
