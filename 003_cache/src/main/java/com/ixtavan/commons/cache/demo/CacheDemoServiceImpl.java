/*
 * Implements the demo lookups by copying their inputs into a new model; each method is annotated
 * so the caching aspect keeps its result for 30 seconds under its own prefix.
 */
package com.ixtavan.commons.cache.demo;

import com.ixtavan.commons.cache.annotation.CacheProxyAnnotation;

import org.springframework.stereotype.Service;

@Service("cacheDemoService")
public class CacheDemoServiceImpl implements CacheDemoService {

	/**
	 * Both arguments form the key, so each id and name pair is cached separately.
	 */
	@Override
	@CacheProxyAnnotation(cacheSecond = 30, keyPrefix="abc1", keysPosition = {0,1})
	public CacheDemoModel findByParamsForBiz(Long id, String typeName) {
		CacheDemoModel cacheDemoModel = new CacheDemoModel();
		cacheDemoModel.setId(id);
		cacheDemoModel.setName(typeName);
		return cacheDemoModel;
	}

	/**
	 * Only argument is the parameter object, so its whole JSON form makes the key; if longer than
	 * 64 characters it is hashed.
	 */
	@Override
	@CacheProxyAnnotation(cacheSecond = 30, keyPrefix="abc2", keysPosition = {0})
	public CacheDemoModel findByParamsForBiz(CacheDemoParams cacheDemoParams) {
		CacheDemoModel cacheDemoModel = new CacheDemoModel();
		cacheDemoModel.setId(cacheDemoParams.getId());
		cacheDemoModel.setName(cacheDemoParams.getName());
		return cacheDemoModel;
	}
	
	/**
	 * The model takes id and name from the parameter object only; the Long argument changes just
	 * the cache key.
	 */
	@Override
	@CacheProxyAnnotation(cacheSecond = 30, keyPrefix="abc3", keysPosition = {0,1})
	public CacheDemoModel findByParamsForBiz(Long id, CacheDemoParams cacheDemoParams) {
		CacheDemoModel cacheDemoModel = new CacheDemoModel();
		cacheDemoModel.setId(cacheDemoParams.getId());
		cacheDemoModel.setName(cacheDemoParams.getName());
		return cacheDemoModel;
	}

}
