/*
 * A Service that keeps one TCP connection to HOST:PORT and shares it with clients through the
 * IAidl_NetService binder returned by onBind. onCreate registers a local receiver, starts the
 * heart-beat HandlerThread, and starts an InitSocketThread that connects and runs the first
 * heartbeat. Each heartbeat writes "heart beat!\n" when nothing was sent for HEART_BEAT_RATE; if
 * the write fails it closes the reader and socket and reconnects, then reposts itself. A
 * ReadThread turns each chunk read into a HEART_BEAT_ACTION broadcast when it is "ok", else a
 * MESSAGE_ACTION broadcast carrying the text. The socket, reader and sendTime are shared across
 * these threads.
 */
package quataro.ty.com.nfcapp_yichang.model.net;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.util.Arrays;

import quataro.ty.com.nfcapp_yichang.config.GlobalConfig;
import quataro.ty.com.nfcapp_yichang.utils.Logger;

/**
 * first connect to back service...
 */
public class Ser_NetBack extends Service {
    /**
     * Held weakly; sendMsg gives false when this is null or its referent is gone.
     */
    private WeakReference<Socket> mSocket;
    private ReadThread mReadThread;

    private LocalBroadcastManager mLocalBroadcastManager;
    private MessageBackReciver mReciver;
    private IntentFilter mFilter;
    public static final String HEART_BEAT_ACTION = "quataro.ty.com.nfcapp.Model.Net.heart_beat_ACTION";
    public static final String MESSAGE_ACTION = "quataro.ty.com.nfcapp.Model.Net.message_ACTION";

    private static final String HOST = GlobalConfig.Host("192.168.102.102");
    private static final int PORT = 8080;
    /**
     * Time of the last successful write in ms; starting at 0 makes the first check send at once,
     * since now minus 0 is far above 3000.
     */
    private long sendTime = 0L;

    /**
     * On binder death, unlinks and replaces mIAidl_NetService with a fresh stub that also forwards
     * to sendMsg.
     */
    private IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            if (mIAidl_NetService == null)
                return;
            mIAidl_NetService.asBinder().unlinkToDeath(mDeathRecipient, 0);
            mIAidl_NetService = null;
            // recreate the binder stub
            mIAidl_NetService = new IAidl_NetService.Stub() {

                @Override
                public boolean SendMsg(String sMsg) throws RemoteException {

                    return sendMsg(sMsg);
                }
            };
        }
    };

    public Ser_NetBack() {
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Every bind returns the same stub, so all clients share the one socket.
        return mIAidl_NetService;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before the socket thread starts, since ReadThread broadcasts through the
        // mLocalBroadcastManager set here.
        InitBroad();
        mBeatThread = new HandlerThread("heart beat");
        mBeatThread.start();
        // mHandler must exist before InitSocketThread runs the first heartbeat, which posts to it.
        mHandler = new Handler(mBeatThread.getLooper());
        // Connecting is network I/O, which Android does not allow on the main thread.
        InitSocketThread initSocketThread = new InitSocketThread();
        initSocketThread.start();

    }

    @Override
    public void onDestroy() {
        // Stops the heartbeats and closes the reader and the socket.
        mLocalBroadcastManager.unregisterReceiver(mReciver);
        // quit discards heartbeats still queued, so none is posted after teardown.
        mBeatThread.quit();
        if (mReadThread != null) {
            // Closing the socket also makes a read blocked in the reader throw, so its loop ends.
            mReadThread.release();
        }
        releaseLastSocket(mSocket);
        super.onDestroy();
    }

    private void InitBroad() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        mFilter = new IntentFilter();
        mFilter.addAction(HEART_BEAT_ACTION);
        mFilter.addAction(MESSAGE_ACTION);
        mReciver = new MessageBackReciver();
        mLocalBroadcastManager.registerReceiver(mReciver, mFilter);


    }

    /**
     * Writes the message to the socket as is; callers end messages with "\n".
     */
    public boolean sendMsg(String sMsg) {
        // True only when the whole string was written and flushed; a missing, closed or
        // output-shut socket, or an IOException, returns false without throwing.
        boolean result = false;
        if (null == mSocket || null == mSocket.get()) {
            System.out.println("socket is null");
        } else {
            Socket soc = mSocket.get();
            try {
                if (soc.isClosed() || soc.isOutputShutdown()) {
                    System.out.println("socket is closed");

                } else {
                    OutputStream os = soc.getOutputStream();
                    // getBytes uses the platform default charset.
                    os.write(sMsg.getBytes());
                    os.flush();
                    result = true;
                    // Lets the heartbeat skip while other traffic flows: a send 1000 ms ago gives
                    // 1000 < 3000, so no beat is written.
                    sendTime = System.currentTimeMillis();
                }


            } catch (IOException e) {
                e.printStackTrace();
                Logger.Logger(getClass(), "sendmsg error:" + e.getMessage());
            }
        }
        return result;
    }


    /**
     * init the remote socket
     * set read thread...
     */
    private void InitSocket() {
        // On failure mSocket and mReadThread keep their previous values, so sendMsg keeps failing
        // and the next heartbeat tries to connect again.
        try {
            Socket so = new Socket(HOST, PORT);
            mSocket = new WeakReference<>(so);
            mReadThread = new ReadThread(mSocket.get());
            mReadThread.start();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.Logger(getClass(), "create socket error:" + e.getMessage());
        }
    }

    class MessageBackReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only logs; any action other than HEART_BEAT_ACTION is handled as a message.
            String action = intent.getAction();
            System.out.println("onReceive------>");
            if (action.equals(HEART_BEAT_ACTION)) {
                System.out.println("get heart beat ack!");
            } else {
                System.out.println("Msg ack =" + intent.getStringExtra(MESSAGE_ACTION));
            }

        }
    }


    /**
     * Runs later heartbeats, and the reconnects, on mBeatThread, off the main thread: they write to
     * and open the socket.
     */
    private HandlerThread mBeatThread;
    private Handler mHandler;
    private Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {

            // With the last send 2000 ms ago the gap is under 3000, so only the repost below
            // happens; at 3000 or more a beat is written.
            if (System.currentTimeMillis() - sendTime >= HEART_BEAT_RATE) {
                boolean isSuccess = sendMsg("heart beat!\n");
                if (!isSuccess) {
                    // Tears down the reader and the socket, then connects again on this thread;
                    // the next beat, or connect attempt, follows HEART_BEAT_RATE later.
                    mHandler.removeCallbacks(heartBeatRunnable);
                    if (mReadThread != null) {
                        mReadThread.release();
                    }
                    releaseLastSocket(mSocket);
                    InitSocket();
                }
            }
            // The first run is called directly on InitSocketThread; every repost lands on
            // mHandler.
            mHandler.postDelayed(this, HEART_BEAT_RATE);
        }
    };

    /**
     * 3 s: both the idle time before a beat and the delay between checks.
     */
    private static final long HEART_BEAT_RATE = 3 * 1000;

    /**
     * The parameter hides the field of the same name; a null reference, cleared referent or closed
     * socket is left alone, so calling this twice is harmless.
     */
    private void releaseLastSocket(WeakReference<Socket> mSocket) {
        if (null != mSocket) {
            try {
                Socket sk = mSocket.get();
                if (null != sk && !sk.isClosed()) {
                    sk.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Logger.Logger(getClass(), "socket close error:" + e.getMessage());
            }
        }
    }

    class ReadThread extends Thread {
        /**
         * Cleared by release from another thread and checked once per loop pass.
         */
        private boolean isStart = true;
        private WeakReference<Socket> mWeakSocket;

        /**
         * Stops the loop and closes this reader's socket.
         */
        public void release() {
            isStart = false;
            releaseLastSocket(mWeakSocket);
        }

        public ReadThread(Socket socket) {
            this.mWeakSocket = new WeakReference<Socket>(socket);
            System.out.println("got weak socket:" + mWeakSocket);
        }

        @Override
        public void run() {
            super.run();
            Socket socket = mWeakSocket.get();
            System.out.println("get socket -------->" + socket);
            try {
                InputStream is = socket.getInputStream();
                byte[] buffer = new byte[4096];
                //reading
                while (!socket.isClosed() && !socket.isInputShutdown() && isStart) {
                    // Blocks until data arrives, end of stream (-1, which ends the loop) or an
                    // error from a closed socket.
                    int length = is.read(buffer);
                    if (length == -1) break;
                    System.out.println("begin read------>");
                    if (length > 0) {
                        // Each read is taken as one message; trim drops surrounding whitespace
                        // such as the ending "\n", so "ok\n" equals "ok".
                        String message = new String(Arrays.copyOf(buffer, length)).trim();
                        Logger.Logger(getClass(), message);
                        if (message.equals("ok")) {
                            Intent intent = new Intent(HEART_BEAT_ACTION);
                            intent.setPackage(getPackageName());
                            // Goes both to the local receiver and, through sendBroadcast, as a
                            // system broadcast limited to this app's package.
                            mLocalBroadcastManager.sendBroadcast(intent);
                            sendBroadcast(intent);
                        } else {
                            System.out.println("message------->" + message);
                            Intent intent = new Intent(MESSAGE_ACTION);
                            intent.setPackage(getPackageName());
                            intent.putExtra(MESSAGE_ACTION, message);
                            mLocalBroadcastManager.sendBroadcast(intent);
                            sendBroadcast(intent);
                        }
                    }
                }
            } catch (IOException e) {
                // The reader ends here; a new one starts only when a failed heartbeat write
                // reconnects through InitSocket.
                e.printStackTrace();
                Logger.Logger(getClass(), "read from socket error:" + e.getMessage());
            }
        }
    }


    class InitSocketThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Connects first so the first heartbeat finds the socket.
            InitSocket();
            heartBeatRunnable.run();
        }
    }


    /**
     * Forwards each SendMsg call to sendMsg; the death recipient above swaps in a fresh stub of
     * the same shape.
     */
    public IAidl_NetService.Stub mIAidl_NetService = new IAidl_NetService.Stub() {

        @Override
        public boolean SendMsg(String sMsg) throws RemoteException {

            return sendMsg(sMsg);
        }
    };

}
