/*
 * Each public method builds a map of form fields for one action and passes it to Request, which
 * posts it synchronously and returns the reply text or null. The two circle requests start from
 * the shared CircleParams map read out of SharePreferenceData and add their own fields.
 * RequestCardNOByID re-encodes the ID and name first, and the other callers pass their fields
 * through. Callers read the reply in different ways: as raw text, as a parsed order list, as a
 * "0000" check or as an ID2CardNOBean. Request is the only place that opens a connection, and the
 * only place that signals ProtocolHandler.
 */
package quataro.ty.com.nfcapp_yichang.model.net;

import android.content.Context;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quataro.ty.com.nfcapp_yichang.config.GlobalConfig;
import quataro.ty.com.nfcapp_yichang.model.SharePreferenceData;
import quataro.ty.com.nfcapp_yichang.model.net.protocolbeans.ID2CardNOBean;
import quataro.ty.com.nfcapp_yichang.utils.IDUtils;
import quataro.ty.com.nfcapp_yichang.utils.Logger;
import quataro.ty.com.nfcapp_yichang.utils.NFC_Util;

/**
 * 与NFC服务器的协议 (同步调用，须在非UI线程中执行)
 *
 * 请求: HTTP POST GlobalConfig.NFCServerUrl + "Protocol"，
 *       Content-Type: application/x-www-form-urlencoded; charset=UTF-8，
 *       字段 action = 方法名，其余为下列请求字段 (值为null的字段不发送)
 * 应答: HTTP 200，正文为UTF-8纯文本 (末尾换行忽略，空格保留)；空正文视为无数据；非200视为网络异常
 *
 * action                     请求字段                                      应答
 * RequestPay                 cardNO, physics_cardNO, imei, orderNO,        "1200"+终端号(12)+URL头(以http开头，可带"/ResponseUrl")
 *                            orderSeq, orderAmount(8位十进制,分),          "1210" 失败/无圈存失败订单
 *                            oldAmount(8位十六进制,分), circleinit,        "1211"+订单号(30)+金额(8位十进制,分)+支付方式(2)
 *                            purchaseinit_data, pubLen, publicdata, payType  (orderAmount为"00000000"时为查询圈存失败订单)
 * RequestCircle              cardNO, physics_cardNO, imei, orderNO,        圈存指令(十六进制APDU)，或 "1308"+订单号(已被其他设备圈存)，
 *                            orderSeq, orderAmount(8位十进制,分),          空正文=不下发指令
 *                            circleinit, payType, terminalCode, bankTN
 * RequestThridPartyPayOrder  publishCardNO, physics_cardNO, imei,          每行一个已支付订单，逗号分隔:
 *                            oldAmount, pubLen, publicdata                 order_date,orderNO,orderSeq,orderAmount(十进制,分),bank_cardNO,publishCardNO
 *                                                                          空正文=无订单
 * RequestThirdParyPayCircle  cardNO, physics_cardNO, imei, orderNO,        圈存指令(十六进制APDU)，空正文=不下发指令
 *                            orderSeq, orderAmount(8位十进制,分),
 *                            circleinit, bankID
 * SendCircleCompleteReport   orderSeq, tac                                 "0000" 确认，其他为失败
 * RequestCardNOByID          china_id(身份证号右补空格至18位),             两位十进制个数NN + NN条16位记录，记录第8-16位为公民卡号
 *                            realname(姓名GBK编码的十六进制，右补"20"至20位)
 *
 * 网络异常时向ProtocolHandler发送what=2，并返回null (报告返回false，订单列表返回空表)
 */
public class Protocol {

    private static final String TAG = "Protocol";
    /**
     * Computed once when the class loads, so a later change to GlobalConfig.NFCServerUrl is not
     * seen here.
     */
    private static final String URL_PROTOCOL = GlobalConfig.NFCServerUrl + "Protocol";
    /**
     * In milliseconds, and applied separately to the connect and to each blocking read, so a slow
     * reply can take longer than 15 seconds in total.
     */
    private static final int TIMEOUT = 15000;

    /**
     * 下单 / 查询圈存失败订单
     */
    public static String RequestPay(Context ctx, Map<String, String> params, ProtocolHandler handler) {
        // The caller's map is posted as it is; entries with null values are dropped in Request.
        return Request("RequestPay", params, handler);
    }

    /**
     * 上传圈存初始化信息，获取圈存指令
     */
    public static String RequestCircle(Context ctx, SharePreferenceData share, ProtocolHandler handler) {
        // CircleParams returns a new map on each call, so the fields added here never reach the
        // third-party circle request.
        Map<String, String> params = CircleParams(ctx, share);
        params.put("payType", share.GetPayMethod());
        params.put("terminalCode", share.GetTermianlcode());
        params.put("bankTN", share.GetBankTN());
        return Request("RequestCircle", params, handler);
    }

    /**
     * 获取该卡已支付的第三方订单
     * @return 订单列表，无订单或出错时为空表
     */
    public static List<Map<String, String>> RequestThridPartyPayOrder(Context ctx, Map<String, String> params, ProtocolHandler handler) {
        // Created before the request, so a network error or an empty reply returns an empty list
        // rather than null.
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        String ack = Request("RequestThridPartyPayOrder", params, handler);
        if (null == ack) {
            return list;
        }
        // Column order of each reply line; each key takes the field at the same index.
        String[] keys = {"order_date", "orderNO", "orderSeq", "orderAmount", "bank_cardNO", "publishCardNO"};
        for (String line : ack.split("\n")) {
            // The limit -1 keeps trailing empty fields, so "a,b,c,d,e," still gives six fields
            // with an empty publishCardNO; trim also removes a "\r" left by CRLF line endings.
            String[] fields = line.trim().split(",", -1);
            // Lines with fewer than six fields, such as a blank line, are skipped; fields past the
            // sixth are ignored.
            if (fields.length < keys.length) {
                continue;
            }
            Map<String, String> map = new HashMap<String, String>();
            for (int i = 0; i < keys.length; i++) {
                map.put(keys[i], fields[i].trim());
            }
            list.add(map);
        }
        return list;
    }

    /**
     * 第三方订单圈存，获取圈存指令
     */
    public static String RequestThirdParyPayCircle(Context ctx, SharePreferenceData share, ProtocolHandler handler) {
        // Same base fields as RequestCircle, with bankID in place of payType, terminalCode and
        // bankTN.
        Map<String, String> params = CircleParams(ctx, share);
        params.put("bankID", share.GetBankID());
        return Request("RequestThirdParyPayCircle", params, handler);
    }

    /**
     * 两种圈存请求共有的字段: 卡号、订单、金额和圈存初始化信息
     */
    private static Map<String, String> CircleParams(Context ctx, SharePreferenceData share) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cardNO", share.GetPublicCardNO());
        params.put("physics_cardNO", share.GetPhysicCardNO());
        params.put("imei", NFC_Util.GetIMEI(ctx));
        params.put("orderNO", share.GetOrderNO());
        params.put("orderSeq", share.GetOrderSeq());
        // The amount in fen is turned into text and left-padded, e.g. 1000 becomes "00001000"; a
        // value already eight or more digits long is sent unchanged.
        params.put("orderAmount", NFC_Util.to8String("" + share.GetChargeMoney()));
        params.put("circleinit", share.GetCircleInitMsg());
        return params;
    }

    /**
     * 上报圈存完成
     * @return 服务器应答"0000"时为true
     */
    public static boolean SendCircleCompleteReport(Context ctx, Map<String, String> params, ProtocolHandler handler) {
        // A null reply (network error or empty body) is not equal to "0000", so it yields false.
        return "0000".equals(Request("SendCircleCompleteReport", params, handler));
    }

    /**
     * 身份证号查询公民卡号
     */
    public static ID2CardNOBean RequestCardNOByID(Context ctx, Map<String, String> params, ProtocolHandler handler) {
        // Only china_id and realname are forwarded; any other entry in params is not sent.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("china_id", IDUtils.toFullID(params.get("china_id")));
        map.put("realname", IDUtils.Name2Str(params.get("realname")));
        String ack = Request("RequestCardNOByID", map, handler);
        // The bean is built from the raw reply text only when there is one.
        return null == ack ? null : new ID2CardNOBean(ack);
    }

    /**
     * 发送请求
     * @return 应答文本，空应答或网络异常时为null
     */
    private static String Request(String action, Map<String, String> params, ProtocolHandler handler) {
        HttpURLConnection conn = null;
        try {
            // action goes first and is not URL-encoded; the other fields follow in HashMap
            // iteration order, which is not fixed.
            StringBuilder body = new StringBuilder("action=").append(action);
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Null values are left out, so an unset preference is absent from the body rather
                // than sent as "null".
                if (null != e.getValue()) {
                    body.append('&').append(URLEncoder.encode(e.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                }
            }
            Logger.LOGD(TAG, "---> request: " + body);

            // Each call opens its own connection, and the finally block disconnects it.
            conn = (HttpURLConnection) new URL(URL_PROTOCOL).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Closing the stream ends the request body before the status code is read.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            // A non-200 status takes the same catch path as a connection failure, so the handler
            // also gets what=2.
            if (HttpURLConnection.HTTP_OK != conn.getResponseCode()) {
                throw new IOException("http response code " + conn.getResponseCode());
            }
            StringBuilder ack = new StringBuilder();
            // The body is decoded as UTF-8 whatever charset the response headers give.
            try (InputStreamReader in = new InputStreamReader(conn.getInputStream(), "UTF-8")) {
                char[] buf = new char[1024];
                int n;
                while ((n = in.read(buf)) != -1) {
                    ack.append(buf, 0, n);
                }
            }
            // 只去掉末尾换行，定长字段中的空格保留
            String ret = ack.toString().replaceAll("[\\r\\n]+$", "");
            Logger.LOGD(TAG, "<--- ack: " + ret);
            // A body that is empty after trimming, e.g. just "\r\n", becomes null, which callers
            // treat as no data.
            return ret.isEmpty() ? null : ret;
        } catch (IOException e) {
            Logger.LOGD(TAG, "network error: " + e.getMessage());
            // handler is used only on this failure path, so every caller must pass a non-null
            // handler even if its requests usually succeed.
            handler.sendEmptyMessage(2);
            return null;
        } finally {
            // conn is still null when the failure happened before openConnection, e.g. while the
            // body was being encoded.
            if (null != conn) {
                conn.disconnect();
            }
        }
    }
}
