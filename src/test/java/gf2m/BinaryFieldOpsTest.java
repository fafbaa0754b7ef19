/*
 * Checks field inversion, multiplication, squaring and multiplyByConstant on elements held as
 * three longs, with the top long masked to its low 3 bits, so each element has at most 131 bits.
 * The element {2, 0, 0} must invert to a fixed value. For 100 seeded random elements, a times its
 * inverse must be one, and squaring multiplyByConstant's result must give back a.
 */
package gf2m;

import static org.junit.Assert.assertArrayEquals;

import java.util.Random;

import org.junit.Test;

public class BinaryFieldOpsTest {

    @Test
    public void inverseOfXAndRandomElements() {
        long[] z = new long[3];
        BinaryFieldOps.invert(new long[]{2, 0, 0}, z);
        assertArrayEquals(new long[]{0x86, 0, 0x4}, z);

        Random random = new Random(131);
        long[] inverse = new long[3];
        long[] product = new long[3];
        long[] root = new long[3];
        for (int i = 0; i < 100; i++) {
            long[] a = {random.nextLong(), random.nextLong(), random.nextLong() & 7L};
            BinaryFieldOps.invert(a, inverse);
            BinaryFieldOps.multiplyReduce(a, inverse, product);
            assertArrayEquals(new long[]{1, 0, 0}, product);
            // multiplyByConstant is the square root: squaring it gives a back
            BinaryFieldOps.multiplyByConstant(a, root);
            BinaryFieldOps.square(root, root);
            assertArrayEquals(a, root);
        }
    }
}
