/*
 * Holds the fixed endpoints for the DVR and the update server. Both hosts come from system
 * properties with built-in defaults and are read once when the class loads, so the properties must
 * be set before first use. The API base is HTTP on port 8080 with path /api/, downloads use
 * /download on the same port, and streaming uses RTSP on port 8554.
 */
package com.fenlalor.client.core.network;

public class Url {

    public static final boolean DEBUG = false;

    private static final String DVR_URL = System.getProperty("dvr.host", "192.168.203.1");
    private static final String UPDATE_SERVER_URL = System.getProperty("update.server.host", "update.dashcam.example");
    private static final String DVR_URL_HTTP = "http://" + DVR_URL;
    public static final String DVR_URL_WITH_PORT = DVR_URL_HTTP + ":8080";
    private static final String DVR_URL_API = DVR_URL_WITH_PORT + "/api/";
    private static final String DVR_URL_DOWNLOAD = DVR_URL_WITH_PORT + "/download";
    private static final String DVR_STREAMING_URL = "rtsp://" + DVR_URL + ":8554";

    public static final String FIRMWARE_URL = "http://" + UPDATE_SERVER_URL + "/update.zip";

    public static final String UPDATE_SERVER_HTTP = "http://" + UPDATE_SERVER_URL;
    /**
     * The trailing slash lets callers append a file name directly, as SpeedCamsService does.
     */
    public static final String URL_SPEED_CAMS_SERVER = UPDATE_SERVER_HTTP + "/speedcam/";

    public static String getDvrUrlApi() {
        return DVR_URL_API;
    }

    public static String getDvrStreamingUrl() {
        return DVR_STREAMING_URL;
    }

    public static String getDvrUrlDownload() {
        return DVR_URL_DOWNLOAD;
    }
}
