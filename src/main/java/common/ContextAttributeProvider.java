/*
 * Builds a fresh JSON object holding the context's package name and the first locale of its
 * configuration, for trigger conditions to name.
 */
package common;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Attributes of the app's context that trigger conditions can name beside the event's own.
 */
public final class ContextAttributeProvider {
    public static final ContextAttributeProvider INSTANCE = new ContextAttributeProvider();

    public final JSONObject getAttributes(Context context) throws JSONException {
        // A new object on each call, so callers may change it; Locale.toString gives forms such as
        // en_US.
        return new JSONObject().put("package_name", context.getPackageName()).put("locale", context.getResources().getConfiguration().getLocales().get(0).toString());
    }
}
