/*
 * A service, both bound and started, that refreshes a fixed set of image and JSON resources on
 * external storage. onCreate registers the completion receiver and fills the list of URL/name
 * pairs. Each start command spawns a thread that first deletes local files whose names match the
 * list, then passes the list to Res_Download to queue fresh downloads. onDestroy unregisters the
 * receiver, and binding hands back a LocalBinder for direct calls within the process.
 */
package quataro.ty.com.nfcapp_yichang.model.download_res;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import quataro.ty.com.nfcapp_yichang.utils.Logger;

public class Ser_ResDownload extends Service {

    // 常量 =------------------------------
    public static final String VALUE_BUNDLE = "VALUE_BUNDLE";
    // ------------------------------
    private ArrayList<Map<String, String>> mList = new ArrayList<>();
    private Context mContext = null;
    ResDownloadCompleteReceiver mReceiver = null;

    public static final String KEY_DOWNLOADLIST = "KEY_DOWNLOADLIST";
    public static final String KEY_DOWNLOADLIST_URL = "KEY_DOWNLOADLIST_URL";
    public static final String KEY_DOWNLOADLIST_NAME = "KEY_DOWNLOADLIST_NAME";

    /**
     * The two splash names are kept as constants and used as the list names below, so other code
     * can refer to the same file names.
     */
    public static final String SPLASH_BROADCAST_1 = "splash_1.jpg";
    public static final String SPLASH_BROADCAST_2 = "splash_2.jpg";

    /**
     * Used both for the deletion directory here and for the Res_Download destination, so both
     * point at the same folder.
     */
    public static final String RES_DOWNLOAD_DIR = "nfc_download";

    /**
     * Binding alone queues no downloads, because only onStartCommand calls DoDownlaodThread.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        Logger.LOGD(getClass().getName(), "======> bind " + "\n\n\n\n" + intent.getBundleExtra(VALUE_BUNDLE));

        return new LocalBinder();
    }

    /**
     * Returns the running service instance, which works only for clients in the same process.
     */
    public class LocalBinder extends Binder {
        public Ser_ResDownload getService() {
            return Ser_ResDownload.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // The receiver is registered in onCreate, before onStartCommand can queue any download, so
        // no completion broadcast comes before it exists.
        RegisterReceiver();
        InitDownLoad();
    }

    /**
     * Adds seven entries; since only onCreate calls this, repeated start commands do not duplicate
     * the list.
     */
    private void InitDownLoad() {

        /**
         *"KEY_DOWNLOADLIST_URL"   ,"网络地址"
         * "KEY_DOWNLOADLIST_NAME"  ,"文件名"
         */

        // 红色
        Map<String, String> map_down1 = new HashMap<>();
        // The URL names the remote file, and KEY_DOWNLOADLIST_NAME alone decides the local file
        // name that RemoveOldFile matches against.
        map_down1.put(KEY_DOWNLOADLIST_URL,"http://203.0.113.6:19287/NetServer_NFC/app/images/red.jpg");
        map_down1.put(KEY_DOWNLOADLIST_NAME,"red.jpg");
        mList.add(map_down1);

        // 蓝色
        Map<String, String> map_down2 = new HashMap<>();
        map_down2.put(KEY_DOWNLOADLIST_URL,"http://203.0.113.6:19287/NetServer_NFC/app/images/blue.jpg");
        map_down2.put(KEY_DOWNLOADLIST_NAME,"blue.jpg");
        mList.add(map_down2);

        // 绿色
        Map<String, String> map_down3 = new HashMap<>();
        map_down3.put(KEY_DOWNLOADLIST_URL,"http://203.0.113.6:19287/NetServer_NFC/app/images/green.jpg");
        map_down3.put(KEY_DOWNLOADLIST_NAME,"green.jpg");
        mList.add(map_down3);


        // 开机广告  图片1
        Map<String, String> map_boot_broadcast1 = new HashMap<>();

        map_boot_broadcast1.put(KEY_DOWNLOADLIST_URL,"http://203.0.113.6:19287/NetServer_NFC/app/images/splash_1.jpg");
        map_boot_broadcast1.put(KEY_DOWNLOADLIST_NAME,SPLASH_BROADCAST_1);
        mList.add(map_boot_broadcast1);

        // 开机广告 图片2
        Map<String, String> map_boot_broadcast2 = new HashMap<>();
        map_boot_broadcast2.put(KEY_DOWNLOADLIST_URL,"http://203.0.113.6:19287/NetServer_NFC/app/images/splash_2.jpg");
        map_boot_broadcast2.put(KEY_DOWNLOADLIST_NAME,SPLASH_BROADCAST_2);
        mList.add(map_boot_broadcast2);


        // 圈存站点数据文件
        Map<String, String> map_station = new HashMap<>();
        map_station.put(KEY_DOWNLOADLIST_URL,"http://203.0.113.6:19287/NetServer_NFC/app/jsons/station.json");
        map_station.put(KEY_DOWNLOADLIST_NAME,"station.json");
        mList.add(map_station);

        // 未圈存站点数据文件
        Map<String, String> map_station_recircle = new HashMap<>();
        map_station_recircle.put(KEY_DOWNLOADLIST_URL,"http://203.0.113.6:19287/NetServer_NFC/app/jsons/station_recircle.json");
        map_station_recircle.put(KEY_DOWNLOADLIST_NAME,"station_recircle.json");
        mList.add(map_station_recircle);


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A sticky restart passes a null intent.
        Logger.LOGD(getClass().getName(), "===============================> " + "\n\n\n\n" + (intent == null ? null : intent.getStringExtra("bundle")));
        // Every start command deletes and queues all seven files again, even while an earlier
        // batch is still running.
        DoDownlaodThread();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        UnRegisterReceiver();
        super.onDestroy();
    }


    private void RegisterReceiver() {

        mReceiver = new ResDownloadCompleteReceiver();
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(mReceiver, intentFilter);

    }

    private void UnRegisterReceiver() {

        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    /**
     * Runs deletion and then download on a new thread, keeping file I/O off the main thread; the
     * order means files that were just queued are not deleted.
     */
    public void DoDownlaodThread() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                Looper.prepare();
                // 删除旧的文件
                RemoveOldFile(mList);
                // 删除旧文件后.下载新文件
                DownloadFile(mList);
                Looper.myLooper().quitSafely();
                Looper.loop();


            }
        }).start();

    }

    /**
     * Deletes only files whose names equal a list entry and leaves other files in the folder
     * alone; with 7 entries and 10 files the nested loop makes 70 name comparisons.
     */
    private void RemoveOldFile(ArrayList<Map<String, String>> list) {



        // getExternalStorageDirectory is the same root that setDestinationInExternalPublicDir
        // resolves against, so this matches the download location.
        String saveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+RES_DOWNLOAD_DIR;

        File file_dir = new File(saveDir);

        Logger.LOGD(getClass().getName(), "====> file dir = " + file_dir.exists()+"_"+saveDir);


        if (!file_dir.exists()) {
            // Creates the folder when it is missing, so that DownloadManager has an existing
            // destination directory.
            file_dir.mkdirs();
        }

        File[] fileList = file_dir.listFiles();
        if (fileList == null) { // 目录建不了或不可读
            return;
        }
        Logger.LOGD(getClass().getName(), "filelist = " + fileList + "_" + fileList.length + "_" + fileList.toString());
        // 根据map中的名字进行删除文件.
        for (File file : fileList) {

            for (int i = 0; i < list.size();i++){

                Logger.LOGD(getClass().getName(), "=====> file = " + file.getName() + "_" + file.getAbsolutePath()+"_"+list.get(i).get(KEY_DOWNLOADLIST_NAME));

                // Names are compared case-sensitively and must match exactly.
                if (file.getName().equals(list.get(i).get(KEY_DOWNLOADLIST_NAME))){
                    file.delete();
                }
            }


        }



    }

    /**
     * The log line reads list.get(0), so the list must not be empty; after onCreate mList holds
     * seven entries.
     */
    private void DownloadFile(final ArrayList<Map<String, String>> list) {


        Logger.LOGD(getClass().getName(), "download param = " + list.get(0).get(KEY_DOWNLOADLIST_URL) + "_" + list.get(0).get(KEY_DOWNLOADLIST_NAME));

        // The slashed path resolves to the same nfc_download folder that RemoveOldFile cleans.
        Res_Download res_download = new Res_Download(mContext, list, "/"+RES_DOWNLOAD_DIR+"/");
        res_download.downLoad();

    }

}
