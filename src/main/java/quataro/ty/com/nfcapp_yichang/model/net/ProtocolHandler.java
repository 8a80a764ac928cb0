/*
 * A Handler for network events: code 2 logs a network error and passes the network_error string to
 * Logger.ShowToastL, 0x6f is ignored, other codes get default handling.
 */
package quataro.ty.com.nfcapp_yichang.model.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.utils.Logger;

/**
 * network event message handler
 */

public class ProtocolHandler extends Handler{
    private Context mContext = null;


    public ProtocolHandler(Context ctx) {
        // The no-argument Handler constructor binds to the calling thread's Looper, so it must be
        // built on a thread that has one.
        super();
        mContext = ctx;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                Logger.LOGD(getClass().getName(), "-----> networkconnect error!");
                Logger.ShowToastL(mContext, mContext.getString(R.string.network_error));
                break;
            case 0x6f:
                break;
            default:
                super.handleMessage(msg);
                break;
        }

    }
}
