// Stand-in for the ksoap2-android library (org.ksoap2): only what WebServiceDao uses, real SOAP 1.1.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个SOAP调用(或应答)元素: 命名空间, 方法名, 按顺序排列的参数.
 */
public class SoapObject {
    final String namespace;
    final String name;
    /**
     * Unlike ksoap2's SoapObject, this stub keeps its properties in package-private lists and
     * offers no getters such as getProperty or getPropertyCount.
     */
    final List<String> propertyNames = new ArrayList<String>();
    final List<Object> propertyValues = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (int i = 0; i < propertyNames.size(); i++) {
            sb.append(propertyNames.get(i)).append('=').append(propertyValues.get(i)).append("; ");
        }
        return sb.append('}').toString();
    }
}
