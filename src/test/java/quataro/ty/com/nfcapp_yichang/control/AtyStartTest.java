package quataro.ty.com.nfcapp_yichang.control;

import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import quataro.ty.com.nfcapp_yichang.Downloads;
import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.app_update.Service_AppUpdate;
import quataro.ty.com.nfcapp_yichang.model.download_res.Ser_ResDownload;
import standin.Host;
import standin.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AtyStartTest {

    @Before
    public void setUp() {
        // 前一个测试里启动的下载线程可能刚往 (各测试共用的) 下载队列里又排了请求
        ShadowDownloadManager.reset();
        Servers.startAll();
        Host.grantPermissions();
        Host.bindable(Service_AppUpdate.class);
        Host.bindable(Ser_ResDownload.class);
    }

    @Test
    public void splashEndsInMain() {
        AtyStart start = Robolectric.buildActivity(AtyStart.class).setup().get();
        // 两张闪屏各 3 秒, 之后再等 3 秒
        Host.run(10000);
        assertEquals(AtyMain.class.getName(), mainStarted(start));
        assertTrue(start.isFinishing());
    }

    @Test
    public void skipGoesToMainAtOnce() {
        AtyStart start = Robolectric.buildActivity(AtyStart.class).setup().get();
        start.findViewById(R.id.btn_cancel).performClick();
        assertEquals(AtyMain.class.getName(), mainStarted(start));
        assertTrue(start.isFinishing());
    }

    @Test
    public void startQueuesTheSevenServerFilesIntoNfcDownload() {
        Robolectric.buildActivity(AtyStart.class).setup();
        List<String> names = new ArrayList<>();
        for (DownloadManager.Request r : Downloads.queued(7)) {
            Uri url = shadowOf(r).getUri();
            String name = url.getLastPathSegment();
            assertEquals("http://" + Servers.HOST + ":19287/NetServer_NFC/app/"
                    + (name.endsWith(".json") ? "jsons/" : "images/") + name, url.toString());
            assertEquals(new File(Environment.getExternalStorageDirectory(), "nfc_download/" + name).getPath(),
                    shadowOf(r).getDestination().getPath());
            names.add(name);
        }
        assertEquals(Arrays.asList("red.jpg", "blue.jpg", "green.jpg", "splash_1.jpg", "splash_2.jpg",
                "station.json", "station_recircle.json"), names);
    }

    @Test
    public void downloadedSplashReplacesTheBundledOne() throws Exception {
        AtyStart first = Robolectric.buildActivity(AtyStart.class).setup().get();
        assertEquals(R.drawable.splash_1, shadowOf(splash(first)).getCreatedFromResId());
        for (DownloadManager.Request r : Downloads.queued(7)) {
            Downloads.complete(r);
        }
        // 下次启动时显示下载的闪屏图 (服务器的图 360x640, 自带的 96x96)
        BitmapDrawable downloaded = splash(Robolectric.buildActivity(AtyStart.class).setup().get());
        assertEquals(360, downloaded.getBitmap().getWidth());
        assertEquals(640, downloaded.getBitmap().getHeight());
    }

    private static BitmapDrawable splash(AtyStart start) {
        return (BitmapDrawable) start.findViewById(R.id.splash).getBackground();
    }

    private static String mainStarted(AtyStart start) {
        Intent next;
        while ((next = shadowOf(start).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(AtyMain.class.getName())) {
                return AtyMain.class.getName();
            }
        }
        return null;
    }
}
