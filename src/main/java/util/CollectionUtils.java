/*
 * Helpers that treat a null collection or list as empty instead of throwing, with two small
 * callback interfaces for map, removeIf and find.
 */
package util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Null-safe list helpers.
 */
public class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * The size, 0 for null.
     */
    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static boolean isIndexValid(List<?> list, int index) {
        // The null check comes before size(), so a null list is false for any index; in a list of
        // size 3, index 3 is false.
        return list != null && index >= 0 && index < list.size();
    }

    /**
     * A new list with the function applied to each item.
     */
    public static <T, R> List<R> map(List<T> list, Function<T, R> function) {
        // A null list gives size 0 here, so the result is a new empty list, never null.
        List<R> result = new ArrayList<>(size(list));
        if (list != null) {
            for (T item : list) {
                result.add(function.apply(item));
            }
        }
        return result;
    }

    /**
     * Removes the items the predicate accepts.
     */
    public static <T> void removeIf(List<T> list, Predicate<T> predicate) {
        if (list == null) {
            return;
        }
        Iterator<T> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (predicate.test(iterator.next())) {
                // Removing through the iterator avoids the ConcurrentModificationException that
                // list.remove inside the loop would raise.
                iterator.remove();
            }
        }
    }

    /**
     * The first item the predicate accepts, or null.
     */
    public static <T> T find(List<T> list, Predicate<T> predicate) {
        if (list != null) {
            for (T item : list) {
                if (predicate.test(item)) {
                    return item;
                }
            }
        }
        // Null can also mean the first accepted item was itself null.
        return null;
    }

    @FunctionalInterface
    public interface Predicate<T> {
        boolean test(T object);
    }

    @FunctionalInterface
    public interface Function<T, R> {
        R apply(T object);
    }
}
