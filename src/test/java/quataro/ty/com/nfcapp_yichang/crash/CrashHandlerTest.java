/*
 * Robolectric test that an exception left uncaught on a background thread is written to a log
 * under nfc_crash in external storage. It clears the default handler, grants permissions so the
 * app installs CrashHandler, throws on a thread named worker and reads the single log file.
 */
package quataro.ty.com.nfcapp_yichang.crash;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void uncaughtExceptionLeavesACrashLog() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Cleared first so the wait below only ends once CrashHandler has been installed; the
        // previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler(null);
        try {
            // NFCApp 在存储权限授予后安装 CrashHandler
            Host.grantPermissions();
            // Up to 100 polls of 50 ms, about 5 seconds.
            for (int i = 0; i < 100 && !(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler); i++) {
                Thread.sleep(50);
            }
            assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("读卡失败");
            }, "worker");
            worker.start();
            // The uncaught-exception handler runs on the worker before the thread dies, so after
            // join the log has already been written.
            worker.join();
            // listFiles gives null when the directory does not exist, so a handler that wrote
            // nothing makes the next line fail.
            File[] logs = new File(Environment.getExternalStorageDirectory(), "nfc_crash").listFiles();
            assertEquals(1, logs.length);
            String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
            assertTrue(log.contains("thread: worker"));
            assertTrue(log.contains("java.lang.IllegalStateException: 读卡失败"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
