package app.util.kotlin;

import app.util.kotlin.p_2;
import app.util.kotlin.q_2;
import app.util.kotlin.r_2;
import app.util.kotlin.u_2;
import app.util.kotlin.v_2;
import app.util.kotlin.y_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Static facade over y_2, p_2, q_2, r_2, u_2 and v_2. No method adds checks or logic of its own.
 */
public final class CollectionUtilsKt extends y_2 {
   public static boolean containsItem(Iterable items, Object element) {
      return y_2.A(items, element);
   }

   public static List takeLast(List list, int count) {
      return y_2.B(list, count);
   }

   public static Object firstElement(List list) {
      return y_2.F(list);
   }

   public static Set intersect(Iterable items, Iterable other) {
      return y_2.H(items, other);
   }

   /**
    * Returns whatever y_2.J returns, typed as Appendable. The mask and marker arguments are
    * forwarded as given.
    */
   public static Appendable joinTo(Iterable items, Appendable buffer, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, od.l_2 transform, int mask, Object marker) {
      return y_2.J(items, buffer, separator, prefix, postfix, limit, truncated, transform, mask, marker);
   }

   public static String joinToText(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, od.l_2 transform, int mask, Object marker) {
      return y_2.L(items, separator, prefix, postfix, limit, truncated, transform, mask, marker);
   }

   public static Object lastElement(List list) {
      return y_2.M(list);
   }

   public static Object singleElement(List list) {
      return y_2.N(list);
   }

   public static Comparable minOrNull(Iterable items) {
      return y_2.O(items);
   }

   public static Comparable maxOrNull(Iterable items) {
      return y_2.P(items);
   }

   public static List plusItem(Iterable items, Object element) {
      return y_2.Q(items, element);
   }

   public static List plusAll(Iterable items, Iterable other) {
      return y_2.R(items, other);
   }

   public static List addAllItems(Collection collection, Iterable items) {
      return y_2.S(collection, items);
   }

   public static List minusItem(Collection collection, Object element) {
      return y_2.T(collection, element);
   }

   public static Object findFirst(Collection collection, qd.c_2 random) {
      return y_2.U(collection, random);
   }

   public static List filterNotNull(Iterable items) {
      return y_2.V(items);
   }

   public static Object firstItem(Iterable items) {
      return y_2.W(items);
   }

   public static List sortedList(Iterable items, Comparator comparator) {
      return y_2.Y(items, comparator);
   }

   public static List chunkedList(Iterable items, int size) {
      return y_2.Z(items, size);
   }

   public static List listOfItem(Object element) {
      return p_2.b(element);
   }

   public static ArrayList arrayListOf(Object... elements) {
      return q_2.c(elements);
   }

   public static int[] toIntArray(Collection collection) {
      return y_2.c0(collection);
   }

   public static List reversedList(Iterable items) {
      return y_2.d0(items);
   }

   /**
    * The mask and marker arguments are forwarded unchanged, as in joinTo and joinToText.
    */
   public static int binarySearch(List list, Comparable element, int fromIndex, int toIndex, int mask, Object marker) {
      return q_2.f(list, element, fromIndex, toIndex, mask, marker);
   }

   public static List toListCopy(Collection collection) {
      return y_2.f0(collection);
   }

   public static List emptyList() {
      return q_2.g();
   }

   public static int lastIndexOfList(List list) {
      return q_2.h(list);
   }

   public static Set toSetCopy(Iterable items) {
      return y_2.h0(items);
   }

   public static List listOfArray(Object... elements) {
      return q_2.i(elements);
   }

   public static List zipLists(Iterable items, Iterable other) {
      return y_2.i0(items, other);
   }

   public static List mutableListOf(Object... elements) {
      return q_2.j(elements);
   }

   public static List listOfNotNull(Object... elements) {
      return q_2.k(elements);
   }

   public static List reverseList(List list) {
      return q_2.l(list);
   }

   /**
    * Takes no arguments and only calls q_2.n, so any effect is the delegate's. sortList does the
    * same with q_2.o.
    */
   public static void shuffleList() {
      q_2.n();
   }

   public static void sortList() {
      q_2.o();
   }

   public static int countAtLeast(Iterable items, int defaultCount) {
      return r_2.p(items, defaultCount);
   }

   public static void sortListInPlace(List list) {
      u_2.q(list);
   }

   public static void sortListWith(List list, Comparator comparator) {
      u_2.r(list, comparator);
   }

   public static boolean retainAll(Collection collection, Iterable items) {
      return v_2.s(collection, items);
   }

   public static boolean removeAll(Collection collection, Object[] elements) {
      return v_2.t(collection, elements);
   }

   public static boolean allMatch(Iterable items, od.l_2 predicate) {
      return v_2.v(items, predicate);
   }

   public static Object removeFirstItem(List list) {
      return v_2.w(list);
   }

   public static ud.g_2 sumOfItems(Iterable items) {
      return y_2.z(items);
   }
}
