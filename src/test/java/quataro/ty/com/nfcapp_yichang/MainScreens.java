/*
 * A JUnit rule that builds each AtyMain fully and records its controller; after() closes every
 * recorded activity in the order it was opened, whether the test passed or failed.
 */
package quataro.ty.com.nfcapp_yichang;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import quataro.ty.com.nfcapp_yichang.control.AtyMain;

/**
 * 测试打开的 AtyMain. 测试结束时像用户离开一样关掉它们 (pause, stop, destroy): Frg_StationInfo.onPause
 * 停下公告栏的滚动计时器, 不然它一直往主线程发滚动, 滚动的动画把后面测试的时钟往前推.
 */
public final class MainScreens extends ExternalResource {
    /**
     * Kept for the lifetime of one rule instance, and each controller is closed once in after().
     */
    private final List<ActivityController<AtyMain>> opened = new ArrayList<>();

    /** 建立并显示 AtyMain */
    public AtyMain open() {
        ActivityController<AtyMain> controller = Robolectric.buildActivity(AtyMain.class).setup();
        opened.add(controller);
        return controller.get();
    }

    @Override
    protected void after() {
        for (ActivityController<AtyMain> controller : opened) {
            controller.pause().stop().destroy();
        }
    }
}
