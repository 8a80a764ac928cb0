package quataro.ty.com.nfcapp_yichang.control;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
        net = IAidl_NetService.Stub.asInterface(service.onBind(null));
        controller = Host.launch(AtyLongSocket.class);
        beat = controller.get().findViewById(R.id.tv_beat);
    }

    @Test
    public void showsHeartBeatAndMessageReply() throws Exception {
        assertEquals("wait ack", beat.getText().toString());
        // 3 秒没有写入就发心跳, 服务器回 "ok"
        NfcTestHost.waitFor(() -> "get heart beat ack!".equals(beat.getText().toString()));
        assertTrue(net.SendMsg("hello\n"));
        NfcTestHost.waitFor(() -> "Msg ack =echo:hello".equals(beat.getText().toString()));
    }

    @Test
    public void sendFailsAfterServerDrops() throws Exception {
        Host.run(500);
        // 服务器断开连接: 写入失败, SendMsg 答 false
        SocketServer.dropConnections();
        Host.run(200);
        assertFalse(net.SendMsg("lost\n"));
    }

    @Test
    public void pauseAndResumeLeaveNoReceiverAfterDestroy() {
        controller.pause().resume().pause().stop().destroy();
        assertTrue(shadowOf(controller.get().getApplication())
                .getReceiversForIntent(new Intent(Ser_NetBack.HEART_BEAT_ACTION)).isEmpty());
    }
}
