// Stand-in for the NFC server: HTTP on 127.0.0.1:19287 under /NetServer_NFC/ (resource files, version file and APK, the Protocol requests, the bank payment page).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * NFC 服务器替身，全部在 /NetServer_NFC/ 下：
 *   GET  app/images/{red,blue,green,splash_1,splash_2}.jpg   纯色占位图（内存里生成）
 *   GET  app/jsons/station.json, station_recircle.json        数据文件 nfc_station*.json
 *   GET  app/version.txt                                      第一行为最新 versionCode (version 字段; versionFile 为 false 时 404)
 *   GET  app/yichang.apk                                      占位安装包
 *   POST Protocol                                             见 model/net/Protocol.java 的说明
 *   GET  temp/<订单号>.html                                   银行支付页：按订单实际状态回调 CallbackBtn.OnClick
 *
 * 订单规则：下单 (RequestPay) 只建未支付的订单；服务器从不把订单标为已支付，第三方订单也不会自己出现，
 * 只有测试代码能做这两件事 (ORDERS.get(no).paid = true; THIRD_ORDERS.put(...))。
 * 只对已支付、未圈存的订单下发圈存指令；下发过指令并收到圈存完成上报后，订单才算已圈存。
 * 服务器不应答 (down = true，只有测试能设)：Protocol 请求的连接被关闭，没有应答。
 */
public class NfcServer {
    /**
     * Serves every path under PATH through handle, which answers Protocol form posts by their
     * action field and other paths with content built in memory or read from classpath resources.
     * start stores handle in a JVM system property, and the one bound server looks it up on each
     * request, so a later start from another sandbox takes over. An order from RequestPay starts
     * unpaid, and nothing here sets paid. It becomes issued once a load request's MAC1 checks out,
     * and loaded on a completion report for an issued order.
     */
    public static final int PORT = 19287;
    public static final String PATH = "/NetServer_NFC/";
    /** 下单应答里的终端号 (12 位) */
    public static final String TERMINAL_CODE = "100000000001";

    /** 版本文件里的最新 versionCode；应用自己是 1，测试设成更大的数即有新版本 */
    public static volatile int version = 1;
    /** 版本文件在服务器上；测试设为 false 时它不在 (404) */
    public static volatile boolean versionFile = true;

    /** 服务器不应答 Protocol 请求；默认应答 */
    public static volatile boolean down;

    /** 应用下的订单：订单号 → 订单（按下单先后） */
    public static final Map<String, Order> ORDERS = Collections.synchronizedMap(new LinkedHashMap<String, Order>());
    /** 第三方平台上的订单：订单号 → 订单；默认没有 */
    public static final Map<String, Order> THIRD_ORDERS = Collections.synchronizedMap(new LinkedHashMap<String, Order>());

    /** 占位图片名 → 颜色 */
    private static final Map<String, Integer> IMAGES = new HashMap<String, Integer>();

    static {
        IMAGES.put("red", 0xC62828);
        IMAGES.put("blue", 0x1565C0);
        IMAGES.put("green", 0x2E7D32);
        IMAGES.put("splash_1", 0xEF6C00);
        IMAGES.put("splash_2", 0x6A1B9A);
    }

    /** 身份证号、姓名、名下公交卡号 (16 位) */
    private static class Person {
        String id;
        String name;
        String[] cards;
    }

    private static final Person[] PEOPLE = Servers.loadJson("nfc_ids.json", Person[].class);

    /** 一笔订单；金额单位为分 */
    public static class Order {
        public final String orderNO;
        public final String orderSeq;
        public final String cardNO;
        public final int amount;
        public final String payType;
        public final String orderDate;
        public final String bankCardNO;
        public volatile boolean paid;
        /** 已下发圈存指令 */
        public volatile boolean issued;
        /** 已圈存（下发过指令且收到上报） */
        public volatile boolean loaded;
        public volatile String tac;

        /** 应用下的订单 */
        public Order(String orderNO, String orderSeq, String cardNO, int amount, String payType) {
            this(orderNO, orderSeq, cardNO, amount, payType, "");
        }

        /** 第三方订单：流水号即订单号 */
        public Order(String orderNO, String cardNO, int amount, String bankCardNO) {
            this(orderNO, orderNO, cardNO, amount, "", bankCardNO);
        }

        private Order(String orderNO, String orderSeq, String cardNO, int amount, String payType, String bankCardNO) {
            this.orderNO = orderNO;
            this.orderSeq = orderSeq;
            this.cardNO = cardNO;
            this.amount = amount;
            this.payType = payType;
            this.bankCardNO = bankCardNO;
            this.orderDate = now();
        }
    }

    /**
     * 启动；同一 JVM 里可重复调用。Robolectric 的每个沙箱各有一份本类（各有一份 ORDERS），
     * 所以端口只绑定一次，请求总是交给最近一次调用 start() 的那份类处理：测试改的订单就是服务器看到的。
     */
    public static synchronized void start() {
        System.getProperties().put("standin.nfc.handler", (HttpHandler) NfcServer::handle);
        HttpServer server = Servers.http(PORT);
        if (server == null) {
            return;
        }
        server.createContext(PATH, ex -> ((HttpHandler) System.getProperties().get("standin.nfc.handler")).handle(ex));
        Servers.startDaemon(server);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(PATH.length());
        String name = path.substring(path.lastIndexOf('/') + 1);
        if ("Protocol".equals(path)) {
            if (down) {
                ex.close();
                return;
            }
            String ack;
            try {
                ack = protocol(form(ex), ex.getRequestHeaders().getFirst("Host"));
            } catch (RuntimeException e) {
                send(ex, 400, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 200, "text/plain; charset=utf-8", ack.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("app/images/") && name.endsWith(".jpg")
                && IMAGES.containsKey(name.substring(0, name.length() - 4))) {
            send(ex, 200, "image/jpeg", jpeg(IMAGES.get(name.substring(0, name.length() - 4)), name.startsWith("splash")));
        } else if ("app/jsons/station.json".equals(path) || "app/jsons/station_recircle.json".equals(path)) {
            send(ex, 200, "application/json; charset=utf-8", resource("nfc_" + name));
        } else if ("app/version.txt".equals(path) && versionFile) {
            send(ex, 200, "text/plain; charset=utf-8", (version + "\n").getBytes(StandardCharsets.UTF_8));
        } else if ("app/yichang.apk".equals(path)) {
            send(ex, 200, "application/vnd.android.package-archive", apk());
        } else if (path.startsWith("temp/") && name.endsWith(".html")
                && ORDERS.containsKey(name.substring(0, name.length() - 5))) {
            send(ex, 200, "text/html; charset=utf-8", bankPage(ORDERS.get(name.substring(0, name.length() - 5))));
        } else {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String protocol(Map<String, String> p, String host) {
        switch (String.valueOf(p.get("action"))) {
            case "RequestPay":
                return requestPay(p, host);
            case "RequestCircle":
                return loadCommand(ORDERS.get(p.get("orderNO")), p);
            case "RequestThridPartyPayOrder":
                return thirdPartyOrders(p.get("publishCardNO"));
            case "RequestThirdParyPayCircle":
                Order third = THIRD_ORDERS.get(p.get("orderNO"));
                return null != third && third.loaded ? "" : loadCommand(third, p);
            case "SendCircleCompleteReport":
                return report(p.get("orderSeq"), p.get("tac"));
            case "RequestCardNOByID":
                return cardNOByID(p.get("china_id"), p.get("realname"));
            default:
                return "";
        }
    }

    /** 金额 00000000、支付方式 00：查询该卡已支付未圈存的订单；否则下一笔未支付的订单 */
    private static String requestPay(Map<String, String> p, String host) {
        String cardNO = p.get("cardNO");
        if ("00000000".equals(p.get("orderAmount")) && "00".equals(p.get("payType"))) {
            synchronized (ORDERS) {
                for (Order o : ORDERS.values()) {
                    if (o.cardNO.equals(cardNO) && o.paid && !o.loaded) {
                        return "1211" + o.orderNO + String.format(Locale.ENGLISH, "%08d", o.amount) + o.payType;
                    }
                }
            }
            return "1210";
        }
        Order o = new Order(p.get("orderNO"), p.get("orderSeq"), cardNO, Integer.parseInt(p.get("orderAmount")),
                p.get("payType"));
        ORDERS.put(o.orderNO, o);
        return "1200" + TERMINAL_CODE + "http://" + (null == host ? Servers.HOST + ":" + PORT : host)
                + PATH + "ResponseUrl";
    }

    /**
     * 圈存指令 (CREDIT FOR LOAD)：核对卡的圈存初始化应答里的 MAC1，再用同样的随机数、序号算出 MAC2。
     * 已圈存 → "1308"+订单号；未支付、未知、卡号或金额不符、MAC1 不符 → 空
     */
    private static String loadCommand(Order o, Map<String, String> p) {
        if (null == o) {
            return "";
        }
        if (o.loaded) {
            return "1308" + o.orderNO;
        }
        if (!o.paid || !o.cardNO.equals(p.get("cardNO")) || o.amount != Integer.parseInt(p.get("orderAmount"))) {
            return "";
        }
        String init = p.get("circleinit");
        String oldBalance = init.substring(0, 8);
        String counter = init.substring(8, 12);
        String random = init.substring(16, 24);
        String amount = String.format(Locale.ENGLISH, "%08x", o.amount);
        String terminal = p.get("imei").substring(0, 12);
        if (!SimCard.mac(random, counter, oldBalance, amount, SimCard.TYPE_LOAD, terminal)
                .equalsIgnoreCase(init.substring(24, 32))) {
            return "";
        }
        String stamp = now();
        String date = stamp.substring(0, 8);
        String time = stamp.substring(8);
        o.issued = true;
        return SimCard.CREDIT_LOAD + date + time
                + SimCard.mac(random, counter, amount, SimCard.TYPE_LOAD, terminal, date, time) + "04";
    }

    /** 该卡已支付未圈存的第三方订单，每行 order_date,orderNO,orderSeq,orderAmount,bank_cardNO,publishCardNO */
    private static String thirdPartyOrders(String cardNO) {
        StringBuilder sb = new StringBuilder();
        synchronized (THIRD_ORDERS) {
            for (Order o : THIRD_ORDERS.values()) {
                if (o.cardNO.equals(cardNO) && o.paid && !o.loaded) {
                    sb.append(o.orderDate).append(',').append(o.orderNO).append(',').append(o.orderSeq).append(',')
                            .append(o.amount).append(',').append(o.bankCardNO).append(',').append(o.cardNO).append('\n');
                }
            }
        }
        return sb.toString();
    }

    /** 圈存完成上报：按流水号（应用也可能拿订单号当流水号）找到已下发指令的订单，记为已圈存 */
    private static String report(String orderSeq, String tac) {
        Order found = null;
        synchronized (ORDERS) {
            for (Order o : ORDERS.values()) {
                if (o.orderSeq.equals(orderSeq) || o.orderNO.equals(orderSeq)) {
                    found = o;
                    break;
                }
            }
        }
        if (null == found) {
            found = THIRD_ORDERS.get(orderSeq);
        }
        if (null == found || !found.issued) {
            return "0001";
        }
        if (!found.loaded) {
            found.tac = tac;
            found.loaded = true;
        }
        return "0000";
    }

    /** 身份证号（右补空格至 18 位）+ 姓名（GBK 十六进制右补 "20" 至 20 位）→ "NN" + NN 个 16 位卡号 */
    private static String cardNOByID(String chinaId, String realname) {
        for (Person person : PEOPLE) {
            String name = (SimCard.hex(person.name.getBytes(Charset.forName("GBK"))) + "20202020202020202020")
                    .substring(0, 20);
            if (person.id.equalsIgnoreCase(chinaId.trim()) && name.equalsIgnoreCase(realname)) {
                StringBuilder sb = new StringBuilder(String.format(Locale.ENGLISH, "%02d", person.cards.length));
                for (String card : person.cards) {
                    sb.append(card);
                }
                return sb.toString();
            }
        }
        return "00";
    }

    /** 银行支付页：这里只能查到订单状态，回调结果码 0000 只在订单已支付时 */
    private static byte[] bankPage(Order o) {
        String yuan = String.format(Locale.ENGLISH, "%.2f", o.amount / 100.0);
        String code = o.paid ? "0000" : "0001";
        String desc = o.paid ? "支付成功" : "订单未支付";
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>网上支付</title></head><body>"
                + "<h3>网上支付</h3><p>订单号：" + o.orderNO + "</p><p>金额：" + yuan + "元</p>"
                + "<p>支付状态：" + (o.paid ? "已支付" : "未支付") + "</p>"
                + "<script>window.onload = function () { if (window.CallbackBtn) {"
                + " window.CallbackBtn.OnClick('" + o.orderNO + "', '" + yuan + "', '" + code + "', '" + desc + "'); } };"
                + "</script></body></html>";
        return html.getBytes(StandardCharsets.UTF_8);
    }

    /** 纯色 JPEG；启动图竖版，其余横版 */
    private static byte[] jpeg(int rgb, boolean portrait) throws IOException {
        int w = portrait ? 360 : 640;
        int h = portrait ? 640 : 240;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[w * h];
        Arrays.fill(pixels, rgb);
        img.setRGB(0, 0, w, h, pixels, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** 占位安装包：只含一个说明文件的 zip */
    private static byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("placeholder.txt"));
        zip.write(("stand-in package, versionCode " + version + "\n").getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return out.toByteArray();
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = NfcServer.class.getResourceAsStream("/standin/" + name)) {
            return readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date());
    }
}
