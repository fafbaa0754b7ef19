// Stand-in for com.linecorp.linesdk.LineIdToken (LINE SDK for Android, not served by any
// registry): the OpenID Connect ID token of a LINE sign-in, as the raw string.
package com.linecorp.linesdk;

public class LineIdToken {
    private final String rawString;

    public LineIdToken(String rawString) {
        this.rawString = rawString;
    }

    public String getRawString() {
        return rawString;
    }
}
