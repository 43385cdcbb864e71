/*
 * Implements the aspect's cache operations by delegating to static CacheUtil calls and logging
 * each write and read at debug level.
 */
package com.ixtavan.commons.cache.service.impl;

import com.ixtavan.commons.cache.CacheUtil;
import com.ixtavan.commons.cache.service.CommonCacheOperate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("commonCacheOperate")
public class CommonCacheOperateImpl implements CommonCacheOperate {
	private final Logger logger = LoggerFactory.getLogger(getClass());

	@Override
	public void set(String key, Object value, long seconds) {
		CacheUtil.set(key, value, seconds);
		// Checking the level first skips building the concatenated message when debug is off.
		if(logger.isDebugEnabled()) {
			logger.debug("do cache set, key=" + key + ",value=" + value);
		}
	}

	@Override
	public Object getValue(String key) {
		Object value = CacheUtil.getValue(key);
		// Misses are logged as value=null; the method returns whatever CacheUtil gave, null
		// included.
		if(value!=null) {
			if(logger.isDebugEnabled()) {
				logger.debug("do cache get, key=" + key + ",value=" + value);
			}
		} else {
			if(logger.isDebugEnabled()) {
				logger.debug("do cache get, key=" + key + ",value=null");
			}
		}
		
		return value;
	}

}
