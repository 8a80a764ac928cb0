/*
 * Reads a contactless card over ISO-DEP each time the service is started with an intent.
 * onStartCommand keeps the reply Messenger and the shared preference store, then DoNFC runs the
 * card steps in a fixed order: attach, physical id, root and money applets, balance, verify,
 * public info. Results are saved to the store as they arrive. The first failing step sends
 * NFC_DO_ERROR through the Messenger and stops. ServiceHandler routes select codes to a
 * Handler2Service callback.
 */
package quataro.ty.com.nfcapp_yichang;

import android.app.Service;
import android.content.Intent;
import android.nfc.tech.IsoDep;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import quataro.ty.com.nfcapp_yichang.model.NFCManager;
import quataro.ty.com.nfcapp_yichang.model.ServiceFactory;
import quataro.ty.com.nfcapp_yichang.model.SharePreferenceData;
import quataro.ty.com.nfcapp_yichang.utils.Logger;

public class Ser_NFCBase extends Service {
    public Messenger outbox = null;
    /**
     * Message what codes sent back to the caller; NFCHandler switches on these three.
     */
    public static final int NFC_DO_ERROR = -1;
    public static final int NFC_DO_COMPLETE = 0;
    public static final int NFC_DO_PAUSE = 1;
    /**
     * Codes read by ServiceHandler; only SELECT has its own branch, and every other code goes to
     * DoNothing.
     */
    public static final int NFC_CALLBACK_SELECT = 10;
    public static final int NFC_CALLBACK_UNSELECT = 11;
    public static final String KEY_INPUT_MESSENGER = "quataro.ty.com.nfcapp_yichang.KEY_INPUT_MESSENGER";
    protected IsoDep mIsoDep = null;
    protected NFCApp mApp = null;
    protected SharePreferenceData share = null;
    protected boolean isStudentCard = false;

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Without this reply Messenger no status can be sent, so a missing extra throws at
            // once.
            this.outbox = (Messenger) intent.getParcelableExtra(ServiceFactory.KEY_REPLY);
            System.out.println("outbox " + (this.outbox == null) + "_");
            if (this.outbox == null) {
                throw new NullPointerException("outbox is null!");
            }
            this.mApp = (NFCApp) getApplicationContext();
            this.share = ((NFCApp) getApplicationContext()).getSharedata();
            DoNFC(intent);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    protected void DoNFC(Intent intent) {
        this.mIsoDep = NFCManager.attachCard(intent);
        if (this.mIsoDep == null) {
            ReplyCompleteStatus(NFC_DO_ERROR);
            return;
        }
        // The physical id is stored before any applet is selected, so it is kept even when a later
        // step fails.
        String PhysicCardNO = NFCManager.getCardId(this.mIsoDep);
        if (PhysicCardNO == null) {
            ReplyCompleteStatus(NFC_DO_ERROR);
            return;
        }
        this.share.SavePhysicCardNO(PhysicCardNO);
        Logger.LOGD(getClass().getName(), "物理卡号=" + PhysicCardNO);
        // The root applet is selected before the money applet; a null response from either means
        // selection failed, and the error code is sent.
        if (NFCManager.SelectApplet(this.mIsoDep, NFCManager.ROOT_APPLET_CMD) == null) {
            ReplyCompleteStatus(NFC_DO_ERROR);
        } else if (NFCManager.SelectApplet(this.mIsoDep, NFCManager.MONEY_APPLET_CMD) == null) {
            ReplyCompleteStatus(NFC_DO_ERROR);
        } else {
            String ack = NFCManager.GetBalance(this.mIsoDep);
            if (ack == null) {
                ReplyCompleteStatus(NFC_DO_ERROR);
                return;
            }
            try {
                // Parsed as hex, e.g. "00000064" gives 100; a non-hex reply or one above 7FFFFFFF
                // throws, is only logged, and no balance is saved.
                int money = Integer.parseInt(ack, 16);
                this.share.SaveCardBalance(money);
            } catch (NumberFormatException e) {
                Logger.LOGD(getClass().getName(), "----> card balance ack error! ack is = " + ack + "_ error message is:" + e.getMessage());
            }
            if (!NFCManager.Verify(this.mIsoDep)) {
                ReplyCompleteStatus(NFC_DO_ERROR);
                return;
            }
            ack = NFCManager.GetPublicInfo(this.mIsoDep);
            if (ack == null) {
                ReplyCompleteStatus(NFC_DO_ERROR);
                return;
            }
            this.share.SavePublicInfo(ack);
            String PublishCardNO = this.share.GetPublicCardNO();
            // The substring calls need a non-null number of at least eight characters; characters
            // 4 to 7 are compared with "0225" only for this log line.
            System.out.println("=====> carno = " + PublishCardNO + "_" + PublishCardNO.substring(4, 8) + "_" + PublishCardNO.substring(4, 8).equals("0225"));
            this.isStudentCard = false;
            DoNormal();
        }
    }

    protected void DoNormal() {
        if (this.isStudentCard) {
        }
    }

    protected void ReplyCompleteStatus(int status) {
        // Sending needs the Messenger from onStartCommand; without it this throws instead of
        // silently dropping the status.
        if (this.outbox == null) {
            Logger.LOGD(getClass().getName(), "outbox is null!");
            throw new NullPointerException("out can not be null");
        }
        Message msg = Message.obtain(null, status);
        try {
            this.outbox.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
            Logger.LOGD(getClass().getName(), "error:" + e.getMessage());
        }
    }

    public interface Handler2Service {
        void DoSelect(String str);

        void DoNothing(String str);
    }

    /**
     * Non-static inner class: creating one needs a Ser_NFCBase instance, and it handles messages
     * on the creating thread's Looper.
     */
    public class ServiceHandler extends Handler {
        public static final String KEY_SELECT_MSG = "KEY_SELECT_MSG";
        public static final String KEY_SELECT_NOTHING = "KEY_SELECT_NOTHING";
        private Handler2Service mCallBack = null;

        public ServiceHandler(Handler2Service callBack) {
            this.mCallBack = callBack;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Ser_NFCBase.NFC_CALLBACK_SELECT:
                    String item = msg.getData().getString(KEY_SELECT_MSG);
                    this.mCallBack.DoSelect(item);
                    return;
                default:
                    String unselect = msg.getData().getString(KEY_SELECT_NOTHING);
                    this.mCallBack.DoNothing(unselect);
                    return;
            }
        }
    }
}
