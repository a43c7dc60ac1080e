/*
 * Holds the image URL, type, id and url shared by value objects, and offers static helpers that
 * turn JSON response text into a map of known status fields or into a list of strings. Both
 * parsers return null when anything throws, so callers must check for null, and toInt supplies -1
 * as its fallback number.
 */
package apps.vo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 基类BO
 */
public class AppsBaseDTO {
	
	/**
	 * 图像地址
	 */
	private String imageUrl;
	
	/**
	 * 类型
	 */
	private int type = -1;

	private String id;
	private String url;
	
	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		// Concatenating with "" gives the text "null" instead of throwing when imageUrl is unset.
		return imageUrl+"";
	}
	
	/**
	 * 过滤Status响应数据
	 */
	public static Map<String, Object> filterStatusResponse(String origin) {
		
		// Stays null if the JSONObject constructor throws, and is set back to null if any later
		// get fails, so a caller never receives a partly filled map.
		Map<String, Object> objects = null;
		
		try {
			JSONObject jsonObject = new JSONObject(origin);
			objects = new HashMap<String, Object>();
			if (jsonObject != null) {
				if (jsonObject.has("status")) {
					// Only status goes through toInt and is stored as an Integer, e.g. "200" or
					// 200 both become 200 and "ok" becomes -1; every other key is stored as a
					// String, and absent keys are left out of the map.
					objects.put("status", toInt(jsonObject.get("status")));
				}
				if (jsonObject.has("message")) {
					objects.put("message", jsonObject.getString("message"));
				}
				if (jsonObject.has("memberId")) {
					objects.put("memberId", jsonObject.getString("memberId"));
				}
				if (jsonObject.has("uploadPath")) {
					objects.put("uploadPath", jsonObject.getString("uploadPath"));
				}
				if (jsonObject.has("articleCount")) {
					objects.put("articleCount", jsonObject.getString("articleCount"));
				}
				if (jsonObject.has("entCount")) {
					objects.put("entCount", jsonObject.getString("entCount"));
				}
				if (jsonObject.has("designerCount")) {
					objects.put("designerCount", jsonObject.getString("designerCount"));
				}
				if (jsonObject.has("societyCount")) {
					objects.put("societyCount", jsonObject.getString("societyCount"));
				}
				if (jsonObject.has("icon")) {
					objects.put("icon", jsonObject.getString("icon"));
				}
				if (jsonObject.has("url")) {
					objects.put("url", jsonObject.getString("url"));
				}
				if (jsonObject.has("email")) {
					objects.put("email", jsonObject.getString("email"));
				}
				if (jsonObject.has("phone")) {
					objects.put("phone", jsonObject.getString("phone"));
				}
				if (jsonObject.has("content")) {
					objects.put("content", jsonObject.getString("content"));
				}
				if (jsonObject.has("version")) {
					objects.put("version", jsonObject.getString("version"));
				}
				if (jsonObject.has("updateUrl")) {
					objects.put("updateUrl", jsonObject.getString("updateUrl"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			objects = null;
		}
		 
		return objects;
	}
	
	/**
	 * 过滤Area响应数据
	 */
	public static List<String> filterAreaResponse(String origin) {
		
		List<String> list = null;
		
		try {
			// The input must be JSON array text: "[]" yields an empty list, while malformed text
			// or a failing getString lands in the catch and returns null.
			JSONArray jsonArray = new JSONArray(origin);
			list = new ArrayList<String>();
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					String value = jsonArray.getString(i);
					list.add(value);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		 
		return list;
	}
	
	public static Integer toInt(Object obj) {
		
		if (obj != null) {
			try {
				// Parses the object's string form, so the Double 3.0 becomes "3.0", fails and
				// returns -1; null also returns -1, which cannot be told apart from a parsed -1.
				return Integer.parseInt(obj+"");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return -1;
	}	
}
