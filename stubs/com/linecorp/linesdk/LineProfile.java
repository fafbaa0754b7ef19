// Stand-in for com.linecorp.linesdk.LineProfile (LINE SDK for Android, not served by any
// registry): the signed-in LINE user's profile.
package com.linecorp.linesdk;

public class LineProfile {
    private final String displayName;

    public LineProfile(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
