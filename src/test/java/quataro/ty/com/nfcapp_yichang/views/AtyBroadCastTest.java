/*
 * Robolectric tests for the two ways into AtyBroadCast: the main grid's official-site item and the
 * help area on the card-reading screen. load builds AtyBroadCast from the intent the earlier
 * screen started, then checks that its WebView loaded a page shipped in the app's assets.
 */
package quataro.ty.com.nfcapp_yichang.views;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

import quataro.ty.com.nfcapp_yichang.MainScreens;
import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.control.AtyMain;
import quataro.ty.com.nfcapp_yichang.control.AtyNFCInit;
import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AtyBroadCastTest {
    @Rule
    public final MainScreens mains = new MainScreens();
    /**
     * Prefix of URLs served from the assets folder; removing it gives the path that
     * AssetManager.open expects.
     */
    private static final String ASSET = "file:///android_asset/";

    @Before
    public void setUp() {
        Host.grantPermissions();
    }

    /** 打开页面, 返回 WebView 加载的地址; 该地址指向的页面随应用带着 */
    private static String load(Intent intent) throws Exception {
        AtyBroadCast aty = Robolectric.buildActivity(AtyBroadCast.class, intent).setup().get();
        String url = shadowOf((WebView) aty.findViewById(R.id.wv_BankPay)).getLastLoadedUrl();
        // A URL outside the assets folder fails here, before open is tried.
        assertTrue(url.startsWith(ASSET));
        try (InputStream page = aty.getAssets().open(url.substring(ASSET.length()))) {
            // open throws when the file is not packaged, and reading one byte also proves the file
            // is not empty.
            assertTrue(page.read() >= 0);
        }
        return url;
    }

    @Test
    public void officialSiteAndCircleHelpLoadTheirPages() throws Exception {
        // 主界面 "公交官网"
        AtyMain main = mains.open();
        GridView grid = main.findViewById(R.id.gridView);
        // The item view is built by the adapter rather than taken from the laid-out grid, so the
        // click works whether or not position 12 is on screen.
        grid.performItemClick(grid.getAdapter().getView(12, null, grid), 12, 12);
        assertEquals(ASSET + "html/index.html", load(shadowOf(main).getNextStartedActivity()));

        // 刷卡界面水波纹下的帮助
        AtyNFCInit nfc = Robolectric.buildActivity(AtyNFCInit.class).setup().get();
        nfc.findViewById(R.id.Lin_Help).performClick();
        assertEquals(ASSET + "html/circle.html", load(shadowOf(nfc).getNextStartedActivity()));
    }
}
