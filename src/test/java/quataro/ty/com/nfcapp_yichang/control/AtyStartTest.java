/*
 * Exercises the launch splash screen through AppStart, which provides the AtyStart screen, its
 * controller and the download requests queued at start. The timing tests advance simulated time
 * with Host.run, or one main-looper task at a time, and look for an AtyMain launch with
 * mainStarted. The download tests check the seven queued files and that a finished splash download
 * is used on the next launch. tearDown closes the current AppStart so every test begins with a
 * fresh launch.
 */
package quataro.ty.com.nfcapp_yichang.control;

import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import quataro.ty.com.nfcapp_yichang.AppStart;
import quataro.ty.com.nfcapp_yichang.Downloads;
import quataro.ty.com.nfcapp_yichang.R;
import standin.Host;
import standin.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AtyStartTest {

    private AppStart launch;

    @Before
    public void setUp() {
        Servers.startAll();
        Host.grantPermissions();
        launch = new AppStart();
    }

    @After
    public void tearDown() {
        // Closes the current launch; when a test has replaced launch, this closes the second
        // instance.
        launch.close();
    }

    @Test
    public void splashEndsInMain() {
        AtyStart start = launch.screen;
        // 两张闪屏各 3 秒, 之后再等 3 秒
        Host.run(10000);
        assertEquals(AtyMain.class.getName(), mainStarted(start));
        assertTrue(start.isFinishing());
    }

    @Test
    public void skipGoesToMainAtOnce() {
        AtyStart start = launch.screen;
        start.findViewById(R.id.btn_cancel).performClick();
        assertEquals(AtyMain.class.getName(), mainStarted(start));
        assertTrue(start.isFinishing());
    }

    /** 一个一个处理主线程的消息, 直到闪屏滚到最后一张: 滚动结束, 主界面 3 秒后才打开 */
    private static void untilSplashEnds(AtyStart start) {
        // Runs one task at a time, up to 10000 tasks, so it stops right when the image switches to
        // splash_2, before the 3-second delay has elapsed.
        for (int i = 0; i < 10000 && shadowOf(splash(start)).getCreatedFromResId() != R.drawable.splash_2; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(R.drawable.splash_2, shadowOf(splash(start)).getCreatedFromResId());
    }

    @Test
    public void skipAfterTheSplashOpensMainOnce() {
        AtyStart start = launch.screen;
        untilSplashEnds(start);
        // 用户这时点跳过, 系统随即暂停关闭中的界面
        start.findViewById(R.id.btn_cancel).performClick();
        assertEquals(AtyMain.class.getName(), mainStarted(start));
        // Pausing and running 4 more seconds goes past the 3-second delay; mainStarted already
        // consumed the first launch, so any further AtyMain launch would show up here.
        launch.controller.pause();
        Host.run(4000);
        assertNull(mainStarted(start));
    }

    @Test
    public void leavingAfterTheSplashOpensMainOnlyAfterReturning() {
        untilSplashEnds(launch.screen);
        // Stopped before the 3-second delay ends, so main must still be closed 4 seconds later.
        launch.controller.pause().stop();
        Host.run(4000);
        assertNull(mainStarted(launch.screen));
        // 回来: 闪屏重放, 之后打开主界面
        launch.controller.restart().resume();
        // 7000 ms of simulated time after resuming is enough for the asserted launch of main.
        Host.run(7000);
        assertEquals(AtyMain.class.getName(), mainStarted(launch.screen));
    }

    @Test
    public void startQueuesTheSevenServerFilesIntoNfcDownload() {
        List<String> names = new ArrayList<>();
        for (DownloadManager.Request r : launch.queued()) {
            Uri url = shadowOf(r).getUri();
            String name = url.getLastPathSegment();
            // Files ending in .json come from the jsons folder and every other file from images,
            // all under the same host and path.
            assertEquals("http://" + Servers.HOST + ":19287/NetServer_NFC/app/"
                    + (name.endsWith(".json") ? "jsons/" : "images/") + name, url.toString());
            // Each file is saved under nfc_download in external storage with its own name.
            assertEquals(new File(Environment.getExternalStorageDirectory(), "nfc_download/" + name).getPath(),
                    shadowOf(r).getDestination().getPath());
            names.add(name);
        }
        // The names are compared in the order they were queued.
        assertEquals(Arrays.asList("red.jpg", "blue.jpg", "green.jpg", "splash_1.jpg", "splash_2.jpg",
                "station.json", "station_recircle.json"), names);
    }

    @Test
    public void downloadedSplashReplacesTheBundledOne() throws Exception {
        // The first launch has no downloaded files yet, so the bundled splash_1 drawable is shown.
        assertEquals(R.drawable.splash_1, shadowOf(splash(launch.screen)).getCreatedFromResId());
        for (DownloadManager.Request r : launch.queued()) {
            Downloads.complete(r);
        }
        launch.close();
        // 下次启动时显示下载的闪屏图 (服务器的图 360x640, 自带的 96x96)
        launch = new AppStart();
        BitmapDrawable downloaded = splash(launch.screen);
        assertEquals(360, downloaded.getBitmap().getWidth());
        assertEquals(640, downloaded.getBitmap().getHeight());
    }

    private static BitmapDrawable splash(AtyStart start) {
        // The splash image is the background of the splash view; the cast expects a bitmap for
        // both the bundled and the downloaded image.
        return (BitmapDrawable) start.findViewById(R.id.splash).getBackground();
    }

    private static String mainStarted(AtyStart start) {
        Intent next;
        // Drains started activities in order and returns at the first AtyMain launch, or null when
        // there is none. Drained intents are consumed, so a second call only sees later launches.
        while ((next = shadowOf(start).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(AtyMain.class.getName())) {
                return AtyMain.class.getName();
            }
        }
        return null;
    }
}
