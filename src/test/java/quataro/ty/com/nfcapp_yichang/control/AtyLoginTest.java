/*
 * Tests the login and registration screens against the servers started in setUp. The Screens
 * helpers type into fields, return the toast shown after a request, and read the class of the
 * activity started next; newUserName supplies the user name for each registration or failing
 * login. waiting() leaves a login request in flight with DialogFrg_Wait shown. The lifecycle tests
 * then check that the dialog is gone after the reply, even when the activity has been stopped or
 * recreated in the meantime.
 */
package quataro.ty.com.nfcapp_yichang.control;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import quataro.ty.com.nfcapp_yichang.R;
import standin.Host;
import standin.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        // Clears toast history so toastAfterRequest sees only toasts from this test.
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
        // The forgot-password link also starts AtyRegister.
        first.findViewById(R.id.tv_Forget).performClick();
        assertEquals(AtyRegister.class.getName(), startedClass(first));
        first.findViewById(R.id.tv_Register).performClick();
        Intent toRegister = shadowOf(first).getNextStartedActivity();
        assertEquals(AtyRegister.class.getName(), toRegister.getComponent().getClassName());

        // The intent from the register link is passed into the AtyRegister that is built.
        AtyRegister register = Robolectric.buildActivity(AtyRegister.class, toRegister).setup().get();
        String user = newUserName();
        type(register, R.id.et_UserName, user);
        type(register, R.id.et_Pass, "secret1");
        type(register, R.id.et_PassConfirm, "secret1");
        type(register, R.id.et_Mobile, "13800138000");
        type(register, R.id.et_Email, "zhang@example.com");
        type(register, R.id.et_RealName, "张三");
        register.findViewById(R.id.btn_register).performClick();
        // A successful registration toasts Register_Success, starts AtyMain, and finishes the
        // register screen.
        assertEquals(register.getString(R.string.Register_Success), toastAfterRequest());
        assertEquals(AtyMain.class.getName(), startedClass(register));
        assertTrue(register.isFinishing());

        // Cleared between registering and logging in, so the toast checked next comes from the
        // login.
        ShadowToast.reset();
        AtyLogin login = login(user, "secret1");
        assertEquals(login.getString(R.string.Login_Success), toastAfterRequest());
        assertEquals(AtyMain.class.getName(), startedClass(login));
        assertTrue(login.isFinishing());
    }

    /** 按下登录, 等待框显示、请求已发出 */
    private static ActivityController<AtyLogin> waiting() {
        ActivityController<AtyLogin> screen = Robolectric.buildActivity(AtyLogin.class).setup();
        type(screen.get(), R.id.et_UserName, newUserName());
        type(screen.get(), R.id.et_Pass, "nosuchpass");
        screen.get().findViewById(R.id.btn_login).performClick();
        // Runs pending fragment transactions so the wait dialog is added now, before the test
        // changes the lifecycle.
        screen.get().getSupportFragmentManager().executePendingTransactions();
        return screen;
    }

    private static boolean waitShown(AtyLogin login) {
        // The wait dialog is found by the tag made from its class name.
        return null != login.getSupportFragmentManager().findFragmentByTag(DialogFrg_Wait.class.getName());
    }

    @Test
    public void replyAfterLeavingClosesTheWaitDialog() {
        ActivityController<AtyLogin> screen = waiting();
        // 等待时用户把应用切到后台, 之后应答才到
        screen.pause().stop().saveInstanceState(new Bundle());
        // The reply arrives while the activity is stopped; the failure toast still shows and the
        // dialog is removed.
        assertEquals(screen.get().getString(R.string.Login_Fail), toastAfterRequest());
        assertFalse(waitShown(screen.get()));
    }

    @Test
    public void turningWhileWaitingClosesTheWaitDialogOnReply() {
        ActivityController<AtyLogin> screen = waiting();
        // 等待时转两次屏: 界面每次重建, 最后重建的等待框在应答后关掉
        screen.recreate();
        screen.recreate();
        // screen.get() returns the latest recreated instance, so the wait is checked on the dialog
        // of the last rebuild.
        NfcTestHost.waitFor(() -> !waitShown(screen.get()));
    }

    @Test
    public void wrongPasswordToastsLoginFail() {
        AtyLogin login = login(newUserName(), "nosuchpass");
        assertEquals(login.getString(R.string.Login_Fail), toastAfterRequest());
        // A failed login starts no other screen.
        assertNull(startedClass(login));
    }
}
