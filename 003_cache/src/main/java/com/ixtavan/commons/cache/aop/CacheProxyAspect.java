/*
 * Intercepts methods that carry the caching annotation and serves their results through the cache
 * service. A key is built from an optional global prefix, the annotation prefix or the method
 * name, and the JSON form of the chosen or all arguments. A cached value is returned only if it
 * fits the method's return type; otherwise the method runs and a non-null result is stored for the
 * annotated number of seconds.
 */
package com.ixtavan.commons.cache.aop;

import com.alibaba.fastjson.JSONObject;
import com.ixtavan.commons.cache.annotation.CacheProxyAnnotation;
import com.ixtavan.commons.cache.service.CommonCacheOperate;

import java.lang.reflect.Method;

import javax.annotation.Resource;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
@Aspect
public class CacheProxyAspect {
	private final Logger logger = LoggerFactory.getLogger(getClass());
	@Resource
	private CommonCacheOperate commonCacheOperate;

	/**
	 * Put in front of every key; stays empty unless a non-blank value is set.
	 */
	private String unifyCacheKeyPrefix = "";

	public void setUnifyCacheKeyPrefix(String unifyCacheKeyPrefix) {
		// Blank or null input is ignored, so the earlier prefix stays.
		if(StringUtils.isNoneBlank(unifyCacheKeyPrefix)) {
			this.unifyCacheKeyPrefix = unifyCacheKeyPrefix;
		}

	}

	@Around("@annotation(com.ixtavan.commons.cache.annotation.CacheProxyAnnotation)"
			+ "&& @annotation(cacheProxyAnnotation)")
	public Object aroundAdvice(ProceedingJoinPoint pjp, CacheProxyAnnotation cacheProxyAnnotation) throws Throwable {
		MethodSignature methodSignature = (MethodSignature) pjp.getSignature();
		Method method = methodSignature.getMethod();
		Object[] args = pjp.getArgs();
		// A cache time below one second bypasses the cache: the method runs and nothing is read or
		// stored.
		if (!checkNeedCacheProxy(method, cacheProxyAnnotation)) {
			return pjp.proceed();
		}
		
		
		String cacheKey = getCacheKeyByMethodParams(method, cacheProxyAnnotation, args);
		
		Object cacheObject = commonCacheOperate.getValue(cacheKey);
		Class<?> returnType = method.getReturnType();
		// A value stored under the same key with another type is ignored, and the method result
		// then overwrites it.
		if (cacheObject != null && returnType.isInstance(cacheObject)) {
			return cacheObject;
		}
		Object result = pjp.proceed(args);
		// Null results are never stored, so methods returning null run on every call.
		if(result!=null) {
			commonCacheOperate.set(cacheKey, result, cacheProxyAnnotation.cacheSecond());
		}
		return result;
	}

	private boolean checkNeedCacheProxy(Method method, CacheProxyAnnotation cacheProxy) {
		Class<?> returnType = method.getReturnType();
		if(returnType==null) {
			return false;
		}
		if(cacheProxy==null) {
			return false;
		}
		if(cacheProxy.cacheSecond()<1) {
			return false;
		}
		return true;
	}

	private String getCacheKeyByMethodParams(Method method, CacheProxyAnnotation cacheProxy, Object[] args) {
		String cacheKeyPrefix = cacheProxy.keyPrefix();
		int[] keyPosition = cacheProxy.keysPosition();
		
		if(StringUtils.isBlank(cacheKeyPrefix)) {
			cacheKeyPrefix = method.getName();
		}
		
		String cacheKeyContent = "";
		
		if(keyPosition.length==0) {
			// Without positions, all arguments are serialized together and hashed, giving a
			// fixed-length key part.
			cacheKeyContent = DigestUtils.md5Hex(JSONObject.toJSONString(args));
		} else {
			cacheKeyContent = getCacheKeyContent(keyPosition,args);
			// Content longer than 64 characters is hashed. Example: prefix abc1, positions {0,1},
			// arguments 5L and "a" give content 5-"a"- and key abc1-5-"a"- when the global prefix
			// is empty.
			if(cacheKeyContent.length()>64) {
				cacheKeyContent = DigestUtils.md5Hex(cacheKeyContent);
			}
		}
		return unifyCacheKeyPrefix + cacheKeyPrefix + "-" + cacheKeyContent;
	}
	
	private String getCacheKeyContent(int[] keyPosition, Object[] args) {
		boolean wrongPosition = false;
		String cacheKeyContent = "";
		int size = args.length;
		for(int i : keyPosition) {
			// A position outside the argument array stops key building and fails the call with a
			// RuntimeException.
			if(i<0 || i>= size) {
				wrongPosition = true;
				break;
			}
			Object positionObject = args[i];
			String jsonStr = JSONObject.toJSONString(positionObject);
			cacheKeyContent = cacheKeyContent + jsonStr + "-";
		}
		if(wrongPosition || StringUtils.isBlank(cacheKeyContent)) {
			throw new RuntimeException("CacheProxyAnnotation error");
		}
		return cacheKeyContent;
	}

}
