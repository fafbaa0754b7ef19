// Stand-in for com.linecorp.linesdk.api.LineEnvConfig (LINE SDK for Android, not served by any
// registry): the SDK's environment settings, which the app subclasses unchanged.
package com.linecorp.linesdk.api;

public class LineEnvConfig {
}
