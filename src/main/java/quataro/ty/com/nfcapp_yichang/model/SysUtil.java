/*
 * Static helpers for a few Android system queries: the SDK level, the app version name, whether
 * the SIM is ready, and color and drawable lookups that pick a resource API by SDK level. GetColor
 * and GetResDrawable call GetSDKCode, so each of them also prints the SDK level to standard
 * output.
 */
package quataro.ty.com.nfcapp_yichang.model;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.telephony.TelephonyManager;

import quataro.ty.com.nfcapp_yichang.utils.Logger;

/**
 * 系统相关的工具方法
 *
 */
public class SysUtil {
    private static final String  TAG = "SysUtil";

    /**
     * 获取Android系统SDK版本号
     * @return 系统版本号
     */
    public static int GetSDKCode ()
    {
        int sdk = Build.VERSION.SDK_INT;
        // Prints to standard output on every call, not through Logger.
        System.out.println("--"+"--->" + " sdk version code = "+sdk);
        return sdk;
    }
    /**
     * 获取应用程序版本号
     * @param ctx
     * @return
     */
    public static String GetAppVersion( Context ctx)
    {
        PackageManager pkm = ctx.getPackageManager();
        PackageInfo pkinfo;
        // Returned as is if the package lookup throws NameNotFoundException.
        String version = "1.0";
        try {
            pkinfo = pkm.getPackageInfo(ctx.getPackageName(),0);

            version = pkinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.LOGD(TAG, "get packageinfo error!");
            e.printStackTrace();
        }
        Logger.LOGD(TAG, "---->  app verson = "+version);
        return  version;
    }
    /**
     * get sim card status
     * @param ctx
     * @return
     */
    public static final boolean  getSimCardStatus(Context ctx){
        // read the telephony manager
        boolean ret = false;
        TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        System.out.println("sim status = "+tm.getSimState());
        // Only SIM_STATE_READY sets true. The listed states, and any state not listed, leave ret
        // at false.
        switch(tm.getSimState())
        {
            case TelephonyManager.SIM_STATE_READY: //SIM卡准备好
                ret = true;
                break;
            case TelephonyManager.SIM_STATE_ABSENT://无SIM卡
            case TelephonyManager.SIM_STATE_UNKNOWN://未知状态
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED://需要NetworkPIN解锁
            case TelephonyManager.SIM_STATE_PUK_REQUIRED://需要PUK解锁
            case TelephonyManager.SIM_STATE_PIN_REQUIRED://需要PIN解锁
                ret = false;
                break;

        }
        return ret;
    }
    /**
     * 获取color 兼容性处理
     * @param ColorSrc
     * @return
     */

    @TargetApi(Build.VERSION_CODES.M)
    public final static int  GetColor(Context ctx, int ColorSrc)
    {
        int color = 0;
        // Below API 23 the single-argument getColor is used. From API 23 the overload that takes a
        // theme is called with null, so on API 22 the first branch runs.
        if (GetSDKCode() < Build.VERSION_CODES.M)
        {
            color = ctx.getResources().getColor(ColorSrc);
        }
        else
        {
            color = ctx.getResources().getColor(ColorSrc, null);
        }
        return color;
    }
    /**
     * 获取res drawable，兼容处理
     * @param ctx
     * @param id
     * @return
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Drawable GetResDrawable(Context ctx, int id)
    {
        Drawable dr = null;
        // From API 21 the getDrawable overload that takes a theme is called with a null theme;
        // lower levels use the single-argument form.
        if (GetSDKCode() >= Build.VERSION_CODES.LOLLIPOP)
        {
            dr = ctx.getResources().getDrawable(id, null);
        }
        else
            dr = ctx.getResources().getDrawable(id);
        return  dr;
    }
}
