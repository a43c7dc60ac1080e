package apps.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import apps.database.entity.CacheArticle;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 缓存数据库
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	
	private static final String DATABASE_NAME = "apps_cache.db";
	private static final int DATABASE_VERSION = 1;
	
	private Dao<CacheArticle, Integer> cacheDao = null;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, CacheArticle.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The table only holds a cache, so it is dropped and made anew.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			TableUtils.dropTable(connectionSource, CacheArticle.class, true);
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
	
	public Dao<CacheArticle, Integer> getCacheDao() throws SQLException {
		if (cacheDao == null) {
			cacheDao = getDao(CacheArticle.class);
		}
		return cacheDao;
	}
	
	/**
	 * The dao of any table class, as a raw Dao so that callers holding only a Class<?> can
	 * assign it to Dao<?, Integer>.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Dao getDao(Class clazz) throws SQLException {
		return super.getDao(clazz);
	}
}
