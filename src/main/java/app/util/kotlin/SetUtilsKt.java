package app.util.kotlin;

import app.util.kotlin.l0_2;
import app.util.kotlin.m0_2;

import java.util.HashSet;
import java.util.Set;

/**
 * Static facade over l0_2 and m0_2. Arguments and results pass through unchanged.
 */
public final class SetUtilsKt extends m0_2 {
   public static Set emptySet() {
      return l0_2.b();
   }

   public static HashSet hashSetOf(Object... elements) {
      return l0_2.c(elements);
   }

   public static Set setOf(Object... elements) {
      return l0_2.d(elements);
   }

   public static Set linkedSetOf(Object... elements) {
      return l0_2.f(elements);
   }

   public static Set minus(Set set, Object element) {
      return m0_2.g(set, element);
   }
}
