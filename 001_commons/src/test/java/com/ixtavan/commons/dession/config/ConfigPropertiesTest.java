/*
 * Checks ConfigProperties against the properties file on the test class path. A set value wins
 * over the default, and a blank value yields the default. An unknown key with no default gives an
 * empty string, and getAll still lists a key whose value is blank.
 */
package com.ixtavan.commons.dession.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixtavan.commons.dession.utils.PropertiesReader;

import org.junit.Test;

public class ConfigPropertiesTest {

    @Test
    public void valuesComeFromTheClassPathFileAndBlankMeansDefault() {
        assertEquals("_test_cookie_", ConfigProperties.get("session.cookie.name", "d"));
        assertEquals(".d", ConfigProperties.get("session.cookie.domain", ".d"));
        assertEquals("", ConfigProperties.get("absent"));
        assertTrue(ConfigProperties.getAll().containsKey("session.cookie.domain"));
        assertTrue(PropertiesReader.getProperties("absent.properties").isEmpty());
    }
}
