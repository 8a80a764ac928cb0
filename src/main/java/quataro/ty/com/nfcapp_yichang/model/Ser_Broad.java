/*
 * Started service that, on each start, fetches the "broadcast" list from the web service on a new
 * thread and stores it through SharePreferenceLogin.
 */
package quataro.ty.com.nfcapp_yichang.model;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.util.List;
import java.util.Map;

import quataro.ty.com.nfcapp_yichang.NFCApp;
import quataro.ty.com.nfcapp_yichang.model.login_webservice.WebService_Login;
import quataro.ty.com.nfcapp_yichang.utils.Logger;

/**
 * 该服务后台拉取充值信息广播
 */

public class Ser_Broad extends Service {

    private SharePreferenceLogin shareLogin = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Taken from the application object in onCreate, which runs before the first
        // onStartCommand, so SaveBroadCast can use it.
        shareLogin = ((NFCApp)getApplicationContext()).getShareLogin();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DoRequestBroadcast();

        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void DoRequestBroadcast() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call runs on this worker thread, because Android forbids network
                // access on the main thread.
                List<Map<String,Object>> list = WebService_Login.DoRequest("broadcast",null);
                SaveBroadCast(list);
            }
        }).start();
    }

    private void SaveBroadCast(List<Map<String,Object>> list){
        if(list.isEmpty()){
            Logger.LOGD(this.getClass().getName(),"got broadcast fail!");
            return;
        }
        // Only the first map's "result" flag decides the outcome; on success the whole list,
        // including that first entry, is saved.
        boolean isOk = (Boolean) list.get(0).get("result");
        if(isOk){
            Logger.LOGD(this.getClass().getName(),"got broadcast success!");
            shareLogin.SaveBroadCast(list);
        }else{
            Logger.LOGD(this.getClass().getName(),"got broadcast fail!");
        }
    }
}
