/*
 * A process-wide expiring cache. set stores the value with an absolute expiry time, and getValue
 * removes and hides entries whose time has passed. Expired entries are dropped only when they are
 * read.
 */
package com.ixtavan.commons.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values kept in this process, each for its seconds; an expired or absent key gives null.
 */
public class CacheUtil {

	private static final Map<String, Entry> VALUES = new ConcurrentHashMap<String, Entry>();

	public static void set(String key, Object value, long seconds) {
		// seconds * 1000 converts the lifetime to milliseconds: 30 seconds set at time T expire at
		// T + 30000. With 0 or negative seconds the entry is already expired at its first read.
		VALUES.put(key, new Entry(value, System.currentTimeMillis() + seconds * 1000));
	}

	public static Object getValue(String key) {
		Entry entry = VALUES.get(key);
		if (entry == null) {
			return null;
		}
		if (entry.expireAt <= System.currentTimeMillis()) {
			// Removing only while the key still maps to this entry keeps a value that another
			// thread set in between.
			VALUES.remove(key, entry);
			return null;
		}
		return entry.value;
	}

	private static final class Entry {
		private final Object value;
		private final long expireAt;

		private Entry(Object value, long expireAt) {
			this.value = value;
			this.expireAt = expireAt;
		}
	}
}
