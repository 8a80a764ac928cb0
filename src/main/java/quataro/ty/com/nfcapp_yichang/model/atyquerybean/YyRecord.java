/*
 * Holds three string properties, xfqd, xfsj and xfje, with public setters named the way
 * SaxHandler's reflection looks them up, so it can be built from bean elements.
 */
package quataro.ty.com.nfcapp_yichang.model.atyquerybean;

public class YyRecord {
	private String xfqd;
	private String xfsj;
	private String xfje;
	
	public String getXfqd() {
		return xfqd;
	}
	public void setXfqd(String xfqd) {
		this.xfqd = xfqd;
	}
	public String getXfsj() {
		return xfsj;
	}
	public void setXfsj(String xfsj) {
		this.xfsj = xfsj;
	}
	public String getXfje() {
		return xfje;
	}
	public void setXfje(String xfje) {
		this.xfje = xfje;
	}
}
