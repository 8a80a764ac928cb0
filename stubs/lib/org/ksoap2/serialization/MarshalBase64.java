// Stand-in for the ksoap2-android library (org.ksoap2): only what WebServiceDao uses, real SOAP 1.1.
package org.ksoap2.serialization;

/**
 * 注册后, byte[] 类型的参数以 base64 文本发送.
 */
public class MarshalBase64 {
    public void register(SoapSerializationEnvelope envelope) {
        envelope.base64 = true;
    }
}
