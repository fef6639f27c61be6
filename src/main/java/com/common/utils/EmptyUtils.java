/*
 * Null-safe emptiness checks: each returns true for null or an empty list or collection.
 */
package com.common.utils;

import java.util.Collection;
import java.util.List;

public class EmptyUtils {

    public static boolean isListNullOrEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isCollectionsNullOrEmpty(Collection list) {
        return list == null || list.isEmpty();
    }

}
