/*
 * Two static helpers: a connectivity check on the active network, and an AccountMeta built from
 * the instance's app id.
 */
package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import core.AccountMeta;
import core.SdkInstance;

public final class CoreUtils {
    public static final boolean isNetworkAvailable(Context context) {
        NetworkInfo network = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // No active network, as when a test clears it, counts as offline.
        return network != null && network.isConnected();
    }

    public static final AccountMeta getAccountMeta(SdkInstance sdkInstance) {
        return new AccountMeta(sdkInstance.appId);
    }
}
