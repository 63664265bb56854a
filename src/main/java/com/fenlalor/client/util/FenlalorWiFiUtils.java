/*
 * Wi-Fi helpers for the dash camera's own access point. isSystemSSID recognises the camera when
 * the SSID contains either of two known names. doDvrWifiConnect reuses a matching saved network or
 * adds one with the fixed key, then forces the device onto it. isConnected reports true only when
 * Wi-Fi is connected and the current SSID passes isSystemSSID. The two Single methods do their
 * work when subscribed, not when called.
 */
package com.fenlalor.client.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import io.reactivex.Single;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("unused")
public class FenlalorWiFiUtils {
    /**
     * Valid SSID
     */
    public static final String FENLALOR_NX_01 = "FenlalorNX01";
    public static final String DASH_CAM_ANGEL = "DashCamAngel";
    private static final String LOG_TAG = FenlalorWiFiUtils.class.getSimpleName();
    private static final String PRE_SHARED_KEY = "\"12345678\"";

    private FenlalorWiFiUtils() {
    }

    /**
     * Matching is by substring, so a quoted SSID such as "\"FenlalorNX01\"" still counts. Null
     * gives false.
     */
    public static synchronized boolean isSystemSSID(final String ssid) {
        if (ssid == null) {
            return false;
        } else return ssid.contains(DASH_CAM_ANGEL) || ssid.contains(FENLALOR_NX_01);
    }

    public Single<Boolean> doDvrWifiConnect(final Context activity, String ssid) {
        return Single.create(e -> {
            if (activity != null) {
                // Create connection config
                final WifiConfiguration configuration = new WifiConfiguration();
                // Android expects the SSID wrapped in double quotes; the key constant already
                // carries its own quotes.
                configuration.SSID = "\"" + ssid + "\"";
                configuration.preSharedKey = PRE_SHARED_KEY;
                configuration.status = WifiConfiguration.Status.ENABLED;
                List<WifiConfiguration> networks = getWiFiManager(activity).getConfiguredNetworks();
                List<WifiConfiguration> networksNotNull = networks != null ? networks : Collections.emptyList();

                int netId = -1;
                for (WifiConfiguration configuredNetwork : networksNotNull) {
                    // Substring match, so the first saved network whose quoted SSID contains the
                    // name is reused; for example, "\"FenlalorNX01\"" matches FenlalorNX01.
                    if (configuredNetwork.SSID.contains(ssid)) {
                        Log.i(LOG_TAG, "found configured " + configuredNetwork.SSID + " : " + configuredNetwork.networkId);
                        configuredNetwork.SSID = "\"" + ssid + "\"";
                        configuredNetwork.preSharedKey = PRE_SHARED_KEY;
                        configuredNetwork.status = WifiConfiguration.Status.ENABLED;
                        netId = configuredNetwork.networkId;
                        break;
                    }
                }
                // -1 here means no saved match was found; addNetwork returns the new network id,
                // or -1 if adding fails.
                if (netId == -1) {
                    netId = getWiFiManager(activity).addNetwork(configuration);
                }
                // Disconnect, enable this network with disableOthers set to true, then reconnect,
                // so the device leaves its current network and joins this one.
                getWiFiManager(activity).disconnect();
                getWiFiManager(activity).enableNetwork(netId, true);
                getWiFiManager(activity).reconnect();

                // Success is reported once these requests are issued, not once the connection is
                // actually up.
                e.onSuccess(true);
            } else {
                Log.e(LOG_TAG, "Activity is null (doDvrWifiConnect)");
                e.onError(new Throwable("Activity is null"));
            }
        });
    }

    public static WifiManager getWiFiManager(Context ctx) {
        return (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public Single<Boolean> isConnected(final Context ctx) {
        return Single.create(e -> {
            final ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            if (connManager == null) {
                e.onSuccess(false);
                return;
            }

            final NetworkInfo mWifi = connManager.getNetworkInfo(
                    ConnectivityManager.TYPE_WIFI);

            final WifiInfo info = getWiFiManager(ctx).getConnectionInfo();

            // All three must hold: a Wi-Fi NetworkInfo exists, it is connected, and the SSID names
            // a camera. getSSID usually returns the name in quotes, which the substring test still
            // accepts.
            e.onSuccess(mWifi != null && mWifi.isConnected() && isSystemSSID(info.getSSID()));
        });
    }
}
