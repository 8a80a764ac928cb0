/*
 * Robolectric test of the main screen's news row. It starts Ser_Broad by hand and waits until news
 * appears in the app's shared login data. It then opens AtyMain and checks the list height, and
 * compares the row titles with AccountServer.news. Clicking the third item must start AtyBroadCast
 * with that item's URL.
 */
package quataro.ty.com.nfcapp_yichang.views;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quataro.ty.com.nfcapp_yichang.MainScreens;
import quataro.ty.com.nfcapp_yichang.NFCApp;
import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.control.AtyMain;
import quataro.ty.com.nfcapp_yichang.model.Ser_Broad;
import standin.AccountServer;
import standin.Host;
import standin.Servers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Frg_StationInfoTest {
    @Rule
    public final MainScreens mains = new MainScreens();

    @Before
    public void setUp() {
        Servers.startAll();
        Host.grantPermissions();
    }

    @Test
    public void newsRowShowsFetchedTitlesAndOpensTheirUrl() {
        Application app = RuntimeEnvironment.getApplication();
        // AtyStart 启动 Ser_Broad, 它在自己的线程里取公告并保存
        app.startService(new Intent(app, Ser_Broad.class));
        // Up to 50 steps of 100 ms, about 5 seconds, until GetBroadCast is no longer empty; the
        // main screen is opened only afterwards.
        for (int i = 0; i < 50 && ((NFCApp) app).getShareLogin().GetBroadCast().isEmpty(); i++) {
            Host.run(100);
        }

        AtyMain main = mains.open();
        ListView news = main.findViewById(R.id.listview);
        // 公告栏占满给它的 40dp 一栏
        assertEquals(main.findViewById(R.id.frg_stationinfo).getHeight(), news.getHeight());
        // One row per news item in AccountServer order, with titles read from row views built
        // fresh by the adapter.
        assertEquals(AccountServer.news.size(), news.getAdapter().getCount());
        for (int i = 0; i < AccountServer.news.size(); i++) {
            View row = news.getAdapter().getView(i, null, news);
            assertEquals(AccountServer.news.get(i).title, ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        }

        // Position 2, the third item, is clicked; its URL must reach AtyBroadCast as the 'url'
        // extra.
        View row = news.getAdapter().getView(2, null, news);
        news.performItemClick(row, 2, 2);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(AtyBroadCast.class.getName(), open.getComponent().getClassName());
        assertEquals(AccountServer.news.get(2).url, open.getStringExtra("url"));
    }
}
