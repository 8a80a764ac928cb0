// Stand-in for the ksoap2-android library (org.ksoap2): only what WebServiceDao uses, real SOAP 1.1.
package org.ksoap2;

import java.io.IOException;

/**
 * 服务端返回的 soap:Fault.
 */
public class SoapFault extends IOException {
    public String faultcode;
    public String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultcode + ": " + faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
