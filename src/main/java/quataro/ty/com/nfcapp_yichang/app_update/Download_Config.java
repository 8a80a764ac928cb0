/*
 * Codes the update check reports to Service_AppUpdate's handler, plus the APK file name and the
 * version and download URLs taken from GlobalConfig.
 */
package quataro.ty.com.nfcapp_yichang.app_update;

import quataro.ty.com.nfcapp_yichang.config.GlobalConfig;

public class Download_Config {
    public static final int HAS_NEWVRSION = 200;
    public static final int NO_NEWVERSION = 201;
    public static final int HAS_IP_PORT = 202;
    public static final int HAS_ERROR = 203;
    public static final String DownloadAPKName = "yichang.apk";
    public static final String Versionurl = GlobalConfig.VersionControlUrl;
    public static final String DownloadUrl = GlobalConfig.ApkDownloadUrl;
}
