package app.util3;

import android.util.Base64;

/**
 * Turns the encrypted preview pages into text for the upload XML (Base64 on one line).
 */
public class PhotoEncoderFactory {

    public interface PhotoEncoder {
        String encode(byte[] data);
    }

    public static PhotoEncoder create() {
        return new PhotoEncoder() {
            @Override
            public String encode(byte[] data) {
                return Base64.encodeToString(data, Base64.NO_WRAP);
            }
        };
    }
}
