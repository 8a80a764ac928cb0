// Stand-in for the ksoap2-android library (org.ksoap2): only what WebServiceDao uses, real SOAP 1.1.
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * SOAP信封: 请求体 bodyOut, 应答体 bodyIn.
 */
public abstract class SoapEnvelope {
    /** SOAP 1.1 */
    public static final int VER11 = 110;
    /** SOAP 1.1 信封的命名空间 */
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyIn;
    public Object bodyOut;
    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    /** 整个请求信封的xml文本 */
    public abstract String toXml();

    /** 解析应答信封, 结果放入 bodyIn (Fault 时为 SoapFault) */
    public abstract void parse(XmlPullParser parser) throws XmlPullParserException, IOException;
}
