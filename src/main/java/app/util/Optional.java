/*
 * Minimal container holding one non-null value or none. empty() gives the empty case, of rejects
 * null, ofNullable picks between the two, and get throws NoSuchElementException when there is no
 * value.
 */
package app.util;

import java.util.NoSuchElementException;
import java.util.Objects;

public final class Optional<T> {

    private final T value;

    private Optional() {
        value = null;
    }

    public static <T> Optional<T> empty() {
        return new Optional<>();
    }

    public static <T> Optional<T> ofNullable(T val) {
        return val == null ? empty() : of(val);
    }

    public static <T> Optional<T> of(T val) {
        return new Optional<>(val);
    }

    private Optional(T value) {
        // Objects.requireNonNull throws NullPointerException for a null value.
        this.value = Objects.requireNonNull(value, "value for optional is empty.");
    }

    public T get() {
        T val = this.value;
        if (val == null) {
            throw new NoSuchElementException("No value present");
        }
        return val;
    }

    public boolean isPresent() {
        return value != null;
    }
}
