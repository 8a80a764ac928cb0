/*
 * Holds five card-holder strings behind getter/setter pairs, with no checks; any value, null
 * included, is stored and returned as given.
 */
package quataro.ty.com.nfcapp_yichang.model.atyquerybean;

/**
 * 旅游年卡信息
 */
public class LynkBean {
	/**
	 * The getter and setter names keep each field name after get/set, such as getXm.
	 */
	private String xm;	//姓名
	private String kkrq;	//开卡日期
	private String yxq;	//有效期
	private String sjh;	//手机号
	private String zjbh;	//证件编号
	
	public String getXm() {
		return xm;
	}
	public void setXm(String xm) {
		this.xm = xm;
	}
	public String getKkrq() {
		return kkrq;
	}
	public void setKkrq(String kkrq) {
		this.kkrq = kkrq;
	}
	public String getYxq() {
		return yxq;
	}
	public void setYxq(String yxq) {
		this.yxq = yxq;
	}
	public String getSjh() {
		return sjh;
	}
	public void setSjh(String sjh) {
		this.sjh = sjh;
	}
	public String getZjbh() {
		return zjbh;
	}
	public void setZjbh(String zjbh) {
		this.zjbh = zjbh;
	}
}
