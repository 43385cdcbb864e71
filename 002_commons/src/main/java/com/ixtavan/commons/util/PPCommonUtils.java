/*
 * Static helpers for the passport client: a not-null argument check, a blank test via Commons
 * Lang, a request parameter read that cannot throw, and a fetch of a URL's body as a string. The
 * two I/O helpers log the failure and return null instead of throwing. Callers therefore have to
 * treat null as "could not read".
 */
package com.ixtavan.commons.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PPCommonUtils {

    private static final Logger logger = LoggerFactory.getLogger(PPCommonUtils.class);

    private PPCommonUtils() {
    }

    public static void assertNotNull(Object object, String message) {
        if (object == null) {
            throw new IllegalArgumentException(message);
        }
    }

    public static boolean isNotBlank(String string) {
        // Null, empty and whitespace-only strings such as "  " all give false.
        return StringUtils.isNotBlank(string);
    }

    /**
     * A parameter that can't be read, as when the body was already taken, gives null.
     */
    public static String safeGetParameter(HttpServletRequest request, String parameter) {
        try {
            return request.getParameter(parameter);
        } catch (RuntimeException e) {
            logger.warn("Cannot read parameter " + parameter, e);
            return null;
        }
    }

    /**
     * The body of a GET of the URL in that encoding; null when the server can't be read.
     */
    public static String getResponseFromServer(URL url, String encoding) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            // For HTTP error statuses such as 404 or 500, getInputStream throws an IOException, so
            // those responses also end in null.
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                // read returns -1 only at end of stream. Bytes are collected raw and decoded once
                // at the end, so a multi-byte character split across two 1024-byte reads is not
                // broken.
                for (int len; (len = in.read(buffer)) >= 0;) {
                    body.write(buffer, 0, len);
                }
                // An unknown encoding name throws UnsupportedEncodingException. That is an
                // IOException, so it also ends in null.
                return new String(body.toByteArray(), encoding);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            logger.error("Cannot read the response of " + url, e);
            return null;
        } finally {
            if (connection != null) {
                // disconnect runs on every path, after the inner finally has closed the stream.
                connection.disconnect();
            }
        }
    }
}
