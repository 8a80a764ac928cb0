/*
 * Test helpers for Robolectric's fake DownloadManager. await interleaves fake main-looper time
 * with real sleeps until a condition holds. queued reads this launch's requests by id. complete
 * plays the part of the system download: it fetches the file, marks the request successful and
 * delivers the completion broadcast.
 */
package quataro.ty.com.nfcapp_yichang;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Robolectric 不做下载: 测试看 DownloadManager 排队的请求, 并替它完成下载 */
public final class Downloads {

    private Downloads() {
    }

    /**
     * Looked up again on each call, so it always belongs to the current test's application.
     */
    public static ShadowDownloadManager manager() {
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** 让主线程处理消息, 直到条件成立 (后台线程在真实时间里跑), 最多 10 秒 */
    public static void await(BooleanSupplier done) {
        // Up to 200 rounds of 50 ms fake time plus 50 ms of real sleep: idleFor runs posted
        // main-thread work, and the sleep gives background threads real time.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more after the loop, so a condition that became true in the last round
        // passes, and one that never held fails the test.
        assertTrue(done.getAsBoolean());
    }

    /** 等到 id 从 from 起排队的下载有 n 个, 按排队先后返回 (Robolectric 的下载 id 从 0 起, 依次加一) */
    public static List<DownloadManager.Request> queued(long from, int n) {
        // Example: with from 3 and n 7 it waits for a count of at least 10, then returns ids 3 up
        // to count-1, which can be more than n requests.
        await(() -> manager().getRequestCount() >= from + n);
        List<DownloadManager.Request> list = new ArrayList<>();
        for (long id = from; id < manager().getRequestCount(); id++) {
            list.add(manager().getRequest(id));
        }
        return list;
    }

    /** DownloadManager 的活: 从请求的网址取回文件写到目标, 标为成功, 发出下载完成广播 */
    public static void complete(DownloadManager.Request request) throws Exception {
        // The request must have a file destination set, since its path becomes the target file.
        File dest = new File(shadowOf(request).getDestination().getPath());
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            // Any existing file at the destination is overwritten.
            Files.copy(in, dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The status is set before the broadcast, so a receiver that queries this download sees it
        // as successful.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(request).getId()));
        // Runs the broadcast receivers on the main looper before returning, so the caller can
        // check their effects right away.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
