/*
 * Handles a third-party top-up as a started service. Once the base class's DoNFC leaves an IsoDep,
 * a worker thread reads the card balance and public info area and stores them. It then asks the
 * backend for third-party pay offers, saves them in share and sends NFC_DO_PAUSE to outbox with
 * this service's inbox attached. The client's reply reaches DoSelect, which starts a second
 * worker. That worker gets a circle init for the chosen charge and asks the backend for the circle
 * command. DoCircle sends the command and compares balances, reporting NFC_DO_COMPLETE or
 * NFC_DO_ERROR. The share field is filled in onStartCommand and read by DoSelect, DoCircleThread
 * and DoCircle.
 */
package quataro.ty.com.nfcapp_yichang.model;

import android.content.Context;
import android.content.Intent;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quataro.ty.com.nfcapp_yichang.NFCApp;
import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.Ser_NFCBase;
import quataro.ty.com.nfcapp_yichang.model.net.Protocol;
import quataro.ty.com.nfcapp_yichang.model.net.ProtocolHandler;
import quataro.ty.com.nfcapp_yichang.utils.Logger;
import quataro.ty.com.nfcapp_yichang.utils.NFC_Util;

/**
 * 功能： 处理第三方充值的
 *
 * 详述：
 *  1、读卡后，将公交卡数据发送到后台，获取第三方充值信息
 *  2、选择后进行充值
 */

public class Ser_ThirdPayCircle extends Ser_NFCBase implements Ser_NFCBase.Handler2Service {

    private Context mContext = null ;
    private Messenger inbox = null ;
    /**
     * Filled from the application object in onStartCommand; it is null until the service has been
     * started once.
     */
    private SharePreferenceData share = null ;

    public Ser_ThirdPayCircle(){
        super();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mContext = this ;
        InitInbox();
        // The application object must be an NFCApp, or this cast throws.
        share = ((NFCApp)mContext.getApplicationContext()).getSharedata();
        return super.onStartCommand(intent, flags, startId);
    }

    private void InitInbox() {
        inbox = new Messenger(new ServiceHandler(this));
    }

    /**
     *  读取公交卡初始化操作
     * @param intent
     */
    @Override
    protected void DoNFC(Intent intent) {
        super.DoNFC(intent);
        // If the base class did not leave a card connection, no worker thread is started and no
        // status is sent.
        if (mIsoDep == null)
            return;
        // 再次启动一个线程，去处理第三方请求
        DoRequestThread();
    }

    /**
     * A missing balance or missing public info replies NFC_DO_ERROR, and the thread ends without
     * entering Looper.loop.
     */
    private void DoRequestThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                // 获取公交卡内余额
                String ack = NFCManager.GetBalance(mIsoDep);
                if (ack == null){
                    ReplyCompleteStatus(NFC_DO_ERROR);
                }else{
                    // This local copy comes from mApp and is the one passed to DoRequestThirdPay.
                    SharePreferenceData share = mApp.getSharedata();

                    try{
                        // The balance is parsed as base 16. If parsing fails, the error is logged,
                        // the previously stored balance stays, and the flow goes on to read public
                        // info.
                        int balance = Integer.parseInt(ack, 0x10);
                        share.SaveCardBalance(balance);
                    }catch (NumberFormatException e){
                        Logger.LOGD(this.getClass().getName(), "----> card balance ack error! ack is = "+
                        ack +"_ error message is:"+e.getMessage());
                    }

                    // 接着获取公共信息区
                    ack = NFCManager.GetPublicInfo(mIsoDep);
                    if (ack == null){
                        ReplyCompleteStatus(NFC_DO_ERROR);
                    }else{

                        share.SavePublicInfo(ack);

                        Logger.ShowToastL(mContext, mContext.getString(R.string.RequestThirdPayMsg));

                        DoRequestThirdPay(share);

                        Logger.QuitLooperAfterToast();
                        Looper.loop();
                    }
                }
            }
        }).start();
    }

    /**
     * 请求第三方的公交卡基本信息和公交卡余额以及公共信息区
     */
    private void DoRequestThirdPay(SharePreferenceData share) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Here the card number goes under "publishCardNO", whereas the record service's pay
        // request uses "cardNO".
        params.put("publishCardNO", share.GetPublicCardNO());// 公交卡公共交通ID
        params.put("physics_cardNO", share.GetPhysicCardNO());
        params.put("imei", NFC_Util.GetIMEI(mContext));// 终端IMEI

        // 充值前的金额要8位！
        String oldAmount = NFC_Util.to8String(Integer.toHexString(share.GetCardBalance()));

        // 包长度
        String publicData = share.GetPublicInfo();//公共信息区
        // pubLen is always two characters. A one-digit length gains a leading "0" (10 -> "0a");
        // longer ones keep their first two digits (300 -> "12c" -> "12").
        String plen = Integer.toHexString(publicData.length());
        if (plen.length() < 2) {
            // The bound is re-read after each prepend, so starting from one digit the loop runs
            // exactly once.
            for (int i = 0; i < 2 - plen.length(); i++) {
                plen = "0" + plen;
            }
        } else {
            plen = plen.substring(0, 2);
        }

        params.put("oldAmount", oldAmount);// 圈存前金额
        params.put("pubLen", plen);// 公共信息区长度
        params.put("publicdata", publicData);// 公共信息区

        // NFC_DO_PAUSE is sent after the offers are stored, whatever the request returned.
        List<Map<String, String>> result = Protocol.RequestThridPartyPayOrder(mContext, params,
                new ProtocolHandler(mContext));
       // Whatever RequestThridPartyPayOrder returned is stored unchanged before the pause is sent.
       share.SaveThirdPayMsg(result);
        ReplyCompleteStatus(NFC_DO_PAUSE);
    }

    /**
     * 重写这个函数
     * @param status
     */
    protected void ReplyCompleteStatus(int status){
        if (NFC_DO_PAUSE == status){
            if (inbox == null){
                throw new NullPointerException("inbox can not be null here!");
            }

            // Unlike the record service, this path does not check outbox for null before sending.
            Message msg = Message.obtain(null, status);

            Bundle data = new Bundle();
            data.putParcelable(KEY_INPUT_MESSENGER, inbox);
            msg.setData(data);

            try{
                outbox.send(msg);
            }catch (RemoteException e){
                e.printStackTrace();
                Logger.LOGD(this.getClass().getName(),"error:"+e.getMessage());
            }
        }else{
            super.ReplyCompleteStatus(status);
        }
    }
    @Override
    public void DoSelect(String msg) {
        System.out.println("========>service got msg = " + msg);
        // The message text is only printed; the top-up uses the share field filled at start.
        DoCircleThread(share);
    }

    @Override
    public void DoNothing(String msg) {
        // Nothing to do here
    }



    private void DoCircleThread(final SharePreferenceData share) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                // The charge amount goes to the card as hex through to8String; for example, 500
                // becomes "1f4" before that step.
                String chargemoney = NFC_Util.to8String(Integer.toHexString(share.GetChargeMoney()));
                String initMsg = NFCManager.GetCircleInitMsg(mIsoDep, chargemoney, NFC_Util.GetIMEI(mContext).substring(0, 12));// 初始化指令
                if (initMsg == null) {
                    ReplyCompleteStatus(NFC_DO_ERROR);
                    return;
                }

                // 读到信息后，即可保存起来
                share.SaveCircleInitMsg(initMsg);
                // initMsg is reused to hold the backend's circle command. If that command is null,
                // DoCircle reports NFC_DO_ERROR.
                initMsg = Protocol.RequestThirdParyPayCircle(mContext, share , new ProtocolHandler(mContext));
                // DoCircle's boolean result is ignored, because DoCircle has already sent the
                // status.
                DoCircle(mIsoDep,initMsg);
                Logger.QuitLooperAfterToast();
                Looper.loop();
            }
        }).start();
    }

    /**
     * 发送圈存指令，并根据圈存前后的余额判断是否成功
     * @param mIsoDep
     * @param circleCmd 圈存指令。
     */
    private boolean DoCircle(IsoDep mIsoDep, String circleCmd) {

        boolean result = false ;
        // Every failure path sends NFC_DO_ERROR once and returns false.
        if (mIsoDep == null || circleCmd == null) {
            ReplyCompleteStatus(NFC_DO_ERROR);
            System.out.println("----------> is null cmd");
            return result ;
        }
        // 先从 ISO-DEP 获取圈存前余额
        String old_balance = NFCManager.GetBalance(mIsoDep);
        if (old_balance == null) {
            ReplyCompleteStatus(NFC_DO_ERROR);
            return result;
        }

        // 发送圈存指令，返回TAC码
        String tac = NFCManager.Transceive(mIsoDep, NFC_Util.hexStringToBytes(circleCmd));
        if (tac == null) {
            ReplyCompleteStatus(NFC_DO_ERROR);
            return result;
        }
        // 保存TAC码
        share.SaveCardTac(tac);

        // 下面读出卡内余额，
        // 如果余额增加则交易成功！
        String new_balance = NFCManager.GetBalance(mIsoDep);
        if (new_balance == null) {
            ReplyCompleteStatus(NFC_DO_ERROR);
            return result;
        }

        int chargemoney = share.GetChargeMoney();
        // 余额是不是等于圈存前的余额+圈存的金额数目
        int ori = Integer.parseInt(old_balance, 16);
        int favor = Integer.parseInt(new_balance,16);
        if (favor == (ori + chargemoney)) {
            ReplyCompleteStatus(NFC_DO_COMPLETE);
            result = true ;
        } else {
            ReplyCompleteStatus(NFC_DO_ERROR);
        }
        return result;
    }

}
