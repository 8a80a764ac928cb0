/*
 * Static helpers with no state of their own; toastAfterRequest ends its wait as soon as any toast
 * exists, so a toast already shown earlier in the same test stops the wait at once.
 */
package quataro.ty.com.nfcapp_yichang.control;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.shadows.ShadowToast;

import standin.Host;

import static org.robolectric.Shadows.shadowOf;

/** 登录、注册界面测试共用: 输入、等请求结束、看打开了哪个界面 */
final class Screens {
    private Screens() {
    }

    /** 每次运行都不同的用户名: 账户服务在整个 JVM 里只启动一次 */
    static String newUserName() {
        // Base 36 keeps the name short; the account service keeps every name registered during the
        // run, so a repeated name would be refused.
        return "u" + Long.toString(System.nanoTime(), 36);
    }

    static void type(Activity aty, int id, String text) {
        ((EditText) aty.findViewById(id)).setText(text);
    }

    /** 等 DialogFrg_Wait 的线程做完请求 (它先 toast, 再把结果交回主线程), 返回 toast 的文字 */
    static String toastAfterRequest() {
        // Up to 100 steps of 100 ms, about 10 seconds, for the first toast; the extra 200 ms
        // afterwards gives the result handed back to the main thread time to run.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Host.run(100);
        }
        Host.run(200);
        return ShadowToast.getTextOfLatestToast();
    }

    static String startedClass(Activity aty) {
        Intent next = shadowOf(aty).getNextStartedActivity();
        // Null when nothing was started, so a test can assert that the screen stayed where it was.
        return next == null ? null : next.getComponent().getClassName();
    }
}
