/*
 * Two shared string helpers: one checks whether a string is in an array, and one parses a double
 * without throwing on malformed numbers.
 */
package quataro.ty.com.nfcapp_yichang.utils;

/**
 * 
 *         此类用于对string字符串的一些共用操作
 */
public class StrUtil {

    /**
     * str是否是arraystrs中的一个
     */
    public static boolean isStringArraryContainString(String[] arraystrs,
                                                      String str) {
        boolean result = false;
        // A null array or a null target throws instead of returning false. Null elements inside
        // the array are fine because equals is called on str.
        if (arraystrs == null || str == null) {
            throw new NullPointerException(
                    "isStringArraryContainString param can not be null！");
        }

        for (int i = 0; i < arraystrs.length; i++) {
            if (str.equals(arraystrs[i])) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static double String2Double(String doublestr) {
        double d = 0.0;
        try {
            // "abc" yields 0.0 plus a log line, and " 3.5 " yields 3.5 because parseDouble trims
            // the text. A null argument throws NullPointerException, which this catch does not
            // handle.
            d = Double.parseDouble(doublestr);
        } catch (NumberFormatException e) {
            d = 0.0;
            e.printStackTrace();
            Logger.LOGD(StrUtil.class.getName(), "NumberFormatException = " + e.getMessage());
        }
        return d;
    }
}
