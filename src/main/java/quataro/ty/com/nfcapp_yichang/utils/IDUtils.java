/*
 * Checks identity-number format, pads an id to 18 characters and encodes a name as a fixed-length
 * hex string.
 */
package quataro.ty.com.nfcapp_yichang.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import quataro.ty.com.nfcapp_yichang.utils.RSA.StringCls;

public class IDUtils {

    /**
     * Null or empty gives false; otherwise only 15 digits, or 17 digits followed by a digit, X or
     * x, is accepted.
     */
    public static boolean isID(String id) {
        boolean isOk = false;
        if (id == null || id.isEmpty()) return isOk;

        Logger.LOGD(IDUtils.class.getName(), "===> input id = " + id + "_" + id.length());
        if (15 == id.length() || 18 == id.length()) {

            Pattern idPattern = Pattern.compile("(^\\d{15}$)|(^\\d{17}([0-9]|X|x)$)");
            Matcher isMatch = idPattern.matcher(id);

            isOk = isMatch.matches();
        }
        return isOk;
    }

    /**
     * Appends spaces up to 18 characters, so a 15-character id gains three; ids of 18 or more
     * characters come back unchanged.
     */
    public static String toFullID(String id) {
        String sId = id;
        for (int i = 0; i < 18 - id.length(); i++) {
            sId += " ";
        }
        return sId;
    }

    public static String Name2Str(String sRealName) {
        String ss = "20202020202020202020";
        // The "20" pairs fill out short hex text and substring cuts long text, so the result is 20
        // characters.
        return (StringCls.StrToHex(sRealName, false) + ss).substring(0, 20);
    }
}
