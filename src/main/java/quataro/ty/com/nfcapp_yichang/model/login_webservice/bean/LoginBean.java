/*
 * Holds a user name and password as plain mutable fields, both null until set, with getters and
 * setters, plus static constants naming the "UserName" and "Password" keys.
 */
package quataro.ty.com.nfcapp_yichang.model.login_webservice.bean;

/**
 * 登陆
 */

public class LoginBean {

    private String sUserName;
    private String sPass;

    public String getsUserName() {
        return sUserName;
    }

    public void setsUserName(String sUserName) {
        this.sUserName = sUserName;
    }

    public String getsPass() {
        return sPass;
    }

    public void setsPass(String sPass) {
        this.sPass = sPass;
    }

    public static final String KEY_USERNAME = "UserName";

    public static final String KEY_PASSWORD = "Password";

}
