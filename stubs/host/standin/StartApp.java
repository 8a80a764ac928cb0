// The start command: runs the app in its host (Robolectric) from the launcher AtyStart to AtyMain.
package standin;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.app_update.Service_AppUpdate;
import quataro.ty.com.nfcapp_yichang.model.download_res.Ser_ResDownload;
import quataro.ty.com.nfcapp_yichang.control.AtyMain;
import quataro.ty.com.nfcapp_yichang.control.AtyStart;

import static org.robolectric.Shadows.shadowOf;

/**
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dmaven.test.redirectTestOutputToFile=false
 * 启动服务器替身, 像用户一样授予权限, 启动 AtyStart, 闪屏结束后进入 AtyMain, 打印主界面.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Servers.startAll();
        Host.grantPermissions();
        Host.bindable(Service_AppUpdate.class);
        Host.bindable(Ser_ResDownload.class);

        AtyStart start = Robolectric.buildActivity(AtyStart.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 30 && next == null; i++) {
            Host.run(500);
            next = shadowOf(start).getNextStartedActivity();
            while (next != null && !AtyMain.class.getName().equals(next.getComponent().getClassName())) {
                next = shadowOf(start).getNextStartedActivity();
            }
        }
        if (next == null) {
            throw new AssertionError("AtyStart did not start AtyMain");
        }
        AppCompatActivity main = Robolectric.buildActivity(AtyMain.class, next).setup().get();
        Host.run(1000);
        System.out.println("== " + main.getSupportActionBar().getTitle());
        GridView grid = main.findViewById(R.id.gridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView title = grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_title);
            System.out.println("[" + (i + 1) + "] " + title.getText());
        }
        ListView news = main.findViewById(R.id.listview);
        for (int i = 0; i < news.getAdapter().getCount(); i++) {
            TextView row = news.getAdapter().getView(i, null, news).findViewById(R.id.tv_title);
            System.out.println("news: " + row.getText());
        }
    }
}
