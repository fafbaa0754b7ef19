/*
 * Static wrappers that let Java call Kotlin collection functions on plain java.util types; the
 * methods are independent and keep no state. Many return new lists or sets and leave their inputs
 * alone. sortListInPlace, sortListWith, retainAll, removeAll and removeFirstItem change the
 * collection passed in.
 */
package app.util.kotlin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.random.Random;
import kotlin.sequences.Sequence;

/**
 * Static facade over kotlin.collections.CollectionsKt. No method adds checks or logic of its own.
 */
public final class CollectionUtilsKt {
   public static boolean containsItem(Iterable items, Object element) {
      return CollectionsKt.contains(items, element);
   }

   /**
    * Returns the last count elements; a negative count throws IllegalArgumentException.
    */
   public static List takeLast(List list, int count) {
      return CollectionsKt.takeLast(list, count);
   }

   /**
    * Throws NoSuchElementException on an empty list.
    */
   public static Object firstElement(List list) {
      return CollectionsKt.first(list);
   }

   /**
    * Returns a set of the elements found in both, in the iteration order of items.
    */
   public static Set intersect(Iterable items, Iterable other) {
      return CollectionsKt.intersect(items, other);
   }

   /**
    * Returns whatever CollectionsKt.joinTo returns, typed as Appendable. The mask is Kotlin's
    * default-argument mask (2 separator, 4 prefix, 8 postfix, 16 limit, 32 truncated, 64 transform);
    * the marker is unused.
    */
   public static Appendable joinTo(Iterable items, Appendable buffer, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object marker) {
      if ((mask & 2) != 0) {
         separator = ", ";
      }
      if ((mask & 4) != 0) {
         prefix = "";
      }
      if ((mask & 8) != 0) {
         postfix = "";
      }
      if ((mask & 16) != 0) {
         limit = -1;
      }
      if ((mask & 32) != 0) {
         truncated = "...";
      }
      if ((mask & 64) != 0) {
         transform = null;
      }
      return CollectionsKt.joinTo(items, buffer, separator, prefix, postfix, limit, truncated, transform);
   }

   /**
    * Mask bits start at 1 here because there is no buffer argument: 1 sets separator, 2 prefix, 4
    * postfix, 8 limit -1, 16 truncated "...", and 32 clears transform. With mask 63, [a, b] yields
    * "a, b".
    */
   public static String joinToText(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object marker) {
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
      return CollectionsKt.joinToString(items, separator, prefix, postfix, limit, truncated, transform);
   }

   public static Object lastElement(List list) {
      return CollectionsKt.last(list);
   }

   /**
    * Throws if the list is empty or holds more than one element.
    */
   public static Object singleElement(List list) {
      return CollectionsKt.single(list);
   }

   /**
    * Returns null for an empty iterable; the cast means every element must be mutually Comparable.
    */
   public static Comparable minOrNull(Iterable items) {
      return CollectionsKt.minOrNull((Iterable<Comparable>) items);
   }

   public static Comparable maxOrNull(Iterable items) {
      return CollectionsKt.maxOrNull((Iterable<Comparable>) items);
   }

   /**
    * Builds a new list with element appended; items itself is not changed.
    */
   public static List plusItem(Iterable items, Object element) {
      return CollectionsKt.plus(items, element);
   }

   public static List plusAll(Iterable items, Iterable other) {
      return CollectionsKt.plus(items, other);
   }

   /**
    * Returns a new list of collection's elements followed by items; collection itself is left as
    * it was.
    */
   public static List addAllItems(Collection collection, Iterable items) {
      return CollectionsKt.plus(collection, items);
   }

   public static List minusItem(Collection collection, Object element) {
      return CollectionsKt.minus(collection, element);
   }

   /**
    * Throws NoSuchElementException when the collection is empty.
    */
   public static Object randomElement(Collection collection, Random random) {
      return CollectionsKt.random(collection, random);
   }

   public static List filterNotNull(Iterable items) {
      return CollectionsKt.filterNotNull(items);
   }

   public static Object firstItem(Iterable items) {
      return CollectionsKt.first(items);
   }

   public static List sortedList(Iterable items, Comparator comparator) {
      return CollectionsKt.sortedWith(items, comparator);
   }

   /**
    * The last chunk may be shorter: five items with size 2 give [[a,b],[c,d],[e]]. A size of 0 or
    * less throws.
    */
   public static List chunkedList(Iterable items, int size) {
      return CollectionsKt.chunked(items, size);
   }

   /**
    * Returns an immutable one-element list.
    */
   public static List listOfItem(Object element) {
      return CollectionsKt.listOf(element);
   }

   public static ArrayList arrayListOf(Object... elements) {
      return CollectionsKt.arrayListOf(elements);
   }

   public static int[] toIntArray(Collection collection) {
      return CollectionsKt.toIntArray(collection);
   }

   public static List reversedList(Iterable items) {
      return CollectionsKt.reversed(items);
   }

   /**
    * The mask is Kotlin's default-argument mask (2 fromIndex 0, 4 toIndex list.size()), as in joinTo
    * and joinToText; the marker is unused.
    */
   public static int binarySearch(List list, Comparable element, int fromIndex, int toIndex, int mask, Object marker) {
      if ((mask & 2) != 0) {
         fromIndex = 0;
      }
      if ((mask & 4) != 0) {
         toIndex = list.size();
      }
      return CollectionsKt.binarySearch(list, element, fromIndex, toIndex);
   }

   /**
    * Returns a new mutable list, so later changes do not touch the source collection.
    */
   public static List toListCopy(Collection collection) {
      return CollectionsKt.toMutableList(collection);
   }

   public static List emptyList() {
      return CollectionsKt.emptyList();
   }

   /**
    * Gives -1 for an empty list.
    */
   public static int lastIndexOfList(List list) {
      return CollectionsKt.getLastIndex(list);
   }

   /**
    * Drops duplicates and keeps first-seen order.
    */
   public static Set toSetCopy(Iterable items) {
      return CollectionsKt.toSet(items);
   }

   public static List listOfArray(Object... elements) {
      return CollectionsKt.listOf(elements);
   }

   /**
    * Pairs elements by position, and the result is only as long as the shorter input.
    */
   public static List zipLists(Iterable items, Iterable other) {
      return CollectionsKt.zip(items, other);
   }

   public static List mutableListOf(Object... elements) {
      return CollectionsKt.mutableListOf(elements);
   }

   public static List listOfNotNull(Object... elements) {
      return CollectionsKt.listOfNotNull(elements);
   }

   public static List reverseList(List list) {
      return CollectionsKt.reversed(list);
   }

   /**
    * Takes no arguments and only calls CollectionsKt.throwCountOverflow, so any effect is the
    * delegate's. sortList does the same with CollectionsKt.throwIndexOverflow.
    */
   public static void shuffleList() {
      CollectionsKt.throwCountOverflow();
   }

   public static void sortList() {
      CollectionsKt.throwIndexOverflow();
   }

   /**
    * Returns items.size() when items is a Collection, otherwise defaultCount. A List of 3 gives 3;
    * a non-Collection iterable with default 10 gives 10.
    */
   public static int countAtLeast(Iterable items, int defaultCount) {
      return CollectionsKt.collectionSizeOrDefault(items, defaultCount);
   }

   /**
    * Sorts the list in place by natural order.
    */
   public static void sortListInPlace(List list) {
      CollectionsKt.sort(list);
   }

   public static void sortListWith(List list, Comparator comparator) {
      CollectionsKt.sortWith(list, comparator);
   }

   /**
    * Keeps only elements also present in items and returns true if anything was removed.
    */
   public static boolean retainAll(Collection collection, Iterable items) {
      return CollectionsKt.retainAll(collection, items);
   }

   public static boolean removeAll(Collection collection, Object[] elements) {
      return CollectionsKt.removeAll(collection, elements);
   }

   public static boolean allMatch(Iterable items, Function1 predicate) {
      return CollectionsKt.all(items, predicate);
   }

   /**
    * Removes and returns index 0, throwing NoSuchElementException on an empty list.
    */
   public static Object removeFirstItem(List list) {
      return CollectionsKt.removeFirst(list);
   }

   /**
    * Returns a lazy Sequence view of items; nothing is computed or summed here.
    */
   public static Sequence sumOfItems(Iterable items) {
      return CollectionsKt.asSequence(items);
   }
}
