/*
 * Sends XML requests for registration, login, password change, user details, broadcast messages,
 * pictures and card categories to one web service address, and turns each XML reply into a list of
 * maps. DoRequest picks a Do method by action string; each Do method builds a request document
 * from escaped values, passes it with the address to HttpPost.CallWebService, logs the reply and
 * hands it to its matching Prase method. Every Prase method lower-cases the reply's tag names,
 * parses it with DTDs disabled, reads the root's code and description children and sets result to
 * true only for code 0000. Instances hold no fields, so every call runs independently of the
 * others.
 */
package quataro.ty.com.nfcapp_yichang.model.login_webservice;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import quataro.ty.com.nfcapp_yichang.utils.Logger;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

import quataro.ty.com.nfcapp_yichang.config.GlobalConfig;

public class WebService_Login {
	
	/**
	 * One endpoint is shared by all seven requests; the RequestType text inside each XML body, not
	 * the address, tells the service which operation is wanted.
	 */
	private static final String WEB_ADDR = 
			GlobalConfig.Host("http://203.0.113.10:8088/ycphone/services/whpeservice");
	
	/**
	 * Action names accepted by DoRequest; each value matches the RequestType text its Do method
	 * writes, e.g. ACTION_CARDTYPE is "category".
	 */
	public static final String ACTION_REGISTER = "register";
	public static final String ACTION_LOGIN = "login";
	public static final String ACTION_CHANGEPASS = "password";
	public static final String ACTION_USER = "user";
	public static final String ACTION_BROADCAST = "broadcast";
	public static final String ACTION_PIC = "pic";
	public static final String ACTION_CARDTYPE = "category";
	
	/**
	 * Dispatches on action with equals, so a null action throws NullPointerException before
	 * anything else, and an action outside the seven constants returns an empty list without
	 * sending any request. A fresh instance per call is harmless because the class keeps no
	 * instance state.
	 */
	@SuppressWarnings("unused")
	public static final List<Map<String, Object>> DoRequest(String action, Map<String, String> param) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Only the register, login, password and user actions read param; the other three build
		// fixed requests, so a null param is accepted for them. For those four, a null param fails
		// here with a message rather than deeper inside the Do method.
		if(param == null && !action.equals(ACTION_BROADCAST) && !action.equals(ACTION_PIC) && !action.equals(ACTION_CARDTYPE)) {
			throw new NullPointerException("params is error, check params");
		}
		
		if(action.equals(ACTION_REGISTER)) {
			list = new WebService_Login().DoRegister(param);
		} else if(action.equals(ACTION_LOGIN)) {
			list = new WebService_Login().DoLogin(param);
		} else if(action.equals(ACTION_CHANGEPASS)) {
			list = new WebService_Login().DoChangePass(param);
		} else if(action.equals(ACTION_USER)) {
			list = new WebService_Login().DoUserInfo(param);
		} else if(action.equals(ACTION_BROADCAST)) {
			list = new WebService_Login().DoBroadcast();
		} else if(action.equals(ACTION_PIC)) {
			list = new WebService_Login().DoPic();
		} else if(action.equals(ACTION_CARDTYPE)) {
			list = new WebService_Login().DoCardType();
		}
		
		return list;
	}
	
	// Escapes XML special characters; null stays null so it is written as "null"
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// The ampersand must be replaced first; otherwise the & in each entity added by the later
		// replacements would be escaped again, e.g. < would end up as &amp;lt;.
		return value.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;")
				.replace("\"", "&quot;")
				.replace("'", "&apos;");
	}
	
	// Parses a server reply without resolving DTDs or external entities
	private static Document parseXml(String text) throws DocumentException {
		SAXReader reader = new SAXReader();
		// When the parser supports this feature, a reply carrying any DOCTYPE fails to parse,
		// which the Prase methods catch as DocumentException and turn into an empty list.
		setFeatureQuietly(reader, "http://apache.org/xml/features/disallow-doctype-decl", true);
		setFeatureQuietly(reader, "http://xml.org/sax/features/external-general-entities", false);
		setFeatureQuietly(reader, "http://xml.org/sax/features/external-parameter-entities", false);
		return reader.read(new StringReader(text));
	}
	
	// Lower-cases the element names only (they are read in lower case); texts such as titles, urls
	// and names keep their case and spaces
	private static final Pattern TAG_NAME = Pattern.compile("</?[^\\s/>!?]+");

	/**
	 * Each match is an opening or closing < plus the name up to whitespace, slash or >, e.g.
	 * <Response><Code>0000</Code> becomes <response><code>0000</code>; attribute names and values
	 * are left alone. A name cannot start with ? or !, so the <?xml declaration and <!-- comments
	 * pass through unchanged.
	 */
	private static String LowerTags(String xml) {
		Matcher m = TAG_NAME.matcher(xml);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// quoteReplacement keeps any $ or backslash in the matched text from being read as a
			// group reference by appendReplacement.
			m.appendReplacement(sb, Matcher.quoteReplacement(m.group().toLowerCase()));
		}
		return m.appendTail(sb).toString();
	}
	
	// Not every SAX parser knows every feature
	private static void setFeatureQuietly(SAXReader reader, String name, boolean value) {
		try {
			// A parser lacking the feature throws SAXException, which is only printed, so parsing
			// still goes ahead without that setting.
			reader.setFeature(name, value);
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads UserName, PassWord (capital W, unlike the Password key read by DoLogin and
	 * DoUserInfo), RealName, Mobile and Email from param; each element is sent even when its key
	 * is absent.
	 */
	public List<Map<String, Object>> DoRegister(Map<String, String> param) {
		String reqXml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
				"<Request>\n" +
				"\t\t<Header>\n" +
				"\t\t\t<RequestType>register</RequestType>\n" +
				"\t\t</Header>\n" +
				"\t\t<Order>\n" +
				"\t\t\t<UserName>" + escapeXml(param.get("UserName")) + "</UserName>\n" +
				"<Password>" + escapeXml(param.get("PassWord")) + "</Password >\n" +
				"<RealName>" + escapeXml(param.get("RealName")) + "</RealName>\n" +
				"<Mobile>" + escapeXml(param.get("Mobile")) + "</Mobile>\n" +
				"<Email>" + escapeXml(param.get("Email")) + "</Email>\n" +
				"\t\t</Order>\n" +
				"</Request>\n";
		
		String ackXml = new HttpPost().CallWebService(WEB_ADDR, reqXml);
        Logger.LOGD(this.getClass().getName(), ("---> register ack = " + ackXml));
        
        return PraseRegister(ackXml);
	}
	
	@SuppressWarnings("null")
	private List<Map<String, Object>> PraseRegister(String xml) {
		Element root = null;
		String code,des;
		String newStr="";
		HashMap<String, Object> map = new HashMap<String, Object>();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		
		if (null != xml) {
           // Lower-casing first is what lets the lookups below use code and description whatever
           // case the server gives those tags.
           newStr =LowerTags(xml);
            try {
                root = parseXml(newStr).getRootElement();
                Logger.LOGD(this.getClass().getName(), "root element = " + ( root.getName()));
                // element looks only at direct children of the root and returns null when the
                // child is absent, so a reply without code or description throws at this call;
                // only DocumentException is caught below.
                code = root.element("code").getStringValue();
                des = root.element("description").getStringValue();
                // 0000 is the only success value; any other code, including one padded with
                // whitespace, gives result false while Code and Description still carry the
                // server's text.
                if(code.equals("0000")) {
                	map.put("result", true);
                } else {
                	map.put("result", false);
                }
                map.put("Code", code);
                map.put("Description", des);
                list.add(map);
            	} catch (DocumentException e) {
                e.printStackTrace();
            	}
       	}   
		return list;
	}
	
	/**
	 * Sends only UserName and Password, so param must contain those keys with exactly that
	 * spelling.
	 */
	public List<Map<String, Object>> DoLogin(Map<String, String> param) {
		String reqXml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
				"<Request>\n" +
				"\t\t<Header>\n" +
				"\t\t\t<RequestType>login</RequestType>\n" +
				"\t\t</Header>\n" +
				"\t\t<Order>\n" +
				"\t\t\t<UserName>" + escapeXml(param.get("UserName")) + "</UserName>\n" +
				"<Password>" + escapeXml(param.get("Password")) + "</Password >\n" +
				"\t\t</Order>\n" +
				"</Request>\n";
		
		String ackXml = new HttpPost().CallWebService(WEB_ADDR, reqXml);
        Logger.LOGD(this.getClass().getName(), ("---> login ack = " + ackXml));
        
        return PraseLogin(ackXml);
	}
	
	@SuppressWarnings("null")
	private List<Map<String, Object>> PraseLogin(String xml) {
		Element root = null;
		String code,des;
		HashMap<String, Object> map = new HashMap<String, Object>();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String newStr="";
		
		if (null != xml) {    
			newStr = LowerTags(xml);
            try {
                root = parseXml(newStr).getRootElement();
                Logger.LOGD(this.getClass().getName(), "root element = " + ( root.getName()));
                code = root.element("code").getStringValue();
                des = root.element("description").getStringValue();
                if(code.equals("0000")) {
                	map.put("result", true);
                } else {
                	map.put("result", false);
                }
                map.put("Code", code);
                map.put("Description", des);
                list.add(map);
            } catch (DocumentException e) {e.printStackTrace();}
       	}   
		return list;
		
	}
	
	/**
	 * Takes the old and new passwords from the PasswordOld and PasswordNew keys next to UserName.
	 */
	public List<Map<String, Object>> DoChangePass(Map<String, String> param) {
		String reqXml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
				"<Request>\n" +
				"\t\t<Header>\n" +
				"\t\t\t<RequestType>password</RequestType>\n" +
				"\t\t</Header>\n" +
				"\t\t<Order>\n" +
				"\t\t\t<UserName>" + escapeXml(param.get("UserName")) + "</UserName>\n" +
				"<PasswordOld>" + escapeXml(param.get("PasswordOld")) + "</PasswordOld>\n" +
				"<PasswordNew>" + escapeXml(param.get("PasswordNew")) + "</PasswordNew>\n" +
				"\t\t</Order>\n" +
				"</Request>\n";
		
		String ackXml = new HttpPost().CallWebService(WEB_ADDR, reqXml);
        Logger.LOGD(this.getClass().getName(), ("---> changepass ack = " + ackXml));
        
        return PraseChangePass(ackXml);
		
	}
	
	@SuppressWarnings("null")
	private List<Map<String, Object>> PraseChangePass(String xml) {
		Element root = null;
		String code,des;
		HashMap<String, Object> map = new HashMap<String, Object>();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String newStr="";
		if (null != xml) {    
			newStr = LowerTags(xml);
            try {
                root = parseXml(newStr).getRootElement();
                Logger.LOGD(this.getClass().getName(), "root element = " + (root.getName()));
                code = root.element("code").getStringValue();
                des = root.element("description").getStringValue();
                if(code.equals("0000")) {
                	map.put("result", true);
                } else {
                	map.put("result", false);
                }
                map.put("Code", code);
                map.put("Description", des);
                list.add(map);
            } catch (DocumentException e) {e.printStackTrace();}
       	}   
		return list;
	}
	
	/**
	 * Sends the same UserName and Password pair as DoLogin but with request type user;
	 * PraseUserInfo expects profile fields in a successful reply.
	 */
	public List<Map<String, Object>> DoUserInfo(Map<String, String> param) {
		String reqXml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
				"<Request>\n" +
				"\t\t<Header>\n" +
				"\t\t\t<RequestType>user</RequestType>\n" +
				"\t\t</Header>\n" +
				"\t\t<Order>\n" +
				"\t\t\t<UserName>" + escapeXml(param.get("UserName")) + "</UserName>\n" +
				"\t\t\t<Password>" + escapeXml(param.get("Password")) + "</Password>\n" +
				"\t\t</Order>\n" +
				"</Request>\n";
		
		String ackXml = new HttpPost().CallWebService(WEB_ADDR, reqXml);
        Logger.LOGD(this.getClass().getName(), ("---> userinfo ack = " + ackXml));
        
        return PraseUserInfo(ackXml);
	}
	
	@SuppressWarnings("null")
	private List<Map<String, Object>> PraseUserInfo(String xml) {
		Element root = null;
		String code,des;
		HashMap<String, Object> map = new HashMap<String, Object>();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String newStr="";
		
		if (null != xml) {    
			newStr = LowerTags(xml);
            try {
                root = parseXml(newStr).getRootElement();
                Logger.LOGD(this.getClass().getName(), "root element = " + (root.getName()));
                code = root.element("code").getStringValue();
                des = root.element("description").getStringValue();
                // Profile fields are read only on success, so a failure map has no RealName, Email
                // or Mobile and callers should check result before reading them. A success reply
                // missing realname, email or mobile throws just as a missing code does.
                if(code.equals("0000")) {
                	map.put("result", true);
                	map.put("RealName", root.element("realname").getStringValue());
                	map.put("Email", root.element("email").getStringValue());
                	map.put("Mobile", root.element("mobile").getStringValue());
                } else {
                	map.put("result", false);
                }
                map.put("Code", code);
                map.put("Description", des);
                list.add(map);
            } catch (DocumentException e) {e.printStackTrace();}
       	}   
		return list;
		
	}
	
	/**
	 * Needs no param; the request carries a header and nothing else.
	 */
	public List<Map<String, Object>> DoBroadcast() {
		String reqXml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
				"<Request>\n" +
				"\t\t<Header>\n" +
				"\t\t\t<RequestType>broadcast</RequestType>\n" +
				"\t\t</Header>\n" +
				"</Request>\n";
		
		String ackXml = new HttpPost().CallWebService(WEB_ADDR, reqXml);
        Logger.LOGD(this.getClass().getName(), ("---> Broadcast req = " + reqXml + "\n---> Broadcast ack = " + ackXml));
        
        return PraseBroadcast(ackXml);
	}
	
	@SuppressWarnings({ "null", "unchecked" })
	private List<Map<String, Object>> PraseBroadcast(String xml) {
		int i;
		Element root = null,element = null;
		List<Element> delivery;
		String code, des;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String newStr="";
			
		if (null != xml) {    
			newStr = LowerTags(xml);
            try {
                root = parseXml(newStr).getRootElement();
                Logger.LOGD(this.getClass().getName(), "root element = " + (root.getName()));
                code = root.element("code").getStringValue();
                des = root.element("description").getStringValue();
                if(code.equals("0000")) {
                	// On success a messagelist child is required; without it element is null and
                	// the next call throws.
                	element = root.element("messagelist");
                	delivery = element.elements("message");
                	for(i = 0; i < delivery.size(); i ++) {
                		// A new map per message is needed; reusing one map would leave every list
                		// entry pointing at the last message's values.
                		HashMap<String, Object> map = new HashMap<String, Object>();
                		map.put("result", true);
                		map.put("Code", code);
                		map.put("Description", des);
                		map.put("id", delivery.get(i).element("id").getStringValue());
                		map.put("title", delivery.get(i).element("title").getStringValue());
                		map.put("url", delivery.get(i).element("url").getStringValue());
                		map.put("posttime", delivery.get(i).element("posttime").getStringValue());
                		list.add(map);
                	}
                } else {
                	HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("result", false);
					map.put("Code", code);
	                map.put("Description", des);
	                list.add(map);
                }
            } catch (DocumentException e) {e.printStackTrace();}
       	}   
		return list;
		
	}
	
	/**
	 * Like DoBroadcast, needs no param and sends only a header naming the pic request type.
	 */
	public List<Map<String, Object>> DoPic() {
		String reqXml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
				"<Request>\n" +
				"\t\t<Header>\n" +
				"\t\t\t<RequestType>pic</RequestType>\n" +
				"\t\t</Header>\n" +
				"</Request>\n";
		
		String ackXml = new HttpPost().CallWebService(WEB_ADDR, reqXml);
        Logger.LOGD(this.getClass().getName(), ("---> Pic req = " + reqXml + "\n---> Pic ack = " + ackXml));
        
        return PrasePic(ackXml);
	}
	
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> PrasePic(String xml) {
		int i;
		Element root = null,element = null;
		List<Element> delivery;
		String code, des;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String newStr="";
			
		if (null != xml) {    
			newStr = LowerTags(xml);
            try {
                root = parseXml(newStr).getRootElement();
                Logger.LOGD(this.getClass().getName(), "root element = " + (root.getName()));
                code = root.element("code").getStringValue();
                des = root.element("description").getStringValue();
                if(code.equals("0000")) {
                	element = root.element("messagelist");
                	delivery = element.elements("message");
                	for(i = 0; i < delivery.size(); i ++) {
                		HashMap<String, Object> map = new HashMap<String, Object>();
                		map.put("result", true);
                		map.put("Code", code);
                		map.put("Description", des);
                		map.put("id", delivery.get(i).element("id").getStringValue());
                		map.put("url", delivery.get(i).element("url").getStringValue());
                		list.add(map);
                	}
                }  else {
                	HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("result", false);
					map.put("Code", code);
	                map.put("Description", des);
	                list.add(map);
                }
            } catch (DocumentException e) {e.printStackTrace();}
       	}   
		return list;
		
	}
	
	/**
	 * Needs no param; the reply is expected to list categories under categorylist.
	 */
	public List<Map<String, Object>> DoCardType() {
		String reqXml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
				"<Request>\n" +
				"\t\t<Header>\n" +
				"\t\t\t<RequestType>category</RequestType>\n" +
				"\t\t</Header>\n" +
				"</Request>\n";
		
		String ackXml = new HttpPost().CallWebService(WEB_ADDR, reqXml);
        Logger.LOGD(this.getClass().getName(), ("---> cardtype req = " + reqXml + "\n---> cardtype ack = " + ackXml));
        
        return PraseCardType(ackXml);
	}
	
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> PraseCardType(String xml) {
		int i;
		Element root = null,element = null;
		List<Element> delivery;
		String code, des;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String newStr="";
		
		if (null != xml) {    
			newStr = LowerTags(xml);
            try {
                root = parseXml(newStr).getRootElement();
                Logger.LOGD(this.getClass().getName(), ("root element = "+ (root.getName())));
                // Because element searches direct children only, the code elements nested inside
                // each category are never mistaken for the reply code here.
                code = root.element("code").getStringValue();
                des = root.element("description").getStringValue();
                if(code.equals("0000")) {
                	element = root.element("categorylist");
                	delivery = element.elements("category");
                	for(i = 0; i < delivery.size(); i ++){
                		HashMap<String, Object> map = new HashMap<String, Object>();
                		map.put("result", true);
                		map.put("Code", code);
                		map.put("Description", des);
                		// The category's own code is stored as CardCode so it does not overwrite
                		// the reply-level Code in the same map.
                		map.put("CardCode", delivery.get(i).element("code").getStringValue());
                		map.put("Name", delivery.get(i).element("name").getStringValue());
                		list.add(map);
                	}
                } else {
                	HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("result", false);
					map.put("Code", code);
	                map.put("Description", des);
	                list.add(map);
                }
            } catch (DocumentException e) {e.printStackTrace();}
       	}   
		return list;
	}
	
	
}
