package com.raltanor.spotled.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide key to object store for handing data between screens that is too large or not fit
 * for an Intent. Values may be null; getData returns null for a key that was never saved.
 */
public class DataHolder {

    private static final DataHolder instance = new DataHolder();

    private final Map<String, Object> data = new HashMap<>();

    private DataHolder() {
    }

    public static DataHolder getInstance() {
        return instance;
    }

    public synchronized void saveData(String key, Object value) {
        data.put(key, value);
    }

    public synchronized Object getData(String key) {
        return data.get(key);
    }

    public synchronized void clear() {
        data.clear();
    }

    public synchronized void clear(String key) {
        data.remove(key);
    }
}
