/*
 * Builds the device_info object sent with payload requests.
 */
package util;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfoProvider {
    public static final JSONObject getDeviceInfo() throws JSONException {
        // os_version holds the integer API level, not a release name.
        return new JSONObject().put("manufacturer", Build.MANUFACTURER).put("model", Build.MODEL).put("os_version", Build.VERSION.SDK_INT);
    }
}
