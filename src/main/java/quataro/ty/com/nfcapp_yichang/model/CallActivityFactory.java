/*
 * Holds one public string constant whose value equals its name.
 */
package quataro.ty.com.nfcapp_yichang.model;

/**
 * Function:模块调用工厂类
 */
public class CallActivityFactory {
    public static final String ACTION_AIRPAY = "ACTION_AIRPAY";
}
