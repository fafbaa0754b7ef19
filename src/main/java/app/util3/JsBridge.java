package app.util3;

import android.webkit.JavascriptInterface;

/**
 * Added to a WebView as a JavaScript interface. The page hands each action over as a JSON string.
 */
public class JsBridge {

    public interface JsBridgeListener {
        void onAction(String data);
    }

    private final JsBridgeListener listener;

    public JsBridge(JsBridgeListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void onAction(String data) {
        listener.onAction(data);
    }
}
