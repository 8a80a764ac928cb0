/*
 * Writes tagged messages to standard output or through SLF4J, and shows short toasts that reuse
 * one shared Toast per thread.
 */
package quataro.ty.com.nfcapp_yichang.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import org.slf4j.LoggerFactory;

public class Logger {
    private static final String TAG = "Logger";
    /**
     * One Toast shared across calls, paired with the id of the thread that created it, so text
     * updates replace the shown toast.
     */
    private static Toast mToast = null;
    private static int iTid = 0x00;

    public static void LD(String msg) {
        System.out.println("Logger----->" + msg);
    }

    public static void LOGD(String tag, String msg) {
        System.out.println(tag + "--->" + msg);
    }

    public static void ShowToastL(Context ctx, String msg) {
        if (ctx == null) {
            throw new NullPointerException("show Toast context can not be null!!!");
        }
        // A toast is reused only on the thread that made it; on any other thread, or on first use,
        // a new one is built and that thread recorded.
        if (mToast == null || iTid != android.os.Process.myTid()) {
            iTid = android.os.Process.myTid();
            System.out.println("--------> mToast is null！");
            // The application context keeps the static Toast from holding onto an Activity.
            mToast = Toast.makeText(ctx.getApplicationContext(), msg,
                    Toast.LENGTH_SHORT);
        } else {
            if (iTid == android.os.Process.myTid()) {
                mToast.setText(msg);
            } else {
                mToast = Toast.makeText(ctx.getApplicationContext(), msg,
                        Toast.LENGTH_SHORT);
            }
        }

        mToast.show();
    }

    /**
     * Quits the calling worker thread's looper once a toast it showed has had time to show and
     * hide (the toast's window is handled on this looper), so Looper.loop() returns and the thread
     * ends.
     */
    public static void QuitLooperAfterToast() {
        // Call on a thread that has already run Looper.prepare(); the quit runs only once
        // Looper.loop() handles the posted message.
        final Looper looper = Looper.myLooper();
        new Handler(looper).postDelayed(new Runnable() {
            @Override
            public void run() {
                looper.quit();
            }
        }, 5000);
    }


    /**
     * Sends the same message at all five levels, so which lines appear depends on the SLF4J
     * backend's configured level.
     */
    public static void Logger(Class<?> clazz, String msg) {
        org.slf4j.Logger logger = LoggerFactory.getLogger(clazz);

        logger.trace("{} --->{}", clazz.getName(), msg);
        logger.debug("{} --->{}", clazz.getName(), msg);
        logger.info("{} --->{}", clazz.getName(), msg);
        logger.warn("{} --->{}", clazz.getName(), msg);
        logger.error("{} --->{}", clazz.getName(), msg);

    }
}
