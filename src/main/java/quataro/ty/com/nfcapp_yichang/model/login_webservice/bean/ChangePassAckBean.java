/*
 * Only static String constants naming the "result", "Code" and "Description" keys; it holds no
 * state.
 */
package quataro.ty.com.nfcapp_yichang.model.login_webservice.bean;

/**
 * 修改密码
 */

public class ChangePassAckBean {

    public static final String KEY_RESULT = "result";

    public static final String KEY_CODE = "Code";

    public static final String KEY_DESC = "Description";
}
