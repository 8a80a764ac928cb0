/*
 * One Robolectric test: it sets the installed package's version name in the shadow package
 * manager, then builds AtyAboutUs and checks the text of the version label.
 */
package quataro.ty.com.nfcapp_yichang.control;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quataro.ty.com.nfcapp_yichang.R;
import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AtyAboutUsTest {

    @Before
    public void setUp() {
        // Permissions are granted before any activity is built.
        Host.grantPermissions();
    }

    @Test
    public void showsInstalledVersion() {
        // 一个不同于取不到版本时的默认值 "1.0" 的版本号
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "2.3.1";
        AtyAboutUs aty = Robolectric.buildActivity(AtyAboutUs.class).setup().get();
        assertEquals("版本号：2.3.1", ((TextView) aty.findViewById(R.id.tv_version)).getText().toString());
    }
}
