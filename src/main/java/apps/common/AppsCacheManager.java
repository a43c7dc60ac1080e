/*
 * Stores and reads JSON responses in the tb_CacheArticle table through an ORMLite DAO, each row
 * keyed by url and tabId and tagged with a page number. Saving page 1 first deletes the rows for
 * that url and tabId, so later pages accumulate after it. Readers return the first matching row as
 * raw JSON, an AppsArticle2 or a page map, or all matching rows as a list of page maps. SQL errors
 * are printed and leave the empty or null starting result.
 */
package apps.common;

import android.content.Context;

import apps.database.DatabaseHelper;
import apps.database.entity.CacheArticle;
import apps.utility.AppsLog;
import apps.vo.AppsArticle2;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class  AppsCacheManager {
	private static AppsCacheManager manager = null;

	/**
	 * Static and created by whichever method runs first; contexts passed to later calls are not
	 * used to rebuild it.
	 */
	private static DatabaseHelper helper = null;
	
	private AppsCacheManager() {

	}
	
	public static AppsCacheManager defaultManager() {
		// The lazy creation happens inside a lock, so concurrent first calls share one manager.
		synchronized ("AppsCacheManager") {
			if (manager == null) {
				manager = new AppsCacheManager();
			}
		}
		return manager;
	}

	/**
	 * Returns one toPageList map per stored row for url and tabId; for example, pages 1, 2 and 3
	 * saved give three maps in the order the query returns them. The list is empty when nothing
	 * matches or the query fails.
	 */
	public List<Map<String, Object>> fromListCache(Context applicationContext,
			String url, String tabId) {
		if (helper == null) {
			helper = new DatabaseHelper(applicationContext);
		}
		List<Map<String, Object>> cacheList = new ArrayList<Map<String, Object>>();
		try {
			Dao<CacheArticle, Integer> dao = helper.getCacheDao();
			HashMap<String, Object> EntityMap = new HashMap<String, Object>();
			EntityMap.put("url", url);
			EntityMap.put("tabId", tabId);

			List<CacheArticle> list = dao.queryForFieldValues(EntityMap);
			for (int i = 0; i < list.size(); i++) {
				CacheArticle cacheArticle = list.get(i);
				String json = cacheArticle.getJson();
				Map<String, Object> result = AppsArticle2.toPageList(json);
				cacheList.add(result);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		AppsLog.e("AppsCacheManager.fromListCache()", cacheList+" |");
		return cacheList;
	}

	/**
	 * Returns null when no row matches; with several rows, only the first one the query returns is
	 * converted.
	 */
	public AppsArticle2 fromDetailCache(Context applicationContext, String url, String tabId) {
		if (helper == null) {
			helper = new DatabaseHelper(applicationContext);
		}

		AppsArticle2 result = null;
		try {
			Dao<CacheArticle, Integer> dao = helper.getCacheDao();
			HashMap<String, Object> EntityMap = new HashMap<String, Object>();
			EntityMap.put("url", url);
			EntityMap.put("tabId", tabId);

			List<CacheArticle> list = dao.queryForFieldValues(EntityMap);

			int size = list.size();
			if (size > 0) {
				CacheArticle article = list.get(0);
				String json = article.getJson();
				result = AppsArticle2.toAppsArticle(json);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		AppsLog.e("AppsCacheManager.fromMapCache()", result+" |");
		
		return result;
	}
	
	/**
	 * Starts from an empty string, which is returned when no row matches or the query fails;
	 * callers test the result with stringIsEmpty.
	 */
	public String getJsonFromCache(Context applicationContext, String url, String tabId) {
		if (helper == null) {
			helper = new DatabaseHelper(applicationContext);
		}

		String json  = "";
		
		try {
			Dao<CacheArticle, Integer> dao = helper.getCacheDao();
			HashMap<String, Object> EntityMap = new HashMap<String, Object>();
			EntityMap.put("url", url);
			EntityMap.put("tabId", tabId);

			List<CacheArticle> list = dao.queryForFieldValues(EntityMap);

			int size = list.size();
			if (size > 0) {
				CacheArticle article = list.get(0);
				json = article.getJson();
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		AppsLog.json("AppsCacheManager.getJsonFromCache()", json);
		return json;
	}

	public Map<String, Object> fromMapCache(Context applicationContext,
			String url, String tabId) {
		if (helper == null) {
			helper = new DatabaseHelper(applicationContext);
		}

		Map<String, Object> result = null;
		try {
			Dao<CacheArticle, Integer> dao = helper.getCacheDao();
			HashMap<String, Object> EntityMap = new HashMap<String, Object>();
			EntityMap.put("url", url);
			EntityMap.put("tabId", tabId);

			List<CacheArticle> list = dao.queryForFieldValues(EntityMap);

			int size = list.size();
			if (size > 0) {
				CacheArticle article = list.get(0);
				String json = article.getJson();
				result = AppsArticle2.toPageList(json);
				AppsArticle2.toAppsArticle(json);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		AppsLog.e("AppsCacheManager.fromMapCache()", result+" |");
		return result;
	}
	
	/**
	 * Generic lookup: gets the DAO for cla and returns the first row whose columns equal the map's
	 * values, or null.
	 */
	public Object fromCache(Context applicationContext,
			Class<?> cla, Map<String, Object> map) {
		if (helper == null) {
			helper = new DatabaseHelper(applicationContext);
		}

		Object result = null;
		try {
			Dao<?, Integer> dao = helper.getDao(cla);

			List<?> list = dao.queryForFieldValues(map);

			int size = list.size();
			if (size > 0) {
				result = list.get(0);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		AppsLog.e("AppsCacheManager.fromMapCache()", result+" |");
		
		return result;
	}

	/**
	 * Page 1 starts a new series: rows with the same url and tabId are deleted before the insert.
	 * Re-saving page 1 therefore leaves one row, while pages 2 and up are added next to it. Saving
	 * page 2 twice gives two rows.
	 */
	public void save(Context applicationContext, String url, String tabId,
			String json, int currentPage) {
		if (helper == null) {
			helper = new DatabaseHelper(applicationContext);
		}

		if (currentPage == 1) {
			clearAll(applicationContext, url,tabId);
		}

		CacheArticle cacheArticle = new CacheArticle();
		cacheArticle.setJson(json);
		cacheArticle.setCurrentPage(currentPage);
		cacheArticle.setTabId(tabId);
		cacheArticle.setUrl(url);
		try {
			Dao<CacheArticle, Integer> dao = helper.getCacheDao();
			dao.create(cacheArticle);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes every cached row regardless of url or tabId.
	 */
	public void clear(Context applicationContext) {
		if (helper == null) {
			helper = new DatabaseHelper(applicationContext);
		}

		try {
			Dao<CacheArticle, Integer> dao = helper.getCacheDao();
			dao.executeRaw("DELETE FROM tb_CacheArticle");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes all rows for one tabId across every url.
	 */
	public void clearAll(Context applicationContext,String tabId) {
		if (helper == null) {
			helper = new DatabaseHelper(applicationContext);
		}

		try {
			Dao<CacheArticle, Integer> dao = helper.getCacheDao();
			dao.executeRaw("DELETE FROM 'tb_CacheArticle' WHERE tabId = ?",
					tabId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Called by save for page 1; removes only rows matching both tabId and url.
	 */
	public void clearAll(Context applicationContext,String url, String tabId) {
		if (helper == null) {
			helper = new DatabaseHelper(applicationContext);
		}

		try {
			Dao<CacheArticle, Integer> dao = helper.getCacheDao();
			dao.executeRaw("DELETE FROM 'tb_CacheArticle' WHERE tabId = ? AND url = ?",
					tabId, url);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
