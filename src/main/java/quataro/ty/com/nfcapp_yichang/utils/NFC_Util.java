/*
 * Small helpers for the NFC screens: hex conversion that delegates to StringCls, zero-padding, a
 * device identifier, order numbers built from that identifier and a process-wide counter,
 * fen-to-yuan formatting, and NFC adapter checks.
 */
package quataro.ty.com.nfcapp_yichang.utils;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.Locale;

import quataro.ty.com.nfcapp_yichang.utils.RSA.StringCls;

/**
 * NFC相关的工具方法
 */
public class NFC_Util {

    /**
     * Shared by every GetOrderNO call in the process and starts at 0 on each start; it wraps from
     * 9999 back to 0.
     */
    private static int iOrderCount = 0;//订单号序号

    /**
     * 字节数组的一段转为十六进制字符串 (小写)
     */
    public static String toHexString(byte[] b, int off, int len) {
        // Arrays.copyOfRange pads with zero bytes when off+len runs past the end of b.
        return StringCls.Bytes2HexString(Arrays.copyOfRange(b, off, off + len), false);
    }

    /**
     * 十六进制字符串转字节数组，大小写均可
     */
    public static byte[] hexStringToBytes(String hex) {
        // An odd-length string loses its last character, because StringCls makes length/2 bytes.
        return StringCls.HexString2Bytes(hex, false);
    }

    /**
     * 左补'0'至8位，如 "5dc" -> "000005dc"
     */
    public static String to8String(String s) {
        // A string of eight or more characters comes back unchanged, not cut to eight.
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() < 8) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    /**
     * 获取设备IMEI，前12位用作终端号，必须为十六进制字符
     * 设备不提供时 (无权限、Android 10以上)，用ANDROID_ID的前15位代替，不足补'0'
     */
    public static String GetIMEI(Context ctx) {
        String imei = null;
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (null != tm) {
                imei = tm.getDeviceId();
            }
        } catch (SecurityException e) {
            Logger.LOGD(NFC_Util.class.getName(), "get device id error: " + e.getMessage());
        }
        // An ID shorter than 12 characters is treated like no ID, so GetOrderNO can always take
        // the last 12.
        if (null == imei || imei.length() < 12) {
            String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Appending fifteen zeros before cutting covers a null or short ANDROID_ID, e.g. an
            // 8-character id gives that id plus seven zeros.
            imei = ((null == id ? "" : id) + "000000000000000").substring(0, 15);
        }
        return imei;
    }

    /**
     * 生成新的30位订单号: yyyyMMddHHmmss(14) + IMEI后12位 + 4位序号
     */
    public static synchronized String GetOrderNO(Context ctx) {
        String imei = GetIMEI(ctx);
        // The first call in a process gives 0001, and the call after 9999 gives 0000.
        iOrderCount = (iOrderCount + 1) % 10000;
        // 14 timestamp digits, the last 12 characters of the ID and 4 counter digits give 30
        // characters; a 15-character ID contributes characters 4 to 15.
        return DataUtil.getYYYYMMddHHmmss() + imei.substring(imei.length() - 12)
                + String.format(Locale.ENGLISH, "%04d", iOrderCount);
    }

    /**
     * 分转元，保留两位小数，如 1050 -> "10.50"
     */
    public static String TransFen2Yuan(int fen) {
        // Example: 5 gives "0.05" and 123456 gives "1234.56"; Locale.ENGLISH keeps the dot as the
        // decimal separator.
        return String.format(Locale.ENGLISH, "%.2f", fen / 100.0);
    }

    /**
     * NFC是否存在并已开启
     */
    public static boolean getNFCStatus(Context ctx) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(ctx);
        return null != adapter && adapter.isEnabled();
    }

    /**
     * 打开系统NFC设置界面
     */
    public static void StartNFCSetting(Context ctx) {
        ctx.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
    }
}
