/*
 * Robolectric tests for the balance screen. One query writes the balance to tv_ye and fills
 * lv_record with a charge header row, the charge rows, a consumption header row and the
 * consumption rows. The tests also check that a new query clears the old rows and that the query
 * threads finish. They cover the messages for a short number, an unknown card, an empty card and
 * an unknown operation.
 */
package quataro.ty.com.nfcapp_yichang.control.atyquery;

import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import quataro.ty.com.nfcapp_yichang.R;

import static org.junit.Assert.assertEquals;
import static quataro.ty.com.nfcapp_yichang.control.atyquery.QueryScreen.*;

@RunWith(RobolectricTestRunner.class)
public class AtyBasic_YETest {

    @Before
    public void setUp() {
        host();
    }

    @Test
    public void showsBalanceThenChargeThenConsumptionRecords() {
        AtyBasic_YE ye = open(AtyBasic_YE.class);
        query(ye, "12345678");
        assertEquals("卡片余额为: 25.00 元", text(ye, R.id.tv_ye));
        // Header rows read 'title||' because each row has three text fields and a header fills
        // only the first.
        assertEquals(Arrays.asList("最近充值记录：||",
                "滨江路充值点|2024-05-10 17:42:05|20.00", "城东大道充值点|2024-04-02 08:15:33|50.00",
                "最近消费记录：||",
                "公交1路|2024-05-12 07:58:41|1.40", "公交10路|2024-05-11 18:20:09|1.40",
                "轮渡|2024-05-11 09:03:27|2.00"), rows(ye, R.id.lv_record));
        // 第二张卡只列它自己的记录
        query(ye, "87654321");
        assertEquals("卡片余额为: 8.60 元", text(ye, R.id.tv_ye));
        assertEquals(Arrays.asList("最近充值记录：||", "解放路充值点|2024-05-03 12:30:00|10.00",
                "最近消费记录：||", "公交B2路|2024-05-04 08:10:52|1.40"), rows(ye, R.id.lv_record));
        // 下一次查询一开始就清掉屏幕上的旧记录
        ListView list = ye.findViewById(R.id.lv_record);
        // Counts the child views the ListView has laid out, not adapter items: for this card, 2
        // headers plus 2 records make 4.
        assertEquals(4, list.getChildCount());
        query(ye, "1234567");
        // Drops to 0 even though this 7-digit query fails its length check, so clearing happens
        // before the number is checked.
        assertEquals(0, list.getChildCount());
        // 每次查询开的线程做完都结束
        threadsEnd(AtyBasic_YE.class);
    }

    @Test
    public void showsItsMessages() {
        AtyBasic_YE ye = open(AtyBasic_YE.class);
        query(ye, "1234567");
        assertEquals("请输入八位有效发行卡号！", text(ye, R.id.tv_ye));
        // 普通卡 44301000 + 11112222: 服务器上没有这张卡
        query(ye, "11112222");
        assertEquals("没有该卡片信息！", text(ye, R.id.tv_ye));
        // 学生卡 44302000 + 11112222: 有卡, 余额 0, 没有记录
        pick(ye, 1);
        query(ye, "11112222");
        // The empty card gives balance 0.00 plus one line for each missing list, all in the single
        // tv_ye TextView, separated by newlines.
        assertEquals("卡片余额为: 0.00 元\n没有该卡充值记录\n没有该卡消费记录", text(ye, R.id.tv_ye));
        assertEquals(0, rows(ye, R.id.lv_record).size());
        // 服务器对不认识的操作回 soap:Fault
        ye.methodName = "lookCardMoneys";
        query(ye, "11112222");
        assertEquals("查询过程中发生了异常！", text(ye, R.id.tv_ye));
    }
}
