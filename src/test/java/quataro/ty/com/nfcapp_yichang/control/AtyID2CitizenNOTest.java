/*
 * Tests the ID-to-card-number lookup screen against the servers started by Servers.startAll. setUp
 * wraps the HTTP handler stored under the "standin.nfc.handler" system property, so every request
 * is counted in requests and then passed on unchanged; only after that is the screen built. lookUp
 * fills the ID and name fields, submits, runs the host until the ListView's adapter object
 * changes, and then reads tv_CardNO from each row. The tests check those rows, the visibility of
 * the list and notice, the empty view, and the TextInputLayout errors.
 */
package quataro.ty.com.nfcapp_yichang.control;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import quataro.ty.com.nfcapp_yichang.R;
import standin.Host;
import standin.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AtyID2CitizenNOTest {
    /**
     * The controller is kept so a test can run the screen through pause and resume.
     */
    private ActivityController<AtyID2CitizenNO> screen;
    private AtyID2CitizenNO aty;
    private ListView list;
    /** NFC 服务器替身收到的请求数 */
    private final AtomicInteger requests = new AtomicInteger();

    @Before
    public void setUp() {
        Servers.startAll();
        // 替身把请求交给这个系统属性里的处理器；包一层来数请求
        HttpHandler server = (HttpHandler) System.getProperties().get("standin.nfc.handler");
        // The counting wrapper goes in before the screen is built.
        System.getProperties().put("standin.nfc.handler", (HttpHandler) ex -> {
            requests.incrementAndGet();
            server.handle(ex);
        });
        Host.grantPermissions();
        screen = Robolectric.buildActivity(AtyID2CitizenNO.class).setup();
        aty = screen.get();
        list = aty.findViewById(R.id.lv_CardNO);
    }

    private void submit(String id, String name) {
        ((EditText) aty.findViewById(R.id.et_ID)).setText(id);
        ((EditText) aty.findViewById(R.id.et_name)).setText(name);
        aty.findViewById(R.id.btn_submit).performClick();
    }

    /** 查询并等到列表换上新的结果 */
    private List<String> lookUp(String id, String name) {
        // A lookup counts as done when the list holds a different adapter object. After 100 rounds
        // of 100 ms the old rows are read without failing.
        ListAdapter before = list.getAdapter();
        submit(id, name);
        for (int i = 0; i < 100 && list.getAdapter() == before; i++) {
            Host.run(100);
        }
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as convertView inflates a fresh row for each index.
            View row = list.getAdapter().getView(i, null, list);
            shown.add(((TextView) row.findViewById(R.id.tv_CardNO)).getText().toString());
        }
        return shown;
    }

    @Test
    public void eachIdListsItsOwnCardNumbers() {
        // The first ID lists two card numbers in this order and shows both the list and the
        // tv_Notice line.
        assertEquals(Arrays.asList("12345678", "11112222"), lookUp("420500199001011235", "张三"));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, aty.findViewById(R.id.tv_Notice).getVisibility());
        // A second lookup replaces the earlier rows instead of adding to them.
        assertEquals(Arrays.asList("87654321"), lookUp("420500198507204320", "李四"));
    }

    @Test
    public void unknownIdShowsNoCardNotice() {
        // 每次 onResume 都会走 InitView，空视图只能有一个
        ViewGroup parent = (ViewGroup) list.getParent();
        // The child count is taken before a pause/resume cycle, so the check catches a second
        // empty view being added.
        int children = parent.getChildCount();
        screen.pause().resume();
        assertEquals(children, parent.getChildCount());

        // With no cards, the list and notice are hidden and the empty view shows ID_withoutCardNO
        // in its first child.
        assertTrue(lookUp("420500200001011234", "王五").isEmpty());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.GONE, aty.findViewById(R.id.tv_Notice).getVisibility());
        View empty = list.getEmptyView();
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(aty.getString(R.string.ID_withoutCardNO), ((TextView) ((ViewGroup) empty).getChildAt(0)).getText());
        // 下一次输入有误：上次的提示不再显示
        submit("42050020000101123", "王五");
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void badIdOrNameIsRefusedWithoutRequest() {
        // A 17-digit ID, one digit shorter than the IDs that succeed, sets ID_error on TI_ID.
        submit("42050019900101123", "张三");
        assertEquals(aty.getString(R.string.ID_error), ((TextInputLayout) aty.findViewById(R.id.TI_ID)).getError());
        // A one-character name sets RealNameError, and the ID error from the earlier submit is
        // cleared.
        submit("420500199001011235", "张");
        assertEquals(aty.getString(R.string.RealNameError), ((TextInputLayout) aty.findViewById(R.id.TI_NAME)).getError());
        assertNull(((TextInputLayout) aty.findViewById(R.id.TI_ID)).getError());
        // Half a second gives any request time to reach the server; the count must still be zero.
        Host.run(500);
        assertEquals(0, requests.get());
        assertEquals(View.GONE, list.getVisibility());
        // 输入改对后查询: 两栏都不再留着错误
        assertEquals(Arrays.asList("12345678", "11112222"), lookUp("420500199001011235", "张三"));
        assertNull(((TextInputLayout) aty.findViewById(R.id.TI_ID)).getError());
        assertNull(((TextInputLayout) aty.findViewById(R.id.TI_NAME)).getError());
    }
}
