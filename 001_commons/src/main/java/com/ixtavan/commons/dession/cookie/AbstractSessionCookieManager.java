/*
 * Holds the settings shared by session cookie managers: the cookie name, prefix and suffix, a
 * CookieStrategy supplying path, domain and expiry, and a SessionIdGenerator. Each of these has a
 * default. Concrete subclasses must supply searching, creating and deleting the cookie. The three
 * string setters ignore null or blank input, so a default is never replaced by an empty value.
 */
package com.ixtavan.commons.dession.cookie;

import com.ixtavan.commons.dession.session.SessionIdGenerator;
import com.ixtavan.commons.dession.session.SessionIdGeneratorImpl;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractSessionCookieManager implements SessionCookieManager {
    
    protected String sessionCookieName = "_const_dession_id2_";
    
    protected String sessionCookieSuffix = "";
    
    protected String sessionCookiePrefix = "";
    
    protected CookieStrategy cookieStrategy = new CookieStrategyImpl();
    
    protected SessionIdGenerator sessionIdGenerator = new SessionIdGeneratorImpl();
    
    @Override
    public String getSessionCookieName() {
        return sessionCookieName;
    }
    
    public void setSessionCookieName(String sessionCookieName) {
        if (StringUtils.isNotBlank(sessionCookieName)) {
            this.sessionCookieName = sessionCookieName;
        }
    }
    
    public void setSessionCookieSuffix(String sessionCookieSuffix) {
        if (StringUtils.isNotBlank(sessionCookieSuffix)) {
            this.sessionCookieSuffix = sessionCookieSuffix;
        }
    }
    
    public void setSessionCookiePrefix(String sessionCookiePrefix) {
        if (StringUtils.isNotBlank(sessionCookiePrefix)) {
            this.sessionCookiePrefix = sessionCookiePrefix;
        }
    }
    
    /**
     * Unlike the string setters, this and setSessionIdGenerator store null as given.
     */
    public void setCookieStrategy(CookieStrategy cookieStrategy) {
        this.cookieStrategy = cookieStrategy;
    }
    
    public void setSessionIdGenerator(SessionIdGenerator sessionIdGenerator) {
        this.sessionIdGenerator = sessionIdGenerator;
    }
    
}
