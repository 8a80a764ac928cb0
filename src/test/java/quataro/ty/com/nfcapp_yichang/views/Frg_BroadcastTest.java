package quataro.ty.com.nfcapp_yichang.views;

import android.app.DownloadManager;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import quataro.ty.com.nfcapp_yichang.Downloads;
import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.app_update.Service_AppUpdate;
import quataro.ty.com.nfcapp_yichang.control.AtyMain;
import quataro.ty.com.nfcapp_yichang.control.AtyStart;
import quataro.ty.com.nfcapp_yichang.model.download_res.Ser_ResDownload;
import standin.Host;
import standin.Servers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Frg_BroadcastTest {

    @Before
    public void setUp() {
        // 前一个测试里启动的下载线程可能刚往 (各测试共用的) 下载队列里又排了请求
        ShadowDownloadManager.reset();
        Servers.startAll();
        Host.grantPermissions();
    }

    @Test
    public void bannerShowsColourPagesWithoutDownloads() {
        ViewPager pager = banner();
        int[] colours = {R.drawable.bg_deep_blue, R.drawable.bg_deep_green, R.drawable.bg_deep_purple};
        assertEquals(colours.length, pager.getAdapter().getCount());
        for (int i = 0; i < colours.length; i++) {
            ImageView page = (ImageView) pager.getAdapter().instantiateItem(pager, i);
            assertEquals(colours[i], shadowOf(page.getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void bannerShowsTheDownloadedImages() throws Exception {
        Host.bindable(Service_AppUpdate.class);
        Host.bindable(Ser_ResDownload.class);
        Robolectric.buildActivity(AtyStart.class).setup();
        // 只完成图片的下载: Robolectric 的图片解码把任何文件都当作完整的图, 站点 json 也会混进来
        for (DownloadManager.Request r : Downloads.queued(7)) {
            if (shadowOf(r).getUri().getPath().contains("/images/")) {
                Downloads.complete(r);
            }
        }
        // red, blue, green (服务器的图 640x240); 闪屏图不在其中
        ViewPager pager = banner();
        assertEquals(3, pager.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            ImageView page = (ImageView) pager.getAdapter().instantiateItem(pager, i);
            assertEquals(640, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());
            assertEquals(240, ((BitmapDrawable) page.getDrawable()).getBitmap().getHeight());
        }
    }

    private static ViewPager banner() {
        AtyMain main = Robolectric.buildActivity(AtyMain.class).setup().get();
        return main.findViewById(R.id.AutoScrollViewPager);
    }
}
