/*
 * Declares a minimal cache that stores, removes and reads one object per string key.
 */
package com.ixtavan.commons.dession.cache;

/**
 * Session 之上的缓存操作，享受Session持久化的便利
 * 
 *
 */
public interface SessionCache {
    
    void set(String key, Object object);
    
    void delete(String key);
    
    Object get(String key);
    
}
