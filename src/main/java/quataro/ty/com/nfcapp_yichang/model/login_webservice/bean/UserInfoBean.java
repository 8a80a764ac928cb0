/*
 * Only two static String constants, naming the user name and password keys.
 */
package quataro.ty.com.nfcapp_yichang.model.login_webservice.bean;

/**
 * 获取用户信息
 */

public class UserInfoBean {
    public static final String KEY_USERNAME = "UserName";
    public static final String KEY_PASSWORD = "Password";

}
