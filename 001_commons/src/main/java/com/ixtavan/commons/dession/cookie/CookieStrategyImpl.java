/*
 * Answers path "/" always and expiry -1 unless setExpiry is called. The domain is the one set
 * through setDomain, or a built-in default when that is null or blank.
 */
package com.ixtavan.commons.dession.cookie;

import org.apache.commons.lang3.StringUtils;

public class CookieStrategyImpl implements CookieStrategy {

    private static String DEFAULT_DOMAIN = ".sessionhost.example";

    private String domain;

    private int expiry = -1;

    public void setExpiry(int expiry) {
        this.expiry = expiry;
    }

    @Override
    public int getExpiry() {
        return expiry;
    }

    @Override
    public String getPath() {
        return "/";
    }

    @Override
    public String getDomain() {
        // With one argument, isNoneBlank behaves like isNotBlank.
        if (StringUtils.isNoneBlank(domain)) {
            return domain;
        }

        return DEFAULT_DOMAIN;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
