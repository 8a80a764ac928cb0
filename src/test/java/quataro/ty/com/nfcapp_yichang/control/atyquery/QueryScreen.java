/*
 * Static steps shared by every query-screen test. host starts the test servers and grants
 * permissions, open builds and resumes an activity, pick and query drive the card-type spinner and
 * a query button, and text and rows read the results. query waits on whichever dialog was shown
 * last, so the click must be what shows the loading dialog. threadsEnd scans every live thread's
 * stack for classes nested in the screen.
 */
package quataro.ty.com.nfcapp_yichang.control.atyquery;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import quataro.ty.com.nfcapp_yichang.R;
import standin.Host;
import standin.Servers;

import static org.junit.Assert.assertFalse;

/** 用户在查询界面上的操作: 选卡类型, 输入卡号, 按查询, 等加载框关掉, 读列表和提示. */
final class QueryScreen {
    private QueryScreen() {
    }

    /** 每个测试的 @Before: 启动服务器替身, 授予权限 */
    static void host() {
        Servers.startAll();
        Host.grantPermissions();
    }

    static <T extends Activity> T open(Class<T> cls) {
        // setup takes the activity through create, start and resume, so its views can be found at
        // once.
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** spin_1 上选第 position 种卡类型 (0 普通卡, 1 学生卡) */
    static void pick(Activity a, int position) {
        ((Spinner) a.findViewById(R.id.spin_1)).setSelection(position);
        // The pause lets the selection take effect before a following query reads the chosen card
        // type.
        Host.run(100);
    }

    /** 输入卡号, 按 buttonId, 等加载框关掉 (最多 5 秒) */
    static void query(Activity a, String number, int buttonId) {
        if (number != null) {
            ((EditText) a.findViewById(R.id.et_icfxh)).setText(number);
        }
        a.findViewById(buttonId).performClick();
        // If the click shows no dialog, this is the dialog shown last before it, which may already
        // be closed and then ends the wait at once.
        Dialog loading = ShadowDialog.getLatestDialog();
        // 50 steps of 100 ms give the 5-second limit; a dialog still showing after that fails the
        // assertion below.
        for (int i = 0; i < 50 && loading.isShowing(); i++) {
            Host.run(100);
        }
        assertFalse("加载框没有关掉", loading.isShowing());
    }

    static void query(Activity a, String number) {
        query(a, number, R.id.bt_qd);
    }

    /** 等界面开的线程都结束 (最多 5 秒): 没有活着的线程还在运行 cls 的内部类 */
    static void threadsEnd(Class<?> cls) {
        // A frame whose class name starts with, for example, 'AtyBasic_YE$' marks a thread running
        // a nested or anonymous class of the screen; frames of the activity class itself do not
        // count.
        BooleanSupplier running = () -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(e -> e.getClassName().startsWith(cls.getName() + "$"));
        for (int i = 0; i < 50 && running.getAsBoolean(); i++) {
            Host.run(100);
        }
        assertFalse("界面开的线程没有结束", running.getAsBoolean());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** 列表可见时每行的文字, 各 TextView 以 "|" 相连; 不可见时为空 */
    static List<String> rows(Activity a, int listId) {
        ListView list = a.findViewById(listId);
        List<String> rows = new ArrayList<>();
        // A hidden list, or one with no adapter yet, counts as having no rows even if an old
        // adapter still holds data.
        if (list.getVisibility() != View.VISIBLE || list.getAdapter() == null) {
            return rows;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built fresh from the adapter with no recycled view, so rows that
            // are off screen or not yet laid out are read too.
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /**
     * A TextView gives its text, and a ViewGroup joins its children's texts with '|', depth first;
     * for example, three TextViews holding 'A', '' and '' give 'A||'. Any other kind of view fails
     * the cast.
     */
    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        ViewGroup g = (ViewGroup) v;
        for (int i = 0; i < g.getChildCount(); i++) {
            sb.append(i == 0 ? "" : "|").append(texts(g.getChildAt(i)));
        }
        return sb.toString();
    }
}
