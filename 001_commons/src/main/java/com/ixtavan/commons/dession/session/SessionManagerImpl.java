package com.ixtavan.commons.dession.session;

import com.ixtavan.commons.dession.cookie.SessionCookieManager;
import com.ixtavan.commons.storage.SessionStorage;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public class SessionManagerImpl implements SessionManager {
    
    /** The request attribute holding the ID of the session that getSession created in it. */
    private static final String CREATED_SESSION_ID = SessionManagerImpl.class.getName() + ".CREATED_SESSION_ID";
    
    private SessionCookieManager sessionCookieManager;
    
    private SessionStorage sessionStorage;
    
    public void setSessionCookieManager(SessionCookieManager sessionCookieManager) {
        this.sessionCookieManager = sessionCookieManager;
    }
    
    public void setSessionStorage(SessionStorage sessionStorage) {
        this.sessionStorage = sessionStorage;
    }
    
    /**
     * With no cookie, this creates one and redirects to the same URL, so the next request carries
     * it.
     */
    public void setSessionCookieIfNotPresent(HttpServletRequest request, HttpServletResponse response) {
        String sessionId = sessionCookieManager.searchSessionCookie(request);
        if (StringUtils.isBlank(sessionId)) {
            sessionCookieManager.createSessionCookie(response);
            try {
                // A failed redirect is ignored; the new cookie has still been added to the
                // response.
                response.sendRedirect(constructRedirectUrl(request));
            } catch (IOException ignore) {
            }
        }
    }
    
    public void deleteSessionCookie(HttpServletRequest request, HttpServletResponse response) {
        sessionCookieManager.deleteSessionCookie(response);
    }
    
    @Override
    public CachedSession getSession(HttpServletRequest request, HttpServletResponse response, boolean create) {
        CachedSession session = null;
        // A session created earlier in this request is found before the request's cookie, so
        // the request keeps one session and one new cookie.
        String sessionId = (String) request.getAttribute(CREATED_SESSION_ID);
        if (StringUtils.isBlank(sessionId)) {
            sessionId = sessionCookieManager.searchSessionCookie(request);
        }
        if (StringUtils.isNotBlank(sessionId)) {
            session = sessionStorage.retriveSession(sessionId);
        }
        // A cookie whose session is gone from storage gets a new cookie and ID, not a session
        // under the old ID. With create false, a stale cookie gives null and the cookie is left
        // in place.
        if (null == session && create) {
            sessionId = sessionCookieManager.createSessionCookie(response);
            session = sessionStorage.createSession(sessionId);
            request.setAttribute(CREATED_SESSION_ID, sessionId);
        }
        return session;
    }
    
    /**
     * For example, "/a/b" with query "x=1" gives "/a/b?x=1"; a blank query adds no "?".
     */
    protected String constructRedirectUrl(HttpServletRequest request) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(request.getRequestURI());
        String queryStr = request.getQueryString();
        if (StringUtils.isNotBlank(queryStr)) {
            stringBuffer.append("?");
            stringBuffer.append(queryStr);
        }
        return stringBuffer.toString();
    }
    
    @Override
    public void invalidateSession(CachedSession session) {
        // A null session is ignored.
        if (null != session) {
            sessionStorage.deleteSession(session);
        }
    }
    
}
