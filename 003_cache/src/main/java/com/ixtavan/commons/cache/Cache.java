/*
 * Declares a key-value cache contract covering single and batch reads, writes with or without an
 * expiry, conditional writes, single and bulk deletes, key lookup by pattern or prefix, and
 * set-valued entries whose members are added or removed one or many at a time.
 */
package com.ixtavan.commons.cache;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface Cache {
	List<Object> getMulti(List<String> keyList);

	/**
	 * Array form of the list-based batch read above.
	 */
	Object[] getMulti(String[] keyArray);

	void set(String key, Object value, long expire);

	Object getValue(String key);

	void delete(String key);
	
	void delete(Collection<String> keys);

	Boolean exists(String key);

	boolean setIfAbsent(String key, Object value, long expire);

	void set(final String key, final Object value);

	Set<String> getkeys(final String key);

	void addOneForSet(String key, Object value, long expire);

	void delOneForSet(String key, Object obj);

	void addForSet(final String key, final long timeOutSeconds, final Object... objs);

	void delForSet(final String key, final Object... objs);

	Set<Object> getSet(final String key);
}
