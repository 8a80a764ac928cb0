/*
 * Only static String constants: the key names "result", "Code", "Name", "CardCode" and
 * "Description", with no fields or methods.
 */
package quataro.ty.com.nfcapp_yichang.model.login_webservice.bean;

/**
 * Card type response keys
 */

public class CardTypeAckBean {

    public static final String KEY_RESULT = "result";

    public static final String KEY_CODE = "Code";

    public static final String KEY_CARDNAME = "Name";
    public static final String KEY_CARDCODE = "CardCode";

    public static final String KEY_DESC = "Description";
}
