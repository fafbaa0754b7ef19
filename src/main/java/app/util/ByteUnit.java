/*
 * Byte size units, each holding its size in bytes as a power of two.
 */
package app.util;

public enum ByteUnit {

    TERABYTES(1L << 40) {

    },

    GIGABYTES(1L << 30) {

    },
    MEGABYTES(1L << 20) {

    },
    KILOBYTES(1L << 10) {


    },
    BYTES(1) {


    };

    long byteCount;


    // Converts a count in this unit to kilobytes.
    public long convert(long count) {
        // Multiplies before dividing, so GIGABYTES.convert(2) gives 2097152 and
        // BYTES.convert(1500) truncates to 1.
        return count * byteCount / KILOBYTES.byteCount;
    }

    ByteUnit(long byteCount) {
        this.byteCount = byteCount;
    }
}
