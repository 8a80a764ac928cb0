package quataro.ty.com.nfcapp_yichang.model.login_webservice.bean;

/**
 * Card type response keys
 */

public class CardTypeAckBean {

    public static final String KEY_RESULT = "result";

    public static final String KEY_CODE = "Code";

    public static final String KEY_CARDNAME = "Name";
    /**
     * Same string as KEY_CODE, so the card code and the result code share one key.
     */
    public static final String KEY_CARDCODE = "Code";

    public static final String KEY_DESC = "Description";
}
