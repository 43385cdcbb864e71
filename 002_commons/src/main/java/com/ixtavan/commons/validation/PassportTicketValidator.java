/*
 * Validates a pp_ticket against the passport server. validate builds a URL from the configured
 * prefix with the ticket, service and appId as query parameters. It then fetches the body through
 * PPCommonUtils using the configured encoding and maps the JSON into a BaseResponse with Jackson.
 * A null body, a malformed URL and unparsable JSON all surface as TicketValidationException. The
 * prefix and encoding can be replaced through setters, and each call reads their current values.
 */
package com.ixtavan.commons.validation;

import com.ixtavan.commons.authentication.BaseResponse;
import com.ixtavan.commons.constant.Constant;
import com.ixtavan.commons.util.PPCommonUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PassportTicketValidator implements TicketValidator {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    private String passportServerValidSTUrlPrefix;
    private String encoding = "UTF-8";
    private String appId;

    public PassportTicketValidator(String passportServerUrlPrefix, String appId) {
        passportServerValidSTUrlPrefix = passportServerUrlPrefix;
        this.appId = appId;
    }

    @Override
    public BaseResponse validate(String artifact, String service) throws TicketValidationException {
        // 构造用以校验pp_ticket的url
        String validationUrl = constructValidationUrl(artifact, service);
        if (logger.isDebugEnabled()) {
            logger.debug("Constructing validation url: " + validationUrl);
        }
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("Retrieving response from server.");
            }
            String serverResponse = retrieveResponseFromServer(new URL(validationUrl), artifact);
            // A missing body counts as a failure; the message carries the URL and ticket to help
            // trace it.
            if (serverResponse == null) {
                throw new TicketValidationException("The Passport server returned no response.validationUrl" + validationUrl + "pp_ticket:" + artifact);
            }
            if (logger.isDebugEnabled()) {
                logger.debug("Server response: " + serverResponse);
            }
            return parseResponseFromServer(serverResponse);
        } catch (MalformedURLException e) {
            logger.error("|Passport error|validate pp_ticket|", e);
            throw new TicketValidationException(e);
        }
    }

    protected final String retrieveResponseFromServer(URL validationUrl, String ticket) {
        return PPCommonUtils.getResponseFromServer(validationUrl, this.getEncoding());
    }

    protected final BaseResponse parseResponseFromServer(String response) throws TicketValidationException {
        BaseResponse info = null;
        // 将response解析到info中并return
        ObjectMapper om = new ObjectMapper();
        try {
            info = om.readValue(response, BaseResponse.class);
        } catch (IOException e) {
            logger.error("|Passport error!|parseResponseFromServer", e);
            throw new TicketValidationException(e);
        }
        return info;
    }

    protected final String constructValidationUrl(String ticket, String serviceUrl) {
        Map<String, String> urlParameters = new HashMap<String, String>();
        if (logger.isDebugEnabled()) {
            logger.debug("Placing URL parameters in map.ticket:{},serviceUrl:{}", ticket, serviceUrl);
        }
        // Ticket and service are URL-encoded so characters such as '&' and '=' cannot split the
        // query; appId is added unencoded.
        urlParameters.put(Constant.ARTIFACTPARAMETERNAME, this.encodeUrl(ticket));
        urlParameters.put(Constant.SERVICEPARAMETERNAME, this.encodeUrl(serviceUrl));
        urlParameters.put(Constant.APPID, appId);
        // The capacity is only a starting size; the builder grows as needed.
        final StringBuilder buffer = new StringBuilder(urlParameters.size() * 10 + this.passportServerValidSTUrlPrefix.length() + 1);
        int i = 0;
        buffer.append(this.passportServerValidSTUrlPrefix);

        // HashMap iteration order is not fixed, so the parameter order in the URL can vary; a null
        // ticket or service leaves that parameter out entirely.
        for (final Map.Entry<String, String> entry : urlParameters.entrySet()) {
            final String key = entry.getKey();
            final String value = entry.getValue();
            if (value != null) {
                // Only the first appended pair gets "?", so the prefix must not already hold a
                // query string. Example: prefix P, ticket ab, service "a b&c", appId 7 gives
                // P?pp_ticket=ab&service=a+b%26c&appId=7, with the pairs in any order.
                buffer.append((i++ == 0) ? "?" : "&");
                buffer.append(key);
                buffer.append("=");
                buffer.append(value);
            }
        }
        return buffer.toString();
    }

    /**
     * URL encode a string.
     * 
     * @param value the String to encode.
     * @return the encoded String.
     */
    protected final String encodeUrl(final String value) {
        if (value == null) {
            return null;
        }

        try {
            // Always UTF-8 regardless of the encoding field; spaces become '+'.
            return URLEncoder.encode(value, "UTF-8");
        } catch (final UnsupportedEncodingException e) {
            // Every JVM supports UTF-8, so in practice this branch is not reached; it returns the
            // value unencoded.
            return value;
        }
    }

    /*
     * Getter and setter methods
     */

    public String getPassportServerUrlPrefix() {
        return passportServerValidSTUrlPrefix;
    }

    public void setPassportServerUrlPrefix(String passportServerUrlPrefix) {
        this.passportServerValidSTUrlPrefix = passportServerUrlPrefix;
    }

    public String getEncoding() {
        return this.encoding;
    }

    /**
     * The encoding setting applies only to reading the server response, not to building the URL.
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

}
