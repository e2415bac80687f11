/*
 * Wraps a java.util.Properties loaded from a caller-supplied stream. getInstance is the only way
 * to build one, and it returns null when loading fails, so callers must check for null.
 */
package com.bribetia.util;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Set;

public class PropUtil {

    private FileReader fr;
    private Properties prop;

    private PropUtil(InputStream is) throws FileNotFoundException, IOException {
        prop = new Properties();
        // The stream is read but not closed here; the caller keeps ownership of it.
        prop.load(is);
    }

    public static PropUtil getInstance(InputStream is) {
        PropUtil propUtil = null;
        try {
            propUtil = new PropUtil(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return propUtil;
    }

    public  Set<Object> getKeySet() {
        return prop.keySet();
    }

    /**
     * Returns null for a missing key.
     */
    public String getValue(String key) {
        String value = null;
        try {
            value = prop.getProperty(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public void closeProp() throws IOException {
        if (fr != null)
            fr.close();
    }
}
