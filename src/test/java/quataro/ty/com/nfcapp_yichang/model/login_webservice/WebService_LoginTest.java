/*
 * Robolectric tests that call WebService_Login.DoRequest against AccountServer. setUp registers a
 * new user, then the tests change its password and read back user info, pictures and card
 * categories. DoRequest returns a list of maps: for single-reply actions the first map's 'result'
 * holds a Boolean, and list actions give one map per item.
 */
package quataro.ty.com.nfcapp_yichang.model.login_webservice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quataro.ty.com.nfcapp_yichang.model.login_webservice.bean.CardTypeAckBean;
import quataro.ty.com.nfcapp_yichang.model.login_webservice.bean.ChangePassBean;
import quataro.ty.com.nfcapp_yichang.model.login_webservice.bean.LoginBean;
import quataro.ty.com.nfcapp_yichang.model.login_webservice.bean.UserInfoAckBean;
import standin.AccountServer;
import standin.Host;
import standin.Servers;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WebService_LoginTest {
    /**
     * Registered in setUp with password oldpass1, so each test works on an account of its own.
     */
    private String user;

    @Before
    public void setUp() {
        Servers.startAll();
        Host.grantPermissions();
        // 账户服务在整个 JVM 里只启动一次, 每个测试注册自己的用户
        user = "u" + Long.toString(System.nanoTime(), 36);
        Map<String, String> reg = new HashMap<>();
        reg.put("UserName", user);
        reg.put("PassWord", "oldpass1");
        reg.put("RealName", "张三");
        reg.put("Mobile", "13800138000");
        reg.put("Email", "ZhangSan@Example.com");
        // The first reply map's result must be true, or the test stops before any test method
        // runs.
        assertEquals(true, WebService_Login.DoRequest(WebService_Login.ACTION_REGISTER, reg).get(0).get("result"));
    }

    /**
     * Pairs the varargs as key then value, for example ('a','1','b','2') gives {a=1, b=2}; an odd
     * count throws ArrayIndexOutOfBoundsException on the last key.
     */
    private Object request(String action, String... keysAndValues) {
        Map<String, String> param = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            param.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return WebService_Login.DoRequest(action, param).get(0).get("result");
    }

    /**
     * Logs in as the user from setUp and returns the result flag.
     */
    private Object login(String pass) {
        return request(WebService_Login.ACTION_LOGIN, LoginBean.KEY_USERNAME, user, LoginBean.KEY_PASSWORD, pass);
    }

    @Test
    public void changedPasswordReplacesTheOld() {
        assertEquals(true, request(WebService_Login.ACTION_CHANGEPASS, ChangePassBean.KEY_USERNAME, user,
                ChangePassBean.KEY_PASSOLD, "oldpass1", ChangePassBean.KEY_PASSNEW, "newpass2"));
        // Logging in with both the new and the old password shows that AccountServer replaced the
        // stored password and does not accept either one.
        assertEquals(true, login("newpass2"));
        assertEquals(false, login("oldpass1"));
    }

    @Test
    public void userPicAndCategoryRepliesKeepTheirValues() {
        Map<String, String> param = new HashMap<>();
        param.put(LoginBean.KEY_USERNAME, user);
        param.put(LoginBean.KEY_PASSWORD, "oldpass1");
        // The user action takes the name and password under the LoginBean keys and returns the
        // account fields in its first map.
        Map<String, Object> info = WebService_Login.DoRequest(WebService_Login.ACTION_USER, param).get(0);
        assertEquals("张三", info.get(UserInfoAckBean.KEY_REALNAME));
        assertEquals("ZhangSan@Example.com", info.get(UserInfoAckBean.KEY_EMAIL));

        // These list actions are sent with a null parameter map; item 1 is compared to check that
        // each map stays at its item's index.
        List<Map<String, Object>> pics = WebService_Login.DoRequest(WebService_Login.ACTION_PIC, null);
        assertEquals(AccountServer.pics.size(), pics.size());
        assertEquals(AccountServer.pics.get(1).url, pics.get(1).get("url"));

        // 卡类型代码不能盖掉应答码
        List<Map<String, Object>> types = WebService_Login.DoRequest(WebService_Login.ACTION_CARDTYPE, null);
        assertEquals(AccountServer.categories.size(), types.size());
        // The reply code, 0000 for success, is copied onto each category map.
        assertEquals("0000", types.get(0).get(CardTypeAckBean.KEY_CODE));
        assertEquals(AccountServer.categories.get(0).code, types.get(0).get(CardTypeAckBean.KEY_CARDCODE));
        assertEquals(AccountServer.categories.get(0).name, types.get(0).get(CardTypeAckBean.KEY_CARDNAME));
    }
}
