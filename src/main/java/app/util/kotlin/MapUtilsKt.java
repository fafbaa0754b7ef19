/*
 * Java-callable static wrappers for Kotlin map builders and conversions; nothing is cached between
 * calls.
 */
package app.util.kotlin;

import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.sequences.Sequence;

/**
 * Static facade: each method passes its arguments unchanged to one static method of
 * kotlin.collections.MapsKt and returns that result.
 */
public final class MapUtilsKt {
   /**
    * Gives a HashMap initial capacity large enough for expectedSize entries at the default load
    * factor without resizing.
    */
   public static int capacityFor(int expectedSize) {
      return MapsKt.mapCapacity(expectedSize);
   }

   public static Map emptyMap() {
      return MapsKt.emptyMap();
   }

   public static HashMap hashMapOf(Pair... pairs) {
      return MapsKt.hashMapOf(pairs);
   }

   public static Map mapOf(Pair... pairs) {
      return MapsKt.mapOf(pairs);
   }

   public static Map toMap(Iterable pairs) {
      return MapsKt.toMap(pairs);
   }

   public static Map toMutableMap(Map map) {
      return MapsKt.toMutableMap(map);
   }

   /**
    * Calls toMutableMap, so the result is an insertion-ordered LinkedHashMap copy whose keys are
    * not re-sorted.
    */
   public static Map toSortedMap(Map map) {
      return MapsKt.toMutableMap(map);
   }

   public static Sequence asSequence(Map map) {
      return MapsKt.asSequence(map);
   }
}
