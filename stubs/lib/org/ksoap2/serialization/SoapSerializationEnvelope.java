// Stand-in for the ksoap2-android library (org.ksoap2): only what WebServiceDao uses, real SOAP 1.1.
package org.ksoap2.serialization;

import android.util.Base64;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 请求: soap:Envelope/soap:Body/&lt;n0:方法 xmlns:n0="命名空间"&gt;&lt;参数名&gt;值&lt;/参数名&gt;...
 * 应答: soap:Body 下第一个元素为应答元素, 其子元素为返回值; 或 soap:Fault.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    boolean base64;     // MarshalBase64 已注册

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * 应答元素的第一个子元素的文本, 没有子元素时为 null
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        SoapObject result = (SoapObject) bodyIn;
        // Only the first child's text is returned here, even when the response has several
        // children, and it is a plain String; the library returns a SoapPrimitive for a simple
        // value and a Vector of all the values when there are more than one.
        return result.propertyValues.isEmpty() ? null : result.propertyValues.get(0);
    }

    @Override
    public String toXml() {
        SoapObject body = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
        sb.append("<n0:").append(body.name).append(" xmlns:n0=\"").append(escape(body.namespace)).append("\">");
        for (int i = 0; i < body.propertyNames.size(); i++) {
            String name = body.propertyNames.get(i);
            Object value = body.propertyValues.get(i);
            String text;
            if (value == null) {
                text = "";
            } else if (base64 && value instanceof byte[]) {
                text = Base64.encodeToString((byte[]) value, Base64.NO_WRAP);
            } else {
                text = value.toString();
            }
            // No xsi:type attribute is written on parameters here, unlike the library, which by
            // default adds one unless implicitTypes is set.
            sb.append('<').append(name).append('>').append(escape(text)).append("</").append(name).append('>');
        }
        sb.append("</n0:").append(body.name).append("></soap:Body></soap:Envelope>");
        return sb.toString();
    }

    @Override
    public void parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        parser.nextTag();
        if ("Header".equals(parser.getName())) {
            // The header is thrown away here, whereas the library keeps its elements in headerIn.
            skip(parser);
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, ENV, "Body");
        parser.nextTag();
        if (ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
            String faultcode = null;
            String faultstring = null;
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                if ("faultcode".equals(parser.getName())) {
                    faultcode = parser.nextText();
                } else if ("faultstring".equals(parser.getName())) {
                    faultstring = parser.nextText();
                } else {
                    skip(parser);
                }
            }
            bodyIn = new SoapFault(faultcode, faultstring);
        } else {
            SoapObject result = new SoapObject(parser.getNamespace(), parser.getName());
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                result.addProperty(parser.getName(), parser.nextText());
            }
            bodyIn = result;
        }
    }

    // 跳过当前元素及其全部子元素
    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = 1;
        while (depth > 0) {
            int type = parser.next();
            if (type == XmlPullParser.START_TAG) {
                depth++;
            } else if (type == XmlPullParser.END_TAG) {
                depth--;
            }
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
