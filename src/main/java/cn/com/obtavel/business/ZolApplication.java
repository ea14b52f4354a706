/*
 * Application-wide state: a map from order type to order id, and device and app details gathered
 * once at startup for the statistics requests built in BusinessApi. onCreate fills sys, vs, imei
 * and osname; the getters return null until then or when a lookup fails.
 */
package cn.com.obtavel.business;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import cn.com.obtavel.business.util.Log;

import java.util.HashMap;

/**
 * Application类
 * 
 * 用于封装订单信息
 * 
 * 
 */
public class ZolApplication extends Application {
	// 存储order_id和order类型的HashMap
	private HashMap<String, Integer> orderIds;

	// 用户启动量、安装量的统计使用
	private String sys;
	private String vs;
	private String imei;
	private String osname;

	public ZolApplication() {
		orderIds = new HashMap<String, Integer>();
	}

	/**
	 * 根据订单类型获得order_id
	 * 
	 * @param type
	 * @return
	 */
	public int getOrderIdValue(String type) {
		// An unknown type returns 0 instead of null, which also avoids unboxing a missing entry.
		return orderIds.containsKey(type) ? orderIds.get(type) : 0;
	}

	/**
	 * 设置order_id值
	 * 
	 * @param type
	 * @param value
	 */
	public void setOrderIdValue(String type, int value) {
		orderIds.put(type, value);
	}

	public String getSys() {
		return sys;
	}

	public String getVs() {
		return vs;
	}

	public String getImei() {
		return imei;
	}

	public String getOsname() {
		return osname;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 此方法作为application入口，所以在此方法中添加统计信息的初始化,此处使用推送时用到的信息作为统计信息
		sys = Build.VERSION.RELEASE; // 系统版本号
		String model = Build.MODEL; // 手机型号
		// Spaces are stripped so the name fits in a URL query: model "Model X 2" gives
		// "androidModelX2".
		osname = "android" + model.replaceAll(" ", ""); // 系统名称
		// 手机IMEI号
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		imei = tm.getDeviceId();
		// 获取当前版本号
		PackageManager pm = this.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(this.getPackageName(), 0);
			// If the package lookup fails, vs stays null and the statistics URLs carry the text
			// "null".
			vs = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Log.v("application", "sys=" + sys + "vs=" + vs + "imei=" + imei
				+ "osname=" + osname);
	}
}
