/*
 * Java-callable static wrappers for Kotlin array functions, with no shared state. The methods that
 * end in a mask and marker first replace each parameter whose mask bit is set with its Kotlin
 * default, then delegate.
 */
package app.util.kotlin;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;
import kotlin.random.Random;
import kotlin.ranges.IntRange;

/**
 * Static facade over kotlin.collections.ArraysKt. Each method forwards its arguments in the same order and returns
 * the delegate's result unchanged.
 */
public final class ArrayUtilsKt {
   /**
    * Returns a new sorted list and leaves the array's order unchanged.
    */
   public static List sortedWith(Object[] array, Comparator comparator) {
      return ArraysKt.sortedWith(array, comparator);
   }

   public static HashSet toHashSet(Object[] array) {
      return ArraysKt.toHashSet(array);
   }

   public static List toList(Object[] array) {
      return ArraysKt.toList(array);
   }

   /**
    * Boxes each int, so the result is a read-only List of Integer.
    */
   public static List toIntList(int[] array) {
      return ArraysKt.toList(array);
   }

   public static List toMutableList(Object[] array) {
      return ArraysKt.toMutableList(array);
   }

   /**
    * The returned list is backed by the array, so writes through either one are visible in the
    * other.
    */
   public static List asList(Object[] array) {
      return ArraysKt.asList(array);
   }

   /**
    * Copies source[startIndex, endIndex) into destination starting at destinationOffset and
    * returns destination. For example, start 2, end 5 and offset 0 copy three bytes into
    * destination[0..2].
    */
   public static byte[] copyOfRange(byte[] source, byte[] destination, int destinationOffset, int startIndex, int endIndex) {
      return ArraysKt.copyInto(source, destination, destinationOffset, startIndex, endIndex);
   }

   /**
    * The mask is Kotlin's default-argument mask: bits 2, 4 and 8 stand for destinationOffset 0,
    * startIndex 0 and endIndex source.length. The marker is unused. This wrapper does no checking of
    * its own.
    */
   public static byte[] fillBytes(byte[] source, byte[] destination, int destinationOffset, int startIndex, int endIndex, int mask, Object marker) {
      if ((mask & 2) != 0) {
         destinationOffset = 0;
      }
      if ((mask & 4) != 0) {
         startIndex = 0;
      }
      if ((mask & 8) != 0) {
         endIndex = source.length;
      }
      return ArraysKt.copyInto(source, destination, destinationOffset, startIndex, endIndex);
   }

   /**
    * Uses the same mask bits as fillBytes. For example, mask 12 resets startIndex to 0 and
    * endIndex to source.length, so the whole source is copied at the given offset.
    */
   public static Object[] copyInto(Object[] source, Object[] destination, int destinationOffset, int startIndex, int endIndex, int mask, Object marker) {
      if ((mask & 2) != 0) {
         destinationOffset = 0;
      }
      if ((mask & 4) != 0) {
         startIndex = 0;
      }
      if ((mask & 8) != 0) {
         endIndex = source.length;
      }
      return ArraysKt.copyInto(source, destination, destinationOffset, startIndex, endIndex);
   }

   /**
    * Returns a new array holding elements fromIndex up to but not including toIndex.
    */
   public static byte[] copyOf(byte[] array, int fromIndex, int toIndex) {
      return ArraysKt.copyOfRange(array, fromIndex, toIndex);
   }

   public static void fillArray(Object[] array, Object element, int fromIndex, int toIndex) {
      ArraysKt.fill(array, element, fromIndex, toIndex);
   }

   /**
    * Mask bit 2 sets fromIndex to 0 and bit 4 sets toIndex to array.length, so mask 6 fills the
    * entire array.
    */
   public static void fillRange(Object[] array, Object element, int fromIndex, int toIndex, int mask, Object marker) {
      if ((mask & 2) != 0) {
         fromIndex = 0;
      }
      if ((mask & 4) != 0) {
         toIndex = array.length;
      }
      ArraysKt.fill(array, element, fromIndex, toIndex);
   }

   public static void sortArray(Object[] array) {
      ArraysKt.sort(array);
   }

   public static boolean containsElement(Object[] array, Object element) {
      return ArraysKt.contains(array, element);
   }

   public static IntRange indices(Object[] array) {
      return ArraysKt.getIndices(array);
   }

   /**
    * Adds with int arithmetic, so a total past Integer.MAX_VALUE wraps around.
    */
   public static int sumInts(int[] array) {
      return ArraysKt.sum(array);
   }

   /**
    * Gives -1 for an empty array.
    */
   public static int lastIndex(Object[] array) {
      return ArraysKt.getLastIndex(array);
   }

   /**
    * Mask bits: 1 sets separator to ", ", 2 clears prefix, 4 clears postfix, 8 sets limit to -1
    * (no limit), 16 sets truncated to "...", and 32 clears transform. With mask 63, [a, b, c]
    * becomes "a, b, c".
    */
   public static String joinToString(Object[] array, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object marker) {
      if ((mask & 1) != 0) {
         separator = ", ";
      }
      if ((mask & 2) != 0) {
         prefix = "";
      }
      if ((mask & 4) != 0) {
         postfix = "";
      }
      if ((mask & 8) != 0) {
         limit = -1;
      }
      if ((mask & 16) != 0) {
         truncated = "...";
      }
      if ((mask & 32) != 0) {
         transform = null;
      }
      return ArraysKt.joinToString(array, separator, prefix, postfix, limit, truncated, transform);
   }

   /**
    * Gives null for an empty array instead of throwing.
    */
   public static Object firstOrNull(Object[] array) {
      return ArraysKt.firstOrNull(array);
   }

   /**
    * Throws if the array holds zero chars or more than one.
    */
   public static char single(char[] chars) {
      return ArraysKt.single(chars);
   }

   /**
    * Draws with Random.Default and throws NoSuchElementException on an empty array.
    */
   public static Object random(Object[] array) {
      return ArraysKt.random(array, Random.Default);
   }
}
