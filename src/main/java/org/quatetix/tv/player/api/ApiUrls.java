/*
 * Chooses the server address for each API endpoint: gateway, two download versions, crash log and
 * subtitles. When debug is set through setDebug, each getter returns a fixed staging address.
 * Otherwise the release address goes through local, which can swap in the host named by the
 * tv.server system property while keeping the endpoint path.
 */
package org.quatetix.tv.player.api;

public class ApiUrls {


    /**
     * -1 means setDebug has not been called; only 1 counts as debug, so the unset state behaves
     * like release.
     */
    private static int DEBUG = -1;

    public static void setDebug(boolean debug) {
        DEBUG = debug ? 1 : 0;
    }

    private static boolean isDebug() {
        return DEBUG == 1;
    }

    private static String debug_gatewayUrl = "https://api.staging.example/gateway.do";
    private static String debug_downloadV1Url = "https://api.staging.example/download.do";
    private static String debug_downloadV2Url = "https://api.staging.example/download-v2.do";
    private static String debug_crashlogUrl = "https://api.staging.example/crashlog.do";
    private static String debug_subtitleUrl = "https://admin.staging.example/srt_download/";

    private static String gatewayUrl = "https://api.service.example/gateway.do";
    private static String downloadV1Url = "https://api.service.example/download.do";
    private static String downloadV2Url = "https://api.service.example/download-v2.do";
    private static String crashlogUrl = "https://api.service.example/crashlog.do";
    private static String subtitleUrl = "https://files.service.example/srt/";



    /**
     * The setting -Dtv.server=http://127.0.0.1:8090 points the URLs at a server on this machine
     * (the stand-in of stubs/gateway); without it the given URLs stay.
     */
    private static String local(String path, String url) {
        String server = System.getProperty("tv.server");
        // A null or empty property keeps the given URL; otherwise the property value is used as-is
        // in front of the path.
        return server == null || server.isEmpty() ? url : server + path;
    }

    public static String getGatewayUrl(){
        // The debug address is returned before local is consulted, so tv.server has no effect
        // while debug is on.
        return isDebug() ? debug_gatewayUrl : local("/gateway.do", gatewayUrl);
    }
    public static String getDownloadV1Url(){
        return isDebug() ? debug_downloadV1Url : local("/download.do", downloadV1Url);
    }
    public static String getDownloadV2Url(){
        return isDebug() ? debug_downloadV2Url : local("/download-v2.do", downloadV2Url);
    }
    public static String getCrashlogUrl(){
        return isDebug() ? debug_crashlogUrl : local("/crashlog.do", crashlogUrl);
    }
    public static String getSubtitleUrl() {
        return isDebug() ? debug_subtitleUrl : local("/srt/", subtitleUrl);
    }
}
