/*
 * Returns the session for a request, creating one only when asked, and invalidates a session given
 * to it.
 */
package com.ixtavan.commons.dession.session;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * CachedSessionManager<br>
 * 管理整个Session生命周期<br>
 * 
 *
 */
public interface SessionManager {
    
    CachedSession getSession(HttpServletRequest request, HttpServletResponse response, boolean create);
    
    void invalidateSession(CachedSession session);
    
}
