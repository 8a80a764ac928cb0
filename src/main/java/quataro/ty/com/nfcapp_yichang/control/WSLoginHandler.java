/*
 * Logs the login outcome: a message whose what is KEY_SUCCESS or KEY_FAIL logs the matching string
 * under the context's class name, and any other code logs nothing.
 */
package quataro.ty.com.nfcapp_yichang.control;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.utils.Logger;

public class WSLoginHandler extends Handler{
    public static final int KEY_SUCCESS=0;
    public static final int KEY_FAIL=1;
    private Context mContext =null;
    /**
     * The context must be non-null, since handleMessage uses it for both the tag and the string.
     */
    public WSLoginHandler(Context ctx){
        mContext =ctx;
    }
    @Override
    public void handleMessage(Message msg) {

        if (msg.what ==KEY_SUCCESS){
            Logger.LOGD(mContext.getClass().getName(),mContext.getString(R.string.Login_Success));
        }else if (KEY_FAIL == msg.what){
            Logger.LOGD(mContext.getClass().getName(),mContext.getString(R.string.Login_Fail));
        }

        super.handleMessage(msg);
    }
}
