/*
 * Saves CachedSession objects under a session ID and reads and writes their attributes, with each
 * call naming the session. Callers such as the cache and the session manager treat a null from
 * retriveSession as no stored session. deleteSession discards the whole session.
 */
package com.ixtavan.commons.storage;

import com.ixtavan.commons.dession.session.CachedSession;

import java.util.List;

public interface SessionStorage {
    
    /**
     * 创建Session对象时调用
     * 
     * @param sessionId
     * @return 创建成功的CachedSession对象
     */
    CachedSession createSession(String sessionId);
    
    /**
     * 根据sessionId（键值）检索已经保存的CachedSession对象
     * 
     * @param sessionId
     * @return 如果存在，则返回该对象
     */
    CachedSession retriveSession(String sessionId);

    /**
     * 废弃CachedSession对象时删除
     * 
     * @param session
     */
    void deleteSession(CachedSession session);
    
    Object getAttribute(CachedSession cachedSession, String name);
    
    List<String> getAttributeNames(CachedSession cachedSession);
    
    void setAttribute(CachedSession cachedSession,String attributeName, Object value);
    
    void removeAttribute(CachedSession cachedSession,String name);
}
