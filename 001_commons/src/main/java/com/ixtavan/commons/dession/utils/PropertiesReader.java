/*
 * Reads a named class-path properties file into a new Properties and closes the stream whether or
 * not loading succeeds.
 */
package com.ixtavan.commons.dession.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Loads a properties resource from the class path; a missing resource gives empty properties.
 */
public class PropertiesReader {

    public static Properties getProperties(String name) {
        Properties properties = new Properties();
        InputStream in = PropertiesReader.class.getClassLoader().getResourceAsStream(name);
        if (null == in) {
            return properties;
        }
        try {
            properties.load(in);
        } catch (IOException e) {
            // A resource that exists but cannot be read is a hard failure, unlike a missing one.
            throw new IllegalStateException("Cannot read " + name, e);
        } finally {
            try {
                // A failure to close is ignored, so it cannot replace the loaded values or the
                // earlier IOException.
                in.close();
            } catch (IOException ignore) {
            }
        }
        return properties;
    }
}
