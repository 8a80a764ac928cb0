/*
 * Tests the main screen's grid entries and its back button. tap clears toasts, clicks the grid
 * item at an index through performItemClick, and returns the next started intent, or null when
 * none started. This lets each index be checked for the screen it opens or the toast it shows
 * instead. Indexes 1 and 3 toast WithoutNFC and index 2 toasts CannotUse. Another test registers
 * an activity for http VIEW intents so that index 9 falls back to a download link.
 */
package quataro.ty.com.nfcapp_yichang.control;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import quataro.ty.com.nfcapp_yichang.MainScreens;
import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.control.atyquery.AtyBasic_CZ;
import quataro.ty.com.nfcapp_yichang.control.atyquery.AtyBasic_JY;
import quataro.ty.com.nfcapp_yichang.control.atyquery.AtyBasic_LY;
import quataro.ty.com.nfcapp_yichang.control.atyquery.AtyBasic_YE;
import quataro.ty.com.nfcapp_yichang.views.AtyBroadCast;
import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AtyMainTest {
    @Rule
    public final MainScreens mains = new MainScreens();
    private AtyMain main;
    private GridView grid;

    @Before
    public void setUp() {
        Host.grantPermissions();
        main = mains.open();
        grid = main.findViewById(R.id.gridView);
    }

    private Intent tap(int i) {
        ShadowToast.reset();
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        // Returns null when the tap only showed a toast.
        return shadowOf(main).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void eachGridTitleOpensItsScreenOrToast() {
        assertOpens(AtyAirPay.class, tap(0));
        // NFC 关闭时两个 NFC 入口只提示
        assertNull(tap(1));
        assertEquals(main.getString(R.string.WithoutNFC), ShadowToast.getTextOfLatestToast());
        assertNull(tap(2));
        assertEquals(main.getString(R.string.CannotUse), ShadowToast.getTextOfLatestToast());
        assertNull(tap(3));
        assertEquals(main.getString(R.string.WithoutNFC), ShadowToast.getTextOfLatestToast());
        assertOpens(AtyBasic_CZ.class, tap(4));
        assertOpens(AtyBasic_JY.class, tap(5));
        assertOpens(AtyBasic_LY.class, tap(6));
        assertOpens(AtyBasic_YE.class, tap(7));
        assertOpens(AtyChargeStation.class, tap(8));
        // Index 9 targets another app's login activity by class name; without activity checking,
        // the intent is recorded as it is.
        assertEquals("com.mygolbs.mybus.LoginActivity", tap(9).getComponent().getClassName());
        assertOpens(AtyID2CitizenNO.class, tap(10));
        assertOpens(AtyAboutUs.class, tap(11));
        Intent web = tap(12);
        assertOpens(AtyBroadCast.class, web);
        // The web entry passes the bundled html page in its "url" extra.
        assertEquals("file:///android_asset/html/index.html", web.getStringExtra("url"));
    }

    @Test
    public void appRecommendViewsDownloadWhenAppMissing() {
        // With checkActivities on, starting an intent that no activity resolves throws, so the
        // other app's login activity cannot start.
        shadowOf(main.getApplication()).checkActivities(true);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.mygolbs.com/dl/MyBus.apk"));
        // Adds an activity for http VIEW intents in the default category, so the download intent
        // can resolve.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(new ComponentName("browser", "browser.View"));
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(new ComponentName("browser", "browser.View"),
                new android.content.IntentFilter(Intent.ACTION_VIEW) {{ addDataScheme("http"); addCategory(Intent.CATEGORY_DEFAULT); }});
        Intent started = tap(9);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The started intent must view the same download address.
        assertEquals(view.getData(), started.getData());
    }

    @Test
    public void twoBackPressesWithinTwoSecondsLeave() {
        // The first press only toasts OneMoreExit.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.OneMoreExit), ShadowToast.getTextOfLatestToast());
        // A second press right away, well within two seconds, finishes the screen.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
