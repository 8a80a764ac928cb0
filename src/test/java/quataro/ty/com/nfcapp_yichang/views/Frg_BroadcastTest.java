/*
 * Robolectric tests for the main screen's banner ViewPager. With no finished download it shows
 * three colour pages, and once AppStart's queued image downloads are completed it shows those
 * images instead. Downloads.complete finishes one chosen request, and launch is closed after the
 * test that created it.
 */
package quataro.ty.com.nfcapp_yichang.views;

import android.app.DownloadManager;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import quataro.ty.com.nfcapp_yichang.AppStart;
import quataro.ty.com.nfcapp_yichang.Downloads;
import quataro.ty.com.nfcapp_yichang.MainScreens;
import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.control.AtyMain;
import standin.Host;
import standin.Servers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Frg_BroadcastTest {
    @Rule
    public final MainScreens mains = new MainScreens();

    /**
     * Set only by the test that simulates app start; tearDown skips it while it is null.
     */
    private AppStart launch;

    @Before
    public void setUp() {
        Servers.startAll();
        Host.grantPermissions();
    }

    @After
    public void tearDown() {
        if (launch != null) {
            launch.close();
        }
    }

    @Test
    public void bannerShowsColourPagesWithoutDownloads() {
        ViewPager pager = banner();
        // The fallback pages in order; each page's background must come from the matching drawable
        // resource.
        int[] colours = {R.drawable.bg_deep_blue, R.drawable.bg_deep_green, R.drawable.bg_deep_purple};
        assertEquals(colours.length, pager.getAdapter().getCount());
        for (int i = 0; i < colours.length; i++) {
            // instantiateItem builds a page without scrolling the pager, so every page is checked,
            // not only the visible one.
            ImageView page = (ImageView) pager.getAdapter().instantiateItem(pager, i);
            assertEquals(colours[i], shadowOf(page.getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void bannerShowsTheDownloadedImages() throws Exception {
        launch = new AppStart();
        // 只完成图片的下载: Robolectric 的图片解码把任何文件都当作完整的图, 站点 json 也会混进来
        for (DownloadManager.Request r : launch.queued()) {
            // Only requests whose URI path contains /images/ are finished; all others stay
            // pending.
            if (shadowOf(r).getUri().getPath().contains("/images/")) {
                Downloads.complete(r);
            }
        }
        // red, blue, green (服务器的图 640x240); 闪屏图不在其中
        ViewPager pager = banner();
        assertEquals(3, pager.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            ImageView page = (ImageView) pager.getAdapter().instantiateItem(pager, i);
            // The size is read from the decoded bitmap, so a page still showing a colour
            // background would fail the cast to BitmapDrawable.
            assertEquals(640, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());
            assertEquals(240, ((BitmapDrawable) page.getDrawable()).getBitmap().getHeight());
        }
    }

    /**
     * Opens a new main screen on each call through the MainScreens rule, so the banner reflects
     * the downloads finished before the call.
     */
    private ViewPager banner() {
        AtyMain main = mains.open();
        return main.findViewById(R.id.AutoScrollViewPager);
    }
}
