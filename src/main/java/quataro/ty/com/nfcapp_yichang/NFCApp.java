/*
 * Sets up the application process: strict-mode checks, a crash handler, two preference stores and
 * the map SDK. Below Android M the crash handler and stores are created at once. From M on, a
 * background thread waits for the external storage permission first. The stores live in static
 * fields that keep only the first instance set. The application object is also kept statically, so
 * getContext works from code that has no context of its own.
 */
package quataro.ty.com.nfcapp_yichang;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StrictMode;

import com.baidu.mapapi.SDKInitializer;

import quataro.ty.com.nfcapp_yichang.crash.CrashHandler;
import quataro.ty.com.nfcapp_yichang.model.SharePreferenceData;
import quataro.ty.com.nfcapp_yichang.model.SharePreferenceLogin;
import quataro.ty.com.nfcapp_yichang.model.SysUtil;
import quataro.ty.com.nfcapp_yichang.utils.Logger;

public class NFCApp extends Application {
    /**
     * Static, so every caller of the getters shares one instance; it stays null until init or a
     * getter first sets it.
     */
    private static SharePreferenceData sharedata = null;
    private static SharePreferenceLogin shareLogin = null;
    private static Context mContext = null;

    @Override
    public void onCreate() {
        super.onCreate();
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
        // penaltyDeath ends the process when a leaked SQLite or closeable object is detected,
        // rather than only logging it.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().penaltyDeath().build());
        // Set before init runs, so getContext already returns this application during init and
        // afterwards.
        mContext = this;
        init();
        SDKInitializer.initialize(getApplicationContext());
    }

    private void init() {
        if (SysUtil.GetSDKCode() < Build.VERSION_CODES.M) {
            CrashHandler crashHandler = CrashHandler.getInstance();
            crashHandler.init(getApplicationContext());
            setSharedata(new SharePreferenceData(getApplicationContext()));
            setShareLogin(new SharePreferenceLogin(getApplicationContext()));
            return;
        }
        // Wait in the background until the storage permission is granted before initialising
        new Thread(new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void run() {
                boolean isReady = false;
                while (true) {
                    int state = NFCApp.this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (state != PackageManager.PERMISSION_GRANTED) {
                        Logger.LOGD(getClass().getName(), "===> app have no permission : Manifest.permission.WRITE_EXTERNAL_STORAGE right now!");
                        if (isReady) {
                            return;
                        }
                    } else {
                        // Creates the same crash handler and stores as the pre-M branch; until
                        // this runs, getSharedata and getShareLogin still build their own stores
                        // on demand.
                        CrashHandler crashHandler = CrashHandler.getInstance();
                        crashHandler.init(NFCApp.this.getApplicationContext());
                        NFCApp.this.setSharedata(new SharePreferenceData(NFCApp.this.getApplicationContext()));
                        NFCApp.this.setShareLogin(new SharePreferenceLogin(NFCApp.this.getApplicationContext()));
                        return;
                    }
                }
            }
        }).start();
    }

    public SharePreferenceData getSharedata() {
        // A fresh instance is built on each call, but setSharedata ignores it once a store exists,
        // so callers get the first one stored.
        setSharedata(new SharePreferenceData(getApplicationContext()));
        return sharedata;
    }

    private void setSharedata(SharePreferenceData sharedata) {
        if (NFCApp.sharedata == null) {
            NFCApp.sharedata = sharedata;
        }
    }

    public SharePreferenceLogin getShareLogin() {
        setShareLogin(new SharePreferenceLogin(getApplicationContext()));
        return shareLogin;
    }

    public void setShareLogin(SharePreferenceLogin shareLogin) {
        if (NFCApp.shareLogin == null) {
            NFCApp.shareLogin = shareLogin;
        }
    }

    public static Context getContext() {
        return mContext;
    }
}
