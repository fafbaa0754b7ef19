/*
 * Java-callable static wrappers for Kotlin set builders and set subtraction, with no shared state.
 */
package app.util.kotlin;

import java.util.HashSet;
import java.util.Set;

import kotlin.collections.SetsKt;

/**
 * Static facade over kotlin.collections.SetsKt. Arguments and results pass through unchanged.
 */
public final class SetUtilsKt {
   public static Set emptySet() {
      return SetsKt.emptySet();
   }

   public static HashSet hashSetOf(Object... elements) {
      return SetsKt.hashSetOf(elements);
   }

   /**
    * Delegates to SetsKt.linkedSetOf, giving a mutable LinkedHashSet, while linkedSetOf below
    * delegates to SetsKt.setOf, giving a read-only set.
    */
   public static Set setOf(Object... elements) {
      return SetsKt.linkedSetOf(elements);
   }

   public static Set linkedSetOf(Object... elements) {
      return SetsKt.setOf(elements);
   }

   public static Set minus(Set set, Object element) {
      return SetsKt.minus(set, element);
   }
}
