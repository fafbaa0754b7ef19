package app.hash;

/**
 * Turns a string (such as an image URI) into a name usable as a cache file name.
 */
public interface StringHasher {
    String hash(String original);
}
