/*
 * Holds the server URLs, optionally re-pointed at another host through a system property.
 */
package quataro.ty.com.nfcapp_yichang.config;

/**
 * 全局配置: 服务器地址.
 * 系统属性 nfcapp.host 设置时, 替换所有服务器地址中的主机 (端口和路径不变), 只读取一次.
 */
public class GlobalConfig {
    /**
     * Must stay above NFCServerUrl, because static fields initialise in textual order; below it,
     * Host would still see null and keep the default.
     */
    private static final String HOST = System.getProperty("nfcapp.host");

    public static String Host(String address) {
        if (HOST == null || HOST.isEmpty()) {
            return address;
        }
        // The text between "//" and the next ':' or '/' is replaced, so the port and path survive;
        // an address without "//" is replaced by the override as a whole.
        return address.contains("//") ? address.replaceFirst("//[^/:]+", "//" + HOST) : HOST;
    }

    // NFC 服务器
    public static final String NFCServerUrl = Host("http://203.0.113.6:19287/NetServer_NFC/");
    // 版本文件: 第一行为最新版本号 (versionCode)
    public static String VersionControlUrl = NFCServerUrl + "app/version.txt";
    public static String ApkDownloadUrl = NFCServerUrl + "app/yichang.apk";
}
