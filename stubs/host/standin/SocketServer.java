// Stand-in for the long-connection server that Ser_NetBack talks to: TCP on 127.0.0.1:8080.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 长连接服务：客户端的每条消息以 "\n" 结尾。心跳 "heart beat!" 回 "ok"，
 * 其他消息回 "echo:" + 消息。每条应答也以 "\n" 结尾（客户端读到后会 trim）。
 */
public class SocketServer {
    public static final int PORT = 8080;
    public static final String HEART_BEAT = "heart beat!";

    /** 收到的每条消息（不含结尾的换行），按到达顺序。 */
    public static final List<String> received = new CopyOnWriteArrayList<>();

    private static ServerSocket server;
    private static final List<Socket> open = new CopyOnWriteArrayList<>();

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = new ServerSocket(PORT, 50, Servers.loopback());
        } catch (BindException e) {
            if (Servers.startedInThisJvm(PORT)) {
                return;
            }
            throw new UncheckedIOException(e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Servers.markStarted(PORT);
        daemon(SocketServer::acceptLoop, "standin-socket-accept");
    }

    /**
     * 以 RST 断开当前所有连接，如同服务器所在主机重启；之后照常接受新连接。
     * 只由测试调用。
     */
    public static void dropConnections() throws IOException {
        for (Socket s : open) {
            s.setSoLinger(true, 0);
            s.close();
        }
    }

    /**
     * 停机：关掉监听，再以 RST 断开当前所有连接；之后的连接被拒绝，直到再次 start()。
     * 只由测试调用。
     */
    public static synchronized void stop() throws IOException {
        if (server != null) {
            server.close();
            server = null;
        }
        dropConnections();
    }

    /** 对一条消息的应答（不含换行）。 */
    static String answer(String message) {
        return HEART_BEAT.equals(message) ? "ok" : "echo:" + message;
    }

    private static void acceptLoop() {
        while (true) {
            try {
                final Socket socket = server.accept();
                daemon(() -> serve(socket), "standin-socket-" + socket.getPort());
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void serve(Socket socket) {
        try (Socket s = socket;
             BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            open.add(s);
            OutputStream out = s.getOutputStream();
            String line;
            while ((line = in.readLine()) != null) {
                received.add(line);
                out.write((answer(line) + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException e) {
            // 客户端断开：结束这个连接
        } finally {
            open.remove(socket);
        }
    }

    private static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }
}
