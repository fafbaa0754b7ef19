/*
 * Prices one cart line of a drafted project, quantity 2 with express shipping, through the cart
 * controller against the local backend. It prices the line three times: without a coupon, with a
 * known code and with an unknown one. setUp signs up and posts the draft, keeping its permalink
 * for every price call. price blocks until the handler has run.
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

import api.ProjectApi;
import app.http.LocalBackend;
import app.net.CartResultHandler;
import app.net.StringValueHandler;
import app.services.EditorServices;

/** The checkout summary's price call with the coupon code the summary keeps (CheckOut.couponCode). */
@RunWith(RobolectricTestRunner.class)
public class CouponPriceTest {
    /**
     * Permalink of the draft posted in setUp; each price call puts it in its single cart line.
     */
    private String permalink;

    @Before
    public void setUp() throws Exception {
        LocalBackend.start();
        LocalBackend.signUp("couponuser");
        // A one-slot array lets the anonymous handler hand the permalink out; await polls until it
        // is set.
        final String[] p = new String[1];
        ProjectApi.getInstance().postDraft(new StringValueHandler(null) {
            @Override
            public void onResult(int code, String message, String errorMesage, String value) {
                p[0] = value;
            }
        }, new BasicNameValuePair("product_name", "squarebook"), new BasicNameValuePair("title", "Trip"), new BasicNameValuePair("pages", "24"), new BasicNameValuePair("xml", "<project/>"));
        LocalBackend.await(() -> p[0] != null);
        permalink = p[0];
    }

    @After
    public void tearDown() {
        LocalBackend.stop();
    }

    /** code, message and the priced cart of one calculate_price call. */
    private Object[] price(String coupon) {
        TTCartController.CheckoutInfo ci = new TTCartController.CheckoutInfo();
        ci.addItem(permalink, 2, null);
        ci.shippingMethod = "express";
        // Slot 0 holds the code, slot 1 the message and slot 2 the priced cart. done is set last,
        // so the wait returns only after all three are written.
        final Object[] out = new Object[3];
        final boolean[] done = new boolean[1];
        EditorServices.cartController.calculatePrice(ci, coupon, new ArrayList<NameValuePair>(), new CartResultHandler(null) {
            @Override
            public void onResult(int code, String message, String errorMesage, String exception, TTCartController.CartItem cart) {
                out[0] = code;
                out[1] = message;
                out[2] = cart;
                done[0] = true;
            }
        });
        LocalBackend.await(() -> done[0]);
        return out;
    }

    @Test
    public void couponLowersTheFinalPriceAndAnUnknownCodeIsRefused() {
        TTCartController.CartItem plain = (TTCartController.CartItem) price(null)[2];
        // The summary's totals: subtotal plus shipping gives the total, which is the final price without a coupon.
        assertEquals(plain.subtotal + plain.shippingFee, plain.price, 0.01f);
        assertEquals(plain.price, plain.payPrice, 0.01f);

        Object[] applied = price("WELCOME100");
        TTCartController.CartItem discounted = (TTCartController.CartItem) applied[2];
        assertEquals(1, applied[0]);
        assertTrue(discounted.couponTitle.length() > 0);
        // The coupon takes exactly 100 off the plain pay price: 900 would become 800.
        assertEquals(plain.payPrice - 100, discounted.payPrice, 0.01f);

        Object[] refused = price("NOPE");
        // Any code other than 1 counts as a refusal; the message must match exactly.
        assertTrue((int) refused[0] != 1);
        assertEquals("coupon not exist", refused[1]);
    }
}
