/*
 * Reads, issues and clears the session cookie, using the cookie name, prefix, suffix, ID generator
 * and cookie strategy inherited from AbstractSessionCookieManager. A new session ID is prefix +
 * generated ID + suffix, and it is returned so the caller can create the matching session.
 * Deleting sends a cookie with an empty value and max age 0, which tells the browser to drop its
 * copy.
 */
package com.ixtavan.commons.dession.cookie;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SessionCookieManagerImpl extends AbstractSessionCookieManager {

    @Override
    public String searchSessionCookie(HttpServletRequest request) {
        Cookie[] cookies = request.getCookies();
        if (null != cookies) {
            for (Cookie cookie : cookies) {
                // The first cookie with the configured name wins. Null means the request carries
                // no session cookie yet.
                if (sessionCookieName.equals(cookie.getName())) {
                    return cookie.getValue();
                }
            }
        }
        return null;
    }

    @Override
    public String createSessionCookie(HttpServletResponse response) {
        String sessionId = sessionCookiePrefix + sessionIdGenerator.generateSessionId() + sessionCookieSuffix;
        response.addCookie(buildCookie(sessionId, cookieStrategy.getExpiry()));
        return sessionId;
    }

    @Override
    public void deleteSessionCookie(HttpServletResponse response) {
        response.addCookie(buildCookie("", 0));
    }

    /**
     * Issuing and deleting both build the cookie here, so they share a path and domain. That
     * matters because a deleting cookie with another path or domain counts as a different cookie,
     * and the original would stay.
     */
    private Cookie buildCookie(String value, int maxAge) {
        Cookie cookie = new Cookie(sessionCookieName, value);
        cookie.setPath(cookieStrategy.getPath());
        cookie.setDomain(cookieStrategy.getDomain());
        cookie.setMaxAge(maxAge);
        return cookie;
    }
}
