/*
 * Holds a name, merchant id and ssid, set once by the constructor and only read back through
 * getters; JsonHelper.userParse builds it.
 */
package cn.com.obtavel.business.model;

public class User {
	private String name;
	private String merchant_id;
	private String ssid;
	
	public User(String name,String merchant_id,String ssid){
		this.name = name;
		this.merchant_id = merchant_id;
		this.ssid = ssid;
	}
	
	
	public String getName() {
		return name;
	}
	public String getMerchant_id() {
		return merchant_id;
	}
	public String getSsid() {
		return ssid;
	}
	
}
