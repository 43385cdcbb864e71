/*
 * Loads dession.properties once, when the class is initialised, into a static map of string values
 * that callers convert themselves. get returns the stored string, or the default when the name is
 * missing or its value is blank, so get(name) gives "" then. getAll returns a read-only view.
 */
package com.ixtavan.commons.dession.config;

import com.ixtavan.commons.dession.utils.PropertiesReader;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 * 1. 配置文件中全部采用以字符串形式存储，调用方自行负责转换为所需类型
 * 
 * 
 */
public class ConfigProperties {
    
    private static final Map<String,String> propertyMap = new HashMap<>();
    
    static {
        Properties properties = PropertiesReader.getProperties("dession.properties");
        for (String key : properties.stringPropertyNames()) {
            propertyMap.put(key, properties.getProperty(key));
        }
    }
    
    public static String get(String name, String defaultValue) {
        String value = propertyMap.get(name);
        return StringUtils.isBlank(value) ? defaultValue : value;
    }
    
    public static String get(String name) {
        return get(name, "");
    }
    
    public static Map<String, String> getAll() {
        return Collections.unmodifiableMap(propertyMap);
    }
}
