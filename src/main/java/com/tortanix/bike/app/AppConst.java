package com.tortanix.bike.app;

/**
 * App-wide flags and addresses. The Java system property "bike.server" (e.g.
 * http://127.0.0.1:8080/) points the REST calls, the ride WebSocket and the image host at one
 * server; without it the app's own addresses stand.
 */
public class AppConst {

    /**
     * 是否已登录
     */
    public static boolean ISLOGIN = false;

    /**
     * 扫码补光灯开关
     */
    public static boolean FILLLIGHT = false;

    /**
     * 广告开关
     */
    public static boolean ADENABLED = false;

    /**
     * 微信开放平台应用id
     */
    public static final String WECHAT_APPID = "wx5d8b1e7a3c9f2046";

    /**
     * REST base URL, ending with "/". Read on each call, so a server started later is seen.
     */
    public static String getBaseUrl() {
        String server = serverSetting();
        return server != null ? server : "https://api.bike.example/";
    }

    /**
     * Ride status WebSocket: the ws form of the server with the path "record".
     */
    public static String getWebSocketUrl() {
        String server = serverSetting();
        return server != null ? server.replaceFirst("^http", "ws") + "record" : "wss://api.bike.example/record";
    }

    /**
     * Image host, ending with "/": ad images are paths on it, and pictures are uploaded to it.
     */
    public static String getImageHost() {
        String server = serverSetting();
        return server != null ? server : "https://image.bike.example/";
    }

    private static String serverSetting() {
        String server = System.getProperty("bike.server");
        if (server == null || server.trim().isEmpty()) {
            return null;
        }
        server = server.trim();
        return server.endsWith("/") ? server : server + "/";
    }
}
