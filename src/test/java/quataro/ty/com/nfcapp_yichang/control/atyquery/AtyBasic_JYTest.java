/*
 * Robolectric tests for the consumption-record query screen, driven through QueryScreen like the
 * charge test. Normal-card queries fill jylist with 'route|time|fare' rows. A short number, an
 * unknown student card and an unknown operation each leave their own message in tv_null.
 */
package quataro.ty.com.nfcapp_yichang.control.atyquery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import quataro.ty.com.nfcapp_yichang.R;

import static org.junit.Assert.assertEquals;
import static quataro.ty.com.nfcapp_yichang.control.atyquery.QueryScreen.*;

@RunWith(RobolectricTestRunner.class)
public class AtyBasic_JYTest {

    @Before
    public void setUp() {
        host();
    }

    @Test
    public void listsEachCardsConsumptionRecords() {
        AtyBasic_JY jy = open(AtyBasic_JY.class);
        query(jy, "12345678");
        assertEquals(Arrays.asList("公交1路|2024-05-12 07:58:41|1.40", "公交10路|2024-05-11 18:20:09|1.40",
                "轮渡|2024-05-11 09:03:27|2.00"), rows(jy, R.id.jylist));
        // The second query replaces the first card's rows instead of adding to them.
        query(jy, "87654321");
        assertEquals(Collections.singletonList("公交B2路|2024-05-04 08:10:52|1.40"), rows(jy, R.id.jylist));
    }

    @Test
    public void showsItsMessages() {
        AtyBasic_JY jy = open(AtyBasic_JY.class);
        // Seven digits fail the 8-digit check before any card is looked up.
        query(jy, "8765432");
        assertEquals("请输入八位有效发行卡号！", text(jy, R.id.tv_null));
        // 学生卡 44302000 + 87654321: 服务器上没有这张卡
        pick(jy, 1);
        query(jy, "87654321");
        assertEquals("未查询到此卡交易信息。", text(jy, R.id.tv_null));
        assertEquals(0, rows(jy, R.id.jylist).size());
        // 服务器对不认识的操作回 soap:Fault
        jy.methodName = "lookCardYyRecords";
        query(jy, "87654321");
        assertEquals("查询过程中发生了异常！", text(jy, R.id.tv_null));
    }
}
