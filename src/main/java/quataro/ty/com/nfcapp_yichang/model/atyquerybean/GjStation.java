/*
 * Holds four station strings behind getter/setter pairs, with no checks; any value, null included,
 * is stored and returned as given.
 */
package quataro.ty.com.nfcapp_yichang.model.atyquerybean;

/**
 * 公交充值站点
 */
public class GjStation {
	/**
	 * The getter and setter names keep each field name after get/set, such as getCzzdbh.
	 */
	private String czzdbh;	//站点编号
	private String zdmc;	//站点名称
	private String zddz;	//站点地址
	private String lxdh;	//联系电话
	
	public String getCzzdbh() {
		return czzdbh;
	}
	public void setCzzdbh(String czzdbh) {
		this.czzdbh = czzdbh;
	}
	public String getZdmc() {
		return zdmc;
	}
	public void setZdmc(String zdmc) {
		this.zdmc = zdmc;
	}
	public String getZddz() {
		return zddz;
	}
	public void setZddz(String zddz) {
		this.zddz = zddz;
	}
	public String getLxdh() {
		return lxdh;
	}
	public void setLxdh(String lxdh) {
		this.lxdh = lxdh;
	}
}
