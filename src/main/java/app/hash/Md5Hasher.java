/*
 * Hashes a string to base-36 text: its default-charset bytes go through MD5, and the digest is
 * printed as a number.
 */
package app.hash;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.editor.page.Logger;

public class Md5Hasher implements StringHasher {
    private byte[] md5(byte[] bytes) {
        byte[] ret = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(bytes);
            ret = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            Logger.printException(e);
        }
        return ret;
    }

    @Override
    public String hash(String original) {
        byte[] bytes = md5(original.getBytes());
        // The digest is read as signed, so abs() gives a negative value and its positive twin the
        // same text.
        BigInteger number = new BigInteger(bytes);
        return number.abs().toString(36);
    }
}
