/*
 * Keeps favourite hotspots in a local SQLite table and answers questions about them. A lazily
 * created singleton owns one FavoriteHelper built from the application context. Each public method
 * opens the database through that helper, runs one query or statement, and closes the cursor and
 * database in a finally block. A favourite is matched by the pair of operator id and location id,
 * used alike by the existence check, add and delete, while the list read returns every stored row.
 * Errors are printed and turned into false, ADD_FAILED or a short list instead of being thrown.
 */
package com.ixtetor.wifi.android.map.favorite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.map.data.ACNHotspotInfo;
import com.ixtetor.wifi.android.map.data.HotspotType;

import java.util.ArrayList;
import java.util.List;

public class ACNFavoriteManager {
	private static final String DATABASE_NAME = "favorite.db";
	/**
	 * Raising this number makes FavoriteHelper.onUpgrade drop and recreate the table, so every
	 * stored favourite is lost.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String FAVORITE_TABLE = "favorite";
	
	private static final String ID = "_id";
	private static final String HOTSPOTID = "hotspotId";
	private static final String LATITUDE = "latitude";
	private static final String LONGTITUDE = "longtitude";
	private static final String OPID = "opID";
	private static final String LOCATIONID = "locationID";
	private static final String HOTSPOTNAME = "HotspotName";
	private static final String HOTSPOTSSID = "hotspotSSID";
	private static final String HOTSPOTTYPE = "hotspotType";
	private static final String ADDRESS = "address";
	private static final String ZIP = "zip";
	private static final String CITY = "city";
	private static final String COUNTRY = "country";
	
	private static final String TAG = "ACNFavoriteManager";
	
	/**
	 * Result codes of addFavorite; ADD_HAVE means a row with the same opID and locationID already
	 * exists and nothing was inserted.
	 */
	public static final int ADD_FAILED = 0;
	public static final int ADD_HAVE = 1;
	public static final int ADD_SUCCESS = 2;
	
	private static ACNFavoriteManager instance = null;
	
	/**
	 * Returns the shared manager, creating it on the first call; the second null check inside the
	 * class lock stops two racing callers from each building one.
	 */
	public static ACNFavoriteManager getInstance() {
		if (instance == null) {
			synchronized (ACNFavoriteManager.class) {
				if (instance == null) {
					synchronized (ACNFavoriteManager.class) {
						instance = new ACNFavoriteManager();
					}
				}
			}
		}
		return instance;
	}
	
	/**
	 * Built once per manager; SQLiteOpenHelper does not open or create the database file until
	 * getWritableDatabase is first called.
	 */
	FavoriteHelper favoriteHelper = new FavoriteHelper(IxtetorWifiApplication.getContext());
	
	/**
	 * check whether it exists in the database
	 */
	public boolean exsistsFav(ACNHotspotInfo favoriteHotspotInfo) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		boolean result = false;
		try {
			db = favoriteHelper.getWritableDatabase();
			if (db != null) {
				StringBuffer sb = new StringBuffer();
				sb.append("select * from " + FAVORITE_TABLE);
				sb.append(" where ");
				// The operator id is written into the SQL text, while the location id is bound
				// through the ? placeholder as a string.
				sb.append(OPID + " = " + favoriteHotspotInfo.getOpId());
				sb.append(" and " + LOCATIONID + " = ?");
				cursor = db.rawQuery(sb.toString(), new String[]{String.valueOf(favoriteHotspotInfo.getLocationID())});
				if (cursor!= null) {
					// Only whether a first row exists matters, so any number of matching rows
					// gives true.
					if (cursor.moveToNext()) {
						result = true;
					}
				}
			}
			
		} catch (NullPointerException e) {
			// Failures are swallowed, so a database that cannot be opened or queried reads as "not
			// a favourite".
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}finally {
			// The cursor is closed before the database it reads from.
			try {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * add a favorite 
	 */
	public int addFavorite(ACNHotspotInfo hotspotInfo) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		int result = ADD_FAILED;
		try {
			db = favoriteHelper.getWritableDatabase();
			if (db != null) {
				StringBuffer sb = new StringBuffer();
				sb.append("select * from " + FAVORITE_TABLE);
				sb.append(" where ");
				sb.append(OPID + " = " + hotspotInfo.getOpId());
				sb.append(" and " + LOCATIONID + " = ?");
				cursor = db.rawQuery(sb.toString(), new String[]{String.valueOf(hotspotInfo.getLocationID())});
				if (cursor != null) {
					// Same opID and locationID match as exsistsFav, so a second add of the same
					// hotspot returns ADD_HAVE instead of inserting a duplicate.
					if (cursor.moveToNext()) {
						result = ADD_HAVE;
					}else {
						ContentValues initialValues = new ContentValues();
						initialValues.put(HOTSPOTID, hotspotInfo.getId());
						initialValues.put(LATITUDE, hotspotInfo.getLatitude());
						initialValues.put(LONGTITUDE, hotspotInfo.getLongtitude());
						initialValues.put(OPID, hotspotInfo.getOpId());
						initialValues.put(LOCATIONID, hotspotInfo.getLocationID());
						initialValues.put(HOTSPOTNAME, hotspotInfo.getHotspotName());
						initialValues.put(HOTSPOTSSID, hotspotInfo.getHotspotSSID());
						// The type is stored as its enum constant name so getFavoriteList can
						// rebuild it with HotspotType.valueOf; a null type throws here, is caught
						// below, and the result stays ADD_FAILED.
						initialValues.put(HOTSPOTTYPE, hotspotInfo.getHotspotType().name());
						initialValues.put(ADDRESS, hotspotInfo.getAddress());
						initialValues.put(ZIP, hotspotInfo.getZip());
						initialValues.put(CITY, hotspotInfo.getCity());
						initialValues.put(COUNTRY, hotspotInfo.getCountry());
						// SQLiteDatabase.insert returns -1 when the row could not be written,
						// otherwise the new row id.
						if(db.insert(FAVORITE_TABLE, null, initialValues) != -1){
							result = ADD_SUCCESS;
						}else {
							result = ADD_FAILED;
						}
					}
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return result;
	}

	/**
	 * delete a favorite 
	 */
	public boolean deleteFavorite(ACNHotspotInfo hotspotInfo){
		SQLiteDatabase db = null;
		boolean flag = false;
		try {
			db = favoriteHelper.getWritableDatabase();
			if (db !=null) {
				StringBuffer sb = new StringBuffer();
				sb.append("delete from " + FAVORITE_TABLE);
				sb.append(" where ");
				sb.append(OPID + " = " + hotspotInfo.getOpId());
				sb.append(" and " + LOCATIONID + " = ?");
				db.execSQL(sb.toString(), new Object[]{String.valueOf(hotspotInfo.getLocationID())});
				// Set as soon as the statement runs without error, even if no row matched, because
				// execSQL reports no count of deleted rows.
				flag = true;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if (db != null) {
					db.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flag;
	}
	
	 /**
     * return favorite list
     */
    public List<ACNHotspotInfo> getFavoriteList(){
    	SQLiteDatabase db = null;
    	Cursor cursor = null;
    	List<ACNHotspotInfo> list = new ArrayList<ACNHotspotInfo>(); 
    	try {
    		db = favoriteHelper.getWritableDatabase();
    		if (db != null) {
    			String sql = "select * from " + FAVORITE_TABLE;
    			// The query has no placeholders, so an empty argument array is passed.
    			cursor = db.rawQuery(sql, new String[]{});
    			if (cursor != null) {
    				while (cursor.moveToNext()) {
    					ACNHotspotInfo ac2tHotspotInfo = new ACNHotspotInfo();
    					ac2tHotspotInfo.setLatitude(cursor.getString(cursor.getColumnIndex(LATITUDE)));
    					ac2tHotspotInfo.setLongtitude(cursor.getString(cursor.getColumnIndex(LONGTITUDE)));
    					// The opID column is text, so it is read as a string and parsed; a null or
    					// non-numeric value throws, is caught below, and the returned list keeps
    					// only the rows read before it.
    					ac2tHotspotInfo.setOpId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(OPID))));
    					ac2tHotspotInfo.setLocationID(cursor.getString(cursor.getColumnIndex(LOCATIONID)));
    					ac2tHotspotInfo.setHotspotName(cursor.getString(cursor.getColumnIndex(HOTSPOTNAME)));
    					ac2tHotspotInfo.setHotspotSSID(cursor.getString(cursor.getColumnIndex(HOTSPOTSSID)));
    					// valueOf needs the exact constant name written by addFavorite; an unknown
    					// name throws IllegalArgumentException and ends the loop the same way.
    					HotspotType hotspotType = HotspotType.valueOf(cursor.getString(cursor.getColumnIndex(HOTSPOTTYPE)));
    					ac2tHotspotInfo.setHotspotType(hotspotType);
    					ac2tHotspotInfo.setAddress(cursor.getString(cursor.getColumnIndex(ADDRESS)));
    					ac2tHotspotInfo.setZip(cursor.getString(cursor.getColumnIndex(ZIP)));
    					ac2tHotspotInfo.setCity(cursor.getString(cursor.getColumnIndex(CITY)));
    					ac2tHotspotInfo.setCountry(cursor.getString(cursor.getColumnIndex(COUNTRY)));
    					list.add(ac2tHotspotInfo);
    				}
    			}
    		}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			
		}
    	return list;
    }
	
	/**
	 * Creates the favourite table on first open and rebuilds it when DATABASE_VERSION changes.
	 */
	private static class FavoriteHelper extends SQLiteOpenHelper {

		public FavoriteHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// _id is the autoincrement key and hotspotId the only other integer column; there is
			// no unique constraint, so one row per opID and locationID is kept only by the check
			// in addFavorite.
			String sqlString = "create table " + FAVORITE_TABLE + "("
			+ ID + " integer primary key autoincrement,"
			+ HOTSPOTID + " integer,"
			+ LATITUDE  + " text,"
			+ LONGTITUDE + " text,"
			+ OPID + " text,"
			+ LOCATIONID + " text," 
			+ HOTSPOTNAME + " text," 
			+ HOTSPOTSSID + " text," 
			+ HOTSPOTTYPE + " text," 
			+ ADDRESS + " text," 
			+ ZIP + " text," 
			+ CITY + " text," 
			+ COUNTRY + " text);"; 
			
			try {
				db.execSQL(sqlString);
			} catch (SQLException e) {
				// Rethrown so that opening the database fails instead of carrying on without the
				// table.
				throw e;
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The upgrade keeps no data: whatever oldVersion is, the table is dropped and
			// recreated empty.
			String sql = "drop table if exists " + FAVORITE_TABLE;
			try {
				db.execSQL(sql);
				// recreate the dropped table
				onCreate(db);
			} catch (SQLException e) {
				throw e;
			}
		}
		
	}
}
