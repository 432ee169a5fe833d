package app.crash;

import java.util.Map;
import java.util.TreeMap;

/**
 * Keys that every crash report carries, such as the user and the region.
 */
public abstract class SdkManager {

    private static final Map<String, String> keys = new TreeMap<>();

    public static synchronized void setString(String key, String value) {
        keys.put(key, value);
    }

    public static synchronized void setValue(String key, Object value) {
        keys.put(key, String.valueOf(value));
    }

    //The keys to write into a crash report
    public static synchronized Map<String, String> getKeys() {
        return new TreeMap<>(keys);
    }
}
