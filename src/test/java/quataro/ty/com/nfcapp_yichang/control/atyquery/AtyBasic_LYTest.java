/*
 * Robolectric tests for the travel-card holder screen. A query fills listview with one row of
 * labelled holder fields, and each failure writes its message to tv_yxq. The help link opens a
 * dialog whose view tree is searched for the sample-card image.
 */
package quataro.ty.com.nfcapp_yichang.control.atyquery;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import quataro.ty.com.nfcapp_yichang.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static quataro.ty.com.nfcapp_yichang.control.atyquery.QueryScreen.*;

@RunWith(RobolectricTestRunner.class)
public class AtyBasic_LYTest {

    @Before
    public void setUp() {
        host();
    }

    @Test
    public void listsEachTravelCardsHolder() {
        AtyBasic_LY ly = open(AtyBasic_LY.class);
        // No card type is picked for travel cards; each known number yields exactly one row.
        query(ly, "12345678");
        assertEquals(Collections.singletonList("姓名：张三|开卡日期：2024-03-01|有效期：2025-02-28|手机号：13800001234|证件号：420500199001011234"),
                rows(ly, R.id.listview));
        query(ly, "87654321");
        assertEquals(Collections.singletonList("姓名：李四|开卡日期：2023-12-15|有效期：2024-12-14|手机号：13900005678|证件号：420500198507204321"),
                rows(ly, R.id.listview));
    }

    @Test
    public void showsItsMessages() {
        AtyBasic_LY ly = open(AtyBasic_LY.class);
        query(ly, "1234567");
        assertEquals("请输入正确的旅游年卡卡号！", text(ly, R.id.tv_yxq));
        // 11112222 has no travel card on the server, so the list ends up hidden, without an
        // adapter or with no items, and rows gives an empty list.
        query(ly, "11112222");
        assertEquals("没有查到有效内容！", text(ly, R.id.tv_yxq));
        assertEquals(0, rows(ly, R.id.listview).size());
        // 服务器对不认识的操作回 soap:Fault
        ly.methodName = "lookTravelCard";
        query(ly, "12345678");
        assertEquals("查询过程中发生了异常！", text(ly, R.id.tv_yxq));
    }

    @Test
    public void helpShowsTheSampleCard() {
        AtyBasic_LY ly = open(AtyBasic_LY.class);
        ly.findViewById(R.id.tv_help).performClick();
        // The dialog is read through ShadowDialog because the activity does not expose it;
        // isShowing confirms the click showed it and did not only create it.
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertTrue(showsSample(help.getWindow().getDecorView()));
    }

    /**
     * Depth-first search of the view tree: true as soon as any ImageView's drawable was created
     * from travelcard_sample; a leaf that is not an image, or an image with no drawable, gives
     * false.
     */
    private static boolean showsSample(View v) {
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
            // Compares the resource id Robolectric records when a drawable is loaded from
            // resources, so an image built some other way does not match.
            return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.travelcard_sample;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (showsSample(((ViewGroup) v).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
