/*
 * Binds the passport client and server settings from Spring properties into one component, and
 * Lombok generates accessors for the plain fields. The two ignore-lists arrive as comma-separated
 * strings. Each is split into a list lazily on first read and cached in its list field. After
 * that, changing the source string does not change the list returned.
 */
package com.ixtavan.commons.config;

import com.google.common.collect.Lists;

import java.util.List;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Data
@Component
public class PassportClientConfig {

    @Value("${passport.id}")
    private String id;
    @Value("${passport.appId}")
    private String appId;

    @Value("${passport.client.serverName}")
    private String clientName;
    @Value("${passport.client.serverLoginAddr}")
    private String clientLoginAddr;

    @Value("${passport.server.login}")
    private String serverLogin;
    @Value("${passport.server.validate}")
    private String serverValidate;
    @Value("${passport.server.gainStUrl}")
    private String gainStUrl;
    @Value("${passport.server.logout}")
    private String serverLogout;
    @Value("${passport.server.passcode}")
    private String sendPasscode;

    /**
     * Built by getClientInnocentUrl from clientInnocentUrls, and stays null until that getter
     * first runs.
     */
    private List<String> clientInnocentUrl;
    @Value("${passport.client.ignoreUrl}")
    private String clientInnocentUrls;
    private List<String> clientInnocentRegex;
    @Value("${passport.client.ignoreUrlRegex}")
    private String clientInnocentRegexs;

    @Value("${passport.client.redirect}")
    private Boolean redirect;

    @Value("${passport.cookieMaxAge}")
    private String cookieMaxAge;

    public static final String SEND_PASSCODE_PATH = "/sendPasscode.do";

    public static final String LOGIN_PATH = "/login.do";

    /**
     * Splits on commas without trimming or dropping inner blanks: "a, b" gives ["a", " b"], while
     * the trailing empties in "a,," are dropped to give ["a"]. A blank or null string gives an
     * empty list.
     */
    public List<String> getClientInnocentRegex() {
        if (clientInnocentRegex == null) {
            List<String> clientInnocentRegex = Lists.newArrayList();
            if (StringUtils.isNotBlank(this.clientInnocentRegexs)) {
                for (String regex : clientInnocentRegexs.split(",")) {
                    clientInnocentRegex.add(regex);
                }
            }
            this.clientInnocentRegex = clientInnocentRegex;
        }
        return clientInnocentRegex;
    }

    /**
     * Uses the same lazy split and cache as getClientInnocentRegex. The first call fixes the list
     * that later calls return unless the field is reset through its setter.
     */
    public List<String> getClientInnocentUrl() {
        if (clientInnocentUrl == null) {
            List<String> clientInnocentUrls = Lists.newArrayList();
            if (StringUtils.isNotBlank(this.clientInnocentUrls)) {
                for (String innocentUrl : this.clientInnocentUrls.split(",")) {
                    clientInnocentUrls.add(innocentUrl);
                }
            }
            this.clientInnocentUrl = clientInnocentUrls;
        }
        return clientInnocentUrl;
    }


}
