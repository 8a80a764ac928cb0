/*
 * Handles DownloadManager completion broadcasts by reading the download IDs that Res_Download
 * saved in shared preferences. It counts the slots 0 to size-1 that hold a nonzero ID and logs
 * completion when every slot is filled.
 */
package quataro.ty.com.nfcapp_yichang.model.download_res;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class ResDownloadCompleteReceiver extends BroadcastReceiver {

    DownloadManager downloadManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {

            Log.i("DownLoadReceive", "收到数据");

            intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);

            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            final SharedPreferences spf = context.getSharedPreferences(Res_Download.SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);

            // Is 0 when nothing has been saved, in which case the loop is skipped and size ==
            // count holds as 0 == 0.
            int size = spf.getInt(Res_Download.KEY_DOWNLOAD_SIZE, 0);

            int count = 0;

            for (int i = 0; i < size; i++) {
                // Keys are the prefix plus an index, e.g. download_id0 to download_id6 for the
                // seven files that Ser_ResDownload queues, and a missing key reads as 0L.
                long id = spf.getLong(Res_Download.KEY_DOWNLOADID + i, 0L);
                if (0L != id) {
                    count++;
                }
            }

            System.out.println("===> size = " + size + "\n" +
                    " count = " + count);
            if (size == count) {
                System.out.println("=================>res download complete");
            }

        }
    }
}
