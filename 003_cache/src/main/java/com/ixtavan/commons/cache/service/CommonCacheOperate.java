/*
 * Declares the timed write and the read that the caching aspect uses.
 */
package com.ixtavan.commons.cache.service;

public interface CommonCacheOperate {
	public void set(String key, Object value, long seconds);
	public Object getValue(String key);
}
