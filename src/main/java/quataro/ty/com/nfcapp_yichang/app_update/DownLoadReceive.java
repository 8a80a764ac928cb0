/*
 * Handles DownloadManager completion broadcasts. It compares the finished download id with the id
 * SystemDownLoad saved, and opens the package installer on that file; completions for any other id
 * are ignored.
 */
package quataro.ty.com.nfcapp_yichang.app_update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

/**
 * APK 下载完成后打开安装界面; 其他下载 (资源文件) 的完成广播不处理
 */
public class DownLoadReceive extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            // -1 is both the default when the extra is missing and the "nothing stored" value read
            // below, so the check at 118 rejects either case.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
            Log.i("DownLoadReceive", "收到数据 id = " + id);

            SharedPreferences spf = context.getSharedPreferences(SystemDownLoad.SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
            long apkId = spf.getLong(SystemDownLoad.KEY_DOWNLOADID, -1L);
            if (apkId == -1L || id != apkId) {
                return;
            }
            // 清除id: 动态注册与清单注册的接收者都会收到同一广播, 只安装一次
            spf.edit().remove(SystemDownLoad.KEY_DOWNLOADID).apply();

            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // 下载失败时为 null
            Uri uri = downloadManager.getUriForDownloadedFile(id);
            if (uri == null) {
                return;
            }
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK is needed because a receiver's context is not an Activity; the read grant
            // lets the installer open the content Uri.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(install);
        }
    }
}
