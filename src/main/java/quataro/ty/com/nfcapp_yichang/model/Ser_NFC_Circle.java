/*
 * Performs an NFC top-up (circle load) on a transit card once the base service has attached the
 * card. On a worker thread with a looper, it asks the card for an initialization message built
 * from the stored charge amount and part of the IMEI. It saves that message to SharePreferenceData
 * and requests the load command from the server through Protocol.RequestCircle. DoCircle then
 * reads the balance, sends the server's command to the card, stores the returned TAC and reads the
 * balance again. It reports NFC_DO_COMPLETE only when the new balance equals the old one plus the
 * charge; every other path reports NFC_DO_ERROR.
 */
package quataro.ty.com.nfcapp_yichang.model;

import android.content.Context;
import android.content.Intent;
import android.nfc.tech.IsoDep;
import android.os.Looper;

import quataro.ty.com.nfcapp_yichang.NFCApp;
import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.Ser_NFCBase;
import quataro.ty.com.nfcapp_yichang.model.net.Protocol;
import quataro.ty.com.nfcapp_yichang.model.net.ProtocolHandler;
import quataro.ty.com.nfcapp_yichang.utils.Logger;
import quataro.ty.com.nfcapp_yichang.utils.NFC_Util;

/**
 * NFC圈存充值服务
 */

public class Ser_NFC_Circle extends Ser_NFCBase {

    private SharePreferenceData share = null;
    private Context mContext = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set before delegating to the base class, so both are in place for whatever the base does
        // with this start.
        mContext = this;
        share = ((NFCApp)getApplicationContext()).getSharedata();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void DoNFC(Intent intent) {
        super.DoNFC(intent);
        // Null here means the base found no IsoDep card, so no thread is started.
        if (mIsoDep == null)
            return;
        DoCircleThread();
    }


    /**
     * 圈存线程，所有圈存操作均在非UI线程进行
     */
    private void DoCircleThread(){

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Prepared so toasts can be created on this worker thread; QuitLooperAfterToast
                // and Looper.loop let the toast appear before the thread ends.
                Looper.prepare();

                //根据充值金额和机器IMEI生成初始化指令
                String hexChargeMoney = NFC_Util.to8String(Integer.toHexString(share.GetChargeMoney()));
                // The terminal ID is the first 12 characters of the IMEI.
                String CircleInit = NFCManager.GetCircleInitMsg(mIsoDep,hexChargeMoney,NFC_Util.GetIMEI(mContext).substring(0,12));

                if(CircleInit == null) {
                    ReplyCompleteStatus(NFC_DO_ERROR);
                    return;
                }

                String cmd = DoRequestCircleCmd(CircleInit);
                // A missing command only shows a toast here; DoCircle still runs and reports
                // NFC_DO_ERROR because cmd is null.
                if(cmd == null){
                    System.out.println("==================>");
                    Logger.ShowToastL(getBaseContext(),getString(R.string.GotCmdError));
                    System.out.println("<=================");
                }

                DoCircle(mIsoDep,cmd);
                Logger.QuitLooperAfterToast();
                Looper.loop();
            }
        }).start();

    }

    /**
     * 进行和服务器的请求，获取圈存指令
     * @param initmsg
     * @return
     */
    private String DoRequestCircleCmd(String initmsg){
        // Saved before the request because RequestCircle is handed share right after, so the
        // message is already stored there.
        share.SaveCircleInitMsg(initmsg);//保存

        String cmd = Protocol.RequestCircle(getBaseContext(),share,new ProtocolHandler(getBaseContext()));
        System.out.println("--------------> cmd is "+cmd);
        return cmd;
    }

    /**
     * 圈存操作，校验充值前后余额并上报结果
     * @param tag
     * @param cmd
     * @return
     */
    private boolean DoCircle(IsoDep tag, String cmd) {
        boolean result = false;

        if(cmd != null && tag != null){

            String sBefore = null;
            if((sBefore = NFCManager.GetBalance(tag)) == null){
                ReplyCompleteStatus(NFC_DO_ERROR);
                return  result;
            }

            String tac;
            if((tac=NFCManager.Transceive(tag,NFC_Util.hexStringToBytes(cmd))) == null) {
                ReplyCompleteStatus(NFC_DO_ERROR);
                return result;
            }

            share.SaveCardTac(tac);

            String sAfter;
            if((sAfter=NFCManager.GetBalance(tag))==null) {
                ReplyCompleteStatus(NFC_DO_ERROR);
                return result;
            }

            //如果充值成功，上报成功消息
            int iCharge  = share.GetChargeMoney();
            int iBefore = Integer.parseInt(sBefore, 16);
            int iAfter = Integer.parseInt(sAfter,16);
            // Example: if the balance before parses to 1000 and the charge is 500, the balance
            // after must parse to exactly 1500 for the load to count as complete.
            if(iAfter == iBefore + iCharge){
                result = true;
                ReplyCompleteStatus(NFC_DO_COMPLETE);
            }else{
                ReplyCompleteStatus(NFC_DO_ERROR);
            }
        }else{
            ReplyCompleteStatus(NFC_DO_ERROR);
            System.out.println("----------> is null cmd");
        }

        return result;
    }
}
