/*
 * Parses server JSON: userParse maps one object to a User, taking checkcode as the ssid, and
 * pushInfoParse turns an array of action/state objects into a map from action to a count message.
 */
package cn.com.obtavel.business.util;

import cn.com.obtavel.business.model.User;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

	public static User userParse(String src) throws JSONException {

		JSONObject json = new JSONObject(src);

		String merchant_id = json.getString("merchant_id");
		String ssid = json.getString("checkcode");
		String name = json.getString("name");
		return new User(name, merchant_id, ssid);

	}

	public static HashMap<String, String> pushInfoParse(String src) {

		try {
			JSONArray ja = new JSONArray(src);
			int length = ja.length();
			// An empty array returns null, like malformed JSON, rather than an empty map.
			if (length == 0)
				return null;
			HashMap<String, String> map = new HashMap<String, String>();
			for (int i = 0; i < length; i++) {
				// An action outside the five known ones leaves info null, so its message ends in
				// "null".
				String info = null;
				JSONObject json = ja.getJSONObject(i);
				String action = json.getString("action");
				if (action.equals("order")) {
					info = "未完成订单";
				} else if (action.equals("iswrongprice")) {
					info = "不在报价区间的产品";
				} else if (action.equals("comment")) {
					info = "留言未处理";
				} else if (action.equals("note")) {
					info = "最新公告";
				} else if (action.equals("merchantfee")) {
					info = "合同到期";
				}

				int state = json.getInt("state");
				// Only positive counts are kept; state 3 for "order" stores "3" + "个" + that
				// action's label under key "order".
				if (state > 0) {
					String str = new StringBuilder().append(state).append("个")
							.append(info).toString();
					map.put(action, str);

				}

			}
			return map;

		} catch (JSONException e) {
			// malformed input yields null
		}
		return null;

	}
}
