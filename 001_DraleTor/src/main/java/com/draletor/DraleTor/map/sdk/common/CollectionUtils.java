/*
 * Static null-safe checks in which null counts as empty, so callers need no separate null test.
 * The List, Map and String variants forward to the general overloads.
 */
package com.draletor.DraleTor.map.sdk.common;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Null-safe emptiness checks.
 */
public final class CollectionUtils {

    /**
     * A private constructor stops instances of this static-only helper.
     */
    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(CharSequence text) {
        // Only length zero counts as empty, so text made of spaces is not empty.
        return text == null || text.length() == 0;
    }

    public static boolean isEmptyList(List<?> list) {
        return isEmpty(list);
    }

    public static boolean isEmptyMap(Map<?, ?> map) {
        return isEmpty(map);
    }

    public static boolean isEmptyString(String text) {
        return isEmpty(text);
    }
}
