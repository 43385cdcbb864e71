/*
 * Keeps key-value pairs per thread. Each thread gets its own HashMap on first use, so set and get
 * never see another thread's values.
 */
package com.ixtavan.commons.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Values of the current request, held per thread.
 */
public abstract class PPWebContext {

    private static final ThreadLocal<Map<String, Object>> VALUES = new ThreadLocal<Map<String, Object>>() {
        @Override
        protected Map<String, Object> initialValue() {
            return new HashMap<String, Object>();
        }
    };

    protected abstract void init();

    public static void set(String key, Object value) {
        VALUES.get().put(key, value);
    }

    public static <T> T get(String key, Class<T> clazz) {
        // The cast throws ClassCastException when the stored value is not of the requested type.
        // An absent key gives null.
        return clazz.cast(VALUES.get().get(key));
    }
}
