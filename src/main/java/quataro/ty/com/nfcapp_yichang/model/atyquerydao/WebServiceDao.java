/*
 * Makes one SOAP 1.1 call and returns the response as a string. The namespace and method name name
 * the request element. Map entries become its properties in the map's iteration order, and
 * paramXml, when set, is added after them as arg0. Values given to the two setters stay on the
 * instance and go out with every later call until replaced. Any exception becomes a fixed message
 * string, so callers can tell failure from data only by comparing with that text.
 */
package quataro.ty.com.nfcapp_yichang.model.atyquerydao;

import android.util.Log;

import java.util.Map;

import quataro.ty.com.nfcapp_yichang.config.GlobalConfig;
import quataro.ty.com.nfcapp_yichang.utils.Logger;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 调用WebService的类.
 */
public class WebServiceDao {
	// 命名空间
	private String nameSpace;
	// webservice网址
	private String webServiceUrl;
	// 方法名
	private String methodName;

	private Map<String, Object> map;
	private String paramXml;

	/**
	 * 构造方法，会初始化命名空间、webservice网址、方法名
	 * 
	 * @param nameSpace
	 *            命名空间
	 * @param webServiceUrl
	 *            webservice网址
	 * @param methodName
	 *            方法名
	 */
	public WebServiceDao(String nameSpace, String webServiceUrl,
			String methodName) {
		this.nameSpace = nameSpace;
		// The stored URL is whatever GlobalConfig.Host returns for the argument, not the argument
		// itself.
		this.webServiceUrl = GlobalConfig.Host(webServiceUrl);
		this.methodName = methodName;
	}

	/**
	 * 初始化默认的公共参数Map
	 * 
	 * @param paramMap
	 *            参数map
	 */
	public void setMapParams(Map<String, Object> paramMap) {
		map = paramMap;
	}

	/**
	 * 设置参数Xml
	 * 
	 * @param paramXml
	 *            参数xml
	 */
	public void setXmlParams(String paramXml) {
		this.paramXml = paramXml;
	}

	/**
	 * 调用webservice获取数据
	 */
	public String getWebServiceXml() {
		SoapObject soapObject = new SoapObject(nameSpace, methodName);
		// 添加参数
		if (map != null) {
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				soapObject.addProperty(entry.getKey(), entry.getValue());
			}
		}
		// 添加参数Xml
		if (paramXml != null) {
			soapObject.addProperty("arg0", paramXml);
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = soapObject;
		// bodyOut and the output object both end up as soapObject; the MarshalBase64 registration
		// below lets byte arrays travel as base64.
		envelope.setOutputSoapObject(soapObject);
		// 读取Base64类型
		(new MarshalBase64()).register(envelope);

		// HttpTransportSE makes a blocking HTTP request, so this method belongs off Android's main
		// thread; there a NetworkOnMainThreadException would be caught below and returned as the
		// error message.
		HttpTransportSE transport = new HttpTransportSE(webServiceUrl);
		transport.debug = true;
		String result;

		try {
			Logger.LOGD(
					getClass().getName(),
					soapObject.toString() + "\n"
							+ envelope.bodyOut.toString() + "\n"
							+ transport.toString());
			transport.call(null, envelope);
			// A SOAP fault or a null response both end in the catch, since getResponse throws on a
			// fault and toString fails on null.
			result = envelope.getResponse().toString();
			Log.d("webserviceDao", result);
		} catch (Exception e) {
			result = "查询过程中发生了异常！";
		}
		return result;
	}
}
