/*
 * Supplies the path, expiry and domain used for a cookie.
 */
package com.ixtavan.commons.dession.cookie;

public interface CookieStrategy {
    
    String getPath();
    
    int getExpiry();
    
    String getDomain();
}
