/*
 * Keeps credentials in the jalvania_id_secure preferences file, separate from the session file,
 * behind a static instance that initialize sets and getInstance returns.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saved credentials: SharedPreferences private to the app (MODE_PRIVATE), apart from the session.
 */
public final class SecureStorage {
    public static volatile boolean initialized = false;
    private static SecureStorage instance;

    private final SharedPreferences preferences;

    private SecureStorage(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("jalvania_id_secure", Context.MODE_PRIVATE);
    }

    /**
     * Callers check initialized first, so this runs once per process.
     */
    public static synchronized void initialize(Context context) {
        // Each call builds a new instance and replaces the old one. getInstance throws
        // IllegalStateException until the first call.
        instance = new SecureStorage(context);
        initialized = true;
    }

    public static synchronized SecureStorage getInstance() {
        if (instance == null) {
            throw new IllegalStateException("SecureStorage is not initialized");
        }
        return instance;
    }

    public String getString(String key, String defaultValue) {
        // Returns defaultValue when the key is missing.
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // later getString already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
