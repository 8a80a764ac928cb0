/*
 * Robolectric tests for the charge-record query screen. Each test opens AtyBasic_CZ with the test
 * servers running, types a number, presses the query button and then reads either the list rows or
 * the message in tv_null. Rows are compared as 'terminal|time|amount' strings built by
 * QueryScreen.rows.
 */
package quataro.ty.com.nfcapp_yichang.control.atyquery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import quataro.ty.com.nfcapp_yichang.R;
import standin.QueryServer;

import static org.junit.Assert.assertEquals;
import static quataro.ty.com.nfcapp_yichang.control.atyquery.QueryScreen.*;

@RunWith(RobolectricTestRunner.class)
public class AtyBasic_CZTest {

    @Before
    public void setUp() {
        host();
    }

    @Test
    public void listsEachCardsChargeRecords() {
        AtyBasic_CZ cz = open(AtyBasic_CZ.class);
        // The 8 typed digits follow the default normal-card prefix 44301000, so this looks up card
        // 4430100012345678 on QueryServer.
        query(cz, "12345678");
        assertEquals(Arrays.asList("滨江路充值点|2024-05-10 17:42:05|20.00",
                "城东大道充值点|2024-04-02 08:15:33|50.00"), rows(cz, R.id.jylist));
        query(cz, "87654321");
        assertEquals(Collections.singletonList("解放路充值点|2024-05-03 12:30:00|10.00"), rows(cz, R.id.jylist));
    }

    @Test
    public void keepsWholeTerminalNames() {
        // 网点名里的 & 在应答里写作 &amp;, 解析器把这段文字分三段交出
        QueryServer.CzRecord r = new QueryServer.CzRecord();
        r.czsj = "2024-05-20 10:00:00";
        // 3000 is listed as 30.00, so the stored amount is divided by 100 and shown with two
        // decimals.
        r.czje = 3000;
        r.czzd = "B&Q百安居充值点";
        QueryServer.Card card = new QueryServer.Card();
        card.czRecords.add(r);
        // The key is the normal-card prefix 44301000 plus the 11223344 typed below, and the card
        // must be in the map before the screen queries.
        QueryServer.cards.put("4430100011223344", card);
        AtyBasic_CZ cz = open(AtyBasic_CZ.class);
        query(cz, "11223344");
        assertEquals(Collections.singletonList("B&Q百安居充值点|2024-05-20 10:00:00|30.00"), rows(cz, R.id.jylist));
    }

    @Test
    public void showsItsMessages() {
        AtyBasic_CZ cz = open(AtyBasic_CZ.class);
        // Seven digits fail the 8-digit check, so the message appears and the list stays empty.
        query(cz, "1234567");
        assertEquals("请输入八位有效发行卡号！", text(cz, R.id.tv_null));
        // 学生卡 44302000 + 12345678: 服务器上没有这张卡
        pick(cz, 1);
        query(cz, "12345678");
        assertEquals("未查询到此卡交易信息。", text(cz, R.id.tv_null));
        assertEquals(0, rows(cz, R.id.jylist).size());
        // 服务器对不认识的操作回 soap:Fault
        cz.methodName = "lookCardCzRecords";
        query(cz, "12345678");
        assertEquals("查询过程中发生了异常！", text(cz, R.id.tv_null));
    }
}
