/*
 * Keeps string pairs in an in-memory HashMap that lasts only as long as this object. An absent key
 * reads as null, and put overwrites any existing value.
 */
package com.gn.codebase.storage;

import java.util.HashMap;

public class KeyValueStore {
    private HashMap<String, String> store;

    public KeyValueStore() {
        this.store = new HashMap<String, String>();
    }

    public String getString(String key) {
        return this.store.get(key);
    }

    public void put(String key, String value) {
        this.store.put(key, value);
    }
}
