/*
 * Only static String constants: the result, code and description keys, plus keys naming mobile,
 * email and real name.
 */
package quataro.ty.com.nfcapp_yichang.model.login_webservice.bean;

/**
 * 获取用户信息
 */

public class UserInfoAckBean {
    public static final String KEY_RESULT = "result";

    public static final String KEY_CODE = "Code";

    public static final String KEY_DESC = "Description";

    public static final String KEY_MOBILE = "Mobile";
    public static final String KEY_EMAIL = "Email";
    public static final String KEY_REALNAME = "RealName";
}
