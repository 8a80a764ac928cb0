/*
 * Only static String constants naming the "result", "Code" and "Description" keys; it holds no
 * state.
 */
package quataro.ty.com.nfcapp_yichang.model.login_webservice.bean;

/**
 * 注册
 */

public class RegisterAckBean {
    public static final String KEY_RESULT = "result";

    public static final String KEY_CODE = "Code";

    public static final String KEY_DESC = "Description";
}
