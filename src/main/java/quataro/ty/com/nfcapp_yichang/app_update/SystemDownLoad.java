/*
 * Enqueues a file download with the system DownloadManager into a public external directory, then
 * records the returned id in shared preferences. DownLoadReceive reads that id back to recognise
 * the completion broadcast and start installation.
 */
package quataro.ty.com.nfcapp_yichang.app_update;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import quataro.ty.com.nfcapp_yichang.utils.Logger;

/**
 * 用系统 DownloadManager 下载新版本 APK, 下载id 存入 SharedPreferences 供 DownLoadReceive 识别
 */
public class SystemDownLoad {
    /**
     * DownLoadReceive reads the same preference file and key, so renaming either constant stops
     * the installer from being launched.
     */
    public static final String SHAREPREFERENCE_NAME = "app_update";
    public static final String KEY_DOWNLOADID = "download_id";

    private Context context;
    private String url;
    private String fileName;
    private String dir;

    public SystemDownLoad(Context context, String url, String fileName, String dir) {
        this.context = context;
        this.url = url;
        this.fileName = fileName;
        this.dir = dir;
    }

    public void downLoad() {
        DownloadManager download = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // dir is a public external directory type, and fileName is the name inside it.
        request.setDestinationInExternalPublicDir(dir, fileName);
        long id = download.enqueue(request);
        Logger.LOGD(getClass().getName(), "download apk id = " + id);
        // Only one id is kept: a later call overwrites it, so only the most recent download's
        // completion opens the installer.
        context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE)
                .edit().putLong(KEY_DOWNLOADID, id).apply();
    }
}
