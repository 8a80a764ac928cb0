/*
 * Holds five registration strings behind getter/setter pairs, with no validation.
 */
package quataro.ty.com.nfcapp_yichang.model.login_webservice.bean;

/**
 * 注册信息 (用户名, 密码, 真实姓名, 手机号, 邮箱), 以json保存在SharePreferenceLogin中
 */

public class RegisterBean {

    /**
     * The getter and setter names keep the field's s prefix, as in getsUserName.
     */
    private String sUserName;
    /**
     * Kept as a plain String, returned exactly as set.
     */
    private String sPass;
    private String sRealName;
    private String sMobile;
    private String sEmail;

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

    public String getsRealName() {
        return sRealName;
    }

    public void setsRealName(String sRealName) {
        this.sRealName = sRealName;
    }

    public String getsMobile() {
        return sMobile;
    }

    public void setsMobile(String sMobile) {
        this.sMobile = sMobile;
    }

    public String getsEmail() {
        return sEmail;
    }

    public void setsEmail(String sEmail) {
        this.sEmail = sEmail;
    }
}
