/*
 * Holds one process-wide session store over the jalvania_id_session preferences file. initialize
 * must run before getInstance, which otherwise throws IllegalStateException. Each read and write
 * holds the store's lock, and writes use apply, which updates memory at once and saves to disk in
 * the background.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The session's store: private SharedPreferences of the app, written under one lock.
 */
public final class PreferenceStore {
    /**
     * volatile so that getInstance and ensureInitialized, which read it without the class lock,
     * see a store built by initialize on another thread.
     */
    private static volatile PreferenceStore instance;

    public final Object lock = new Object();
    public final SharedPreferences preferences;
    private final Context application;

    private PreferenceStore(Context application) {
        this.application = application;
        preferences = application.getSharedPreferences("jalvania_id_session", Context.MODE_PRIVATE);
    }

    /**
     * Creates the shared store on the first call; later calls keep it while the application is
     * the same one.
     */
    public static void initialize(Context context) {
        Context application = context.getApplicationContext();
        synchronized (PreferenceStore.class) {
            // Replaces the store when a different application context arrives. Repeated calls with
            // the same application keep the existing store and its lock.
            if (instance == null || instance.application != application) {
                instance = new PreferenceStore(application);
            }
        }
    }

    public static PreferenceStore getInstance() {
        ensureInitialized();
        return instance;
    }

    public static void ensureInitialized() {
        if (instance == null) {
            throw new IllegalStateException("PreferenceStore is not initialized");
        }
    }

    public String getString(String key) {
        synchronized (lock) {
            // Returns null for a key that was never written.
            return preferences.getString(key, null);
        }
    }

    public long getLong(String key) {
        synchronized (lock) {
            // Returns 0 for a missing key, so an unset value and a stored 0 read the same.
            return preferences.getLong(key, 0L);
        }
    }

    public void putString(String key, String value) {
        synchronized (lock) {
            preferences.edit().putString(key, value).apply();
        }
    }

    public void putLong(String key, long value) {
        synchronized (lock) {
            preferences.edit().putLong(key, value).apply();
        }
    }

    public void setLoggedIn(boolean loggedIn) {
        synchronized (lock) {
            preferences.edit().putBoolean("is_logged_in", loggedIn).apply();
        }
    }
}
