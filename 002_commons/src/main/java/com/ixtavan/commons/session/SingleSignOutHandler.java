/*
 * Records and tears down HTTP sessions for single sign-out. When a request carries a ticket,
 * recordSession stores its session in the shared SessionCache under the ticket value. A later POST
 * whose logout parameter holds that same value makes destroySession look the session up,
 * invalidate it through SessionManager, drop the cache entry and invalidate the caller's own
 * session. Any parameter-name setters must be called before init, which checks the names and wires
 * the cache and manager.
 */
package com.ixtavan.commons.session;

import com.ixtavan.commons.constant.Constant;
import com.ixtavan.commons.dession.cache.SessionCache;
import com.ixtavan.commons.dession.session.CachedSession;
import com.ixtavan.commons.dession.session.SessionManager;
import com.ixtavan.commons.util.PPCommonUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SingleSignOutHandler {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    private String artifactParameterName = Constant.ARTIFACTPARAMETERNAME;
    private String logoutParameterName = Constant.LOGOUTPARAMETERNAME;
    private SessionCache sessionCache;
    private SessionManager sessionManager;

    public void setArtifactParameterName(String artifactParameterName) {
        this.artifactParameterName = artifactParameterName;
    }

    public void setLogoutParameterName(String logoutParameterName) {
        this.logoutParameterName = logoutParameterName;
    }

    public void init(SessionCache sessionCache, SessionManager sessionManager) {
        PPCommonUtils.assertNotNull(this.artifactParameterName, "artifactParameterName cannot be null.");
        PPCommonUtils.assertNotNull(this.logoutParameterName, "logoutParameterName cannot be null.");

        this.sessionCache = sessionCache;
        this.sessionManager = sessionManager;
    }

    public boolean isTokenRequest(HttpServletRequest request) {
        return PPCommonUtils.isNotBlank(PPCommonUtils.safeGetParameter(request, artifactParameterName));
    }

    public boolean isLogoutRequest(HttpServletRequest request) {
        // Multipart POSTs are rejected before any parameter is read, so an upload form that
        // happens to contain the logout field is not treated as a logout.
        return "POST".equals(request.getMethod()) && !isMultipartRequest(request) && PPCommonUtils.isNotBlank(PPCommonUtils.safeGetParameter(request, logoutParameterName));
    }

    public void recordSession(HttpServletRequest request) {
        // getSession() creates a session when none exists, so the ticket is always bound to a real
        // session.
        HttpSession session = request.getSession();
        String token = PPCommonUtils.safeGetParameter(request, artifactParameterName);
        if (logger.isDebugEnabled()) {
            logger.debug("Recording session for token " + token);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("ST info is :" + token + "|session:" + session.getId());
        }
        // The raw ticket value is the key; destroySession finds this entry only if the logout
        // parameter later carries exactly the same string.
        sessionCache.set(token, session);
    }

    public void destroySession(HttpServletRequest request, HttpServletResponse response) {
        String token = PPCommonUtils.safeGetParameter(request, this.logoutParameterName);
        logger.debug("Logout request, parameterName {}, logoutMessage {}", this.logoutParameterName, token);
        // The cast requires the cache to return CachedSession objects for the sessions stored by
        // recordSession.
        CachedSession session = (CachedSession) sessionCache.get(token);
        sessionManager.invalidateSession(session);
        sessionCache.delete(token);
        try {
            // Also ends the logout request's own session; getSession() creates one first if the
            // caller had none, and a failure here is only logged, so the cache cleanup above still
            // stands.
            request.getSession().invalidate();
        } catch (Exception e) {
            logger.warn("Error while invalidate session", e);
        }
    }

    private boolean isMultipartRequest(HttpServletRequest request) {
        // Lower-casing means "Multipart/form-data; boundary=x" is also detected.
        return request.getContentType() != null && request.getContentType().toLowerCase().startsWith("multipart");
    }
}
