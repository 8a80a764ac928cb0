/*
 * Test screen that binds to the Ser_NetBack service and shows its broadcasts in a single text
 * view. On connection, the service binder is wrapped through the AIDL Stub. On disconnection, the
 * reference is cleared to null. A receiver for the heartbeat and message actions is registered on
 * the first resume. That same receiver is unregistered, and the service unbound, in onDestroy.
 * Each resume resets the text to "wait ack" until the next broadcast replaces it.
 */
package quataro.ty.com.nfcapp_yichang.control;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.model.net.IAidl_NetService;
import quataro.ty.com.nfcapp_yichang.model.net.Ser_NetBack;

public class AtyLongSocket extends AppCompatActivity {
    private TextView tv_beat;
    private IntentFilter mFilter;
    private MessageBackReciver mReciver;
    /**
     * AIDL proxy for the bound service; it is null before the connection completes and after a
     * disconnect.
     */
    private IAidl_NetService mIAidl_NetService;
    private ServiceConnection mCon = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mIAidl_NetService = IAidl_NetService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mIAidl_NetService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_long_socket);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        // FindView must run before the first onResume, because InitBroad passes tv_beat to the
        // receiver.
        FindView();
        BindService();
    }

    @Override
    protected void onDestroy() {
        // Registration happens in onResume but removal only here, so the receiver keeps updating
        // the text while the screen is paused or stopped.
        UnRegisterBroad();
        UnbindService();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        // The null check registers the receiver only once, although onResume runs many times.
        if (mReciver == null)
            InitBroad();
        super.onResume();
        // Every resume resets the label, hiding the last ack until a new broadcast arrives.
        InitView();
    }

    protected void FindView() {
        tv_beat = (TextView) findViewById(R.id.tv_beat);
    }

    protected void InitView() {
        tv_beat.setText("wait ack");
    }

    /**
     * 初始化广播接收
     */
    private void InitBroad() {
        mFilter = new IntentFilter();
        mFilter.addAction(Ser_NetBack.HEART_BEAT_ACTION);
        mFilter.addAction(Ser_NetBack.MESSAGE_ACTION);
        mReciver = new MessageBackReciver(tv_beat);
        System.out.println("before init--->" + mReciver + "_" + tv_beat.getText());
        registerReceiver(mReciver, mFilter);
        System.out.println("init boradcast");
    }

    /**
     * 取消广播注册
     */
    private void UnRegisterBroad() {
        unregisterReceiver(mReciver);
    }

    /**
     * 绑定service 单例的service,此时需要拿到service的IBinder对象
     */
    private void BindService() {
        Intent intent = new Intent(this, Ser_NetBack.class);
        // BIND_AUTO_CREATE starts the service if it is not running, and the result arrives through
        // mCon.
        bindService(intent, mCon, BIND_AUTO_CREATE);
    }

    /**
     * 取消绑定service
     */
    private void UnbindService() {
        if (mCon != null) {
            unbindService(mCon);
        }
    }

    class MessageBackReciver extends BroadcastReceiver {
        /**
         * A weak reference lets the TextView be collected; once it is gone, onReceive returns
         * without doing anything.
         */
        private WeakReference<TextView> mTv = null;

        public MessageBackReciver(TextView tv) {
            mTv = new WeakReference<>(tv);
            System.out.println(" new MessageReciver ---->" + mTv + "_" + mTv.get().getText().toString());
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            TextView tv = mTv.get();
            System.out.println("onReceive------>");
            if (tv == null) {
                System.out.println("---------------------->");
                return;
            } else {
                // Any action other than the heartbeat is treated as a message, and its text is
                // read from the extra stored under the MESSAGE_ACTION key.
                if (action.equals(Ser_NetBack.HEART_BEAT_ACTION)) {
                    tv.setText("get heart beat ack!");
                } else {
                    tv.setText("Msg ack =" + intent.getStringExtra(Ser_NetBack.MESSAGE_ACTION));
                }
            }
        }

    }

}
