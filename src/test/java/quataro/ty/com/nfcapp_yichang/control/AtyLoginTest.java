package quataro.ty.com.nfcapp_yichang.control;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import quataro.ty.com.nfcapp_yichang.R;
import standin.Host;
import standin.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static quataro.ty.com.nfcapp_yichang.control.Screens.newUserName;
import static quataro.ty.com.nfcapp_yichang.control.Screens.startedClass;
import static quataro.ty.com.nfcapp_yichang.control.Screens.toastAfterRequest;
import static quataro.ty.com.nfcapp_yichang.control.Screens.type;

@RunWith(RobolectricTestRunner.class)
public class AtyLoginTest {

    @Before
    public void setUp() {
        Servers.startAll();
        Host.grantPermissions();
        ShadowToast.reset();
    }

    private static AtyLogin login(String user, String pass) {
        AtyLogin login = Robolectric.buildActivity(AtyLogin.class).setup().get();
        type(login, R.id.et_UserName, user);
        type(login, R.id.et_Pass, pass);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void registerThenLoginOpensMain() {
        AtyLogin first = Robolectric.buildActivity(AtyLogin.class).setup().get();
        first.findViewById(R.id.tv_Forget).performClick();
        assertEquals(AtyRegister.class.getName(), startedClass(first));
        first.findViewById(R.id.tv_Register).performClick();
        Intent toRegister = shadowOf(first).getNextStartedActivity();
        assertEquals(AtyRegister.class.getName(), toRegister.getComponent().getClassName());

        AtyRegister register = Robolectric.buildActivity(AtyRegister.class, toRegister).setup().get();
        String user = newUserName();
        type(register, R.id.et_UserName, user);
        type(register, R.id.et_Pass, "secret1");
        type(register, R.id.et_PassConfirm, "secret1");
        type(register, R.id.et_Mobile, "13800138000");
        type(register, R.id.et_Email, "zhang@example.com");
        type(register, R.id.et_RealName, "张三");
        register.findViewById(R.id.btn_register).performClick();
        assertEquals(register.getString(R.string.Register_Success), toastAfterRequest());
        assertEquals(AtyMain.class.getName(), startedClass(register));
        assertTrue(register.isFinishing());

        ShadowToast.reset();
        AtyLogin login = login(user, "secret1");
        assertEquals(login.getString(R.string.Login_Success), toastAfterRequest());
        assertEquals(AtyMain.class.getName(), startedClass(login));
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordToastsLoginFail() {
        AtyLogin login = login(newUserName(), "nosuchpass");
        assertEquals(login.getString(R.string.Login_Fail), toastAfterRequest());
        assertNull(startedClass(login));
    }
}
