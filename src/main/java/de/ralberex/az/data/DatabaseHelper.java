/*
 * Opens the SQLite database dot.db at schema version 2 through ORMLite, creating the news,
 * category, related-link and image tables on first open and rebuilding them from scratch on
 * upgrade. Callers get one DAO per entity from the getters. Each DAO is fetched from ORMLite on
 * first request and cached, so every caller sharing this helper shares those instances.
 */
package de.ralberex.az.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper{
	
	private static final String DATABASE_NAME = "dot.db";
	/**
	 * Raising this number makes onUpgrade run on the next open of an existing database, which
	 * discards every stored row.
	 */
	private static final int DATABASE_VERSION = 2;
	Context ctx;
	
	public DatabaseHelper(Context context) {
		 super(context, DATABASE_NAME, null, DATABASE_VERSION);
		 ctx=context;
	}

	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {
		 // Each table gets its own try, so a failure creating one is printed and the remaining
		 // tables are still attempted.
		 try { 
			 TableUtils.createTable(connectionSource, ACNews.class); 
			} catch (SQLException e) { 
			   e.printStackTrace(); 
			}
		 
		 try { 
			 TableUtils.createTable(connectionSource, ACCategory.class); 
			} catch (SQLException e) { 
			   e.printStackTrace(); 
			}
		 try { 
			 TableUtils.createTable(connectionSource, ACRelatedLink.class); 
			} catch (SQLException e) { 
			   e.printStackTrace(); 
			}
		 try { 
			 TableUtils.createTable(connectionSource, ACImage.class); 
		 } catch (SQLException e) { 
			 e.printStackTrace(); 
		 }
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// firstStart1 is written back to 0 before the drops, so it stays reset even if a drop
			// later throws.
			SharedPreferences pref = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("firstStart1", 0);
			editor.commit();
			
			// Tables are dropped with ignoreErrors set, so a missing table does not abort the
			// upgrade. Any version change, whatever oldVersion is, wipes all four tables.
			TableUtils.dropTable(connectionSource, ACRelatedLink.class, true);
			TableUtils.dropTable(connectionSource, ACImage.class, true);
			TableUtils.dropTable(connectionSource, ACNews.class, true);
			TableUtils.dropTable(connectionSource, ACCategory.class, true);
			
			onCreate(database, connectionSource);
		}catch (SQLException e) {
	           e.printStackTrace();
	    }
	}
	
	private Dao<ACNews, Integer> newsDao;
	private Dao<ACCategory, Integer> categoryDao;
	private Dao<ACRelatedLink, Integer> relatedlinkDao;
	private Dao<ACImage, Integer> imageDao;
	
	public Dao<ACNews, Integer> getNewsDao() {
		// If getDao throws, the field stays null, null is returned, and the next call tries again.
		if(newsDao == null) {
		    try {
			    newsDao = getDao(ACNews.class);
			} catch (SQLException e) {
			    e.printStackTrace();
			}
		}
		return newsDao;
	}
	
	public Dao<ACCategory, Integer> getCategoryDao() {
		if(categoryDao == null) {
		    try {
		    	categoryDao = getDao(ACCategory.class);
			} catch (SQLException e) {
			    e.printStackTrace();
			}
		}
		return categoryDao;
	}
	
	public Dao<ACRelatedLink, Integer> getRelatedLinkDao() {
		if(relatedlinkDao == null) {
		    try {
		    	relatedlinkDao = getDao(ACRelatedLink.class);
			} catch (SQLException e) {
			    e.printStackTrace();
			}
		}
		return relatedlinkDao;
	}
	
	public Dao<ACImage, Integer> getImageDao() {
		if(imageDao == null) {
			try {
				imageDao = getDao(ACImage.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return imageDao;
	}

}
