/*
 * Helpers for the app update flow: reading the installed version code, starting the APK download,
 * and telling the user no update exists. StartUpdate expects the Bundle that the version check put
 * in the message. It clears any old file of the same name in the external storage download folder,
 * then hands off to SystemDownLoad.
 */
package quataro.ty.com.nfcapp_yichang.app_update;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;

import java.io.File;

import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.utils.Logger;

public class Download_tool {
    public static String GetCurrentVersionCode(Context context) {
        // Fallback when the package lookup fails, so a version string is always returned.
        String currentVersionCode = "1";
        try {
            currentVersionCode = "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Logger.LOGD(context.getClass().getName(), "===> current versioncode = " + currentVersionCode);
        return currentVersionCode;
    }

    public void StartUpdate(Context context, Message msg) {
        Bundle bundle = (Bundle) msg.obj;
        String temp_name = "";
        String temp_url = "";
        // The getString overload with a default needs API 12; below that, missing keys give null
        // instead of the configured name and URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            temp_name = bundle.getString("name", Download_Config.DownloadAPKName);
            temp_url = bundle.getString("url", Download_Config.DownloadUrl);
        } else {
            temp_name = bundle.getString("name");
            temp_url = bundle.getString("url");
        }
        // Files land in a download folder at the external storage root, matching the "/download/"
        // subpath given to SystemDownLoad.
        String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download";
        File fileDir = new File(savePath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        File[] fileList = fileDir.listFiles();
        if (fileList == null) { // 目录建不了或不可读, 无处下载
            return;
        }
        System.out.println("filelist = " + fileList + "_" + fileList.length + "_" + fileList.toString());
        // Remove a previously downloaded file with the same name
        for (File file : fileList) {
            System.out.println("file = " + file.getName());
            // Only an exact name match is deleted; a failed delete is ignored.
            if (file.getName().equals(temp_name)) {
                file.delete();
            }
        }
        System.out.println("download param = " + temp_url + "_" + temp_name);
        SystemDownLoad downLoad = new SystemDownLoad(context, temp_url, temp_name, "/download/");
        downLoad.downLoad();
    }

    /**
     * The Cancel button's listener is empty; clicking a dialog button dismisses the dialog by
     * default.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public void NoUpdate(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.Update));
        builder.setMessage(context.getResources().getString(R.string.hasNo_NewVersion));
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    public void UpdataIP_Port(Context context, Message msg) {
        Bundle bundle = (Bundle) msg.obj;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
        }
    }
}
