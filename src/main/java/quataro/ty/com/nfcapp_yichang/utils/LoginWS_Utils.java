package quataro.ty.com.nfcapp_yichang.utils;

import java.util.regex.Pattern;

/**
 * 登录/注册输入内容的合法性检查, 规则与提示文字 UserNameHint, PassHint, MobileHint, EmailHint 一致.
 * 字符类写明 ASCII 范围: Android 上 \w 和 \d 也匹配汉字和全角数字
 */
public class LoginWS_Utils {

    /**
     * 用户名为4-16位字母、数字或下划线
     */
    public static boolean isValidUserName(String sUserName) {
        return Pattern.matches("^[A-Za-z0-9_]{4,16}$", sUserName);
    }

    /**
     * 密码为6-16位字母或数字
     */
    public static boolean isValidPass(String sPass) {
        return Pattern.matches("^[A-Za-z0-9]{6,16}$", sPass);
    }

    /**
     * 11位手机号, 以1开头
     */
    public static boolean isValidMobile(String sMobile) {
        return Pattern.matches("^1[0-9]{10}$", sMobile);
    }

    /**
     * 邮箱地址: 名称@域名.后缀
     */
    public static boolean isValidEmail(String sEmail) {
        return Pattern.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$", sEmail);
    }
}
