/*
 * Shows a two-image splash screen and starts the app's background services before moving on to
 * AtyMain. onCreate starts the report and broadcast services, then runs CheckPermission. With
 * write access, CheckPermission starts and binds the update service and binds the download
 * service, whose connection starts the download thread; without it, the same steps run from
 * onRequestPermissionsResult once that grant arrives. Each resume rebuilds the splash from
 * complete downloaded images or bundled ones. AtyMain opens three seconds after scrolling ends, or
 * at once via the cancel button.
 */
package quataro.ty.com.nfcapp_yichang.control;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.app_update.Service_AppUpdate;
import quataro.ty.com.nfcapp_yichang.model.Ser_Broad;
import quataro.ty.com.nfcapp_yichang.model.Ser_CompleteReport;
import quataro.ty.com.nfcapp_yichang.model.SysUtil;
import quataro.ty.com.nfcapp_yichang.model.download_res.Ser_ResDownload;
import quataro.ty.com.nfcapp_yichang.utils.ImgUtils;
import quataro.ty.com.nfcapp_yichang.utils.Logger;
import quataro.ty.com.nfcapp_yichang.utils.NFC_Util;
import quataro.ty.com.nfcapp_yichang.utils.PermissionUtil;
import quataro.ty.com.nfcapp_yichang.views.MultiSplashView;

public class AtyStart extends FragmentActivity
{
    /**
     * Paired with delayHandler; both are created only when scrolling ends, so StopSplash must
     * null-check the handler before removing this runnable.
     */
    private Runnable delay = null;                                           // 用于延时 启动主界面的runnable
    private Button btn_Cancel;                                                // 点击跳过图片
    private MultiSplashView splashView;                                        // 添加滚动图片
    private Handler delayHandler = null;                                    // 用于延时 处理主界面跳转

    private Ser_ResDownload ser_resDownload = null;                            //下载资源 service
    private ServiceConnection serviceConnection = null;                        // 下载图片服务绑定
    /**
     * Set when bindService is issued for the download service, so DoUnbindService unbinds only a
     * connection that was bound here.
     */
    private boolean isbind = false;                                            // 检验服务是否绑定
    private List<Drawable> ListDrawable = null;                                // 显示的动画view 列表

    private Intent Service_Intent = null;                                    // 更新服务 intent
    private ServiceConnection UpdateSerCon = null;                            // 更新服务绑定

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these two calls cannot swap
        // places.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.aty_start);
        // These two services start on every creation of the activity, whatever the permission
        // outcome.
        Intent i = new Intent(this, Ser_CompleteReport.class);
        startService(i);
        startService(new Intent(this, Ser_Broad.class));
        CheckPermission(AtyStart.this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        FindView();
        InitView();
        // This runs on every resume, so when getNFCStatus reports false, the toast appears each
        // time the splash returns to the front.
        ShowNFCNotice();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Pausing halts scrolling and cancels any pending launch of AtyMain; onResume rebuilds and
        // restarts the splash.
        StopSplash();
    }


    @Override
    protected void onDestroy()
    {
        // Both service connections are released before super.onDestroy; StopSplash runs again
        // afterwards to clear any delayed launch still queued.
        DoUnbindService();
        UnBindUpdateService();
        super.onDestroy();
        StopSplash();
    }

    /**
     * 开始下载资源图片
     */
    private void StartDownloadpic()
    {
        serviceConnection = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                System.out.println("=====>  connect");
                // The local binder gives direct access to the download service, so the download
                // thread starts as soon as the binding completes.
                ser_resDownload = ((Ser_ResDownload.LocalBinder) service).getService();
                ser_resDownload.DoDownlaodThread();
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                System.out.println("=====>  disconnect");
                serviceConnection = null;
            }
        };
        DoBindService();
    }

    private void DoBindService()
    {
        Intent intent = new Intent(AtyStart.this, Ser_ResDownload.class);
        if (serviceConnection != null)
        {
            // BIND_AUTO_CREATE creates the service if it is not running; isbind is set only when a
            // non-null connection was passed to bindService.
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            isbind = true;
        }
    }

    private void DoUnbindService()
    {
        if (isbind)
        {
            unbindService(serviceConnection);
            isbind = false;
        }
    }

    private void StartUpdateService()
    {
        Service_Intent = new Intent(this, Service_AppUpdate.class);
        startService(Service_Intent);
    }

    private void BindUpdateSerive(Context context)
    {
        UpdateSerCon = new ServiceConnection()
        {
            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                Logger.LOGD(getClass().getName(), "update disconnect");
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                Logger.LOGD(getClass().getName(), "update connect");
                ((Service_AppUpdate.UpdateBinder) service).getService();
            }
        };
        Intent intent = new Intent(context, Service_AppUpdate.class);
        bindService(intent, UpdateSerCon, Context.BIND_AUTO_CREATE);
    }

    private void UnBindUpdateService()
    {
        // UpdateSerCon is assigned only on the path that had write access, so without that grant
        // there is nothing to unbind.
        if (UpdateSerCon != null)
            unbindService(UpdateSerCon);
    }


    /**
     * 关联控件
     */
    private void FindView()
    {
        splashView = (MultiSplashView) findViewById(R.id.splash);
        btn_Cancel = (Button) findViewById(R.id.btn_cancel);
    }

    /**
     * 初始化控件
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void InitView()
    {
        // This runs on each resume, so the image list and end listener are rebuilt and scrolling
        // is started again.
        InitSplash(getBaseContext());

        btn_Cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The cancel button skips the rest of the splash and opens AtyMain at once.
                StartMain();
            }
        });
    }

    /**
     * 初始化 启动闪动滚动图片
     * <p>
     * ctx 上下文
     */

    private void InitSplash(Context ctx)
    {

        ListDrawable = GetStartDrawables();

        splashView.SetiInterval(0);
        splashView.SetAdapter(ListDrawable);

        // 图片滚动结束后 进入到主页面
        splashView.setOnEndListener(new MultiSplashView.OnEndListener()
        {
            @Override
            public void OnFinsh()
            {
                // A new Handler and runnable are made each time scrolling ends, replacing the
                // fields that StopSplash uses to cancel them.
                delayHandler = new Handler();
                delay = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        StartMain();
                    }
                };
                // AtyMain opens 3000 ms after scrolling ends, unless StopSplash removes the
                // runnable first.
                delayHandler.postDelayed(delay, 3000);
            }
        });
        splashView.StartScroll();
    }

    private void StopSplash()
    {
        if (splashView != null)
            splashView.StopScroll();
        if (delayHandler != null)
            delayHandler.removeCallbacks(delay);
    }

    /**
     * 启动主Activiyty
     */
    private void StartMain()
    {
        Intent intent = new Intent(this, AtyMain.class);
        // CLEAR_TOP clears activities above an existing AtyMain, and finish() removes the splash
        // so Back does not show it again.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void ShowNFCNotice()
    {
        boolean ifNFC = NFC_Util.getNFCStatus(getBaseContext());
        if (!ifNFC)
        {
            Logger.ShowToastL(getBaseContext(), getResources().getString(R.string.WithoutNFC));
        }
    }

    private void CheckPermission(Activity activity)
    {
        // Without write access nothing else starts here; the storage-dependent start-up waits for
        // the write grant in onRequestPermissionsResult.
        if (!PermissionUtil.CheckWriteExternal(activity))
            return;
        else
        {
            StartUpdateService();
            BindUpdateSerive(AtyStart.this);
            StartDownloadpic();
            // The phone-state check runs only once write access is held, and a false result skips
            // both location checks.
            if (!PermissionUtil.CheckReadPhoneStatus(activity))
                return;
            if (!(PermissionUtil.CheckGPSLoction(activity) && PermissionUtil.CheckNetLoction(activity)))
                return;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        Logger.LOGD(getClass().getName(), "===> permission = " + requestCode + "_ " + permissions + "_" + grantResults);
        // A write grant triggers the same start-up as CheckPermission and then moves on to the
        // phone-state check.
        if (PermissionUtil.WriteExternalRequestResult(requestCode, permissions, grantResults))
        {
            StartUpdateService();
            BindUpdateSerive(AtyStart.this);
            StartDownloadpic();
            PermissionUtil.CheckReadPhoneStatus(AtyStart.this);
        }
        else if (PermissionUtil.ReadPhoneStatusRequestResult(requestCode, permissions, grantResults)
                || PermissionUtil.GPSLocationRequestResult(requestCode, permissions, grantResults)
                || PermissionUtil.NetLocationRequestResult(requestCode, permissions, grantResults))
        {
            // 其他权限已授予，无需处理
        }
        else
        {
            // Any result that none of the four helpers accepts shows the no-permission toast and
            // closes the splash screen.
            Logger.ShowToastL(AtyStart.this, getResources().getString(R.string.NOPermission));
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            AtyStart.this.finish();
        }

    }

    /**
     * 获取动态滚动图片 集合
     *
     * @return 返回图片集合
     */
    private List<Drawable> GetStartDrawables()
    {
        List<Drawable> list = new ArrayList<>();
        list.add(GetDrawable("splash_1.jpg"));
        list.add(GetDrawable("splash_2.jpg"));
        return list;
    }

    /**
     * 优先从下载文件夹中，获取符合要求且下载完整的图片,如果没有则获取本地图片
     *
     * @param filename 获取下载图片的文件名
     * @return 返回Drawable
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Drawable GetDrawable(final String filename)
    {
        Drawable d;
        // Downloaded splash images are looked for directly in the nfc_download folder at the root
        // of external storage.
        String desPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/nfc_download";
        File fileDir = new File(desPath);

        FileFilter fileFilter = new FileFilter()
        {
            @Override
            public boolean accept(File pathname)
            {
                // The name is lower-cased before comparison, so "SPLASH_1.JPG" on disk matches
                // "splash_1.jpg"; the file must also be accepted by ImgUtils.isComplete.
                String strName = pathname.getName().toLowerCase();
                return (strName.equals(filename) && ImgUtils.isComplete(pathname.getAbsolutePath()));
            }
        };

        // listFiles returns null when the folder is missing or unreadable, which falls through to
        // the bundled images.
        File[] listFiles = fileDir.listFiles(fileFilter);
        // splash_1 is the default, kept for any file name other than the two handled below.
        d = SysUtil.GetResDrawable(AtyStart.this, R.drawable.splash_1);
        if (listFiles == null || listFiles.length == 0)
        {
            if ("splash_1.jpg".equals(filename))
            {
                d = SysUtil.GetResDrawable(AtyStart.this, R.drawable.splash_1);
            }
            else if ("splash_2.jpg".equals(filename))
            {
                d = SysUtil.GetResDrawable(AtyStart.this, R.drawable.splash_2);
            }
        }
        else
        {
            // When one or more files match, the first match is decoded from its path instead of
            // using the bundled resource.
            d = Drawable.createFromPath(listFiles[0].getPath());
        }
        return d;
    }


}
