package quataro.ty.com.nfcapp_yichang.control;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.app_update.Service_AppUpdate;
import quataro.ty.com.nfcapp_yichang.model.download_res.Ser_ResDownload;
import standin.Host;
import standin.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AtyStartTest {

    @Before
    public void setUp() {
        Servers.startAll();
        Host.grantPermissions();
        Host.bindable(Service_AppUpdate.class);
        Host.bindable(Ser_ResDownload.class);
    }

    @Test
    public void splashEndsInMain() {
        AtyStart start = Robolectric.buildActivity(AtyStart.class).setup().get();
        Host.run(500);
        assertNull(mainStarted(start));
        // 两张闪屏各 3 秒, 之后再等 3 秒
        Host.run(10000);
        assertEquals(AtyMain.class.getName(), mainStarted(start));
        assertTrue(start.isFinishing());
    }

    @Test
    public void skipGoesToMainAtOnce() {
        AtyStart start = Robolectric.buildActivity(AtyStart.class).setup().get();
        start.findViewById(R.id.btn_cancel).performClick();
        assertEquals(AtyMain.class.getName(), mainStarted(start));
        assertTrue(start.isFinishing());
    }

    private static String mainStarted(AtyStart start) {
        Intent next;
        while ((next = shadowOf(start).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(AtyMain.class.getName())) {
                return AtyMain.class.getName();
            }
        }
        return null;
    }
}
