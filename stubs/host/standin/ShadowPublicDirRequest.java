// Stand-in for DownloadManager.Request.setDestinationInExternalPublicDir on a device running an app that targets SDK 28: any folder under external storage is accepted.
package standin;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric 的 ShadowRequest 在 SDK 29+ 只接受 Environment 的标准目录，且把以 "/" 开头的目录解析到文件系统根；
 * 应用 targetSdk 28，设备上 ("/nfc_download/", "/download/") 是外部存储根下的目录：建好目录，
 * 目标设为其中的 subPath，和 API 28 的框架一样。
 */
@Implements(DownloadManager.Request.class)
public class ShadowPublicDirRequest extends ShadowDownloadManager.ShadowRequest {

    @RealObject
    private DownloadManager.Request request;

    @Override
    @Implementation
    protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
        File dir = new File(Environment.getExternalStorageDirectory(), dirType);
        if (dir.exists() ? !dir.isDirectory() : !dir.mkdirs()) {
            throw new IllegalStateException("Unable to create directory: " + dir.getAbsolutePath());
        }
        if (subPath == null) {
            throw new NullPointerException("subPath cannot be null");
        }
        ReflectionHelpers.setField(request, "mDestinationUri", Uri.withAppendedPath(Uri.fromFile(dir), subPath));
        return request;
    }
}
