// Stand-in for com.linecorp.linesdk.LineApiResponseCode (LINE SDK for Android, not served by any
// registry): how a LINE call or sign-in ended.
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS,
    CANCEL
}
