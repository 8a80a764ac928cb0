/*
 * Runs the card-initialisation step as a started service and, when the client replies, carries out
 * a top-up on the same card. After the base class's DoNormal, a worker thread first reads the
 * card's transaction records. It then reads two zero-amount init messages, stores all of them in
 * share, and asks the backend whether this card has a failed top-up order. If it does, that order
 * is written to the local database. It then sends NFC_DO_PAUSE to outbox with the service's own
 * inbox attached. DoSelect then starts a second worker, which verifies the card and fetches a
 * circle command from the backend. DoCircle sends that command and compares balances, ending in
 * NFC_DO_COMPLETE or NFC_DO_ERROR. mIsoDep, share and outbox are not declared here and are read
 * from the base class side.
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

import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.Ser_NFCBase;
import quataro.ty.com.nfcapp_yichang.control.AtyNFCInit;
import quataro.ty.com.nfcapp_yichang.model.net.Protocol;
import quataro.ty.com.nfcapp_yichang.model.net.ProtocolHandler;
import quataro.ty.com.nfcapp_yichang.utils.Logger;
import quataro.ty.com.nfcapp_yichang.utils.NFC_Util;

public class Ser_NFC_Record extends Ser_NFCBase implements Ser_NFCBase.Handler2Service{

    /**
     * Set to the service itself in onStartCommand and used for IMEI lookups, string resources and
     * the local order database; it is null before the first start.
     */
    private Context mContext = null;

    /**
     * Messenger around a ServiceHandler bound to this service; it travels with NFC_DO_PAUSE so the
     * client has an address to reply to.
     */
    private Messenger inbox = null ;// 自身

    public Ser_NFC_Record(){
        super();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mContext = this ;
        // The inbox must exist before any ReplyCompleteStatus(NFC_DO_PAUSE), because that method
        // throws when inbox is null.
        InitInbox();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void InitInbox() {
        // Each start builds a fresh Messenger, but every one of them is bound to this same service
        // instance.
        inbox = new Messenger(new ServiceHandler(this));
    }

    @Override
    protected void DoNormal() {
        // The base class's DoNormal runs before the worker thread starts, and the thread then
        // reads mIsoDep.
        super.DoNormal();

        // Card I/O and network calls run on this worker thread. Looper.prepare gives it a message
        // queue; once the work is done Looper.loop handles its messages (e.g. a network error
        // toast) until the looper quits, and the thread ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                // 获取交易记录
                List<String> records = NFCManager.GetRecord(mIsoDep);
                if (records.isEmpty()) {
                }
                share.SaveRecord(records);

                // 获取圈存初始化指令
                String ack = NFCManager.GetCircleInitMsg(mIsoDep, "00000000", NFC_Util.GetIMEI(mContext).substring(0, 12)); // 初始化指令
                if (ack == null) {
                    // Returning here skips Looper.loop, so after an error the thread simply ends.
                    ReplyCompleteStatus(NFC_DO_ERROR);
                    return;
                }
                share.SaveCircleInitMsg(ack);

                // 消费初始化指令
                ack = NFCManager.GetPurchaseInitMsg(mIsoDep, "00000000", NFC_Util.GetIMEI(mContext).substring(0, 12)); // 初始化指令
                if (ack == null) {
                    ReplyCompleteStatus(NFC_DO_ERROR);
                    return;
                }
                share.SavePurchaseInitMsg(ack);

                // 检测圈存失败记录
                DoReqeustCircleFailOrder_FromBack();
                // NFC_DO_PAUSE is sent only after the backend check has finished, so the saved
                // records, init messages and fail flag are all in place by then.
                ReplyCompleteStatus(NFC_DO_PAUSE);
                Logger.QuitLooperAfterToast();
                Looper.loop();
            }
        }).start();
    }

    /**
     * 针对在Activity初始化过程中。圈存失败。获取到圈存失败的记录数据后  的圈存操作
     */
    private void DoReqeustCircleFailOrder_FromBack() {

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("cardNO", share.GetPublicCardNO());// 公交卡公共交通ID
        params.put("physics_cardNO", share.GetPhysicCardNO());
        params.put("imei", NFC_Util.GetIMEI(mContext));// 终端IMEI
        params.put("orderNO", NFC_Util.GetOrderNO(mContext));// 圈存订单号
        params.put("orderSeq", NFC_Util.GetOrderNO(mContext));// 流水序列号
        params.put("orderAmount", "00000000");// 圈存金额
        // The stored balance goes out as hex through to8String; for example, a balance of 1000 is
        // "3e8" before that step.
        params.put("oldAmount", NFC_Util.to8String(Integer.toHexString(share.GetCardBalance())));
        params.put("circleinit", share.GetCircleInitMsg());// 圈存指令
        params.put("purchaseinit_data", share.GetPurchaseInitMsg());// 消费初始化指令

        // 包长度
        String publicData = share.GetPublicInfo();// 公共信息区
        // Counts characters of the public-info string, not bytes. Only a one-digit result is
        // padded: 10 gives "0a", 26 gives "1a", and 300 is sent as "12c".
        String plen = Integer.toHexString(publicData.length());
        if (plen.length() < 2) {
            plen = "0" + plen;
        }

        // 公共信息区长度
        params.put("pubLen", plen);
        params.put("publicdata", publicData);
        params.put("payType", "00");// 充值方式

        // Both values are stored in share before the backend is called.
        share.SaveOrderNO(params.get("orderNO"));// 保存订单号
        share.SaveOrderSeq(params.get("orderSeq"));// 保存流水号
        share.SaveRecircle_FromBackFlag(false);
        String ack = Protocol.RequestPay(getBaseContext(), params, new ProtocolHandler(this));
        /*
         * 返回：返回码(4)+订单号(30)+8位数据+2位数据
         * 1210 操作失败
         * 1211 存在圈存失败的订单
         */

        if (ack != null) {
            if (ack.startsWith("1210")) { // 操作失败
                share.SaveRecircle_FromBackFlag(false);
            } else if (ack.startsWith("1211")) { // 存在圈存失败的订单，写入数据库

                // The order is looked up by public card number plus the 30-character order number.
                // The same 30 characters go into both order positions of the insert or update
                // call, with characters 42-44 placed before 34-42.
                if (!AtyNFCInit.QueryUnCircle_OrderNOAndCardID(mContext,
                        share.GetPublicCardNO(),ack.substring(4, 34) // 订单号
                        )) {// 数据库中没有该订单，插入
                    AtyNFCInit.InsertOrder_Servive(mContext,
                            ack.substring(4, 34),ack.substring(4, 34),
                            ack.substring(42, 44),
                            ack.substring(34, 42),
                            share.GetPublicCardNO());
                    // The toast appears only when the order was newly inserted, not when an
                    // existing row is updated.
                    String str = mContext.getString(R.string.HaveFailCircleRecord);
                    Logger.ShowToastL(mContext, str);
                }else{// 说明该充值记录在数据库中已经存在了。只是没有置位而已
                    AtyNFCInit.UpdateOrderCircleFail_FromBack(mContext,
                            ack.substring(4, 34),ack.substring(4, 34),
                            ack.substring(42, 44),
                            ack.substring(34, 42),
                            share.GetPublicCardNO());
                }
                // The flag is cleared before each request and turns true only on 1211.
                share.SaveRecircle_FromBackFlag(true);
            }
        }

    }

    @Override
    public void DoSelect(String msg) {
        // The incoming text is ignored; any reply routed here starts the top-up thread.
        DoCircleThread();
    }

    @Override
    public void DoNothing(String msg) {
    }

    /**
     * NFC_DO_PAUSE goes straight to outbox with this service's inbox attached, so the receiver can
     * answer with DoSelect. All other statuses are handled by the base class.
     */
    protected void ReplyCompleteStatus(int status){

        if (NFC_DO_PAUSE == status){
            if (inbox == null){
                throw new NullPointerException("inbox can not be null here!");
            }

            // The Message has no target handler, and what is set to the status code; outbox
            // delivers it to the client.
            Message msg = Message.obtain(null, status);

            Bundle data = new Bundle();
            data.putParcelable(KEY_INPUT_MESSENGER, inbox);
            msg.setData(data);

            // Both null checks throw on the worker thread that called this method, not on the
            // client's side.
            if (outbox == null){
                Logger.LOGD(getClass().getName(), "outbox is null!");
                throw new NullPointerException("out can not be null");
            }
            try{
                outbox.send(msg);
            }catch (RemoteException e){
                e.printStackTrace();
                Logger.LOGD(getClass().getName(),"error:"+e.getMessage());
            }
        }else{
            super.ReplyCompleteStatus(status);
        }
    }

    /**
     * 上传APP本地信息，然后之后返回充值指令
     */
    private void DoCircleThread() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                Looper.prepare();
                // 校验不通过则直接返回失败
                if (!NFCManager.Verify(mIsoDep)){
                    ReplyCompleteStatus(NFC_DO_ERROR);
                    return ;
                }else {
                    // The charge amount is turned into hex and passed through to8String; for
                    // example, 500 becomes "1f4" before padding.
                    String money = NFC_Util.to8String(Integer.toHexString(share.GetChargeMoney()));
                    String ack = NFCManager.GetCircleInitMsg(mIsoDep, money ,
                            NFC_Util.GetIMEI(mContext).substring(0,12)); // 初始化指令
                    if (ack == null) {
                        ReplyCompleteStatus(NFC_DO_ERROR);
                        return;
                    }
                    // 上传圈存初始化信息，然后下载充值指令
                    ack = DoRequestCircleCmd(ack);

                    if (ack == null) {
                        Logger.ShowToastL(getBaseContext(), getString(R.string.GotCmdError));
                        ReplyCompleteStatus(NFC_DO_ERROR);
                    } else if (ack.startsWith("1308")) {
                        AtyNFCInit.UpdateDBCircleStatus(mContext,
                                ack.substring(4), // 因为1308+订单号
                                true,
                                "ffffffff");
                        Logger.ShowToastL(getBaseContext(), getString(R.string.AlreadyCirclebyOther));
                        ReplyCompleteStatus(NFC_DO_ERROR);
                    } else{
                        // 执行圈存
                        DoCircle(mIsoDep,ack);
                    }
                    Logger.QuitLooperAfterToast();
                    Looper.loop();
                }
            }
        }).start();
    }

    /**
     * 请求后台，获得圈存指令
     * @return
     */
    private String DoRequestCircleCmd(String initmsg) {

        share.SaveCircleInitMsg(initmsg);
        // The init message has to be saved before this call, because Protocol.RequestCircle
        // receives the whole share object rather than the message itself.
        String ack = Protocol.RequestCircle(getBaseContext(), share, new ProtocolHandler(getBaseContext()));
        Logger.LOGD(this.getClass().getName(), "--------------> cmd is "+ ack);
        return ack ;
    }

    /**
     * 发送圈存指令，并根据圈存前后的余额判断是否成功
     * @param mIsoDep
     * @param circleCmd 圈存指令。
     */
    private boolean  DoCircle(IsoDep mIsoDep, String circleCmd) {

        // Every failure path replies NFC_DO_ERROR once and returns false. Success means the card
        // balance grew by exactly the charge amount.
        boolean result = false ;
        if (mIsoDep == null || circleCmd == null) {
            ReplyCompleteStatus(NFC_DO_ERROR);
            Logger.LOGD(this.getClass().getName(),"----------> is null cmd");
            return result ;
        }

        // 先从 ISO-DEP 获取圈存前余额
        String old_balance = NFCManager.GetBalance(mIsoDep);
        if (old_balance == null) {
            ReplyCompleteStatus(NFC_DO_ERROR);
            return result;
        }

        // 将圈存命令发送给IsoDep
        String tac = NFCManager.Transceive(mIsoDep, NFC_Util.hexStringToBytes(circleCmd));
        if (tac == null) { // 圈存失败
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

        // Both balances are parsed as base 16. For example, old "000003e8" is 1000; with a charge
        // of 500, the new balance must read "000005dc", which is 1500. Any other value reports
        // NFC_DO_ERROR.
        int circle_money = share.GetChargeMoney();
        int oriBalance = Integer.parseInt(old_balance, 16);
        int favorBalance= Integer.parseInt(new_balance,16);
        // 余额是不是等于圈存前的余额+圈存的金额数目
        if (favorBalance == oriBalance + circle_money) {
            ReplyCompleteStatus(NFC_DO_COMPLETE);
            result = true ;
        } else {
            ReplyCompleteStatus(NFC_DO_ERROR);
        }
        return result;
    }
}
