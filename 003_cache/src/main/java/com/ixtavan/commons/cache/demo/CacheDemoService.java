/*
 * Declares three overloaded lookups that build a demo model from an id, a type name or a parameter
 * object.
 */
package com.ixtavan.commons.cache.demo;

public interface CacheDemoService {
	public CacheDemoModel findByParamsForBiz(Long id, String typeName);
	
	public CacheDemoModel findByParamsForBiz(CacheDemoParams cacheDemoParams);
	
	public CacheDemoModel findByParamsForBiz(Long id, CacheDemoParams cacheDemoParams);


}
