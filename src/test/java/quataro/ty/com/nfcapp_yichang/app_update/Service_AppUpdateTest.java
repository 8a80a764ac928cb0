package quataro.ty.com.nfcapp_yichang.app_update;

import android.app.DownloadManager;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import quataro.ty.com.nfcapp_yichang.AppStart;
import quataro.ty.com.nfcapp_yichang.Downloads;
import quataro.ty.com.nfcapp_yichang.R;
import standin.Host;
import standin.NfcServer;
import standin.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Service_AppUpdateTest {
    /**
     * apk() finds the update download by an exact match on this URL.
     */
    private static final String APK_URL = "http://" + Servers.HOST + ":19287/NetServer_NFC/app/yichang.apk";
    private AppStart launch;

    @Before
    public void setUp() {
        Servers.startAll();
        Host.grantPermissions();
    }

    @After
    public void tearDown() {
        // The server statics are restored before close, so the next test starts with version 1 and
        // a readable version file.
        NfcServer.version = 1;
        NfcServer.versionFile = true;
        launch.close();
    }

    /** 打开应用: AtyStart 启动并绑定更新服务, 服务检查版本 */
    private void start(int textId) {
        launch = new AppStart();
        String text = RuntimeEnvironment.getApplication().getString(textId);
        // Waits up to about 10 seconds for this exact toast; a different result toast makes the
        // test fail.
        Downloads.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Returns the first queued request whose URL is the APK URL, or null when none was queued.
     */
    private static DownloadManager.Request apk() {
        for (long id = 0; id < Downloads.manager().getRequestCount(); id++) {
            DownloadManager.Request r = Downloads.manager().getRequest(id);
            if (APK_URL.equals(shadowOf(r).getUri().toString())) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void newerVersionDownloadsTheApkAndOpensTheInstaller() throws Exception {
        NfcServer.version = 2;
        start(R.string.has_NewVersion);
        DownloadManager.Request apk = apk();
        assertEquals(new File(Environment.getExternalStorageDirectory(), "download/yichang.apk").getPath(),
                shadowOf(apk).getDestination().getPath());
        Downloads.complete(apk);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Skips other started activities, such as those AtyStart may launch, until the first
        // ACTION_VIEW intent.
        while (install != null && !Intent.ACTION_VIEW.equals(install.getAction())) {
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent's data is a content URI whose trailing id must be this download's id.
        assertEquals(shadowOf(apk).getId(), ContentUris.parseId(install.getData()));
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void newerVersionWithoutDownloadFolderQueuesNothing() throws Exception {
        // 下载目录的位置上是个文件: 目录建不了, 不下载, 应用照常运行
        assertTrue(new File(Environment.getExternalStorageDirectory(), "download").createNewFile());
        NfcServer.version = 2;
        start(R.string.has_NewVersion);
        assertNull(apk());
    }

    @Test
    public void sameVersionToastsNoNewVersion() {
        start(R.string.hasNo_NewVersion);
        assertNull(apk());
    }

    @Test
    public void unreadableVersionFileToastsNetworkError() {
        NfcServer.versionFile = false;
        start(R.string.network_error);
        assertNull(apk());
    }
}
