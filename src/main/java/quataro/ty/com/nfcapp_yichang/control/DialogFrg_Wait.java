/*
 * Shows a waiting dialog that cannot be cancelled while the host's OnSendBackRequest.OnSend runs
 * on a background thread. The dialog closes when that call returns non-null or after TIMEOUT
 * milliseconds, whichever message reaches myHandler first. getInstance stores the notice text and
 * the request Intent in static fields. onAttach takes the host context as the callback, and each
 * onResume starts DoRequest. Both the worker thread and a Timer thread post to myHandler, which
 * cancels the timer and dismisses the dialog on the handler's thread.
 */
package quataro.ty.com.nfcapp_yichang.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.utils.Logger;

public class DialogFrg_Wait extends DialogFragment {

    /**
     * Math.max(2000, 3000) is 3000, so the timeout message is posted 3 seconds after the request
     * starts.
     */
    private static final long TIMEOUT = Math.max(2000, 3000);//取两者中的最大值

    /**
     * One Timer per dialog; cancelling it in handleMessage drops a timeout task that has not yet
     * run, so a success within 3 seconds closes the dialog only once.
     */
    private Timer mTimer = new Timer();
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_TIMEOUT = 1;

    /**
     * The static fields are shared by every instance. Each getInstance call overwrites them, so
     * only the newest dialog's text and intent are used.
     */
    private static String sNotice = null;

    private static DialogFrg_Wait mWait = null;
    /**
     * Built with Handler's no-argument constructor during field initialisation, so it is bound to
     * the Looper of the thread that calls getInstance, and messages from the worker and timer
     * threads are handled there.
     */
    private myHandler mHandler = new myHandler();
    private OnSendBackRequest mOnSendBackRequest = null;
    //==============
    private Context mContext = null;
    private View mView = null;
    private TextView tv_Notice = null;
    private static Intent mIntent = null;

    /**
     * A single worker thread runs the request task built by DoRequest.
     */
    private ExecutorService executorService = Executors.newSingleThreadScheduledExecutor();//启动单线程执行

    /**
     * Each call creates a new dialog and replaces the shared notice and intent; a null intent
     * throws NullPointerException.
     */
    public  static final DialogFrg_Wait getInstance(String Text , Intent intent){

        mWait = new DialogFrg_Wait();
        sNotice = Text;
        if (null == intent){
            throw new NullPointerException("intent can not be null in DialogFrg_Wait!");
        }
        mIntent = intent;

        return mWait;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Keeps the application context, which SetView uses to build its views.
        mContext = context.getApplicationContext();

        try {
            // The host context must implement OnSendBackRequest; otherwise the cast failure is
            // rethrown with a message naming that context.
            mOnSendBackRequest = (OnSendBackRequest) context;
        }catch( ClassCastException e ){
            throw new ClassCastException(context.toString() + "must implement OnSendBackRequest interface to receive data from activity or fragment!");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses cannot close it either, so only the success or timeout message, or
        // onDetach, dismisses the dialog.
        setCancelable(false);//防止点击外部消失
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题

        //背景透明
        ColorDrawable colorDrawable = new ColorDrawable(0);
        // A ColorDrawable of 0 is fully transparent, so only the RelativeLayout's own background
        // shows.
        getDialog().getWindow().setBackgroundDrawable(colorDrawable);

        return SetView();
    }

    private View SetView() {

        RelativeLayout mView = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mView.setBackgroundResource(R.drawable.mm_edit_normal);
        mView.setLayoutParams(params);

        TextView tv = new TextView(mContext);
        tv.setText(sNotice);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(20f);
        tv.setGravity(Gravity.CENTER);
        tv.setId((int) System.currentTimeMillis());//防止id重复
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);//为textview新建一个params，
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mView.addView(tv, params1); //添加一个params作为参数

        ProgressBar bar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleLarge);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Depends on the id given to tv above; the ProgressBar sits under the notice text, centred
        // horizontally.
        params2.addRule(RelativeLayout.BELOW, tv.getId());//表示此控件在textview的下面
        mView.addView(bar, params2);

        return mView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        Logger.LOGD(getClass().getName() , "DialogFrg_Wait :: onDetach");
        if (null != mWait) {
            // dismissAllowingStateLoss does not throw if the host has already saved its state, so
            // the dialog can still close while detaching.
            dismissAllowingStateLoss();
        }
        mContext = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        //主线程不能处理阻塞请求，故单独开一个线程。
        DoRequest();

    }

    /**
     * Runs the blocking OnSend call off the calling thread. A non-null reply posts MSG_SUCCESS. A
     * null reply posts nothing, so the dialog stays until the timer posts MSG_TIMEOUT.
     */
    private void DoRequest() {

        //启动新线程发送请求
        Runnable task = new Runnable() {
            @Override
            public void run() {

                // Prepares a Looper for the worker thread; the Looper.loop call at the end keeps
                // that thread in its message loop after the request.
                Looper.prepare();

                //1.计时，超时则取消。
                mTimer.schedule( new TimerTask(){

                    @Override
                    public void run() {
                        Looper.prepare();
                        SendMsg(MSG_TIMEOUT);
                        Looper.myLooper().quit();
                        Looper.loop();
                    }
                } ,TIMEOUT );

                // 2.开始请求协议
                String ack = mOnSendBackRequest.OnSend(mIntent);
                if (null != ack){
                    SendMsg(MSG_SUCCESS);//自己发给自己
                }

                Looper.loop();
            }
        };//启动通信线程
        executorService.execute(task);
    }

    /**
     * Routes the outcome to myHandler, so the dismissal happens on the handler's thread and not on
     * the worker or timer thread.
     */
    private void SendMsg(int what) {
        Message msg = mHandler.obtainMessage(what);
        mHandler.sendMessage(msg);
    }

    class myHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            // Success and timeout both cancel the timer and dismiss, differing only in the log
            // line; any other what goes to Handler's default handling.
            if (MSG_SUCCESS == msg.what){//请求成功
                mTimer.cancel();
                dismissAllowingStateLoss();
                Logger.LOGD(getClass().getName() , "DialogFrg_Wait onsend success!");
            }
            else if (MSG_TIMEOUT == msg.what){//请求超时
                mTimer.cancel();
                dismissAllowingStateLoss();
                Logger.LOGD(getClass().getName() , "DialogFrg_Wait onsend timeout!");
            }
            else super.handleMessage(msg);
        }
    }

    public interface OnSendBackRequest{

        /**
         * Called on the worker thread with the Intent from getInstance; returning null is treated
         * as no reply.
         */
        public String OnSend(Intent intent);
    }
}
