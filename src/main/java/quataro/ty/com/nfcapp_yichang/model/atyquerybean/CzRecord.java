/*
 * Holds three string properties, czsj, czje and czzd, each with a public getter and setter; the
 * setter names and the implicit no-argument constructor fit what SaxHandler needs to fill one from
 * XML.
 */
package quataro.ty.com.nfcapp_yichang.model.atyquerybean;

/**
 * 充值记录
 */
public class CzRecord {
	private String czsj;
	private String czje;
	private String czzd;
	
	public String getCzsj() {
		return czsj;
	}
	public void setCzsj(String czsj) {
		this.czsj = czsj;
	}
	public String getCzje() {
		return czje;
	}
	public void setCzje(String czje) {
		this.czje = czje;
	}
	public String getCzzd() {
		return czzd;
	}
	public void setCzzd(String czzd) {
		this.czzd = czzd;
	}
}
