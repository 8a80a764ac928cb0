/*
 * Stores card, payment and server settings for the NFC flows in one private SharedPreferences file
 * named SHAREDATA, with a save and a get method for each key. Each save opens its own editor and
 * calls commit, which writes before it returns and reports whether the write succeeded. Each get
 * returns a fixed fallback when the key was never written. The charge amount and the balance are
 * kept as decimal strings, and lists are kept as Gson JSON, then parsed back on read.
 * SavePublicInfo also cuts the issued card number out of the info and stores it, so
 * GetPublicCardNO only changes through that call.
 */
package quataro.ty.com.nfcapp_yichang.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import quataro.ty.com.nfcapp_yichang.utils.Logger;
import quataro.ty.com.nfcapp_yichang.utils.NFC_Util;

/**
 * SharePreferenceData中 实现了数据的增加、获取 存储的文件名称为：SHAREDATA
 */
public class SharePreferenceData {
    /**
     * Set once by the constructor; every accessor reads or writes through it.
     */
    private SharedPreferences share = null;
    /**
     * File name given to getSharedPreferences. It differs from the login file name, so ClearData
     * here does not touch the entries SharePreferenceLogin keeps.
     */
    public final static String SHAREDATA = "SHAREDATA";//sahre data文件
    /*-----------------------KEY VALUE LIST-----------------------------*/
    public final static String KEY_NFC_CARDNO = "NFC_CARDNO";//物理卡卡号
    /**
     * Holds the trade records as a JSON array of strings written by SaveRecord.
     */
    public final static String KEY_NFC_CARDRECORD = "KEY_NFC_CARDRECORD";//交易记录
    /**
     * The balance is kept as text rather than an int preference, so GetCardBalance has to parse it
     * with Integer.parseInt.
     */
    public final static String KEY_NFC_CARD_BALANCE = "KEY_NFC_CARD_BALANCE";//卡余额
    /**
     * Raw hex public info; saving it also writes KEY_NFC_CARD_PUBLIC_CARDNO.
     */
    public final static String KEY_NFC_CARD_PUBLIC_INFO = "KEY_NFC_CARD_PUBLIC_INFO";//卡公共信息
    private final static String KEY_CARDTYPE = "KEY_CARDTYPE";//卡钱包类型
    /**
     * Kept as text, like the balance, and parsed back by GetChargeMoney.
     */
    public final static String KEY_CHARGE_MONEY = "KEY_CHARGE_MONEY";//输入的充值金额
    /**
     * Written only through PrasePublicInfo, with the 16 characters at indexes 24 to 39 of the
     * public info.
     */
    public final static String KEY_NFC_CARD_PUBLIC_CARDNO = "KEY_NFC_CARD_PUBLIC_CARDNO";//卡公共信息里面16进制的16位卡号
    /**
     * Stored as a real boolean, not text.
     */
    public final static String KEY_ISBIGCARD = "KEY_ISBIGCARD";//判断卡绑定时是A卡还是C卡
    public final static String KEY_PAY_ORDERNO = "KEY_PAY_ORDERNO";//通联支付 订单号
    public final static String KEY_PAY_ORDERSEQ = "KEY_PAY_ORDERSEQ";//通联支付 订单流水号
    /**
     * SavePayMethod only accepts values of exactly two characters for this key.
     */
    public final static String KEY_PAYMTHOD = "KEY_PAYMTHOD";//消费选择的支付方式
    /**
     * Read through GetCircleInitMsg, which turns an empty value into null.
     */
    public final static String KEY_CIRCLE_INITMSG = "KEY_CIRCLE_INITMSG";//条件循环 初始化返回的卡交易信息
    /**
     * Boolean flag that reads false until SaveRecircle_FromBackFlag writes it.
     */
    private final static String KEY_RECIRCLE_FROMBACK = "KEY_RECIRCLE_FROMBACK";//从后台返回来的消息是否为成功信息
    /**
     * Written by SaveSwpCardPublicNO and kept apart from KEY_NFC_CARD_PUBLIC_CARDNO, so the two
     * issued card numbers can differ.
     */
    public final static String KEY_SWPCARD_PUBLICCARDNO = "KEY_SWPCARD_PUBLICCARDNO";//刷卡认证后返回的发行卡号
    /**
     * SaveTerminalCode only accepts values of exactly 12 characters for this key.
     */
    public final static String KEY_TERMIANLCODE = "KEY_TERMIANLCODE";//存放通联的终端号
    /**
     * Must start with "http" and has no fallback, so GetCommonUrlHead returns null until a value
     * is saved.
     */
    public final static String KEY_COMMONURL_HEAD = "KEY_COMMONURL_HEAD";//存放服务器的url头信息
    public final static String KEY_CARD_TAC = "KEY_CARD_TAC";//选择流程下不变的部分
    /**
     * Holds a Gson JSON array of string-to-string maps.
     */
    public final static String KEY_THIRDPAY_MSG = "KEY_THIRDPAY_MSG";//第三方支付方式
    public final static String KEY_BANKID = "KEY_BANKID";//选择流程下不变的部分
    public final static String KEY_BANKTN = "KEY_BANKTN";//选择流程下不变的部分
    /**
     * Kept apart from KEY_CIRCLE_INITMSG, but read back with the same rule that turns empty into
     * null.
     */
    private final static String KEY_PURCHASE_INITMSG = "KEY_PURCHASE_INITMSG";//用于选择充值和消费流程 初始化返回的卡交易信息
    /*--------------------------end----------------------------*/
    /**
     * 初始化构造函数
     * @param ctx 传入上下文
     */
    public SharePreferenceData(Context ctx){
        // A null context fails here at construction instead of at the first read or write.
        if(null == ctx)
        {
            throw new NullPointerException("context cannot be null!");
        }
        // MODE_PRIVATE limits the file to this application.
        share = ctx.getSharedPreferences(SHAREDATA, Context.MODE_PRIVATE);
        Logger.LOGD(getClass().getName(), "create sharepreferences!");
    }
    /**
     * 存储物理卡号 string
     * @return 是否存入成功
     */
    public boolean SavePhysicCardNO(String CardNO)
    {
        // Null and empty numbers are rejected before an editor is opened, so the stored value is
        // never blank.
        if (null == CardNO || CardNO.isEmpty()) {
            throw new NullPointerException("cardno can not be null or empty");
        }
        if(null == share){
            throw new NullPointerException("get sharepreference error!");
        }
        SharedPreferences.Editor editor = share.edit();
        // Numbers shorter than 8 characters go through NFC_Util.to8String. Longer ones keep only
        // their first 8, so "1234567890AB" is stored as "12345678".
        if (CardNO.length() < 8){
           editor.putString(KEY_NFC_CARDNO, NFC_Util.to8String(CardNO));
        }else {
            editor.putString(KEY_NFC_CARDNO, CardNO.substring(0,8));
        }
        // commit writes before it returns and gives false if the write failed.
        return editor.commit();
    }
    /**
     * 读取物理卡号 string
     * @return 卡号，非法卡号返回12345678
     */
    public String GetPhysicCardNO()
    {
        if(null == share){
            throw new NullPointerException("get sharepreference error!");
        }
        // Returns "12345678" when nothing has been saved, so a caller cannot spot a missing number
        // by checking for null.
        return  share.getString(KEY_NFC_CARDNO, "12345678");
    }
    /**
     * 保存消费记录
     * @param list
     */
    public boolean SaveRecord(List<String> list)
    {
        if(null == share){
            throw new NullPointerException("get sharepreference error!");
        }
        Gson gson = new Gson();

        // Gson turns a null list into the JSON text null, and GetRecord then reads that back as
        // null instead of an empty list.
        String gsonStr = gson.toJson(list);

        SharedPreferences.Editor editor = share.edit();
        editor.putString(KEY_NFC_CARDRECORD, gsonStr);
        return editor.commit();
    }
    /**
     * 获取消费记录
     * @return
     */
    public List<String> GetRecord()
    {
        if(null == share) {
            throw new NullPointerException("get sharepreference error!");
        }
        List<String> list = new ArrayList<String>();
        // A missing key gives the empty string, and the fresh empty list above is then returned
        // unchanged.
        String str = share.getString(KEY_NFC_CARDRECORD, "");
        if(!"".equals(str)) {
            Gson gson = new Gson();
            // The TypeToken carries the List<String> element type, so Gson builds a list of
            // strings.
            list = gson.fromJson(str, new TypeToken<List<String>>() {}.getType());
        }
        return  list;
    }
    /**
     * save the charge money
     * @param money
     * @return
     */
    public boolean SaveChargeMoney(int money)
    {
        if(null == share){
            throw new NullPointerException("get sharepreference error!");
        }
        SharedPreferences.Editor editor = share.edit();
        // Stored as text, so 500 becomes "500" and GetChargeMoney parses it back to 500.
        String mstr = ""+money;
        editor.putString(KEY_CHARGE_MONEY, mstr);
        return editor.commit();
    }
    /**
     * get charge money
     * @return
     */
    public int GetChargeMoney()
    {
        if(null == share){
            throw new NullPointerException("get sharepreference error!");
        }
        int  money = 0;
        // A missing key gives "" and the method returns 0. Text that Integer.parseInt cannot read
        // is logged and also gives 0.
        String str = share.getString(KEY_CHARGE_MONEY, "");
        if(!"".equals(str))
        {

            try {
                money = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                Logger.LOGD(getClass().getName(), "获取充值金额失败！！！");
            }
        }
        return money;
    }
    /**
     * save card balance
     * @param money
     * @return
     */
    public boolean SaveCardBalance(int money)
    {
        if(null == share){
            throw new NullPointerException("get sharepreference error!");
        }
        SharedPreferences.Editor editor = share.edit();
        // Stored as decimal text, so a negative balance such as -20 is kept as "-20" and parses
        // back unchanged.
        String mstr = ""+money;
        editor.putString(KEY_NFC_CARD_BALANCE, mstr);
        return editor.commit();
    }
    /**
     * get card balance
     * @return
     */
    public int GetCardBalance()
    {
        if(null == share){
            throw new NullPointerException("get sharepreference error!");
        }
        int  balance = 0;
        String str = share.getString(KEY_NFC_CARD_BALANCE, "");
        if(!"".equals(str))
        {
            try {
                // A parse failure leaves the balance at 0, the same value as never having saved
                // one, so 0 alone does not prove a balance was stored.
                balance = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                Logger.LOGD(getClass().getName(), "获取充值金额失败！！！");
            }
        }
        return balance;
    }
    /**
     * save card public info
     * @param info  16进制字符串 含用户身份信息、卡号、查询授权码等信息
     * @return
     */
    public boolean SavePublicInfo(String info)
    {
        if(null == share){
            throw new NullPointerException("get sharepreference error!");
        }
        SharedPreferences.Editor editor = share.edit();
        // String concatenation makes a null info into the four-character text "null".
        String mstr = ""+info;
        editor.putString(KEY_NFC_CARD_PUBLIC_INFO, mstr);
        // Runs before this editor commits. PrasePublicInfo commits the card number first through
        // its own editor. If info is null or shorter than 40 characters, the call throws and the
        // public info itself is never committed.
        PrasePublicInfo(info);
        return editor.commit();
    }
    /**
     * Length of the all-F fallback that GetPublicInfo returns.
     */
    private final static int PUBLICINFO_LEN = 90;//卡公共信息默认值为90个F
    /**
     * get card publicinfo
     * @return
     */
    public String GetPublicInfo()
    {
        if(null == share){
            throw new NullPointerException("get sharepreference error!");
        }
        String info = "";
        // The 90-character string of F is built on every call, even when a value is stored, and is
        // only used when the key is missing.
        for(int i = 0; i < PUBLICINFO_LEN;i++)
        {
            info += "F";
        }
        return share.getString(KEY_NFC_CARD_PUBLIC_INFO, info);
    }
    /**
     * 保存发行卡号
     * @param CardNO
     * @return
     */
    private boolean SavePublishCardNO(String CardNO)
    {
        if(null == share){
            throw new NullPointerException("get sharepreference error!");
        }
        SharedPreferences.Editor editor = share.edit();
        // Only PrasePublicInfo calls this, so the value is always a 16-character slice of the
        // public info.
        String mstr = ""+CardNO;
        editor.putString(KEY_NFC_CARD_PUBLIC_CARDNO, mstr);
        Logger.LOGD(getClass().getName(), "---------> 发行卡号："+mstr);
        return editor.commit();
    }
    /**
     * 获取发行卡号
     * @return
     */
    public String GetPublicCardNO()
    {
        if(null == share){
            throw new NullPointerException("get sharepreference error!");
        }
        // The fallback has 16 digits, the same length that PrasePublicInfo cuts out.
        return share.getString(KEY_NFC_CARD_PUBLIC_CARDNO, "1234567890123456");
    }
    /**
     * 解析公共信息，得到卡号
     * @param publicinfo
     */
    private void PrasePublicInfo(String publicinfo)
    {
        // substring(24,40) takes indexes 24 to 39, which is 16 characters. A 90-character info
        // gives a 16-character card number, while any info under 40 characters throws
        // StringIndexOutOfBoundsException.
        String CardNO = publicinfo.substring(24,40);
        SavePublishCardNO(CardNO);
    }
    /**
     * save the order number
     * @param orderNO
     * @return
     */
    public boolean SaveOrderNO(String orderNO)
    {
        if(null == share){
            throw new NullPointerException("get sharepreference error!");
        }
        SharedPreferences.Editor editor = share.edit();
        // A null order number is stored as the text "null"; the key is not removed.
        String mstr = ""+orderNO;
        editor.putString(KEY_PAY_ORDERNO, mstr);
        return editor.commit();
    }
    /**
     * get the orderNO
     * @return
     */
    public String GetOrderNO()
    {
        if(null == share){
            throw new NullPointerException("get sharepreference error!");
        }
        // When nothing has been saved, the method returns a fixed fallback string, not null.
        return share.getString(KEY_PAY_ORDERNO, "fake-6789012345678901234567890");
    }
    /**
     * save the orderSeq
     * @param orderSeq
     * @return
     */
    public boolean SaveOrderSeq(String orderSeq)
    {
        if(null == share){
            throw new NullPointerException("get sharepreference error!");
        }
        SharedPreferences.Editor editor = share.edit();
        // As in SaveOrderNO, null is stored as the text "null".
        String mstr = ""+orderSeq;
        editor.putString(KEY_PAY_ORDERSEQ, mstr);
        return editor.commit();
    }
    /**
     * get the orderSeq
     * @return
     */
    public String GetOrderSeq()
    {
        if(null == share){
            throw new NullPointerException("get sharepreference error!");
        }
        return share.getString(KEY_PAY_ORDERSEQ, "fake-6789012345678901234567890");
    }
    /**
     * save the pay method
     * @param payMethod 两位支付方式代码
     * @return
     */
    public boolean SavePayMethod(String payMethod)
    {
        if(null == share){
            throw new NullPointerException("get sharepreference error!");
        }
        // Any other length, such as "1" or "001", throws before an editor is opened, so a bad code
        // never replaces the saved one.
        if(null == payMethod || 2 != payMethod.length())
        {
            throw new IllegalArgumentException("payMethod can not be null and must be len == 2");
        }
        else {
            SharedPreferences.Editor editor = share.edit();
            editor.putString(KEY_PAYMTHOD, payMethod);
            return editor.commit();
        }
    }
    /**
     * get the pay method
     * @return
     */
    public String GetPayMethod()
    {
        if(null == share){
            throw new NullPointerException("get sharepreference error!");
        }
        // Returns "00" when no method has been saved.
        return share.getString(KEY_PAYMTHOD, "00");
    }
    /**
     * 保存是否为大卡的标志
     * @param isBig true大卡， false小卡
     * @return
     */
    public boolean SetIsBigCard(boolean isBig)
    {
        if(null == share){
            throw new NullPointerException("get sharepreference error!");
        }
        SharedPreferences.Editor editor = share.edit();
        editor.putBoolean(KEY_ISBIGCARD, isBig);
        return editor.commit();
    }
    /**
     * 判断卡是A还是C
     * @return true: A卡， false：C卡
     */
    public boolean isBigCard()
    {
        if(null == share){
            throw new NullPointerException("get sharepreference error!");
        }
        // Returns false when the flag was never saved or after ClearData.
        return share.getBoolean(KEY_ISBIGCARD, false);
    }
    /**
     * 存储 循环初始化后返回的 卡交易信息
     * @param msg
     */
    public boolean SaveCircleInitMsg(String msg)
    {
        if(null == share){
            throw new NullPointerException("get sharepreference error!");
        }
        SharedPreferences.Editor editor = share.edit();
        editor.putString(KEY_CIRCLE_INITMSG, msg);
        return editor.commit();
    }
    /**
     * 获取 循环初始化后返回的 卡交易信息
     * @return 未保存时返回null
     */
    public String GetCircleInitMsg()
    {
        if(null == share) {
            throw new NullPointerException("get sharepreference error!");
        }
        String ret = share.getString(KEY_CIRCLE_INITMSG, "");
        // Empty maps to null, so SaveCircleInitMsg("") and never saving both read back as null.
        if("".equals(ret))
        {
            ret = null;
        }
        return ret;
    }
    /**
     * 存储 刷卡认证后，返回的发行卡号
     * @param cardNO
     * @return
     */
    public boolean SaveSwpCardPublicNO(String cardNO)
    {
        if(null == share){
            throw new NullPointerException("get sharepreference error!");
        }
        SharedPreferences.Editor editor = share.edit();
        // Null becomes the text "null" here as well. The value is logged before the commit.
        String mstr = ""+cardNO;
        editor.putString(KEY_SWPCARD_PUBLICCARDNO, mstr);
        Logger.LOGD(getClass().getName(), "---------> 发行卡号："+mstr);
        return editor.commit();
    }
    /**
     * 获取 刷卡认证后，返回的发行卡号
     * @return
     */
    public String GetSwpCardPublicNO()
    {
        if(null == share){
            throw new NullPointerException("get sharepreference error!");
        }
        return share.getString(KEY_SWPCARD_PUBLICCARDNO, "1234567890123456");
    }
    /**
     * 存储 terminalcode
     * @param code
     * @return
     */
    public boolean SaveTerminalCode(String code)
    {
        // This check comes before the share check and needs exactly 12 characters, so "12345"
        // throws IllegalArgumentException.
        if(null == code || 12 != code.length())
        {
           throw new IllegalArgumentException("terminalcode can not be null and must be 12 len!");
        }
        if(null == share){
            throw new NullPointerException("get sharepreference error!");
        }
        SharedPreferences.Editor editor = share.edit();
        editor.putString(KEY_TERMIANLCODE, code);
        Logger.LOGD(getClass().getName(), "--------> 终端号："+code);
        return editor.commit();
    }
    /**
     * 获得 terminalcode
     * @return 终端号
     */
    public String GetTermianlcode()
    {
        if(null == share){
            throw new NullPointerException("get sharepreference error!");
        }
        // The fallback has 12 characters, the same length SaveTerminalCode requires.
        return share.getString(KEY_TERMIANLCODE, "100000000001");
    }
    /**
     * 存储 服务器的url头信息
     * @param url
     * @return
     */
    public boolean SaveCommonUrlHead(String url)
    {
        if(null == url || !url.startsWith("http"))
        {
            throw new IllegalArgumentException("url can not be null and must start with http!");
        }
        if(null == share){
            throw new NullPointerException("get sharepreference error!");
        }
        SharedPreferences.Editor editor = share.edit();
        editor.putString(KEY_COMMONURL_HEAD, url);
        return editor.commit();
    }
    /**
     * 获取 服务器的url头信息
     * @return
     */
    public String GetCommonUrlHead()
    {
        if(null == share){
            throw new NullPointerException("get sharepreference error!");
        }
        // The fallback is null, so callers must handle null until a URL is saved.
        return share.getString(KEY_COMMONURL_HEAD, null);
    }
    /**
     * 存储 选择流程下不变的部分TAC
     * @param tac
     * @return
     */
    public boolean SaveCardTac(String tac)
    {
        if(null == share){
            throw new NullPointerException("get sharepreference error!");
        }
        SharedPreferences.Editor editor = share.edit();
        // Unlike the savers that use ""+x, this stores tac as given.
        editor.putString(KEY_CARD_TAC, tac);
        return editor.commit();
    }
    /**
     * 获取 选择流程下不变的部分TAC
     * @return
     */
    public String GetCardTac()
    {
        if(null == share){
            throw new NullPointerException("get sharepreference error!");
        }
        return share.getString(KEY_CARD_TAC, null);
    }

    /**
     * 存储第三方支付方式
     * @param list
     * @return
     */
    public boolean SaveThirdPayMsg(List<Map<String,String>> list)
    {
        if(null == share){
            throw new NullPointerException("get sharepreference error!");
        }
        Gson gson = new Gson();

        String gsonStr = gson.toJson(list);
        SharedPreferences.Editor editor = share.edit();
        editor.putString(KEY_THIRDPAY_MSG, gsonStr);
        return editor.commit();
    }
    /**
     * 获取第三方支付方式
     * @return
     */
    public List<Map<String,String>> GetThirdPayMsg()
    {
        if(null == share) {
            throw new NullPointerException("get sharepreference error!");
        }
        List<Map<String,String>> list = new ArrayList<Map<String,String>>();
        String str = share.getString(KEY_THIRDPAY_MSG, "");
        if(!"".equals(str)) {
            Gson gson = new Gson();
            // Gson rebuilds each element as a string-to-string map. A missing key gives the empty
            // list built above.
            list = gson.fromJson(str, new TypeToken< List<Map<String,String>>>() {}.getType());
        }
        return  list;
    }
    /**
     * 存储bankid
     * @param bankid
     * @return
     */
    public boolean SaveBankID(String bankid)
    {
        if(null == share){
            throw new NullPointerException("get sharepreference error!");
        }
        SharedPreferences.Editor editor = share.edit();
        editor.putString(KEY_BANKID, bankid);
        return editor.commit();
    }
    /**
     * 获取bank id
     * @return
     */
    public String  GetBankID()
    {
        if(null == share){
            throw new NullPointerException("get sharepreference error!");
        }
        // Returns null until SaveBankID is called.
        return share.getString(KEY_BANKID, null);
    }
    /**
     * 存储 选择流程下不变的部分BankTN
     * @param tn
     * @return
     */
    public boolean SaveBankTN(String tn)
    {
        if(null == share){
            throw new NullPointerException("get sharepreference error!");
        }
        SharedPreferences.Editor editor = share.edit();
        editor.putString(KEY_BANKTN, tn);
        return editor.commit();
    }
    /**
     * 获取 选择流程下不变的部分BankTN
     * @return
     */
    public String GetBankTN()
    {
        if(null == share){
            throw new NullPointerException("get sharepreference error!");
        }
        // Returns null until SaveBankTN is called.
        return share.getString(KEY_BANKTN, null);
    }
    /**
     * 清除所有数据
     */
    public boolean ClearData()
    {
        // Removes every key in the SHAREDATA file in one commit, flags and JSON lists included, so
        // later gets return their fallbacks.
        SharedPreferences.Editor editor = share.edit();
        editor.clear();
        return editor.commit();
    }
    /**
     * 存储 循环初始化后返回的 卡公共信息(用于选择充值和消费流程)
     * @param msg
     */
    public boolean SavePurchaseInitMsg(String msg)
    {
        if(null == share){
            throw new NullPointerException("get sharepreference error!");
        }
        SharedPreferences.Editor editor = share.edit();
        // Stored as given, with no concatenation, so an empty msg reads back as null.
        editor.putString(KEY_PURCHASE_INITMSG, msg);
        return editor.commit();
    }
    /**
     * 获取 循环初始化后返回的 卡公共信息(用于选择充值和消费流程)
     * @return 未保存时返回null
     */
    public String GetPurchaseInitMsg()
    {
        if(null == share) {
            throw new NullPointerException("get sharepreference error!");
        }
        // Uses the same rule as GetCircleInitMsg: a missing key or an empty value returns null.
        String ret = share.getString(KEY_PURCHASE_INITMSG, "");
        if("".equals(ret))
        {
            ret = null;
        }
        return ret;
    }
    /**
     * 用于标志从消费成功返回来的界面，不要去轮询了
     * @param isOk
     */
    public boolean SaveRecircle_FromBackFlag(boolean isOk)
    {
        if(null == share){
            throw new NullPointerException("get sharepreference error!");
        }
        SharedPreferences.Editor editor = share.edit();
        // Stored as a real boolean under its own key.
        editor.putBoolean(KEY_RECIRCLE_FROMBACK, isOk);
        return editor.commit();
    }
    /**
     * 用于标志从消费成功返回来的界面，不要去轮询了
     * @return
     */
    public boolean GetRecircle_FromBackFlag()
    {
        if(null == share) {
            throw new NullPointerException("get sharepreference error!");
        }
        // Returns false when the flag was never saved or after ClearData.
        return share.getBoolean(KEY_RECIRCLE_FROMBACK, false);
    }
}
