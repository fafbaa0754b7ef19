package hd.tintint.l.android.service;

import com.google.firebase.messaging.FirebaseMessagingService;

import app.cart.PushTokenHelper;

public class TTFirebaseInstanceIdService extends FirebaseMessagingService {

    @Override
    public void q(String token) {
        super.q(token);
        // Each token passed in is reported with the base context after the superclass call.
        PushTokenHelper.reportDeviceInfo(this.getBaseContext(), token);
    }
}
