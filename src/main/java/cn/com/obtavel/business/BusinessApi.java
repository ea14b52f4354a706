/*
 * Static helpers that connect the app's screens to the dealer server and to the preferences file
 * named by BAConstants. Session calls read merchant_id and ssid from that file, format them into
 * fixed URLs and pass the request to HttpHelper; JsonHelper parses the replies into a User or a
 * map. isEffective, cleanCache and cleanAll manage the stored session. Feedback is built as
 * escaped XML and sent through this class's own requestPost, while usage statistics read device
 * data from ZolApplication and are sent via HttpHelper.doRequest, the launch count on a background
 * thread.
 */
package cn.com.obtavel.business;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.com.obtavel.business.assistant.push.PushService;
import cn.com.obtavel.business.model.User;
import cn.com.obtavel.business.util.HttpHelper;
import cn.com.obtavel.business.util.JsonHelper;
import cn.com.obtavel.business.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * (自己使用)
 * 
 * 交易助手数据处理类
 * 
 * 
 */
public class BusinessApi {

	// 登录的url
	private static final String LOGIN_URL = "http://lib2.dealer-portal.example/dealer_app/dealer_test/Html/PhoneApi/index.php?c=Login&a=Logining";

	// 删除评论的地址
	private static final String DEL_COMMENT_URL = "http://lib2.dealer-portal.example/dealer_app/dealer_test/Html/PhoneApi/index.php?c=Ajax_Response&a=delComment&ssid=%s&merchant_id=%s&cid=%s&is_android=1";

	// 回复评论的地址
	private static final String REPLY_COMMENT_URL = "http://lib2.dealer-portal.example/dealer_app/dealer_test/Html/PhoneApi/index.php?c=Ajax_Response&a=replyComment&ssid=%s&merchant_id=%s&cid=%s&is_android=1";

	// 推送信息的地址
	private static final String PUSH_INFO_URL = "http://lib2.dealer-portal.example/dealer_app/dealer/Html/PhoneApi/index.php?c=OutMsg&merchant_id=%s&ssid=%s";

	// 存活时间间隔14天
	private static final long TIME_INTERVAL = 1209600000 ;

	// 点击推送通知后，所到达的页面的小时
	private static int time_hour = 100;

	// 用户记录统计
	// 启动的统计
	private static final String STATE_URL = "http://lib2.dealer-portal.example/app_stat.gif?sys=%s&vs=%s&UserIMEI=%s&osname=%s&type=16";
	// 安装的统计
	private static final String INSTALL_URL = "http://lib.dealer-portal.example/install_stat.php?UserIMEI=%s&id=%s&type=16&vs=%s";

	/**
	 * 登陆
	 * 
	 * @param name
	 *            登陆商家号
	 * @param passWord
	 *            登陆密码
	 * @return 由登陆商家号和对应ssid构成的user
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	public static User Login(String name, String passWord)
			throws ClientProtocolException, IOException, JSONException {
		// Sends name and password to the fixed login endpoint through HttpHelper and lets
		// JsonHelper turn the reply into a User; network and parse failures reach the caller as
		// the declared exceptions.
		String info = HttpHelper.requestPostForLogin(LOGIN_URL, name, passWord);
		return JsonHelper.userParse(info);
	}

	/**
	 * 删除评论
	 * 
	 * @param context
	 * @param cid
	 *            评论ID
	 * @return 返回结果
	 * @throws HttpException
	 * @throws Exception
	 */
	public static String DeleteComment(Context context, String cid)
			throws HttpException, Exception {
		SharedPreferences sharedpf = context.getSharedPreferences(
				BAConstants.SHARED_STRING, Context.MODE_PRIVATE);
		// Session values come from what was stored in the shared file; if either key is absent,
		// String.format writes the text "null" into the query and the request still goes out.
		String merchant_id = sharedpf.getString(BAConstants.SHARED_MERCHANT_ID,
				null);
		String ssid = sharedpf.getString(BAConstants.SHARED_SSID, null);
		// Placeholders take ssid, merchant_id and cid in that order, matching DEL_COMMENT_URL.
		String url = String.format(DEL_COMMENT_URL, ssid, merchant_id, cid);
		return HttpHelper.doRequest(url, context);
	}

	/**
	 * 回复评论/
	 * 
	 * @param context
	 * @param cid
	 *            评论ID
	 * @param content
	 *            回复内容
	 * @return
	 * @throws HttpException
	 * @throws Exception
	 */
	public static String replyComment(Context context, String cid,
			String content) throws HttpException, Exception {

		SharedPreferences sharedpf = context.getSharedPreferences(
				BAConstants.SHARED_STRING, Context.MODE_PRIVATE);
		String merchant_id = sharedpf.getString(BAConstants.SHARED_MERCHANT_ID,
				null);
		String ssid = sharedpf.getString(BAConstants.SHARED_SSID, null);
		// The comment id travels in the query string, while the reply text is sent as the form
		// field "content" in the POST body.
		String url = String.format(REPLY_COMMENT_URL, ssid, merchant_id, cid);
		ArrayList<NameValuePair> lparams = new ArrayList<NameValuePair>();
		lparams.add(new BasicNameValuePair("content", content));
		return HttpHelper.requestPost(url, lparams, context);
	}

	/**
	 * 判断用户信息是否存活
	 * 
	 * @param mContext
	 * @return
	 */
	public static User isEffective(Context mContext) {
		User user = null;
		SharedPreferences sharedpf = mContext.getSharedPreferences(
				BAConstants.SHARED_STRING, Context.MODE_PRIVATE);
		String nameStr = sharedpf.getString(BAConstants.SHARED_BUSINESS_NAME,
				null);
		String merchant_id = sharedpf.getString(
				BAConstants.SHARED_MERCHANT_ID, null);
		String ssid = sharedpf.getString(BAConstants.SHARED_SSID, null);
		// TIME_INTERVAL is 14 × 24 × 3600 × 1000 = 1,209,600,000 ms. A missing save time defaults
		// to 0, so the difference is the whole current epoch time and the session counts as
		// expired. An expired session clears merchant_id and ssid and returns null.
		if ((System.currentTimeMillis() - sharedpf.getLong(
				BAConstants.SHARED_SAVE_TIME, 0)) > TIME_INTERVAL) {
			cleanCache(mContext);
		} else if (nameStr != null && merchant_id != null && ssid != null) {
			// Reached only within 14 days of saving; all three values must be present, otherwise
			// null is returned without clearing anything.
			user = new User(nameStr, merchant_id, ssid);
		}
		return user;
	}

	/**
	 * 清除保存起来的cookies
	 * 
	 * @param mContext
	 */
	public static void cleanCache(Context mContext) {
		SharedPreferences sharedpf = mContext.getSharedPreferences(
				BAConstants.SHARED_STRING, Context.MODE_PRIVATE);

		// remove merchant_id and ssid.
		SharedPreferences.Editor editor = sharedpf.edit();
		// Only merchant_id and ssid are set to null; business name, save time and the push choice
		// stay, so isEffective afterwards returns null while the stored business name remains.
		editor.putString(BAConstants.SHARED_MERCHANT_ID, null).commit();
		editor.putString(BAConstants.SHARED_SSID, null).commit();
	}

	/**
	 * 清除SharedPreferences
	 * 
	 * @param mContext
	 */
	public static void cleanAll(Context mContext) {
		SharedPreferences sharedpf = mContext.getSharedPreferences(
				BAConstants.SHARED_STRING, Context.MODE_PRIVATE);

		// remove all.
		SharedPreferences.Editor editor = sharedpf.edit();
		// Unlike cleanCache, this removes every key in the file, including is_push, so bootstart
		// then falls back to its default of true.
		editor.clear().commit();
	}

	/**
	 * 检测邮箱是否合法
	 * 
	 * @param strEmail
	 *            邮箱地址
	 * @return boolean
	 */
	public static boolean isEmail(String strEmail) {
		String strPattern = "^[a-zA-Z][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	/**
	 * 用户提交反馈意见
	 * 
	 * @param imei
	 *            手机串号
	 * @param mail
	 *            邮箱
	 * @param version
	 *            版本号
	 * @param content
	 *            反馈内容
	 * @return 处理的结果信息，1表示提交成功
	 * @throws HttpException
	 * @throws Exception
	 */
	public static String postAdvise(String imei, String mail, String version,
			String content, String bus_name) throws HttpException, Exception {
		// Feedback is wrapped as XML by writeAdvise and posted as the raw request body; the
		// returned string is the server's reply, which Advise treats as success only when it is
		// "1".
		String info = writeAdvise(imei, mail, version, content, bus_name);
		return requestPost(BAConstants.ADVISE_URL, info);
	}

	/**
	 * 组合反馈意见的xml
	 * 
	 * @param imei
	 * @param mail
	 * @param version
	 * @param content
	 * @return
	 */
	private static String writeAdvise(String imei, String mail,
			String version, String content, String bus_name) {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("<feedback>");
		// phone_num and type are the same fixed values on every submission; only the five
		// arguments vary.
		strBuilder.append("<phone_num>0</phone_num>");
		strBuilder.append("<imei>");
		// A null argument comes back null from escapeXml, and StringBuilder appends it as the four
		// letters null.
		strBuilder.append(escapeXml(imei));
		strBuilder.append("</imei>");
		strBuilder.append("<mail>");
		strBuilder.append(escapeXml(mail));
		strBuilder.append("</mail>");
		strBuilder.append("<type>11</type>");
		strBuilder.append("<versions>");
		strBuilder.append(escapeXml(version));
		strBuilder.append("</versions>");
		strBuilder.append("<content>");
		strBuilder.append(escapeXml(content));
		strBuilder.append("</content>");
		strBuilder.append("<bus_name>");
		strBuilder.append(escapeXml(bus_name));
		strBuilder.append("</bus_name>");
		strBuilder.append("</feedback>");
		Log.v("BA", strBuilder.toString());
		return strBuilder.toString();
	}

	// 转义xml特殊字符，null原样返回
	private static String escapeXml(String text) {
		if (text == null) {
			return null;
		}
		// & is replaced first so the entities produced by the later replacements are not escaped
		// again: "a<b&c" becomes "a&lt;b&amp;c". Quotes are left unchanged.
		return text.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;");
	}

	/**
	 * 向服务器发送数据
	 * 
	 * @param url
	 *            请求的URL
	 * @param src
	 *            请求的数据
	 * @return 服务器返回的数据
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String requestPost(String url, String src)
			throws ClientProtocolException, IOException {
		HttpPost hp = new HttpPost(url);

		// The body is encoded as UTF-8; a new client is built for each call and shut down on both
		// status branches.
		StringEntity se = new StringEntity(src, HTTP.UTF_8);
		hp.setEntity(se);
		HttpParams params = new BasicHttpParams();
		// Read timeout of 3000 ms; a slower server reply surfaces as an exception from execute.
		HttpConnectionParams.setSoTimeout(params, 3000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		DefaultHttpClient httpClient = new DefaultHttpClient(params);
		HttpResponse response = httpClient.execute(hp);
		if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
			// 若状态码为200，返回服务器数据
			String str = EntityUtils.toString(response.getEntity());
			httpClient.getConnectionManager().shutdown();
			return str;
		} else {
			// 若状态码不是200，返回网络错误信息
			httpClient.getConnectionManager().shutdown();
			// Any status other than 200, for example 404 or 500, becomes this IOException and the
			// response body is discarded.
			throw new IOException("网络连接错误");
		}
	}

	/**
	 * Both accessors lock the class, so a value set on one thread is seen by readers on others;
	 * the field starts at 100.
	 */
	public static synchronized int getTime_hour() {
		return time_hour;
	}

	public static synchronized void setTime_hour(int time_hour) {
		BusinessApi.time_hour = time_hour;
	}

	public static int getIntegralTime() {
		// Hour of day in the device's local time zone, 0 to 23, from the deprecated Date.getHours.
		Date d = new Date();
		return d.getHours();
	}

	public static void bootstart(Context context) {
		Intent intent = new Intent(context, PushService.class);
		SharedPreferences sharedpf = context.getSharedPreferences(
				BAConstants.SHARED_STRING, Context.MODE_PRIVATE);
		// A missing key counts as enabled, so the push service starts unless the user stored
		// false.
		boolean isPush = sharedpf.getBoolean(BAConstants.SHARED_IS_PUSH, true);
		if (isPush) {
			context.startService(intent);
		}
	}

	/**
	 * 获得推送信息
	 * 
	 * @return
	 * @throws HttpException
	 * @throws Exception
	 */
	public static HashMap<String, String> getPushInfo(String ssid,
			String merchant_id, Context c) throws HttpException, Exception {
		// The placeholder order here is merchant_id then ssid, the reverse of the comment URLs,
		// and the arguments are passed in that order.
		String url = String.format(PUSH_INFO_URL, merchant_id, ssid);
		String src = HttpHelper.doRequest(url, c);
		return JsonHelper.pushInfoParse(src);
	}

	// 用于记录用户启动次数的统计
	public static void sendStatistics(Context c) {
		// The cast requires the app's application class to be ZolApplication; the values are those
		// set in its onCreate and are null if a lookup there failed.
		ZolApplication application = (ZolApplication) c
				.getApplicationContext();
		final String sys = application.getSys();
		final String vs = application.getVs();
		String imei = application.getImei();
		String osname = application.getOsname();
		final String url = String.format(STATE_URL, sys, vs, imei, osname);

		Log.v("biaoshi", url);
		// The URL is built on the calling thread, the request runs on a new thread, and failures
		// are only logged, so the caller never waits or sees an error.
		new Thread() {
			@Override
			public void run() {
				try {

					// A null Context is passed to HttpHelper.doRequest here.
					HttpHelper.doRequest(url, null);
				} catch (HttpException e) {
					Log.e("error", e.toString());
				} catch (Exception e) {
					Log.e("error", e.toString());
				}
			}
		}.start();
	}

	// 用于记录用户首次安装次数的统计
	public static void sendInstallState(Context c) throws HttpException,
			Exception {
		// id is always 1 and is formatted through %s as the text "1"; unlike sendStatistics, this
		// request runs on the caller's thread and its exceptions reach the caller.
		int id = 1;
		ZolApplication application = (ZolApplication) c
				.getApplicationContext();
		String vs = application.getVs();
		String imei = application.getImei();
		String url = String.format(INSTALL_URL, imei, id, vs);
		Log.v("安装量发送", url);
		HttpHelper.doRequest(url, null);
	}
}
