/*
 * Parses a whole XML string with a SAX parser and a SaxHandler built for the bean class, then
 * returns the beans the handler collected. Parse errors are printed, not thrown.
 */
package quataro.ty.com.nfcapp_yichang.model.atyquerydao;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * 把webservice返回的xml解析成bean对象的集合.
 * 每个<bean>元素对应一个T, 由SaxHandler按属性名填值.
 */
public class XmlDao<T> {
	private Class<T> clazz;   //xml里的bean对象

	public XmlDao(Class<T> clazz) {
		this.clazz = clazz;
	}

	/**
	 * 解析xml, 返回bean集合; 解析出错时返回已解析出的部分, 从不返回null
	 * 
	 * @param xml
	 *            webservice返回的xml字符串
	 */
	public List<T> getBeansByXml(String xml) {
		// A new handler per call, so separate parses share no state.
		SaxHandler<T> handler = new SaxHandler<T>(clazz);
		try {
			// 不处理命名空间, SaxHandler按qName匹配标签
			SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
			parser.parse(new InputSource(new StringReader(xml)), handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached even after a parse exception, so the caller gets whatever the handler built; a
		// null result becomes an empty list, so the method never returns null.
		List<T> beans = handler.getBeans(xml);
		if (beans == null) {
			beans = new ArrayList<T>();
		}
		return beans;
	}
}
