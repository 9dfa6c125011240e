/*
 * Null-safe emptiness checks for collections, arrays and maps, each treating null as empty.
 */
package me.evtatia.iguitarenterprise.util;

import java.util.Collection;
import java.util.Map;

public class ListUtil {

    /**
     * True for null or no elements.
     */
    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        // An array that holds only null elements does not count as empty.
        return array == null || array.length == 0;
    }

    public static boolean isMapEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
