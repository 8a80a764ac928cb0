/*
 * Helpers shared by the NFC screen tests. openFromMain opens a screen through the main grid and
 * records the threads alive at that moment, and tap delivers a card intent. waitFor, running and
 * settle advance simulated time until background services are done. The static before set links
 * openFromMain to running, so running only gives meaningful results after openFromMain has run in
 * the current test; otherwise it uses the previous snapshot.
 */
package quataro.ty.com.nfcapp_yichang.control;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import quataro.ty.com.nfcapp_yichang.MainScreens;
import quataro.ty.com.nfcapp_yichang.R;
import standin.Host;
import standin.SimCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** NFC 界面测试共用：贴卡、等服务和服务器做完 */
final class NfcTestHost {
    private NfcTestHost() {
    }

    /** 界面打开前就有的线程（前面测试留下、还在等 toast 显示完的工作线程），running 不算它们 */
    private static Set<Thread> before = new HashSet<>();

    /** 在 mains 打开的主界面点九宫格第 item 项，打开的应是 cls 界面；建立并显示它 */
    static <T extends Activity> ActivityController<T> openFromMain(MainScreens mains, int item, Class<T> cls) {
        // Taken before the main screen opens, so every thread the screens start afterwards counts
        // for running.
        before = new HashSet<>(Thread.getAllStackTraces().keySet());
        AtyMain main = mains.open();
        GridView grid = main.findViewById(R.id.gridView);
        // The item's view comes straight from the adapter; both the position and the id passed are
        // item.
        grid.performItemClick(grid.getAdapter().getView(item, null, grid), item, item);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(cls, open).setup();
    }

    /** 把卡贴到前台的 NFC 界面 */
    static <T extends Activity> void tap(ActivityController<T> screen, SimCard card) {
        // Delivered as a new intent to the already-open screen, which is how the card reaches it.
        screen.newIntent(card.tapIntent());
    }

    /** 运行启动的服务、处理主线程消息，直到条件成立（最多 15 秒） */
    static void waitFor(BooleanSupplier done) {
        // Checks the condition before each 100 ms step, so a condition that is already true
        // advances no time.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Host.run(100);
        }
        // Fails the test if the condition is still false after 150 steps.
        assertTrue(done.getAsBoolean());
    }

    /** 界面打开后起的线程里还有在运行 cls（及其内部类）的代码的，比如停在 Looper.loop 里的服务工作线程 */
    static boolean running(Class<?> cls) {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement e : t.getValue()) {
                // Matched by class-name prefix, so frames of inner classes count too. Threads from
                // the snapshot are skipped.
                if (!before.contains(t.getKey()) && e.getClassName().startsWith(cls.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 等服务 cls 的工作线程都结束，再让主线程处理它们发来的消息 */
    static void settle(Class<?> cls) {
        waitFor(() -> !running(cls));
        // Idling after the threads have ended delivers the last messages they posted.
        ShadowLooper.idleMainLooper();
    }

    /** 界面上当前显示的某类 Fragment，没有则为 null */
    @SuppressWarnings("unchecked")
    static <F extends Fragment> F shown(AppCompatActivity screen, Class<F> cls) {
        Fragment f = screen.getSupportFragmentManager().findFragmentByTag(cls.getName());
        // Looked up by a tag equal to the class name, so this finds only fragments added with that
        // tag. A fragment that is added but not resumed counts as not shown.
        return null != f && f.isResumed() ? (F) f : null;
    }
}
