/*
 * Finds, creates and deletes the session ID cookie; createSessionCookie writes a new cookie to the
 * response and returns its ID.
 */
package com.ixtavan.commons.dession.cookie;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface SessionCookieManager {

    String getSessionCookieName();

    String searchSessionCookie(HttpServletRequest request);

    String createSessionCookie(HttpServletResponse response);

    void deleteSessionCookie(HttpServletResponse response);
}
