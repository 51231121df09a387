/*
 * Static helpers for input validation, connectivity checks and reading a username out of a JWT.
 * decodeJwtPayload splits the token, restores Base64 padding and the standard alphabet, decodes
 * the middle segment as UTF-8 and passes the JSON to extractUsername. extractUsername then picks
 * the first claim that is present. Failures in the JWT path are logged and become null instead of
 * exceptions.
 */
package util2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import org.json.JSONObject;

import app.logging.Logger;

public abstract class Utils {
    /**
     * Accepts exactly ten digits starting with 0, so "0912345678" passes while "912345678" and
     * "+84912345678" fail.
     */
    public static final Pattern PHONE_PATTERN = Pattern.compile("^0[0-9]{9}$");

    public static boolean isValidPhone(final String phone) {
        // The isEmpty call throws NullPointerException on a null phone, so callers must pass a
        // non-null string.
        return !phone.isEmpty() && PHONE_PATTERN.matcher(phone).matches();
    }

    public static boolean isValidEmail(final String email) {
        return !email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isNetworkAvailable(final Context context) {
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;

        // From API 23 the network needs both the INTERNET and VALIDATED capabilities, so a
        // connected network that has not passed validation counts as unavailable; older versions
        // only test isConnected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = cm.getActiveNetwork();
            if (network == null) return false;
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
            if (capabilities == null) return false;
            return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        } else {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            return ni != null && ni.isConnected();
        }
    }

    public static String decodeJwtPayload(final String jwt) {
        try {
            if (TextUtils.isEmpty(jwt)) {
                if (Logger.isLoggable(Log.WARN)) {
                    Log.e("Utils", "Token is empty");
                }
                return null;
            }

            String[] parts = jwt.split("\\.");
            // Requires exactly three dot-separated segments; split drops trailing empty strings,
            // so "a.b." yields two parts and is rejected.
            if (parts.length != 3) {
                if (Logger.isLoggable(Log.WARN)) {
                    Log.e("Utils", "Invalid JWT token format");
                }
                return null;
            }

            StringBuilder payload = new StringBuilder(parts[1]);
            // Pads the segment to a multiple of four, so a 22-character segment gets two '='
            // characters to reach 24.
            while (payload.length() % 4 != 0) {
                payload.append("=");
            }

            // Maps the URL-safe characters back to the standard alphabet so that Base64.DEFAULT
            // can decode them.
            byte[] decodedBytes = Base64.decode(payload.toString()
                    .replace('-', '+')
                    .replace('_', '/'), Base64.DEFAULT);
            String decodedPayload = new String(decodedBytes, StandardCharsets.UTF_8);
            Logger.debug("Utils", "Decoded JWT payload: " + decodedPayload);
            // Không xác thực chữ ký, chỉ lấy tên người dùng
            return extractUsername(decodedPayload);
        } catch (Exception e) {
            Logger.error("Utils", "Error parsing JWT token", e);
            return null;
        }
    }

    public static String extractUsername(final String payloadJson) {
        try {
            JSONObject jsonObject = new JSONObject(payloadJson);
            // Claims are tried in the order preferred_username, phone, email; a payload with none
            // of them yields null.
            if (jsonObject.has("preferred_username")) {
                return jsonObject.getString("preferred_username");
            } else if (jsonObject.has("phone")) {
                return jsonObject.getString("phone");
            } else if (jsonObject.has("email")) {
                return jsonObject.getString("email");
            }
        } catch (Exception e) {
            Logger.error("Utils", "Error parsing JSON", e);
        }
        return null;
    }
}
