/*
 * Converts byte arrays to hex text with a lookup table and converts hex text back with
 * Character.digit; GBK text is converted through its bytes.
 */
package quataro.ty.com.nfcapp_yichang.utils.RSA;

import java.nio.charset.Charset;

/**
 * 字节数组与十六进制字符串的转换 (小写十六进制)
 * 参数 bSpace: true 时字节之间以空格分隔 (如 "0a 1b")，false 时不分隔 (如 "0a1b")
 */
public class StringCls {

    /**
     * Indexed by a nibble value from 0 to 15.
     */
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * 字节数组转十六进制字符串
     * @param b 字节数组，为null时返回null
     */
    public static String Bytes2HexString(byte[] b, boolean bSpace) {
        if (null == b) {
            return null;
        }
        // Three characters per byte fit the spaced form; the unspaced form needs only two.
        StringBuilder sb = new StringBuilder(b.length * 3);
        for (int i = 0; i < b.length; i++) {
            if (bSpace && i > 0) {
                sb.append(' ');
            }
            // The & 0x0f drops the sign extension of the shift: for the byte 0xff, -1 >> 4 is
            // still -1, and masking gives 15, so it prints "ff".
            sb.append(HEX[(b[i] >> 4) & 0x0f]).append(HEX[b[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * 十六进制字符串转字节数组，大小写均可
     */
    public static byte[] HexString2Bytes(String hex, boolean bSpace) {
        if (bSpace) {
            hex = hex.replace(" ", "");
        }
        // With an odd length the last character is dropped, e.g. "abc" gives the single byte 0xab.
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            // The input is not checked: Character.digit returns -1 for a non-hex character, so
            // "zz" gives the byte 0xff.
            b[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4)
                    | Character.digit(hex.charAt(2 * i + 1), 16));
        }
        return b;
    }

    /**
     * 字符串按GBK编码后转十六进制字符串 (一个汉字两个字节)
     */
    public static String StrToHex(String str, boolean bSpace) {
        // Example: "A" gives "41", and a Chinese character in GBK gives four hex digits.
        return Bytes2HexString(str.getBytes(Charset.forName("GBK")), bSpace);
    }
}
