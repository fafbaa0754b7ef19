/*
 * Arithmetic on 131-bit binary polynomials held in three 64-bit limbs, reduced by x^131 + x^8 +
 * x^3 + x^2 + 1, which are the shifts 0, 2, 3 and 8 that reduce and reduceTop fold with.
 * multiplyLimbs and unpackLimbs first build products and squares unreduced in five limbs. Those
 * are then reduced by reduce, or accumulated with addFiveLimbs so that several terms share one
 * reduction. invert chains squareN and multiplyReduce into one exponentiation.
 */
package gf2m;

import java.math.BigInteger;

import org.bouncycastle.math.raw.Interleave;
import org.bouncycastle.math.raw.Nat;
import org.bouncycastle.math.raw.Nat192;

public class BinaryFieldOps {

    private static final long[] POLY_TERMS = new long[]{2791191049453778211L, 2791191049453778402L, 6L};

    public static void addThreeLimbs(long[] x, long[] y, long[] z) {
        z[0] = x[0] ^ y[0];
        z[1] = x[1] ^ y[1];
        z[2] = x[2] ^ y[2];
    }

    public static void addFiveLimbs(long[] xx, long[] yy, long[] zz) {
        zz[0] = xx[0] ^ yy[0];
        zz[1] = xx[1] ^ yy[1];
        zz[2] = xx[2] ^ yy[2];
        zz[3] = xx[3] ^ yy[3];
        zz[4] = xx[4] ^ yy[4];
    }

    /**
     * Writes x + 1 by flipping bit 0; the two upper limbs are copied unchanged.
     */
    public static void setToOne(long[] x, long[] z) {
        z[0] = x[0] ^ 1L;
        z[1] = x[1];
        z[2] = x[2];
    }

    /**
     * reduceTop folds bits 131 and up of the converted value once, so the result fits the
     * three-limb form.
     */
    public static long[] fromBigInteger(BigInteger value) {
        long[] z = Nat192.fromBigInteger64(value);
        reduceTop(z, 0);
        return z;
    }

    /**
     * Repacks six words of 44-bit digits, with digit i at bit 44*i, into five 64-bit limbs; no
     * modular reduction happens here. For example, z2 lands at bit 88, which is bit 24 of zz[1].
     */
    protected static void reduceLimbs(long[] zz) {
        long z0 = zz[0];
        long z1 = zz[1];
        long z2 = zz[2];
        long z3 = zz[3];
        long z4 = zz[4];
        long z5 = zz[5];
        zz[0] = z0 ^ z1 << 44;
        zz[1] = z1 >>> 20 ^ z2 << 24;
        zz[2] = z2 >>> 40 ^ z3 << 4 ^ z4 << 48;
        zz[3] = z3 >>> 60 ^ z5 << 28 ^ z4 >>> 16;
        zz[4] = z5 >>> 36;
        zz[5] = 0L;
    }

    // Splits both operands into 44-bit parts and combines the partial products Karatsuba-style.
    protected static void multiplyLimbs(long[] x, long[] y, long[] zz) {
        long a0 = x[0];
        long a1 = x[1];
        long a2 = x[2];
        // Only bits 0 to 3 of a2 survive the 44-bit mask, so both inputs must already be reduced,
        // below 2^132.
        long f2 = 17592186044415L & (a2 << 40 ^ a1 >>> 24);
        long f1 = 17592186044415L & (a1 << 20 ^ a0 >>> 44);
        long f0 = 17592186044415L & a0;
        long b0 = y[0];
        long b1 = y[1];
        long b2 = y[2];
        long g2 = 17592186044415L & (b1 >>> 24 ^ b2 << 40);
        long g1 = 17592186044415L & (b0 >>> 44 ^ b1 << 20);
        long g0 = 17592186044415L & b0;
        long[] h = new long[10];
        // Five two-word products are taken at 0, at infinity, at 1 (the sums), at x (middle parts
        // shifted by one and two bits) and at x + 1.
        multiplyWord(f0, g0, h, 0);
        multiplyWord(f2, g2, h, 2);
        long fSum = f0 ^ f1 ^ f2;
        long gSum = g0 ^ g1 ^ g2;
        multiplyWord(fSum, gSum, h, 4);
        long fShift = f1 << 1 ^ f2 << 2;
        long gShift = g1 << 1 ^ g2 << 2;
        multiplyWord(f0 ^ fShift, g0 ^ gShift, h, 6);
        multiplyWord(fSum ^ fShift, gSum ^ gShift, h, 8);
        long t6 = h[6] ^ h[8];
        long t7 = h[7] ^ h[9];
        long v0 = t6 << 1 ^ h[6];
        long v1 = t7 << 1 ^ t6 ^ h[7];
        long u0 = h[0];
        long u1 = h[1] ^ u0 ^ h[4];
        long u2 = h[5] ^ h[1];
        long w0 = v0 ^ u0 ^ (h[2] << 4 ^ h[2] << 1);
        long w1 = u1 ^ v1 ^ (h[3] << 4 ^ h[3] << 1) ^ w0 >>> 44;
        long w2 = u2 ^ t7 ^ w1 >>> 44;
        long w1Low = w1 & 17592186044415L;
        // The right shift divides by x. The doubling XOR cascade then turns d into its running
        // prefix XOR, which divides by 1 + x, and q0 >>> 43 carries the top bit into the next
        // digit.
        long d0 = (w0 & 17592186044415L) >>> 1 ^ (w1Low & 1L) << 43;
        long d2 = w2 >>> 1;
        long p0 = d0 ^ d0 << 1;
        p0 ^= p0 << 2;
        p0 ^= p0 << 4;
        p0 ^= p0 << 8;
        p0 ^= p0 << 16;
        p0 ^= p0 << 32;
        long q0 = 17592186044415L & p0;
        long d1 = w1Low >>> 1 ^ (w2 & 1L) << 43 ^ q0 >>> 43;
        long p1 = d1 ^ d1 << 1;
        p1 ^= p1 << 2;
        p1 ^= p1 << 4;
        p1 ^= p1 << 8;
        p1 ^= p1 << 16;
        p1 ^= p1 << 32;
        long q1 = 17592186044415L & p1;
        d2 ^= q1 >>> 43;
        d2 ^= d2 << 1;
        d2 ^= d2 << 2;
        d2 ^= d2 << 4;
        d2 ^= d2 << 8;
        d2 ^= d2 << 16;
        d2 ^= d2 << 32;
        zz[0] = u0;
        zz[1] = u1 ^ q0 ^ h[2];
        zz[2] = u2 ^ q1 ^ q0 ^ h[3];
        zz[3] = d2 ^ q1;
        zz[4] = h[2] ^ d2;
        zz[5] = h[3];
        reduceLimbs(zz);
    }

    /**
     * Carry-less product of two values of at most 44 bits; u[k] is k times y over GF(2) for k
     * below 8, so x is consumed through 3-bit table lookups, and the result is split into a 44-bit
     * low word and the bits above it.
     */
    protected static void multiplyWord(long x, long y, long[] z, int zOff) {
        long[] u = new long[8];
        u[1] = y;
        u[2] = u[1] << 1;
        u[3] = u[2] ^ y;
        u[4] = u[2] << 1;
        u[5] = u[4] ^ y;
        u[6] = u[3] << 1;
        u[7] = u[6] ^ y;
        int j = (int) x;
        long low = u[j & 7] ^ u[j >>> 3 & 7] << 3 ^ u[j >>> 6 & 7] << 6;
        long high = 0L;
        byte shift = 33;

        do {
            j = (int) (x >>> shift);
            long bits = u[j & 7] ^ u[j >>> 3 & 7] << 3 ^ u[j >>> 6 & 7] << 6 ^ u[j >>> 9 & 7] << 9;
            low ^= bits << shift;
            // Java takes the shift count mod 64, so >>> -shift is >>> (64 - shift); with shift 33,
            // the window bits from 31 up move into high.
            high ^= bits >>> -shift;
            shift -= 12;
        } while (shift > 0);

        z[zOff] = 17592186044415L & low;
        z[zOff + 1] = low >>> 44 ^ high << 20;
    }

    /**
     * Moving each bit i to position 2i squares the polynomial over GF(2); the 32-bit mask keeps
     * only the low 16 bits of x[2], which is enough for a reduced limb.
     */
    protected static void unpackLimbs(long[] x, long[] zz) {
        Interleave.expand64To128(x[0], zz, 0);
        Interleave.expand64To128(x[1], zz, 2);
        zz[4] = Interleave.expand32to64((int) x[2]) & 0xFFFFFFFFL;
    }

    /**
     * Computes x^(2^131 - 2), the inverse in this field, by keeping x^(2^k - 1) and doubling k
     * through squaring k times and multiplying: k goes 2, 4, 8, 16, 32, 64, then one square times
     * x gives 65, squareN 65 with a multiply gives 130, and the last square finishes. Zero has no
     * inverse and throws.
     */
    public static void invert(long[] x, long[] z) {
        if (Nat192.isZero64(x)) {
            throw new IllegalStateException();
        } else {
            long[] t0 = Nat192.create64();
            long[] t1 = Nat192.create64();
            square(x, t0);
            multiplyReduce(t0, x, t0);
            squareN(t0, 2, t1);
            multiplyReduce(t1, t0, t1);
            squareN(t1, 4, t0);
            multiplyReduce(t0, t1, t0);
            squareN(t0, 8, t1);
            multiplyReduce(t1, t0, t1);
            squareN(t1, 16, t0);
            multiplyReduce(t0, t1, t0);
            squareN(t0, 32, t1);
            multiplyReduce(t1, t0, t1);
            square(t1, t1);
            multiplyReduce(t1, x, t1);
            squareN(t1, 65, t0);
            multiplyReduce(t0, t1, t0);
            square(t0, z);
        }
    }

    /**
     * z may be the same array as x or y, as invert uses it, because the product sits in tt before
     * z is written.
     */
    public static void multiplyReduce(long[] x, long[] y, long[] z) {
        long[] tt = Nat192.createExt64();
        multiplyLimbs(x, y, tt);
        reduce(tt, z);
    }

    public static void multiplyAddTo(long[] x, long[] y, long[] zz) {
        long[] tt = Nat192.createExt64();
        multiplyLimbs(x, y, tt);
        addFiveLimbs(zz, tt, zz);
    }

    /**
     * Folds x4 first, then x3, then bits 131 and up of x2 through t. If only bit 131 is set, t = 1
     * and x0 gains bits 0, 2, 3 and 8.
     */
    public static void reduce(long[] xx, long[] z) {
        long x0 = xx[0];
        long x1 = xx[1];
        long x2 = xx[2];
        long x3 = xx[3];
        long x4 = xx[4];
        x3 ^= x4 >>> 59;
        x2 ^= x4 >>> 3 ^ x4 >>> 1 ^ x4 ^ x4 << 5;
        x2 ^= x3 >>> 59;
        long t = x2 >>> 3;
        x0 ^= (x3 << 61 ^ x3 << 63) ^ t ^ t << 2 ^ t << 3 ^ t << 8;
        x1 ^= x4 << 61 ^ x4 << 63;
        x1 ^= x3 >>> 3 ^ x3 >>> 1 ^ x3 ^ x3 << 5;
        x1 ^= t >>> 56;
        z[0] = x0;
        z[1] = x1;
        z[2] = 7L & x2;
    }

    public static void reduceTop(long[] z, int zOff) {
        long t = z[zOff + 2] >>> 3;
        z[zOff] ^= t << 2 ^ t ^ t << 3 ^ t << 8;
        z[zOff + 1] ^= t >>> 56;
        z[zOff + 2] &= 7L;
    }

    /**
     * unshuffle separates the bits of each limb; only the halves packed into odd are multiplied by
     * POLY_TERMS, and the remaining halves are XORed into z afterwards.
     */
    public static void multiplyByConstant(long[] x, long[] z) {
        long[] odd = Nat192.create64();
        long u0 = Interleave.unshuffle(x[0]);
        long u1 = Interleave.unshuffle(x[1]);
        odd[0] = u0 >>> 32 | u1 & -4294967296L;
        long u2 = Interleave.unshuffle(x[2]);
        odd[1] = u2 >>> 32;
        multiplyReduce(odd, POLY_TERMS, z);
        z[0] ^= u0 & 4294967295L | u1 << 32;
        z[1] ^= u2 & 4294967295L;
    }

    public static void square(long[] x, long[] z) {
        long[] tt = Nat.create64(5);
        unpackLimbs(x, tt);
        reduce(tt, z);
    }

    public static void squareAddTo(long[] x, long[] zz) {
        long[] tt = Nat.create64(5);
        unpackLimbs(x, tt);
        addFiveLimbs(zz, tt, zz);
    }

    /**
     * Squares n times: once before the loop and n - 1 times inside it, so n = 2 runs the loop
     * once; any n below 2 still squares once.
     */
    public static void squareN(long[] x, int n, long[] z) {
        long[] tt = Nat.create64(5);
        unpackLimbs(x, tt);
        reduce(tt, z);

        while (--n > 0) {
            unpackLimbs(z, tt);
            reduce(tt, z);
        }

    }
}
