/*
 * Posts an XML body over HTTP and returns the whole reply decoded as UTF-8, or null on a non-200
 * status or any exception. It blocks while connecting and reading, up to the timeout each.
 */
package quataro.ty.com.nfcapp_yichang.model.login_webservice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import quataro.ty.com.nfcapp_yichang.utils.Logger;

/**
 * 以HTTP POST方式把请求xml发给登录webservice, 返回应答xml.
 * 网络操作, 需在子线程中调用.
 */
public class HttpPost {
	/**
	 * Applied separately to connecting and to each read, so a slow reply can take longer than 20
	 * seconds in total.
	 */
	private static final int TIMEOUT = 20000;	// 连接和读取超时(毫秒)

	/**
	 * @param url        webservice地址
	 * @param requestXml 请求xml
	 * @return 应答内容, 失败时返回null
	 */
	public String CallWebService(String url, String requestXml) {
		HttpURLConnection conn = null;
		try {
			// Encoded before connecting because the fixed streaming length must be a byte count,
			// not a character count; for example, one Chinese character is 3 bytes.
			byte[] body = requestXml.getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// The body is sent exactly as counted; writing a different number of bytes than this
			// makes the request fail.
			conn.setFixedLengthStreamingMode(body.length);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body);
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				Logger.LOGD(getClass().getName(), "http response code = " + code);
				return null;
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int len;
				// Copies the body in 4096-byte chunks until end of stream; the whole reply is held
				// in memory.
				while ((len = in.read(buf)) != -1) {
					bos.write(buf, 0, len);
				}
				return new String(bos.toByteArray(), "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Also runs after the return statements above, so the connection is released on every
			// path.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
