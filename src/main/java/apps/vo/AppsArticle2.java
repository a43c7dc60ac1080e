package apps.vo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Messages (msgsent) and article details (article/banner). Like AppsArticle, Gson fills the
 * fields by their exact names.
 */
public class AppsArticle2 implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String id;
	//消息类型
	private String mestype;
	private String name;
	//发布时间
	private String publish;
	//内容(html)
	private String contents;

	public String getId() {
		return id;
	}

	public String getMestype() {
		return mestype;
	}

	public String getName() {
		return name;
	}

	public String getPublish() {
		return publish;
	}

	public String getContents() {
		return contents;
	}
	
	/**
	 * 将返回的json转为AppsArticle2，解析失败时返回null
	 */
	public static AppsArticle2 toAppsArticle(String json) {
		AppsArticle2 article = null;
		try {
			Gson gson = new GsonBuilder().create();
			article = gson.fromJson(json, AppsArticle2.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return article;
	}
	
	/**
	 * 返回分页，解析失败时返回null. The top-level entries as Gson reads them, except that "list"
	 * becomes a List<AppsArticle2>.
	 */
	public static Map<String, Object> toPageList(String json) {
		Map<String, Object> map = null;
		try {
			map = new HashMap<String, Object>();
			Gson gson = new GsonBuilder().create();
			JsonObject root = gson.fromJson(json, JsonObject.class);
			Map<String, Object> result = gson.fromJson(root, new TypeToken<Map<String, Object>>(){}.getType());
			map.putAll(result);
			// Read from the JSON itself, so a number such as "id":5 stays "5" in the String fields.
			if (root.has("list") && !root.get("list").isJsonNull()) {
				List<AppsArticle2> list = gson.fromJson(root.get("list"), new TypeToken<List<AppsArticle2>>(){}.getType());
				map.put("list", list);
			}
		} catch (Exception e) {
			e.printStackTrace();
			map = null;
		}
		return map;
	}
}
