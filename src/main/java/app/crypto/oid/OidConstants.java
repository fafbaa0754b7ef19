/*
 * Declares ASN.1 object identifiers as constants under one root arc. Each is built with
 * BouncyCastle's branch(), which appends the given dotted arcs to its base. Most constants branch
 * from rootOid directly, while oid301_3_* and oid401_2 branch from an intermediate constant.
 * Interface fields are implicitly static final and are initialised in textual order when the
 * interface is first used, so every base must be declared above the constants built from it.
 */
package app.crypto.oid;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * OID常量
 */

public interface OidConstants {
    /**
     * Every other constant here derives from this root, so changing it moves them all.
     */
    public static final ASN1ObjectIdentifier rootOid = new ASN1ObjectIdentifier("1.2.156.10197.1");

    /**
     * Field names mirror the appended arcs, with dots written as underscores: oid101_1 is
     * 1.2.156.10197.1.101.1. BouncyCastle rejects a malformed branch string with an exception,
     * which would fail initialisation of the whole interface.
     */
    public static final ASN1ObjectIdentifier oid101_1 = rootOid.branch("101.1");
    public static final ASN1ObjectIdentifier oid101_2 = rootOid.branch("101.2");
    public static final ASN1ObjectIdentifier oid101_3 = rootOid.branch("101.3");
    public static final ASN1ObjectIdentifier oid101_4 = rootOid.branch("101.4");

    /**
     * branch accepts a multi-arc string, so "102.1" adds two arcs in one call without needing an
     * oid102 base constant.
     */
    public static final ASN1ObjectIdentifier oid102_1 = rootOid.branch("102.1");
    public static final ASN1ObjectIdentifier oid102_2 = rootOid.branch("102.2");
    public static final ASN1ObjectIdentifier oid102_3 = rootOid.branch("102.3");
    public static final ASN1ObjectIdentifier oid102_4 = rootOid.branch("102.4");
    public static final ASN1ObjectIdentifier oid102_5 = rootOid.branch("102.5");
    public static final ASN1ObjectIdentifier oid102_6 = rootOid.branch("102.6");

    public static final ASN1ObjectIdentifier oid103_1 = rootOid.branch("103.1");
    public static final ASN1ObjectIdentifier oid103_2 = rootOid.branch("103.2");
    public static final ASN1ObjectIdentifier oid103_3 = rootOid.branch("103.3");
    public static final ASN1ObjectIdentifier oid103_4 = rootOid.branch("103.4");
    public static final ASN1ObjectIdentifier oid103_5 = rootOid.branch("103.5");
    public static final ASN1ObjectIdentifier oid103_6 = rootOid.branch("103.6");

    /**
     * This group runs from 1 to 12 and then jumps to 100, so oid104_100 is
     * 1.2.156.10197.1.104.100.
     */
    public static final ASN1ObjectIdentifier oid104_1 = rootOid.branch("104.1");
    public static final ASN1ObjectIdentifier oid104_2 = rootOid.branch("104.2");
    public static final ASN1ObjectIdentifier oid104_3 = rootOid.branch("104.3");
    public static final ASN1ObjectIdentifier oid104_4 = rootOid.branch("104.4");
    public static final ASN1ObjectIdentifier oid104_5 = rootOid.branch("104.5");
    public static final ASN1ObjectIdentifier oid104_6 = rootOid.branch("104.6");
    public static final ASN1ObjectIdentifier oid104_7 = rootOid.branch("104.7");
    public static final ASN1ObjectIdentifier oid104_8 = rootOid.branch("104.8");
    public static final ASN1ObjectIdentifier oid104_9 = rootOid.branch("104.9");
    public static final ASN1ObjectIdentifier oid104_10 = rootOid.branch("104.10");
    public static final ASN1ObjectIdentifier oid104_11 = rootOid.branch("104.11");
    public static final ASN1ObjectIdentifier oid104_12 = rootOid.branch("104.12");
    public static final ASN1ObjectIdentifier oid104_100 = rootOid.branch("104.100");


    /**
     * A single appended arc with no sub-constants, one level below the root.
     */
    public static final ASN1ObjectIdentifier oid201 = rootOid.branch("201");

    /**
     * oid301 and the oid301_1 to oid301_101 constants all branch from rootOid, not from oid301.
     * They give the same values as if they did, since branch only appends arcs.
     */
    public static final ASN1ObjectIdentifier oid301 = rootOid.branch("301");
    public static final ASN1ObjectIdentifier oid301_1 = rootOid.branch("301.1");
    public static final ASN1ObjectIdentifier oid301_2 = rootOid.branch("301.2");
    public static final ASN1ObjectIdentifier oid301_3 = rootOid.branch("301.3");
    public static final ASN1ObjectIdentifier oid301_101 = rootOid.branch("301.101");
    /**
     * Built from oid301_3, so oid301_3_1 is 1.2.156.10197.1.301.3.1; oid301_3 must stay declared
     * above these.
     */
    public static final ASN1ObjectIdentifier oid301_3_1 = oid301_3.branch("1");
    public static final ASN1ObjectIdentifier oid301_3_2 = oid301_3.branch("2");
    /**
     * Appends two arcs to oid301_3, so oid301_3_2_1 is 1.2.156.10197.1.301.3.2.1. That value lies
     * under oid301_3_2 even though it is not built from that field.
     */
    public static final ASN1ObjectIdentifier oid301_3_2_1 = oid301_3.branch("2.1");
    public static final ASN1ObjectIdentifier oid301_3_2_2 = oid301_3.branch("2.2");
    public static final ASN1ObjectIdentifier oid301_3_2_3 = oid301_3.branch("2.3");
    public static final ASN1ObjectIdentifier oid301_3_2_4 = oid301_3.branch("2.4");
    public static final ASN1ObjectIdentifier oid301_3_2_5 = oid301_3.branch("2.5");
    public static final ASN1ObjectIdentifier oid301_3_2_6 = oid301_3.branch("2.6");
    public static final ASN1ObjectIdentifier oid301_3_2_7 = oid301_3.branch("2.7");
    public static final ASN1ObjectIdentifier oid301_3_2_8 = oid301_3.branch("2.8");
    public static final ASN1ObjectIdentifier oid301_3_2_9 = oid301_3.branch("2.9");
    public static final ASN1ObjectIdentifier oid301_3_2_10 = oid301_3.branch("2.10");
    public static final ASN1ObjectIdentifier oid301_3_2_11 = oid301_3.branch("2.11");

    /**
     * Same pattern as the 301 group: each constant appends its full arc path to rootOid.
     */
    public static final ASN1ObjectIdentifier oid302 = rootOid.branch("302");
    public static final ASN1ObjectIdentifier oid302_1 = rootOid.branch("302.1");
    public static final ASN1ObjectIdentifier oid302_2 = rootOid.branch("302.2");
    public static final ASN1ObjectIdentifier oid302_3 = rootOid.branch("302.3");

    public static final ASN1ObjectIdentifier oid401 = rootOid.branch("401");
    /**
     * Branches from oid401, giving 1.2.156.10197.1.401.2.
     */
    public static final ASN1ObjectIdentifier oid401_2 = oid401.branch("2");


    /**
     * Single-arc siblings 501 to 507, each one level below the root.
     */
    public static final ASN1ObjectIdentifier oid501 = rootOid.branch("501");
    public static final ASN1ObjectIdentifier oid502 = rootOid.branch("502");
    public static final ASN1ObjectIdentifier oid503 = rootOid.branch("503");
    public static final ASN1ObjectIdentifier oid504 = rootOid.branch("504");
    public static final ASN1ObjectIdentifier oid505 = rootOid.branch("505");
    public static final ASN1ObjectIdentifier oid506 = rootOid.branch("506");
    public static final ASN1ObjectIdentifier oid507 = rootOid.branch("507");

    /**
     * A second single-arc run from 520 to 522; the numbers between 507 and 520 have no constants
     * here.
     */
    public static final ASN1ObjectIdentifier oid520 = rootOid.branch("520");
    public static final ASN1ObjectIdentifier oid521 = rootOid.branch("521");
    public static final ASN1ObjectIdentifier oid522 = rootOid.branch("522");
}
