/*
 * Turns an XML stream into a list of objects of one class by reflection. Each element named bean
 * starts a new instance. Text inside a child element whose name equals a declared field is
 * converted to that field's type and passed to the matching public setter. The end of the bean
 * element adds the instance to the list. The fields tagName, text and bean carry state between
 * callbacks, so they depend on SAX's call order within a single parse.
 */
package quataro.ty.com.nfcapp_yichang.model.atyquerydao;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX解析器的处理器
 */
public class SaxHandler<T> extends DefaultHandler {
	private Class<T> clazz;   //xml里的bean对象
	private List<T> beans;   //bean对象的集合
	/**
	 * getDeclaredFields lists only fields declared on clazz itself, so inherited fields are never
	 * filled.
	 */
	private Field[] fields;  //bean对象的属性
	
	private String tagName;  //当前正在访问的XML标签
	private StringBuilder text = new StringBuilder();  //当前标签里已收到的文字
	private T bean;

	@SuppressWarnings("unchecked")
	public SaxHandler(Class<T> clazz) {
		this.clazz = clazz;   //传入的bean对象字节码
		fields = clazz.getDeclaredFields();  //把bean对象中的属性赋值给fields
	}

	@SuppressWarnings("unchecked") 
	public List<T> getBeans(String xml) {
		return beans;
	}

	// 接收解析文档的开始
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// A new list per document means a second parse with the same handler does not mix in
		// earlier results.
		beans = new ArrayList<T>();
	}

	// 接收解析元素的开始
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		tagName =qName;
		// Clears text collected for the previous element so each element's value starts empty.
		text.setLength(0);
		if ("bean".equals(tagName)) {
			try {
				// newInstance needs an accessible no-argument constructor; any failure is only
				// printed.
				bean = clazz.newInstance();   //实例化bean 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 接收元素内部字符数据的通知
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);

		// SAX may split one element's text over several calls; each call sets the field from all
		// the text the element has given so far, so the last call sets the whole text.
		text.append(ch, start, length);
		String value = text.toString();
		if (value != null) {
			// 遍历bean的属性
			for (Field field : fields) {

				String fName = field.getName();
				//判断bean的属性名是不是跟最新开始元素的标签名tagName一样
				if (fName.equals(tagName)) {
					// For a field named czsj this gives setCzsj; getMethod finds only public
					// methods whose parameter type equals the field's type.
					String mName = "set"+fName.substring(0,1).toUpperCase()+fName.substring(1);
					try {
						Method method = clazz.getMethod(mName,field.getType());   //反射获取setter方法
						// A conversion or invoke failure is printed, the field is left as it was,
						// and parsing goes on.
						method.invoke(bean, convertType(field, value));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	// 接收元素的结束
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		tagName = qName;
		if (tagName.equals("bean")) {
			beans.add(bean);
		}
		// Clearing tagName means whitespace between a closing tag and the next opening tag matches
		// no field.
		tagName = null;
	}

	// 接收解析文档的结束
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	
	/**
	 * 根据属性参数,获取标签转换成为的实际值
	 * @param field 属性
	 * @param value 值
	 */
	private Object convertType(Field field, String value) throws Exception {
		Object obj = null;
		// Chooses by simple type name, ignoring the package; any other type yields null, which a
		// setter taking a primitive rejects with an exception caught in characters.
		String fType = field.getType().getSimpleName();
		if(fType.equals("String")) {
			obj = value;
		} else if(fType.equals("int") || fType.equals("Integer")) {
			obj = Integer.valueOf(value);
		} else if(fType.equals("double") || fType.equals("Double")) {
			// Rounds to two places through text, so "3.14159" formats as "3.14" and parses back to
			// 3.14.
			String ds = new DecimalFormat("0.00").format(Double.valueOf(value));
			obj = Double.valueOf(ds);
		} else if(fType.equals("float") || fType.equals("Float")) {
			String ds = new DecimalFormat("0.00").format(Float.valueOf(value));
			obj = Float.valueOf(ds);
		} else if(fType.equals("long") || fType.equals("Long")) {
			obj = Long.valueOf(value);
		} else if(fType.equals("Date")) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The text must match yyyy-MM-dd HH:mm:ss, or parse throws ParseException.
			obj = sdf.parse(value);
		} else if(fType.equals("Timestamp")) {
			// Timestamp.valueOf expects yyyy-[m]m-[d]d hh:mm:ss[.f...] and throws
			// IllegalArgumentException for anything else.
			obj = Timestamp.valueOf(value);
		} else if(fType.equals("byte") || fType.equals("Byte")) {
			obj = Byte.valueOf(value);
		} else if(fType.equals("boolean") || fType.equals("Boolean")) {
			// Gives true only for "true" in any letter case; any other text gives false.
			obj = Boolean.valueOf(value);
		} else if(fType.equals("BigDecimal")) {
			obj = new BigDecimal(value);
		}
		return obj;
	}
}
