/*
 * Checks the registration screen's validation and how it handles a user name that is already
 * taken. setUp fills every field with valid values, using a fresh name from Screens.newUserName,
 * so each test overrides only the fields it is about. The tests expect the screen to show one
 * error hint at a time on the field's TextInputLayout, with the mobile number checked before the
 * password confirmation. They also expect a failed check to send no request and to open no wait
 * dialog.
 */
package quataro.ty.com.nfcapp_yichang.control;

import android.support.design.widget.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.model.login_webservice.WebService_Login;
import standin.Host;
import standin.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static quataro.ty.com.nfcapp_yichang.control.Screens.newUserName;
import static quataro.ty.com.nfcapp_yichang.control.Screens.startedClass;
import static quataro.ty.com.nfcapp_yichang.control.Screens.toastAfterRequest;
import static quataro.ty.com.nfcapp_yichang.control.Screens.type;

@RunWith(RobolectricTestRunner.class)
public class AtyRegisterTest {
    private AtyRegister register;

    @Before
    public void setUp() {
        Servers.startAll();
        Host.grantPermissions();
        ShadowToast.reset();
        register = Robolectric.buildActivity(AtyRegister.class).setup().get();
        // A new name for each run keeps the register request from colliding with names that
        // earlier runs left on the server.
        type(register, R.id.et_UserName, newUserName());
        type(register, R.id.et_Pass, "secret1");
        type(register, R.id.et_PassConfirm, "secret1");
        type(register, R.id.et_Mobile, "13800138000");
        type(register, R.id.et_Email, "user@example.com");
    }

    /**
     * Error hints are set on the TextInputLayout that wraps each field, not on the EditText.
     */
    private TextInputLayout layout(int id) {
        return register.findViewById(id);
    }

    @Test
    public void fieldBreakingItsRuleShowsItsHintAndSendsNothing() {
        // Ten digits instead of eleven; together with the mismatched confirmation, two fields are
        // wrong at the same time.
        type(register, R.id.et_Mobile, "1380013800");
        type(register, R.id.et_PassConfirm, "secret2");
        register.findViewById(R.id.btn_register).performClick();
        // Only the mobile hint is expected here, because the mobile number is checked first.
        assertEquals(register.getString(R.string.MobileHint), String.valueOf(layout(R.id.TL_Mobile).getError()));

        // 手机号改对后, 下一个错误是两次密码不一致, 手机号的提示清掉
        type(register, R.id.et_Mobile, "13800138000");
        register.findViewById(R.id.btn_register).performClick();
        assertEquals(register.getString(R.string.PassWordDoNotMatch),
                String.valueOf(layout(R.id.TL_PassConfirm).getError()));
        assertFalse(layout(R.id.TL_Mobile).isErrorEnabled());
        // 没有打开 DialogFrg_Wait, 也就没有请求
        assertNull(register.getSupportFragmentManager().findFragmentByTag(DialogFrg_Wait.class.getName()));
    }

    @Test
    public void takenUserNameFailsWithoutStaleHint() {
        String taken = newUserName();
        Map<String, String> first = new HashMap<>();
        first.put("UserName", taken);
        first.put("PassWord", "other12");
        // Registers the name through WebService_Login first, so the screen's own request finds the
        // name already taken.
        WebService_Login.DoRequest(WebService_Login.ACTION_REGISTER, first);

        type(register, R.id.et_UserName, taken);
        type(register, R.id.et_PassConfirm, "secret2");
        // The first submit stops at the mismatched confirmation; correcting it and submitting
        // again must send the request and clear that hint.
        register.findViewById(R.id.btn_register).performClick();
        type(register, R.id.et_PassConfirm, "secret1");
        register.findViewById(R.id.btn_register).performClick();
        // Waits for the toast that follows the request. The screen then stays where it is and
        // opens nothing.
        assertEquals(register.getString(R.string.Register_Fail), toastAfterRequest());
        assertNull(startedClass(register));
        assertFalse(layout(R.id.TL_PassConfirm).isErrorEnabled());
    }
}
