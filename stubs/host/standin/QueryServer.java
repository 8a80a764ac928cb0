// Stand-in for the card query web service: SOAP 1.1 over HTTP on 127.0.0.1:9090/PhoneApp/services/whpeService, namespace http://svr.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 卡片查询服务：余额、充值记录、消费记录、旅游年卡、充值网点，数据来自 /standin/query.json。
 * 每个操作返回一个字符串（在 &lt;return&gt; 里）；没有数据时返回文本 "null"。
 */
public class QueryServer {
    /**
     * Loads cards, travel-card holders and stations from query.json once into public concurrent
     * collections, which stay mutable while the server runs. handle takes the first element inside
     * the SOAP Body as the operation and its arg0 text as the key. answer then builds the reply
     * text: a yuan amount, or a list of bean elements, which handle escapes into a return element.
     * An unknown operation or a malformed body becomes a 500 SOAP fault.
     */
    public static final int PORT = 9090;
    public static final String PATH = "/PhoneApp/services/whpeService";
    public static final String NAMESPACE = "http://svr";
    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** 一张卡：余额（分）、充值记录、消费记录。 */
    public static class Card {
        public long balance;
        public List<CzRecord> czRecords = new ArrayList<>();
        public List<YyRecord> yyRecords = new ArrayList<>();
    }

    /** 充值记录：时间、金额（分）、充值终端。 */
    public static class CzRecord {
        public String czsj;
        public long czje;
        public String czzd;
    }

    /** 消费记录：渠道、时间、金额（分）。 */
    public static class YyRecord {
        public String xfqd;
        public String xfsj;
        public long xfje;
    }

    /** 旅游年卡持卡人：姓名、开卡日期、有效期、手机号、证件编号。 */
    public static class TravelCard {
        public String xm;
        public String kkrq;
        public String yxq;
        public String sjh;
        public String zjbh;
    }

    /** 充值网点：编号、名称、地址、电话。 */
    public static class Station {
        public String czzdbh;
        public String zdmc;
        public String zddz;
        public String lxdh;
    }

    private static class Data {
        Map<String, Card> cards;
        Map<String, List<TravelCard>> travelCards;
        List<Station> stations;
    }

    /** 卡号（卡类型 8 位 + 发行号 8 位）→ 卡。 */
    public static final Map<String, Card> cards = new ConcurrentHashMap<>();
    /** 8 位发行号 → 旅游年卡持卡人。 */
    public static final Map<String, List<TravelCard>> travelCards = new ConcurrentHashMap<>();
    public static final List<Station> stations = new CopyOnWriteArrayList<>();

    static {
        Data data = Servers.loadJson("query.json", Data.class);
        cards.putAll(data.cards);
        travelCards.putAll(data.travelCards);
        stations.addAll(data.stations);
    }

    private static HttpServer server;

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        server = Servers.http(PORT);
        if (server == null) {
            return;
        }
        server.createContext(PATH, QueryServer::handle);
        Servers.startDaemon(server);
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            Element body = (Element) Servers.parseXml(ex.getRequestBody(), true)
                    .getElementsByTagNameNS("*", "Body").item(0);
            Element op = firstChildElement(body);
            String name = op.getLocalName();
            NodeList args = op.getElementsByTagNameNS("*", "arg0");
            String arg0 = args.getLength() == 0 ? "" : args.item(0).getTextContent().trim();
            String text = answer(name, arg0);
            Servers.reply(ex, 200, "text/xml;charset=utf-8", envelope(
                    "<ns:" + name + "Response xmlns:ns=\"" + NAMESPACE + "\"><return>"
                            + Servers.esc(text) + "</return></ns:" + name + "Response>"));
        } catch (Exception e) {
            Servers.reply(ex, 500, "text/xml;charset=utf-8", envelope(
                    "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
                            + Servers.esc(String.valueOf(e)) + "</faultstring></soap:Fault>"));
        }
    }

    /** 按操作名计算返回的文本。 */
    static String answer(String operation, String arg0) {
        switch (operation) {
            case "lookCardMoney": {
                Card card = cards.get(arg0);
                return card == null ? "null" : yuan(card.balance);
            }
            case "lookCardCzRecord": {
                Card card = cards.get(arg0);
                if (card == null || card.czRecords.isEmpty()) {
                    return "null";
                }
                StringBuilder sb = new StringBuilder("<list>");
                for (CzRecord r : card.czRecords) {
                    sb.append("<bean>").append(field("czsj", r.czsj)).append(field("czje", yuan(r.czje)))
                            .append(field("czzd", r.czzd)).append("</bean>");
                }
                return sb.append("</list>").toString();
            }
            case "lookCardYyRecord": {
                Card card = cards.get(arg0);
                if (card == null || card.yyRecords.isEmpty()) {
                    return "null";
                }
                StringBuilder sb = new StringBuilder("<list>");
                for (YyRecord r : card.yyRecords) {
                    sb.append("<bean>").append(field("xfqd", r.xfqd)).append(field("xfsj", r.xfsj))
                            .append(field("xfje", yuan(r.xfje))).append("</bean>");
                }
                return sb.append("</list>").toString();
            }
            case "lookTravelCardYxrq": {
                List<TravelCard> holders = travelCards.get(arg0);
                if (holders == null || holders.isEmpty()) {
                    return "null";
                }
                StringBuilder sb = new StringBuilder("<list>");
                for (TravelCard t : holders) {
                    sb.append("<bean>").append(field("xm", t.xm)).append(field("kkrq", t.kkrq))
                            .append(field("yxq", t.yxq)).append(field("sjh", t.sjh))
                            .append(field("zjbh", t.zjbh)).append("</bean>");
                }
                return sb.append("</list>").toString();
            }
            case "getGjStation": {
                if (stations.isEmpty()) {
                    return "null";
                }
                StringBuilder sb = new StringBuilder("<list>");
                for (Station s : stations) {
                    sb.append("<bean>").append(field("czzdbh", s.czzdbh)).append(field("zdmc", s.zdmc))
                            .append(field("zddz", s.zddz)).append(field("lxdh", s.lxdh)).append("</bean>");
                }
                return sb.append("</list>").toString();
            }
            default:
                throw new IllegalArgumentException("unknown operation: " + operation);
        }
    }

    /** 分 → 元，两位小数，例如 2500 → "25.00"。 */
    static String yuan(long fen) {
        return BigDecimal.valueOf(fen, 2).toPlainString();
    }

    private static String field(String name, String value) {
        return "<" + name + ">" + Servers.esc(value) + "</" + name + ">";
    }

    private static Element firstChildElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("empty soap body");
    }

    private static String envelope(String content) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"" + SOAP_ENV + "\"><soap:Body>" + content
                + "</soap:Body></soap:Envelope>";
    }
}
