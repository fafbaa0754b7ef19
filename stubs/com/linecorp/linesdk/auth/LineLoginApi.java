// Stand-in for com.linecorp.linesdk.auth.LineLoginApi (LINE SDK for Android, not served by any
// registry). LINE sign-in is not rebuilt here: the login intent opens a chooser that no app
// answers, so it comes back canceled, and every result reads as a canceled sign-in.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

public class LineLoginApi {
    private static final String LOGIN_ACTION = "com.linecorp.linesdk.auth.LOGIN";

    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        return Intent.createChooser(new Intent(LOGIN_ACTION), "LINE");
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        return LineLoginResult.canceled();
    }
}
