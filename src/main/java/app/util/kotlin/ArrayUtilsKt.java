package app.util.kotlin;

import app.util.kotlin.i_2;
import app.util.kotlin.j_2;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * Static facade over j_2 and i_2. Each method forwards its arguments in the same order and returns
 * the delegate's result unchanged.
 */
public final class ArrayUtilsKt extends j_2 {
   public static List sortedWith(Object[] array, Comparator comparator) {
      return j_2.A(array, comparator);
   }

   public static HashSet toHashSet(Object[] array) {
      return j_2.C(array);
   }

   public static List toList(Object[] array) {
      return j_2.D(array);
   }

   public static List toIntList(int[] array) {
      return j_2.E(array);
   }

   public static List toMutableList(Object[] array) {
      return j_2.F(array);
   }

   public static List asList(Object[] array) {
      return i_2.c(array);
   }

   public static byte[] copyOfRange(byte[] source, byte[] destination, int destinationOffset, int startIndex, int endIndex) {
      return i_2.d(source, destination, destinationOffset, startIndex, endIndex);
   }

   /**
    * The mask and marker arguments are forwarded as given. This wrapper does no checking of its
    * own.
    */
   public static byte[] fillBytes(byte[] source, byte[] destination, int destinationOffset, int startIndex, int endIndex, int mask, Object marker) {
      return i_2.f(source, destination, destinationOffset, startIndex, endIndex, mask, marker);
   }

   public static Object[] copyInto(Object[] source, Object[] destination, int destinationOffset, int startIndex, int endIndex, int mask, Object marker) {
      return i_2.g(source, destination, destinationOffset, startIndex, endIndex, mask, marker);
   }

   public static byte[] copyOf(byte[] array, int fromIndex, int toIndex) {
      return i_2.h(array, fromIndex, toIndex);
   }

   public static void fillArray(Object[] array, Object element, int fromIndex, int toIndex) {
      i_2.i(array, element, fromIndex, toIndex);
   }

   public static void fillRange(Object[] array, Object element, int fromIndex, int toIndex, int mask, Object marker) {
      i_2.j(array, element, fromIndex, toIndex, mask, marker);
   }

   public static void sortArray(Object[] array) {
      i_2.k(array);
   }

   public static boolean containsElement(Object[] array, Object element) {
      return j_2.m(array, element);
   }

   public static sd.f_2 indices(Object[] array) {
      return j_2.p(array);
   }

   public static int sumInts(int[] array) {
      return j_2.q(array);
   }

   public static int lastIndex(Object[] array) {
      return j_2.r(array);
   }

   public static String joinToString(Object[] array, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, od.l_2 transform, int mask, Object marker) {
      return j_2.v(array, separator, prefix, postfix, limit, truncated, transform, mask, marker);
   }

   public static Object firstOrNull(Object[] array) {
      return j_2.w(array);
   }

   public static char single(char[] chars) {
      return j_2.x(chars);
   }

   public static Object random(Object[] array) {
      return j_2.y(array);
   }
}
