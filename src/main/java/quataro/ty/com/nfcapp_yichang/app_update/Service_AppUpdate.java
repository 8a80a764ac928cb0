/*
 * Runs a check for a newer app version whenever the service is started or bound. UpdateThread
 * starts a worker only while no check is running, guarded by the static isStart flag. The worker
 * registers a download-complete receiver once, then runs DownLoad with the current version code
 * and mHandler. Results come back to mHandler as Download_Config codes, which show toasts, start
 * the APK download, or clear isStart so a later start can check again. onDestroy and onUnbind
 * unregister the receiver and reset the flag.
 */
package quataro.ty.com.nfcapp_yichang.app_update;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.utils.Logger;

public class Service_AppUpdate extends Service {
    private static final int CONNECT_ERROR = 2;
    /**
     * Static, so it outlives a single service instance in the same process; set in UpdateThread
     * and cleared on the no-update and error results and on destroy or unbind.
     */
    private static boolean isStart = false;
    private Context context;
    private DownLoadReceive receiver = null;
    private final IBinder binder = new UpdateBinder();
    /**
     * Created with the no-arg constructor while the service is constructed, so it handles messages
     * on the thread that builds the service, normally the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Download_tool tool = new Download_tool();
            switch (msg.what) {
                case CONNECT_ERROR:
                    Service_AppUpdate.this.ShowToast(Service_AppUpdate.this.getString(R.string.network_error));
                    break;
                case Download_Config.HAS_NEWVRSION:
                    Logger.LOGD(getClass().getName(), "has new ");
                    Service_AppUpdate.this.ShowToast(Service_AppUpdate.this.getString(R.string.has_NewVersion));
                    // msg.obj must be a Bundle holding the file name and URL, because StartUpdate
                    // casts it.
                    tool.StartUpdate(Service_AppUpdate.this.getApplication().getApplicationContext(), msg);
                    break;
                case Download_Config.NO_NEWVERSION:
                    Service_AppUpdate.this.ShowToast(Service_AppUpdate.this.getString(R.string.hasNo_NewVersion));
                    if (Service_AppUpdate.isStart) {
                        Service_AppUpdate.isStart = false;
                        break;
                    }
                    break;
                case Download_Config.HAS_IP_PORT:
                    Logger.LOGD(getClass().getName(), "has ip port");
                    tool.UpdataIP_Port(Service_AppUpdate.this.getBaseContext(), msg);
                    break;
                case Download_Config.HAS_ERROR:
                    Service_AppUpdate.this.ShowToast(Service_AppUpdate.this.getString(R.string.network_error));
                    if (Service_AppUpdate.isStart) {
                        Service_AppUpdate.isStart = false;
                        break;
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("update onStartCommand");
        UpdateThread();
        return super.onStartCommand(intent, flags, startId);
    }

    public void onDestroy() {
        System.out.println("update onDestroy");
        if (isStart) {
            isStart = false;
        }
        // Unregistering and then setting null keeps a second pass through onUnbind or onDestroy
        // from unregistering an unknown receiver, which would throw.
        if (this.receiver != null) {
            unregisterReceiver(this.receiver);
            this.receiver = null;
        }
        super.onDestroy();
    }

    public boolean onUnbind(Intent intent) {
        System.out.println("update onUnbind");
        if (isStart) {
            isStart = false;
        }
        if (this.receiver != null) {
            unregisterReceiver(this.receiver);
            this.receiver = null;
        }
        return super.onUnbind(intent);
    }

    public IBinder onBind(Intent intent) {
        System.out.println("update onBind");
        UpdateThread();
        // Each bind also starts a check; returning the binder lets a local client call getService.
        return this.binder;
    }

    public class UpdateBinder extends Binder {
        public UpdateBinder() {
        }

        public Service_AppUpdate getService() {
            return Service_AppUpdate.this;
        }
    }

    private void UpdateThread() {
        if (!isStart) {
            isStart = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The worker thread gets its own Looper; quitting it before loop() lets loop()
                    // return after handling messages already due, instead of blocking the thread
                    // forever.
                    Looper.prepare();
                    Service_AppUpdate.this.UpdateAndIp_Port();
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }
            }).start();
        }
    }

    private void UpdateAndIp_Port() {
        String versionCode = Download_tool.GetCurrentVersionCode(getApplicationContext());
        if (this.receiver == null) { // 上次检查注册的接收者还在时不再注册
            this.receiver = new DownLoadReceive();
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            registerReceiver(this.receiver, filter);
        }
        // Runs on the worker thread; DownLoad reports back through mHandler, which is tied to the
        // service's construction thread.
        new DownLoad(getApplicationContext(), versionCode, this.mHandler, Download_Config.Versionurl).execute();
    }

    private void ShowToast(final String text) {
        // Posting to the main Looper lets ShowToast be called from any thread.
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Logger.ShowToastL(Service_AppUpdate.this.getApplicationContext(), text);
            }
        });
    }
}
