// Stand-in for com.linecorp.linesdk.LineCredential (LINE SDK for Android, not served by any
// registry): an access token with the scopes it was granted.
package com.linecorp.linesdk;

import java.util.List;

public class LineCredential {
    private final LineAccessToken accessToken;
    private final List<Scope> scopes;

    public LineCredential(LineAccessToken accessToken, List<Scope> scopes) {
        this.accessToken = accessToken;
        this.scopes = scopes;
    }
}
