/*
 * Robolectric tests for the station list screen, which takes no card number. Pressing bt_zdnew
 * fills zdlist with one labelled row per station on QueryServer and shows imge1. An empty station
 * list or an unknown operation leaves a message in tv_null instead.
 */
package quataro.ty.com.nfcapp_yichang.control.atyquery;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import quataro.ty.com.nfcapp_yichang.R;
import standin.Host;
import standin.QueryServer;

import static org.junit.Assert.assertEquals;
import static quataro.ty.com.nfcapp_yichang.control.atyquery.QueryScreen.*;

@RunWith(RobolectricTestRunner.class)
public class AtyBasic_ZDnewTest {

    @Before
    public void setUp() {
        host();
    }

    @Test
    public void listsStations() {
        AtyBasic_ZDnew zd = Host.launch(AtyBasic_ZDnew.class).get();
        // null skips typing a number; the query is started by bt_zdnew rather than bt_qd.
        query(zd, null, R.id.bt_zdnew);
        assertEquals(Arrays.asList(
                "站点编号：0001|站点名称：城东大道充值点|地址：城东大道1号|电话：6000001",
                "站点编号：0002|站点名称：滨江路充值点|地址：滨江路28号|电话：6000002",
                "站点编号：0003|站点名称：解放路充值点|地址：解放路56号|电话：6000003"), rows(zd, R.id.zdlist));
        assertEquals(View.VISIBLE, zd.findViewById(R.id.imge1).getVisibility());
    }

    @Test
    public void showsItsMessages() {
        AtyBasic_ZDnew zd = Host.launch(AtyBasic_ZDnew.class).get();
        // 服务器上暂时没有站点
        List<QueryServer.Station> stations = new ArrayList<>(QueryServer.stations);
        QueryServer.stations.clear();
        try {
            query(zd, null, R.id.bt_zdnew);
        } finally {
            QueryServer.stations.addAll(stations);
        }
        assertEquals("未查询到数据。", text(zd, R.id.tv_null));
        // imge1 is hidden when there is nothing to list, unlike the VISIBLE state after a
        // successful query.
        assertEquals(View.GONE, zd.findViewById(R.id.imge1).getVisibility());
        // 服务器对不认识的操作回 soap:Fault
        zd.methodName = "getGjStations";
        query(zd, null, R.id.bt_zdnew);
        assertEquals("查询过程中发生了异常！", text(zd, R.id.tv_null));
    }
}
