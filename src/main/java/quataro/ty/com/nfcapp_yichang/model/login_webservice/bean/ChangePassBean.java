/*
 * Only static String constants naming the user name, old password and new password keys.
 */
package quataro.ty.com.nfcapp_yichang.model.login_webservice.bean;

/**
 * 修改密码
 */

public class ChangePassBean  {
    public static final String KEY_USERNAME = "UserName";

    public static final String KEY_PASSOLD = "PasswordOld";
    public static final String KEY_PASSNEW = "PasswordNew";
}
