/*
 * Keeps each cached value as the single attribute of its own session in SessionStorage. The
 * session ID is the key wrapped in the configured prefix and suffix. set creates a session under
 * that ID and writes the value. get and delete look up the same ID, returning null or doing
 * nothing when no session exists. The storage must be set before any cache call.
 */
package com.ixtavan.commons.dession.cache;

import com.ixtavan.commons.dession.session.CachedSession;
import com.ixtavan.commons.storage.SessionStorage;

import org.apache.commons.lang3.StringUtils;

public class SessionCacheImpl implements SessionCache {
    
    private static final String VALUE_ATTRIBUTE = "_field_123";
    
    private String keySuffix = "";
    
    private String keyPrefix = "";
    
    private SessionStorage sessionStorage;
    
    public void setKeySuffix(String keySuffix) {
        // Blank input is ignored, so the empty default stays.
        if (StringUtils.isNotBlank(keySuffix)) {
            this.keySuffix = keySuffix;
        }
    }
    
    public void setKeyPrefix(String keyPrefix) {
        if (StringUtils.isNotBlank(keyPrefix)) {
            this.keyPrefix = keyPrefix;
        }
    }
    
    public void setSessionStorage(SessionStorage sessionStorage) {
        this.sessionStorage = sessionStorage;
    }
    
    @Override
    public void set(String key, Object value) {
        CachedSession session = sessionStorage.createSession(generateKey(key));
        session.setAttribute(VALUE_ATTRIBUTE, value);
    }
    
    @Override
    public void delete(String key) {
        CachedSession session = sessionStorage.retriveSession(generateKey(key));
        if (null != session) {
            session.removeAttribute(VALUE_ATTRIBUTE);
            sessionStorage.deleteSession(session);
        }
    }
    
    @Override
    public Object get(String key) {
        CachedSession session = sessionStorage.retriveSession(generateKey(key));
        if (null != session) {
            return session.getAttribute(VALUE_ATTRIBUTE);
        }
        return null;
    }
    
    protected String generateKey(String key) {
        // With prefix "user:", key "42" and the default empty suffix, the ID is "user:42"; a null
        // key becomes the text "null".
        return keyPrefix + key + keySuffix;
    }
    
}
