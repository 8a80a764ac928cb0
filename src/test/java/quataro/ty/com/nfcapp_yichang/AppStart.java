package quataro.ty.com.nfcapp_yichang;

import android.app.Application;
import android.app.DownloadManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import quataro.ty.com.nfcapp_yichang.app_update.Service_AppUpdate;
import quataro.ty.com.nfcapp_yichang.control.AtyStart;
import quataro.ty.com.nfcapp_yichang.model.download_res.Ser_ResDownload;
import standin.Host;

/**
 * 应用的一次启动: 系统创建 AtyStart 绑定的两个服务 (更新服务随即检查版本), 打开 AtyStart (它排队下载 7 个资源文件).
 * 测试结束前 close: 等这些后台工作做完, 再像设备一样关掉界面、解绑并销毁服务, 不留给下一个测试.
 */
public final class AppStart {
    private static final int RES_FILES = 7;
    public final AtyStart screen;
    public final ActivityController<AtyStart> controller;
    /**
     * The download request count before this launch; ids from here on belong to this launch, since
     * earlier tests in the same process have already queued requests.
     */
    private final long queuedBefore;

    public AppStart() {
        // NFC 已打开, AtyStart 不提示 NFC: 这次启动唯一的 toast 是版本检查的结果, 不论它在 onResume 前后到
        Host.nfcOn();
        // Reset before the launch, so a toast left by an earlier test cannot satisfy the wait in
        // close.
        ShadowToast.reset();
        queuedBefore = Downloads.manager().getRequestCount();
        // Registered before setup, because AtyStart binds both services while it is being created.
        Host.bindable(Service_AppUpdate.class);
        Host.bindable(Ser_ResDownload.class);
        // setup takes the activity through create, start, resume and becoming visible.
        controller = Robolectric.buildActivity(AtyStart.class).setup();
        screen = controller.get();
    }

    /** 这次启动排队的下载 (等到至少有 7 个资源文件), 按排队先后 */
    public List<DownloadManager.Request> queued() {
        return Downloads.queued(queuedBefore, RES_FILES);
    }

    /** 等版本检查的结果 (toast) 和资源文件的排队, 再关掉 AtyStart, 系统结束它绑定的服务 */
    public void close() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> results = Arrays.asList(app.getString(R.string.has_NewVersion),
                app.getString(R.string.hasNo_NewVersion), app.getString(R.string.network_error));
        Downloads.await(() -> results.contains(ShadowToast.getTextOfLatestToast()));
        // Called for its wait: it fails the test unless all seven resource requests were queued.
        queued();
        // The activity is destroyed before endServices, so its unbind happens first, as it would
        // on a device.
        controller.pause().stop().destroy();
        Host.endServices();
    }
}
