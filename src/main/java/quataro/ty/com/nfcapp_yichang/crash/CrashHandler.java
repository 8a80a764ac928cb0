/*
 * Serves as a process-wide, lazily created singleton installed as the default uncaught-exception
 * handler. On a crash it writes the time, thread name and stack trace to a timestamped file under
 * nfc_crash on external storage, then hands the exception to the handler it replaced. init must
 * run before a crash for anything to be logged; calling it again is harmless.
 */
package quataro.ty.com.nfcapp_yichang.crash;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import quataro.ty.com.nfcapp_yichang.utils.DataUtil;
import quataro.ty.com.nfcapp_yichang.utils.Logger;

/**
 * 未捕获异常处理: 将崩溃信息写入 SD卡/nfc_crash/crash-时间.log，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance = null;

    /**
     * The handler that was installed before init; null if there was none, in which case nothing is
     * chained.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler = null;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (null == instance) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context ctx) {
        // 已经安装过时不再保存自身，避免循环调用
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The same timestamp names the file and forms its first line.
        String time = DataUtil.getYYYYMMddHHmmss();
        File dir = new File(Environment.getExternalStorageDirectory(), "nfc_crash");
        // The result of mkdirs is ignored; if the directory is missing, FileWriter throws an
        // IOException, which is only logged, and chaining still happens.
        dir.mkdirs();
        try (PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")))) {
            pw.println("time: " + time);
            pw.println("thread: " + thread.getName());
            ex.printStackTrace(pw);
        } catch (IOException e) {
            Logger.LOGD(getClass().getName(), "write crash log error: " + e.getMessage());
        }
        if (null != mDefaultHandler) {
            // Passing the exception on lets the previous handler run, as it would have without
            // this class.
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
