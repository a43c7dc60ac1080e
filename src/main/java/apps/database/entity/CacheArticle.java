/*
 * Maps one cached server response to a row of an ORMLite table: the url, tabId and page identify
 * the request, and json holds the response text.
 */
package apps.database.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 缓存的接口返回json, one row per (url, tabId, page).
 */
@DatabaseTable(tableName = "tb_CacheArticle")
public class CacheArticle {
	
	/**
	 * The database assigns id when the row is created; there is no setter.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	
	@DatabaseField
	private String url;
	
	@DatabaseField
	private String tabId;
	
	@DatabaseField
	private int currentPage;
	
	/**
	 * LONG_STRING stores json as a long text column, since a whole response can be larger than a
	 * plain string field.
	 */
	@DatabaseField(dataType = DataType.LONG_STRING)
	private String json;

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTabId(String tabId) {
		this.tabId = tabId;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
}
