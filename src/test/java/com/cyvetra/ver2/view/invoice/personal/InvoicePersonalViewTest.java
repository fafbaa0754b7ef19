/*
 * Checks that the invoice view's phone carrier check accepts the barcode "/ABC1234" with an empty
 * error message and rejects "ABC" with a non-empty one. The view is built on a set-up Robolectric
 * activity, and the main looper is idled after each check so that any work the check posts has run
 * before the message is read.
 */
package com.cyvetra.ver2.view.invoice.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InvoicePersonalViewTest {

    @Test
    public void phoneBarcodeIsCheckedOnRequest() {
        InvoicePersonalView view = new InvoicePersonalView(Robolectric.buildActivity(Activity.class).setup().get(), null);

        view.setBarcode("/ABC1234");
        view.checkPhoneCarrier();
        ShadowLooper.idleMainLooper();
        assertEquals("", view.getPhoneCarrierErrorMessage());

        view.setBarcode("ABC");
        view.checkPhoneCarrier();
        ShadowLooper.idleMainLooper();
        assertNotEquals("", view.getPhoneCarrierErrorMessage());
    }
}
