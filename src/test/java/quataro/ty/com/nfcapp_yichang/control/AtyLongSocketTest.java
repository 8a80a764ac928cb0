/*
 * Tests the long-connection screen and the Ser_NetBack socket service against SocketServer. setUp
 * gets the service through Host.bindable and wraps its binder as IAidl_NetService, so tests call
 * SendMsg directly. It then launches AtyLongSocket and watches tv_beat, which shows the heartbeat
 * and reply states. SocketServer.received records what the server got, and beats() counts the
 * heartbeat entries in it. tearDown ends the services after each test.
 */
package quataro.ty.com.nfcapp_yichang.control;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.time.Duration;

import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.model.net.IAidl_NetService;
import quataro.ty.com.nfcapp_yichang.model.net.Ser_NetBack;
import standin.Host;
import standin.Servers;
import standin.SocketServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AtyLongSocketTest {
    private ActivityController<AtyLongSocket> controller;
    private IAidl_NetService net;
    private TextView beat;

    @Before
    public void setUp() {
        Servers.startAll();
        Host.grantPermissions();
        Ser_NetBack service = Host.bindable(Ser_NetBack.class);
        // Stub.asInterface wraps the binder returned by onBind, so net calls the service within
        // the same process.
        net = IAidl_NetService.Stub.asInterface(service.onBind(null));
        controller = Host.launch(AtyLongSocket.class);
        beat = controller.get().findViewById(R.id.tv_beat);
    }

    @After
    public void tearDown() {
        // Ends the services so no connection or heartbeat carries over into the next test.
        Host.endServices();
    }

    private void firstAck() {
        NfcTestHost.waitFor(() -> "get heart beat ack!".equals(beat.getText().toString()));
    }

    private static long beats() {
        // Counts only received entries equal to SocketServer.HEART_BEAT.
        return SocketServer.received.stream().filter(SocketServer.HEART_BEAT::equals).count();
    }

    /**
     * Wraps SendMsg, which declares a checked exception, so it can be used inside waitFor
     * conditions; any exception fails the test.
     */
    private boolean sends(String msg) {
        try {
            return net.SendMsg(msg);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void showsHeartBeatAndMessageReply() throws Exception {
        // Before any acknowledgement the view shows "wait ack".
        assertEquals("wait ack", beat.getText().toString());
        // 3 秒没有写入就发心跳, 服务器回 "ok"
        NfcTestHost.waitFor(() -> "get heart beat ack!".equals(beat.getText().toString()));
        assertTrue(net.SendMsg("hello\n"));
        // The server echoes the message with an "echo:" prefix, and the screen shows it after "Msg
        // ack =".
        NfcTestHost.waitFor(() -> "Msg ack =echo:hello".equals(beat.getText().toString()));
    }

    @Test
    public void sendFailsAfterServerDrops() throws Exception {
        // Half a second lets the connection settle before the server drops it.
        Host.run(500);
        // 服务器断开连接: 写入失败, SendMsg 答 false
        SocketServer.dropConnections();
        Host.run(200);
        assertFalse(net.SendMsg("lost\n"));
    }

    @Test
    public void heartBeatsGoOnWhileTheMainThreadIsBusy() throws Exception {
        firstAck();
        long before = beats();
        // 时间照走, 主线程不处理消息: 心跳 (写 socket) 不在主线程上, 照样发出
        for (int i = 0; i < 100 && beats() == before; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(beats() > before);
    }

    @Test
    public void serverDownIsRetriedAtTheBeatRateAndReconnected() throws Exception {
        firstAck();
        ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        long started = threads.getTotalStartedThreadCount();
        // 服务器停机 4 秒: 心跳失败后每个心跳周期重连一次, 不开新线程连个不停
        SocketServer.stop();
        Host.run(4000);
        // Fewer than ten new threads may start over the four seconds of downtime.
        assertTrue(threads.getTotalStartedThreadCount() - started < 10);
        Servers.startAll();
        // Passes once a send succeeds after the restart, which shows the service has reconnected.
        NfcTestHost.waitFor(() -> sends("back\n"));
    }

    @Test
    public void destroyedServiceClosesItsConnection() {
        firstAck();
        Host.endServices();
        // Right after the service ends, a send fails; four seconds later it still fails.
        assertFalse(sends("gone\n"));
        // 也不再发心跳重连
        Host.run(4000);
        assertFalse(sends("gone\n"));
    }

    @Test
    public void pauseAndResumeLeaveNoReceiverAfterDestroy() {
        // The extra pause/resume pair checks that resuming twice leaves no HEART_BEAT_ACTION
        // receiver behind once the activity is destroyed.
        controller.pause().resume().pause().stop().destroy();
        assertTrue(shadowOf(controller.get().getApplication())
                .getReceiversForIntent(new Intent(Ser_NetBack.HEART_BEAT_ACTION)).isEmpty());
    }
}
