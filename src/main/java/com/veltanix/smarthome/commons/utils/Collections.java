/*
 * Static helpers for reordering, filtering and comparing lists and maps, mostly by runtime class
 * or by Comparator results used only as equality tests, where zero means equal. moveElementUp,
 * moveKeyUp and the exclude overloads change the collection they are given, while the others build
 * new ones. diff uses the private removeAll to split two lists into removed, added and mismatched
 * items.
 */
package com.veltanix.smarthome.commons.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class Collections {

    public static <T> boolean moveElementUp(List<T> list, T element) {
        // indexOf finds the first equal element. An absent element gives -1 and the first position
        // gives 0, and both return false without any change.
        int currentIndex = list.indexOf(element);

        if (currentIndex > 0) {
            java.util.Collections.swap(list, currentIndex, currentIndex - 1);
            return true;
        }

        return false;
    }

    public static <T, V> void moveKeyUp(Map<T, V> map, T key) {
        // The copy keeps the values so the map can be cleared and refilled; keys A, B, C with
        // moveKeyUp(B) become B, A, C. Order only means something for maps that keep insertion
        // order, such as LinkedHashMap.
        Map<T, V> copy = new LinkedHashMap<>(map.size());

        T previousKey = null;
        T keyAbove = null;

        for (T aKey : map.keySet()) {
            copy.put(aKey, map.get(aKey));
            if (aKey.equals(key)) {
                keyAbove = previousKey;
            }
            previousKey = aKey;
        }

        // Already at the top...
        if (keyAbove == null) {
            // keyAbove also stays null when key is not in the map, so an absent key leaves the map
            // untouched.
            return;
        }

        map.clear();

        for (T aKey : copy.keySet()) {
            if (aKey.equals(keyAbove)) {
                map.put(key, copy.get(key));
            } else if (aKey.equals(key)) {
                map.put(keyAbove, copy.get(keyAbove));
            } else {
                map.put(aKey, copy.get(aKey));
            }
        }
    }

    public static List<Integer> range() {
        List<Integer> list = new ArrayList<>();
        for (int day = 1; day <= 31; day++) {
            list.add(day);
        }
        return list;
    }

    @SafeVarargs
    public static <T> Set<T> set(T ... items) {
        return new HashSet<>(Arrays.asList(items));
    }

    public static <T> T find(List<?> list, Class<T> clazz) {
        for (Object obj: list) {
            // Returns the first element whose runtime class is clazz or a subtype, or null when
            // none matches or the list is empty.
            if (clazz.isAssignableFrom(obj.getClass())) {
                return clazz.cast(obj);
            }
        }
        return null;
    }

    public static <T> List<T> findAll(List<?> list, Class<T> clazz) {
        List<T> subset = new ArrayList<>();
        for (Object item : list) {
            // isInstance is false for null, so null elements are skipped.
            if (clazz.isInstance(item)) {
                subset.add(clazz.cast(item));
            }
        }
        return subset;
    }

    @SafeVarargs
    public static <T> List<T> filter(List<T> src, Class<? extends T> ... targets) {
        List<T> output = new ArrayList<>();

        for (T obj: src) {
            for (Class<? extends T> clazz: targets) {
                // An element matching any target is added once; break stops a second target from
                // adding it again, and source order is kept.
                if (clazz.isAssignableFrom(obj.getClass())) {
                    output.add(obj);
                    break;
                }
            }
        }

        return output;
    }

    public static <T> void exclude(List<T> src, Class ... targets) {
        exclude(src, Arrays.asList(targets));
    }

    public static <T> void exclude(List<T> src, List<Class> targets) {
        Iterator<T> it = src.iterator();

        while (it.hasNext()) {
            T obj = it.next();

            for (Class clazz: targets) {
                // Here the element's runtime class must be the target or a supertype of it: an
                // Integer element is removed by target Integer, but not by target Number.
                if (obj.getClass().isAssignableFrom(clazz)) {
                    it.remove();
                    break;
                }
            }
        }
    }

    public static <T> boolean contains(List<T> src, Class ... targets) {
        for (T obj: src) {
            for (Class clazz: targets) {
                if (clazz.isAssignableFrom(obj.getClass())) {
                    return true;
                }
            }
        }

        return false;
    }

    public static <T> List<T> subList(List<T> src, int begin, int end) {
        List<T> list = new ArrayList<>();
        // The loop stops at end or at the list's size, whichever comes first, so an end past the
        // list is clamped. begin must not be negative, and the result is a new list, not a view.
        for (int i = begin; i < end && i < src.size(); i++) {
            list.add(src.get(i));
        }
        return list;
    }

    public interface ExclusionCondition<T> {
        boolean exclude(T obj);
    }

    public static <T> void exclude(List<T> src, ExclusionCondition<T> condition) {
        Iterator<T> iterator = src.iterator();
        while (iterator.hasNext()) {
            if (condition.exclude(iterator.next())) {
                iterator.remove();
            }
        }
    }

    /**
     * Compares every src element with every exclusion and removes it on the first zero result;
     * returns whether anything was removed.
     */
    private static <T> boolean removeAll(Collection<T> src, Collection<T> exclusions, Comparator<T> comparator) {
        boolean modified = false;

        Iterator<T> it = src.iterator();
        while (it.hasNext()) {
            boolean inList = false;
            T t1 = it.next();

            for (T t2: exclusions) {
                if (comparator.compare(t1, t2) == 0) {
                    inList = true;
                    break;
                }
            }

            if (inList) {
                it.remove();
                modified = true;
            }
        }

        return modified;
    }

    public static <T> Differences<T> diff(List<T> l1, List<T> l2, Comparator<T> equals, Comparator<T> same) {
        // removed starts as the l1 items with no equals-match anywhere in l2.
        List<T> removed = new ArrayList<>(l1);
        removeAll(removed, l2, equals);

        List<T> added = new ArrayList<>();
        for (T item: l2) {
            int idx = -1;

            for (int i = 0; i < l1.size(); i++) {
                T other = l1.get(i);

                if (equals.compare(other, item) == 0) {
                    // For each l2 item, the first equals-match in l1 is kept in idx and later
                    // matches are duplicates. One of each pair goes to removed: the later one if
                    // it differs by same, otherwise the earlier one, and idx then moves to the
                    // later one.
                    if (idx == -1) {
                        idx = i;
                    } else {
                        if (same.compare(other, item) != 0) {
                            removed.add(other);
                        } else {
                            removed.add(l1.get(idx));
                            idx = i;
                        }
                    }
                }
            }

            if (idx == -1) {
                added.add(item);
            }
        }


        // Every l1 item that equals-matches an entry in removed is dropped, so a whole duplicated
        // group leaves paired.
        List<T> paired = new ArrayList<>(l1);
        removeAll(paired, removed, equals);

        // incorrect holds paired l1 items that have no same-match in l2. With equals comparing ids
        // and same comparing all fields, l1 [x version 1] and l2 [x version 2] give removed [],
        // added [] and incorrect [x version 1].
        List<T> incorrect = new ArrayList<>(paired);
        removeAll(incorrect, l2, same);

        return new Differences<>(removed, added, incorrect);
    }

    public static <T> Map<Integer, T> nMap(T value) {
        Map<Integer, T> result = new TreeMap<>();
        // Fills keys 0 through 16, seventeen entries, all mapped to the same value object, in
        // ascending key order.
        for (int i = 0; i < 17; i++) {
            result.put(i, value);
        }
        return result;
    }

    public static <T> boolean equalsIgnoreOrder(List<T> l1, List<T> l2) {
        // Compares set contents, so duplicates are ignored: [a, a, b] equals [b, a].
        return new HashSet<>(l1).equals(new HashSet<>(l2));
    }
}
