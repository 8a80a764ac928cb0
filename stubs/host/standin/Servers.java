// Starts the stand-ins of the app's servers together, on this machine's loopback (127.0.0.1).
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * 服务器替身的统一入口：每个替身只启动一次，之后在守护线程里一直运行。
 * 同一个 JVM 里重复调用 startAll() 无副作用。
 */
public final class Servers {
    public static final String HOST = System.getProperty("nfcapp.host", "127.0.0.1");

    private Servers() {
    }

    /** 启动全部服务器替身；已启动的不再启动。 */
    public static synchronized void startAll() {
        QueryServer.start();
        AccountServer.start();
        SocketServer.start();
        NfcServer.start();
    }

    // ---- 各替身共用的小工具 ----

    static InetAddress loopback() throws IOException {
        return InetAddress.getByName(HOST);
    }

    /**
     * 本 JVM 里更早的一次启动已占用这个端口时为 true。Robolectric 的每个沙箱用自己的类加载器
     * 装入这些类，静态字段各有一份，所以用系统属性记录已启动的端口。
     */
    static boolean startedInThisJvm(int port) {
        return System.getProperty("standin.port." + port) != null;
    }

    static void markStarted(int port) {
        System.setProperty("standin.port." + port, "started");
    }

    /**
     * 绑定 127.0.0.1:port 的 HttpServer，请求在守护线程里处理；加完 context 后用 startDaemon 启动。
     * 端口已由本 JVM 里更早的一次启动占用时返回 null。
     */
    static HttpServer http(int port) {
        try {
            HttpServer server;
            try {
                server = HttpServer.create(new InetSocketAddress(loopback(), port), 0);
            } catch (BindException e) {
                if (startedInThisJvm(port)) {
                    return null;
                }
                throw e;
            }
            markStarted(port);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-http-" + port);
                t.setDaemon(true);
                return t;
            }));
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** HttpServer 的分发线程继承启动它的线程的 daemon 属性，所以从一个守护线程里启动。 */
    static void startDaemon(HttpServer server) {
        Thread t = new Thread(server::start);
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static void reply(HttpExchange ex, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    static Document parseXml(InputStream in, boolean namespaceAware) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(namespaceAware);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(in);
    }

    static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /** 读取测试资源 /standin/<name> 中的 JSON 数据文件。 */
    static <T> T loadJson(String name, Class<T> type) {
        InputStream in = Servers.class.getResourceAsStream("/standin/" + name);
        if (in == null) {
            throw new IllegalStateException("missing data file /standin/" + name);
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, type);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
