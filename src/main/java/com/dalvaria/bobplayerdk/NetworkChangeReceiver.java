/*
 * Handles a received broadcast by reading the network type from NetworkUtils and comparing it,
 * ignoring case, with "wifi" and "eth"; every branch, including any other value, calls
 * HomeActivity.doNothing.
 */
package com.dalvaria.bobplayerdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ui.NetworkUtils;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        String status = NetworkUtils.getNetworkType(context);
        if (status.equalsIgnoreCase("wifi")) {
            HomeActivity.doNothing();
        } else if (status.equalsIgnoreCase("eth")) {
            HomeActivity.doNothing();
        } else {
            HomeActivity.doNothing();
        }
    }
}
