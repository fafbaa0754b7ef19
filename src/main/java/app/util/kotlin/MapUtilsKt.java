package app.util.kotlin;

import app.util.kotlin.g0_2;
import app.util.kotlin.h0_2;
import app.util.kotlin.i0_2;

import java.util.HashMap;
import java.util.Map;

/**
 * Static facade: each method passes its arguments unchanged to one static method of i0_2, h0_2 or
 * g0_2 and returns that result.
 */
public final class MapUtilsKt extends i0_2 {
   public static int capacityFor(int expectedSize) {
      return g0_2.a(expectedSize);
   }

   public static Map emptyMap() {
      return h0_2.d();
   }

   public static HashMap hashMapOf(dd.o_2... pairs) {
      return h0_2.e(pairs);
   }

   public static Map mapOf(dd.o_2... pairs) {
      return h0_2.f(pairs);
   }

   public static Map toMap(Iterable pairs) {
      return h0_2.j(pairs);
   }

   public static Map toMutableMap(Map map) {
      return h0_2.l(map);
   }

   public static Map toSortedMap(Map map) {
      return h0_2.n(map);
   }

   public static ud.g_2 asSequence(Map map) {
      return i0_2.o(map);
   }
}
