package com.ixtavan.commons.lang.utils.collection;

import com.google.common.collect.Lists;

import java.util.List;

public class CollectionUtils {

    /**
     * Consecutive chunks of at most size elements, e.g. 40 elements by 16 give 16, 16 and 8. The
     * chunks are views of the list.
     */
    public static <T> List<List<T>> split(List<T> list, int size) {
        return Lists.partition(list, size);
    }
}
