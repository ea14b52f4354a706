/*
 * Key names and the feedback endpoint shared across the app. Every key here names an entry in the
 * single SharedPreferences file SHARED_STRING, which BusinessApi reads and writes for login state,
 * save time and the push choice.
 */
package cn.com.obtavel.business;

/**
 * 常量类
 */
public class BAConstants {
	/* 用户记录申请 */
	public static final String ADVISE_URL = "http://lib.dealer-portal.example/json/feedback_log.php";

	/* SharedPreferences */
	public static final String SHARED_STRING = "settings";
	public static final String SHARED_IS_SAVE_INFO = "is_save_info";
	// 如果用户选择保存用户信息时，需要SAVE下列值
	public static final String SHARED_BUSINESS_NAME = "business_name";
	public static final String SHARED_USER_NAME = "user_name";
	// 保存用户信息的时间
	public static final String SHARED_SAVE_TIME = "save_time";

	// 推送信息的相关常量
	public static final String SHARED_MERCHANT_ID = "merchant_id";	//商家ID
	public static final String SHARED_SSID = "ssid";
	public static final String SHARED_IS_PUSH = "is_push";	//是否选择了推送功能
}
