/*
 * Holds the app-wide services in a map keyed by the string constants: an Otto event bus, an
 * in-memory KeyValueStore and a PreferenceStore. init must run before instance is used, and
 * calling init again replaces every service with a fresh one, which empties the KeyValueStore.
 */
package com.gn.codebase.storage;

import android.content.Context;

import java.util.HashMap;

public class ServiceLocator {
    public final static String MSG_BUS = "MSG_BUS";
    public final static String DB_URI = "DB_URI";
    public final static String SHARED_PRE = "SHARED_PRE";

    public static ServiceLocator instance;

    public static void init(Context context) {
        instance = new ServiceLocator(context);
    }

    private HashMap<String, Object> services;

    private ServiceLocator(Context context) {
        this.services = new HashMap<String, Object>();
        // ThreadEnforcer.ANY lets events be posted, and handlers registered, from any thread
        // rather than only the main one.
        this.services.put(MSG_BUS, new com.squareup.otto.Bus(com.squareup.otto.ThreadEnforcer.ANY));
        this.services.put(DB_URI, new KeyValueStore());
        this.services.put(SHARED_PRE, new PreferenceStore(context));
    }

    public KeyValueStore getKeyValueStore() {
        return (KeyValueStore) this.services.get(DB_URI);
    }

    public PreferenceStore getPreferences() {
        return (PreferenceStore) this.services.get(SHARED_PRE);
    }
}
