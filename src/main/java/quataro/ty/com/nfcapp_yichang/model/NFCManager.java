/*
 * Wraps the Android NFC adapter and an IsoDep card connection so the app can talk to a transit
 * card using hex APDU strings. An activity creates one instance and calls OnResume and OnPause to
 * turn foreground dispatch on and off. The static helpers then take the IsoDep from a received
 * Intent through attachCard. Most card operations build a hex command and pass it to Transceive,
 * which connects on demand, sends the command and returns the response as hex with the trailing
 * 9000 status removed, or null on any failure. Verify, and through it GetRecord, instead require
 * the tag to be connected already.
 */
package quataro.ty.com.nfcapp_yichang.model;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import quataro.ty.com.nfcapp_yichang.utils.Logger;
import quataro.ty.com.nfcapp_yichang.utils.NFC_Util;

/** NFC管理类，主要支持公交卡的钱包充值 */
public class NFCManager {

    public static final String TAG = "NFCManager";
    private Activity  mActivity = null;
    private NfcAdapter mNfcAdapter = null;
    private PendingIntent mPendingIntent = null;

    //应用区
    public static final String ROOT_APPLET_CMD = "00a40000023f00";//选择根区
    public static final String MONEY_APPLET_CMD = "00a40000021002";//选择钱包区
    public static final String NUMBER_APPLET_CMD = "00a40000021003";//选择卡号区
    public static final String YEAR_APPLET_CMD = "00a40000021004";//选择年审区

    public static final String VERIFY_PIN = "123456";
    /**
     * Verify appends VERIFY_PIN to this header to form the PIN verification command.
     */
    public static final String VERIFY = "0020000003";

    public static final String MONEY_CMD = "805c000204";//查询钱包余额

    public static final String PURCHASE_INITMSG_CMD_HEAD = "805001020B01";//初始化消费指令
    public static final String CIRCLE_INITMSG_CMD_HEAD = "805000020B01";//初始化圈存指令

    //读记录指令
    public static final String READ_RECORD_HEAD = "00b2";
    /**
     * GetRecord places a two-digit hex record number between READ_RECORD_HEAD and this tail.
     */
    public static final String READ_RECORD_TAIL = "c400";

    //读普通文件指令
    public static final String READ_COMMON_CMD = "00b0950000";

    //获取随机数指令
    public static final String RANDOM_CMD = "0084000004";


    /**
     * GetRecord reads records 1 through this value. The number is written as "0" plus
     * Integer.toHexString, so a value above 15 would produce a three-digit field.
     */
    private static final int MAX_RECORD = 10;//最大记录数



    /**
     * The PendingIntent targets this same activity class with FLAG_ACTIVITY_SINGLE_TOP, so a
     * dispatched tag reaches the running activity instead of stacking a new one. mNfcAdapter stays
     * null on a device without NFC, and OnPause, OnResume and isEnable all check for that.
     */
    public NFCManager(Activity activity) {
        this.mActivity = activity;

        Logger.LOGD(TAG,"===> nfcadatpter ====== "+NfcAdapter.getDefaultAdapter(activity));
        mNfcAdapter =NfcAdapter.getDefaultAdapter(activity);
        mPendingIntent = PendingIntent.getActivity(mActivity,0,
                new Intent(mActivity,mActivity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),0);
    }

    /**
     * Must be called from the activity's onPause, because Android allows foreground dispatch only
     * while the activity is resumed.
     */
    public void OnPause(){
        if(mNfcAdapter!=null){
            mNfcAdapter.disableForegroundDispatch(mActivity);
        }
    }

    /**
     * Null filters and tech lists send every discovered tag to this activity while it is in front.
     */
    public void OnResume(){
        if(mNfcAdapter!=null){
            mNfcAdapter.enableForegroundDispatch(mActivity,mPendingIntent,null,null);
        }
    }

    public boolean isEnable(){
        return mNfcAdapter!=null && mNfcAdapter.isEnabled();
    }

    /**
     * Returns null when the Intent carries no tag; IsoDep.get also returns null for a tag without
     * IsoDep support.
     */
    public static IsoDep attachCard(Intent intent){
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if(tag!=null){
            return IsoDep.get(tag);
        }
        return null;
    }

    /**
     * Returns the tag UID as hex, or null for a null tag or an empty ID.
     */
    public static String getCardId(IsoDep tag){
        if(tag != null){
            byte[] ids = tag.getTag().getId();
            if(ids!=null && ids.length>0){
                return NFC_Util.toHexString(ids,0,ids.length);
            }
        }
        return null;
    }

    /**
     * A failure while closing is only logged, so callers can call this at the end of every session
     * without handling exceptions.
     */
    public static  void disconnect(IsoDep tag) {
        try {
            if (tag != null) {
                tag.close();
            }
            Logger.LOGD(TAG,"读写完成，主动断开卡片！");
        } catch (Exception e) {
            Logger.LOGD(TAG,"error: " + e.getMessage());
        }
    }


    /**
     * Connects only when needed and then sets a 30-second timeout. An IOException is logged and
     * swallowed, so the failure only shows up when the next transceive returns null.
     */
    private static void DoConnect(IsoDep tag){
        if(!tag.isConnected()){
            try {
                tag.connect();
                tag.setTimeout(30000);
            } catch (IOException e) {
                e.printStackTrace();
                Logger.LOGD(TAG, "NFC DoConnect tag error! error message = " + e.getMessage());
            }
        }
    }


    /**
     * Uses the same on-demand connect as DoConnect, then sends the raw APDU. Any exception,
     * including a card taken away mid-command, yields null instead of propagating.
     */
    private static byte[] transceiveApdu(IsoDep tag, byte[] cmd ) {
        if (tag != null) {
            try {
                if(!tag.isConnected()){
                    tag.connect();
                    tag.setTimeout(30000);
                }

                Logger.LOGD(TAG,NFC_Util.toHexString(cmd,0,cmd.length));

                return tag.transceive(cmd);
            } catch (Exception e) {
                Logger.LOGD(TAG,"error: " + e.getMessage());
            }
        }
        return null;
    }


    /**
     * 对cmd进行发送，获取数据flag
     * @param tag
     * @param cmd
     * @return flag   null：请求卡片出现失败
     */
    public static String Transceive(IsoDep tag,byte[] cmd){
        // A null from transceiveApdu and a status other than 9000 both become null here, so
        // callers cannot tell the two apart.
        return AckCheckRemoveTail(transceiveApdu(tag,cmd));
    }


    /**
     * 返回数据正确验证
     * 返回数据的最后两字节 为 0x9000 验证通过
     * @param ack  返回的byte[]
     * @return
     */
    public static boolean AckCheck(byte[] ack){
        if(ack == null){
            Logger.LOGD(TAG,"ack is null, can not check!");
            return false;
        }else{
            Logger.LOGD(TAG,"--->"+(-112==ack[ack.length-2])+"_"+(ack[ack.length-1]==0));
            // -112 is the signed Java byte value of 0x90, so this line tests for the status bytes
            // 90 00.
            return (-112==ack[ack.length-2] && ack[ack.length-1]==0);
        }

    }

    /**
     * 返回的byte[]转化为String，并去除后两位的0x9000
     * @param ack
     * @return
     */
    public static String AckCheckRemoveTail(byte[] ack){
        String flag = null;

        if (null != ack) {
            Logger.LOGD(TAG,"ack =" + NFC_Util.toHexString(ack,0,ack.length));
        }else{
            Logger.LOGD(TAG,"ack is null");
        }

        if(AckCheck(ack)){
            // Drops the two status bytes; for example, a six-byte response yields the hex of its
            // first four bytes.
            flag = NFC_Util.toHexString(ack,0,ack.length-2);
            Logger.LOGD(TAG,"ack removetail =" + flag);
        }
        return flag;
    }

    /**
     * 获取交易记录
     *
     * 业务请使用该接口，可获取最新交易记录
     *
     * @param tag
     * @return：空集合（记录不存在或接口错误）；集合不为空，则返回记录
     */
    public static List<String> GetRecord(IsoDep tag){
        if (tag == null) {
            throw new NullPointerException("tag can not be null!");
        }
        List<String> list = new ArrayList<>();
        // The result is ignored. Verify sends only when the tag is already connected, and the
        // isConnected check below decides whether any records are read.
        Verify(tag);
        if(tag.isConnected()){

            String head = READ_RECORD_HEAD;
            String tail = READ_RECORD_TAIL;
            String cmd = null;
            String resp = null;

            for (int i = 1; i <= MAX_RECORD; i++) {
                // For i = 3 this builds "00b203c400"; for i = 10 it builds "00b20ac400".
                cmd = head + "0" + Integer.toHexString(i) + tail;
                resp = Transceive(tag, NFC_Util.hexStringToBytes(cmd));
                // A record that fails or returns a status other than 9000 is skipped, so the list
                // can have gaps and is empty when no read succeeds.
                if(resp!=null)
                    list.add(resp);
            }

            Logger.LOGD(TAG,"===> list size ===  "+list.size());
        }else{
            Logger.LOGD(TAG,"卡片出现中断，请重试！");
        }


        return list;
    }

    /**
     * 查询余额
     *
     * @param tag
     * @return 余额正确返回；((null))标示中间过程出错
     */
    public static  String GetBalance(IsoDep tag){
        if (tag == null) {
            throw new NullPointerException("tag can not be null!");
        }

        // Returns the balance data as a hex string, which Ser_NFC_Circle parses with radix 16.
        return Transceive(tag,NFC_Util.hexStringToBytes(MONEY_CMD));
    }

    /**
     * 获取相关住建部个人信息
     * @param tag
     * @return null 出错
     */
    public static String GetPublicInfo(IsoDep tag){
        if(tag == null){
            throw new NullPointerException("tag can not be null!");
        }

        return Transceive(tag,NFC_Util.hexStringToBytes(READ_COMMON_CMD));

    }

    /**
     * 获取圈存初始化指令
     *
     * @param tag
     * @param hexMoney：16进制格式的金额字符串
     * @param TerminalID：终端机id
     * @return 初始化指令
     */
    public static String GetCircleInitMsg(IsoDep tag,String hexMoney,String TerminalID){
        if(tag == null){
            throw new NullPointerException("tag can not be null!");
        }

        // No length check is made: hexMoney and TerminalID are concatenated as given, so the
        // caller must supply correctly sized hex fields.
        String cmd = CIRCLE_INITMSG_CMD_HEAD+hexMoney+TerminalID;

        return Transceive(tag,NFC_Util.hexStringToBytes(cmd));
    }

    /**
     * 选择应用区
     * @param tag
     * @param cmd cmd不是根区、1002、1003、1004区的选择指令时抛出IllegalArgumentException
     * @return
     */
    public static String SelectApplet(IsoDep tag, String cmd){

        if(tag == null)
            throw new NullPointerException("tag can not be null!");

        // Only the four selection constants are accepted. The comparison is an exact string match,
        // so letter case matters.
        if(!(ROOT_APPLET_CMD.equals(cmd) || MONEY_APPLET_CMD.equals(cmd) || NUMBER_APPLET_CMD.equals(cmd) || YEAR_APPLET_CMD.equals(cmd)))
            throw new IllegalArgumentException("当前仅支持1002，1003, 1004区！");

        DoConnect(tag);

        return Transceive(tag, NFC_Util.hexStringToBytes(cmd));
    }


    /**
     * 进行卡片的安全验证
     * 当Pin为 123456 且 验证成功 返回true
     * 其他均返回False
     *
     * @param tag ：
     * @return
     */
    public static boolean Verify(IsoDep tag){
        if (tag == null) {
            throw new NullPointerException("tag can not be null!");
        }else{
            // Unlike the other commands, this one does not connect on demand.
            if(!tag.isConnected()){
                Logger.LOGD(TAG,"卡片出现中断，请重试！");
                return false;
            }else{
                String cmd = VERIFY + VERIFY_PIN;

                return AckCheck(transceiveApdu(tag,NFC_Util.hexStringToBytes(cmd)));
            }
        }

    }

    /**
     * 获取消费初始化指令
     * @param tag
     * @param hexMoney
     * @param TerminalID
     * @return
     */
    public static String GetPurchaseInitMsg(IsoDep tag,String hexMoney,String TerminalID){
        if(tag == null)
            throw new NullPointerException("tag can not be null!");
        // Built the same way as GetCircleInitMsg, but with the purchase header.
        String cmd = PURCHASE_INITMSG_CMD_HEAD+hexMoney+TerminalID;

        return Transceive(tag,NFC_Util.hexStringToBytes(cmd));
    }

}
