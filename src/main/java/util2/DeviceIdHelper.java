package util2;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

import app.logging.Logger;

/**
 * Returns an id for the device: ANDROID_ID when it is usable, otherwise a random UUID stored in
 * private preferences.
 */
public abstract class DeviceIdHelper {
    // Cache để tránh gọi lặp lại hàm lấy ID
    public static String cachedDeviceId = null;

    public static String getDeviceId(final Context context) {
        // Nếu đã có cache, trả về ngay
        if (cachedDeviceId != null) {
            return cachedDeviceId;
        }

        try {
            String id = Settings.Secure.getString(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID
            );

            // Use fallback if ID is null, empty or the known shared invalid value
            if ((id == null) || id.isEmpty() || ("9774d56d682e549c".equals(id))) {
                id = getFallbackId(context);
            }

            // Cache kết quả để tránh phải gọi lại hàm này
            cachedDeviceId = id;
            return id;
        } catch (Exception e) {
            Logger.error("DeviceIdHelper", "Error getting device ID", e);
            // The result from this error path is not cached, so the next call reads ANDROID_ID
            // again.
            return getFallbackId(context);
        }
    }

    public static String getFallbackId(final Context context) {
        try {
            SharedPreferences p = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
            String fallbackId = p.getString("fallback_id", null);
            // The first call creates and stores a UUID; later calls read the same value back.
            if (fallbackId == null) {
                String uuid = UUID.randomUUID().toString();
                p.edit().putString("fallback_id", uuid).apply();
                return uuid;
            }
            return fallbackId;
        } catch (Exception ex) {
            Logger.error("DeviceIdHelper", "Error generating fallback ID", ex);
            // The same constant is returned on every device whose preferences cannot be read.
            return "unknown_device";
        }
    }
}
