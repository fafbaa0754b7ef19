/*
 * Wraps a URL so that callers open connections and print it through this holder; both calls go
 * straight to the wrapped URL.
 */
package app.util;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class UrlHolder {
    private final URL url;

    public UrlHolder(URL url) {
        this.url = url;
    }

    public URLConnection openConnection() throws IOException {
        return url.openConnection();
    }

    @Override
    public String toString() {
        return url.toString();
    }
}
