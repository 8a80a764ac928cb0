/*
 * Queues one DownloadManager request for each URL/file-name map in a list and records the returned
 * IDs in shared preferences, where ResDownloadCompleteReceiver reads them back. The list size is
 * stored under KEY_DOWNLOAD_SIZE and each ID under KEY_DOWNLOADID followed by its index.
 */
package quataro.ty.com.nfcapp_yichang.model.download_res;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.List;
import java.util.Map;

import quataro.ty.com.nfcapp_yichang.config.GlobalConfig;
import quataro.ty.com.nfcapp_yichang.utils.Logger;

public class Res_Download {

    /**
     * The preference file and key names are shared with ResDownloadCompleteReceiver, so both sides
     * must use these same constants.
     */
    public static final String KEY_DOWNLOADID = "download_id";
    public static final String KEY_DOWNLOAD_SIZE="download_size";
    public static final String SHAREPREFERENCE_NAME="res_download";

    Context context;
    List<Map<String, String>> list;
    /**
     * A directory relative to the external public storage root, handed to
     * setDestinationInExternalPublicDir.
     */
    String path;
    private String apkname;

    public Res_Download(Context context, List<Map<String, String>> list, String path) {
        this.context = context;
        this.list = list;
        this.path = path;
    }

    /**
     * If the list is null or empty, or path is null, this returns before touching preferences, so
     * IDs from an earlier batch stay in place.
     */
    public void downLoad() {
        // 判断空
        if (list == null || list.size() == 0){
            return;}
        if (null == path) {
            return;
        }

        DownloadManager download = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        final SharedPreferences spf = context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);

        final SharedPreferences.Editor editor = spf.edit();

        // Clearing first removes IDs from an earlier batch, so a shorter list leaves no stale
        // download_idN keys for the receiver to count.
        editor.clear();
        editor.apply();

        // 保存数组大小
        editor.putInt(KEY_DOWNLOAD_SIZE,list.size());

        Logger.LOGD(getClass().getName(),"=================================>"+list.size());
        // 循环下载
        for (int i = 0; i < list.size(); i++) {


            // 获取网络地址
            Uri uri = Uri.parse(GlobalConfig.Host(list.get(i).get(Ser_ResDownload.KEY_DOWNLOADLIST_URL)));

            DownloadManager.Request request = new DownloadManager.Request(uri);

            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);

            request.setVisibleInDownloadsUi(false); // 不展示在 下载列表

            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);

            // The saved file takes its name from KEY_DOWNLOADLIST_NAME, e.g. path /nfc_download/
            // with red.jpg gives nfc_download/red.jpg under the external root.
            request.setDestinationInExternalPublicDir(path, list.get(i).get(Ser_ResDownload.KEY_DOWNLOADLIST_NAME));

            // 获取下载id
            long id = download.enqueue(request);
            System.out.println("download res --->");
            // 保存下载id 对应的唯一值..
            editor.putLong(KEY_DOWNLOADID + i, id);
            editor.apply();
        }

    }
}
