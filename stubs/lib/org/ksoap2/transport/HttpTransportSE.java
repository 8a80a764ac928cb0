// Stand-in for the ksoap2-android library (org.ksoap2): only what WebServiceDao uses, real SOAP 1.1.
package org.ksoap2.transport;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 通过 HttpURLConnection 以 HTTP POST 发送 SOAP 1.1 信封, 应答交给信封解析.
 */
public class HttpTransportSE {
    private static final int TIMEOUT = 20000;   // 连接和读取超时(毫秒)

    private final String url;
    /** 为 true 时保留请求和应答的原文 */
    public boolean debug;
    public String requestDump;
    public String responseDump;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        if (soapAction == null) {
            soapAction = "\"\"";
        }
        String request = envelope.toXml();
        if (debug) {
            requestDump = request;
        }
        byte[] data = request.getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            // Only these request headers are sent here, while the library also sends its own
            // User-Agent header.
            conn.setRequestProperty("SOAPAction", soapAction);
            conn.setFixedLengthStreamingMode(data.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(data);
            }
            // SOAP 1.1 的 Fault 随 HTTP 500 返回; 其它错误状态由 getInputStream 抛出 IOException
            int status = conn.getResponseCode();
            InputStream in = status == HttpURLConnection.HTTP_INTERNAL_ERROR
                    ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                throw new IOException("HTTP status " + status);
            }
            String response;
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) != -1) {
                    bos.write(buf, 0, len);
                }
                response = new String(bos.toByteArray(), "UTF-8");
            } finally {
                in.close();
            }
            if (debug) {
                responseDump = response;
            }
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(response));
            envelope.parse(parser);
        } finally {
            conn.disconnect();
        }
    }
}
