/*
 * Forwards each new push token, with the base context, to PushTokenHelper after the parent's own
 * handling.
 */
package hd.tintint.l.android.service;

import com.google.firebase.messaging.FirebaseMessagingService;

import app.cart.PushTokenHelper;

public class TTFirebaseInstanceIdService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        PushTokenHelper.reportDeviceInfo(this.getBaseContext(), token);
    }
}
