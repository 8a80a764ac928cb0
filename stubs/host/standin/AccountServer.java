// Stand-in for the account service: XML over HTTP POST on 127.0.0.1:8088/ycphone/services/whpeservice.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * 账户服务：注册、登录、改密码、用户信息（账户只保存在内存里），以及公告、图片、卡类型
 * （来自 /standin/account.json）。
 * 应答是不带 XML 声明、属性和命名空间的 XML：客户端把标签名转成小写再解析。
 */
public class AccountServer {
    public static final int PORT = 8088;
    public static final String PATH = "/ycphone/services/whpeservice";

    public static final String CODE_OK = "0000";
    public static final String CODE_USER_EXISTS = "1001";
    public static final String CODE_LOGIN_FAIL = "1002";
    public static final String CODE_OLD_PASS_WRONG = "1003";
    public static final String CODE_BAD_REQUEST = "9999";

    public static class Account {
        public String userName;
        public String password;
        public String realName;
        public String mobile;
        public String email;
    }

    /** 公告：编号、标题、链接、发布日期。 */
    public static class News {
        public String id;
        public String title;
        public String url;
        public String posttime;
    }

    public static class Pic {
        public String id;
        public String url;
    }

    /** 卡类型：代码（卡号前 8 位）、名称。 */
    public static class Category {
        public String code;
        public String name;
    }

    private static class Data {
        List<News> news;
        List<Pic> pics;
        List<Category> categories;
    }

    /** 用户名 → 账户；运行期间注册的账户都在这里。 */
    public static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public static final List<News> news = new CopyOnWriteArrayList<>();
    public static final List<Pic> pics = new CopyOnWriteArrayList<>();
    public static final List<Category> categories = new CopyOnWriteArrayList<>();

    static {
        Data data = Servers.loadJson("account.json", Data.class);
        news.addAll(data.news);
        pics.addAll(data.pics);
        categories.addAll(data.categories);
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
        server.createContext(PATH, AccountServer::handle);
        Servers.startDaemon(server);
    }

    private static void handle(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            Servers.reply(ex, 405, "text/plain;charset=utf-8", "POST only");
            return;
        }
        String body;
        try {
            body = answer(Servers.parseXml(ex.getRequestBody(), false));
        } catch (Exception e) {
            body = response(CODE_BAD_REQUEST, "请求格式错误", "");
        }
        Servers.reply(ex, 200, "text/xml;charset=utf-8", body);
    }

    /** 按 RequestType 处理一个请求，返回应答文档。 */
    static String answer(Document req) {
        String type = text(req, "RequestType");
        String userName = text(req, "UserName");
        switch (type) {
            case "register": {
                Account account = new Account();
                account.userName = userName;
                account.password = text(req, "Password");
                account.realName = text(req, "RealName");
                account.mobile = text(req, "Mobile");
                account.email = text(req, "Email");
                if (accounts.putIfAbsent(userName, account) != null) {
                    return response(CODE_USER_EXISTS, "用户名已存在", "");
                }
                return ok("");
            }
            case "login":
                return find(userName, text(req, "Password")) == null ? loginFail() : ok("");
            case "user": {
                Account a = find(userName, text(req, "Password"));
                if (a == null) {
                    return loginFail();
                }
                return ok(element("RealName", a.realName) + element("Email", a.email)
                        + element("Mobile", a.mobile));
            }
            case "password": {
                Account a = accounts.get(userName);
                if (a == null) {
                    return loginFail();
                }
                // 只有原密码相符才修改
                if (!a.password.equals(text(req, "PasswordOld"))) {
                    return response(CODE_OLD_PASS_WRONG, "原密码错误", "");
                }
                a.password = text(req, "PasswordNew");
                return ok("");
            }
            case "broadcast": {
                StringBuilder sb = new StringBuilder("<MessageList>");
                for (News n : news) {
                    sb.append("<Message>").append(element("Id", n.id)).append(element("Title", n.title))
                            .append(element("Url", n.url)).append(element("PostTime", n.posttime))
                            .append("</Message>");
                }
                return ok(sb.append("</MessageList>").toString());
            }
            case "pic": {
                StringBuilder sb = new StringBuilder("<MessageList>");
                for (Pic p : pics) {
                    sb.append("<Message>").append(element("Id", p.id)).append(element("Url", p.url))
                            .append("</Message>");
                }
                return ok(sb.append("</MessageList>").toString());
            }
            case "category": {
                StringBuilder sb = new StringBuilder("<CategoryList>");
                for (Category c : categories) {
                    sb.append("<Category>").append(element("Code", c.code)).append(element("Name", c.name))
                            .append("</Category>");
                }
                return ok(sb.append("</CategoryList>").toString());
            }
            default:
                return response(CODE_BAD_REQUEST, "未知的请求类型", "");
        }
    }

    /** 用户名和密码都相符时返回账户，否则 null。 */
    private static Account find(String userName, String password) {
        Account a = userName == null ? null : accounts.get(userName);
        return a != null && a.password.equals(password) ? a : null;
    }

    private static String ok(String content) {
        return response(CODE_OK, "成功", content);
    }

    private static String loginFail() {
        return response(CODE_LOGIN_FAIL, "用户名或密码错误", "");
    }

    private static String response(String code, String description, String content) {
        return "<Response>" + element("Code", code) + element("Description", description) + content
                + "</Response>";
    }

    private static String element(String name, String value) {
        return "<" + name + ">" + Servers.esc(value) + "</" + name + ">";
    }

    /** 第一个名为 tag 的元素的文本；没有这个元素时为 null。 */
    private static String text(Document doc, String tag) {
        NodeList list = doc.getElementsByTagName(tag);
        return list.getLength() == 0 ? null : list.item(0).getTextContent();
    }
}
