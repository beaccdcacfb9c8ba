/*
 * Creates mutable ArrayLists from varargs or from another list, and cuts a list down to a maximum
 * length.
 */
package callara.client.android.utils.java.collections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Lists {

    private Lists() {
    }

    @SafeVarargs
    public static <E> ArrayList<E> newArrayList(E... elements) {
        // Sized to the element count, so adding the elements needs no regrowth.
        ArrayList<E> list = new ArrayList<>(elements.length);
        Collections.addAll(list, elements);
        return list;
    }

    public static <E> ArrayList<E> newArrayList(List<? extends E> elements) {
        return new ArrayList<>(elements);
    }

    /**
     * The first maxSize elements (a new list); the list itself when it is null or not longer.
     */
    public static <E> List<E> trim(List<E> list, int maxSize) {
        if (list == null || list.size() <= maxSize) {
            return list;
        }
        // subList is a view of the source, so it is copied into an independent ArrayList; e.g.
        // five elements with maxSize 3 give a new list of the first three.
        return new ArrayList<>(list.subList(0, maxSize));
    }
}
