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

    public NFCHandler(Handler2Activity mHandler) {
        this.mCallBack = mHandler;
        System.out.println("mcallback is null = " + (this.mCallBack == null));
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case -1:
                System.out.println("error");
                this.mCallBack.DoFail();
                break;
            case 0:
                System.out.println("ok");
                this.mCallBack.DoSuccess();
                break;
            case 1:
                System.out.println("on pause");
                Messenger inbox = (Messenger) msg.getData().getParcelable("quataro.ty.com.nfcapp_yichang.KEY_INPUT_MESSENGER");
                this.mCallBack.DoPause(inbox);
                break;
        }
        super.handleMessage(msg);
    }
}
