/*
 * Turns status messages from the NFC service into calls on a callback. The error, complete and
 * pause codes from Ser_NFCBase map to DoFail, DoSuccess and DoPause. For pause, the Messenger the
 * service packed under KEY_INPUT_MESSENGER is handed to the callback so it has a channel to reply
 * on.
 */
package quataro.ty.com.nfcapp_yichang;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

public class NFCHandler extends Handler {
    private Handler2Activity mCallBack = null;

    public interface Handler2Activity {
        void DoFail();

        void DoSuccess();

        void DoPause(Messenger messenger);
    }

    /**
     * callBack must be non-null; a handled message with a null callback throws
     * NullPointerException.
     */
    public NFCHandler(Handler2Activity callBack) {
        this.mCallBack = callBack;
        System.out.println("mcallback is null = " + (this.mCallBack == null));
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case Ser_NFCBase.NFC_DO_ERROR:
                System.out.println("error");
                this.mCallBack.DoFail();
                break;
            case Ser_NFCBase.NFC_DO_COMPLETE:
                System.out.println("ok");
                this.mCallBack.DoSuccess();
                break;
            case Ser_NFCBase.NFC_DO_PAUSE:
                System.out.println("on pause");
                Messenger inbox = (Messenger) msg.getData().getParcelable(Ser_NFCBase.KEY_INPUT_MESSENGER);
                this.mCallBack.DoPause(inbox);
                break;
        }
        super.handleMessage(msg);
    }
}
