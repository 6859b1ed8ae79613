/*
 * Reads and writes tagname/tagval pairs in the mtms_config table through a DBOpenHelper obtained
 * in the constructor. Every public method is synchronized on the instance and gets a database from
 * the helper on each call. Each method catches all exceptions, logs them and returns null or false
 * instead of throwing. The map and array variants run their statements in one transaction, so one
 * failing row undoes the whole batch. Each write that succeeds then calls CommonHelper.flush().
 */
package com.evretec.smartposapi.systemupdate.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evretec.utils.log4j.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MtmsConfigDaoImpl implements MtmsConfigDao {
	private final Logger logger = Logger.getLogger(MtmsConfigDaoImpl.class);
	private Context context;

	private DBOpenHelper openHelper;

	public MtmsConfigDaoImpl(Context context) {
		this.context = context;

		openHelper = DBOpenHelper.getInstance(this.context);
	}

	@Override
	public synchronized Map<String, String> get() {
		Map<String, String> configMap = null;
		String cmd = "select tagname, tagval from mtms_config";

		SQLiteDatabase db = openHelper.getReadableDatabase();

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(cmd, new String[] {});

			if (cursor != null && cursor.getCount() > 0) {
				configMap = new HashMap<String, String>();

				while (cursor.moveToNext()) {
					configMap.put(cursor.getString(0), cursor.getString(1));
				}
			}
		} catch (Exception e) {
			logger.error("得到mtms_config表中的所有数据出现异常", e);
		} finally {
			if (cursor != null) cursor.close();
		}

		return configMap;
	}

	@Override
	public synchronized String get(final String tagname) {
		String value = null;
		String cmd = "select tagval from mtms_config where tagname=?";

		Cursor cursor = null;
		try {
			SQLiteDatabase db = openHelper.getReadableDatabase();

			cursor = db.rawQuery(cmd, new String[] { tagname });

			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				value = cursor.getString(0);
			}
		} catch (Exception e) {
			logger.error("得到mtms_config数据异常", e);
		} finally {
			if (cursor != null) cursor.close();
		}

		return value;
	}

	@Override
	public synchronized boolean save(final String tagname, final String tagval) {
		boolean result = true;
		String cmd = "insert into mtms_config(tagname, tagval) values(?,?)";

		SQLiteDatabase db = openHelper.getWritableDatabase();
		try {
			// The result is false only if this statement or the flush throws; nothing here checks
			// whether the tagname already exists.
			db.execSQL(cmd, new Object[] { tagname, tagval });

			CommonHelper.flush();
		} catch (Exception e) {
			result = false;

			logger.error("保存MtmsConfig异常", e);
		}

		return result;
	}

	@Override
	public synchronized boolean save(final Map<String, String> configMap) {
		boolean result = true;
		String cmd = "insert into mtms_config(tagname, tagval) values(?,?)";

		SQLiteDatabase db = null;
		try {
			db = openHelper.getWritableDatabase();
			// If any insert throws, setTransactionSuccessful is skipped and endTransaction in the
			// finally block rolls back every insert already run; an empty map inserts nothing and
			// returns true.
			db.beginTransaction();

			Iterator<Map.Entry<String, String>> iterator = configMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				db.execSQL(cmd, new Object[] { entry.getKey(), entry.getValue() });
			}

			db.setTransactionSuccessful();

			// flush runs before endTransaction, while the transaction is still open; if it throws,
			// the result is false although the batch was already marked successful and is
			// committed by endTransaction.
			CommonHelper.flush();
		} catch (Exception e) {
			result = false;

			logger.error("批量保存MtmsConfig异常", e);
		} finally {
			db.endTransaction();
		}

		return result;
	}

	@Override
	public synchronized boolean update(final String key, final String value) {
		boolean result = true;
		String cmd = "update mtms_config set tagval=? where tagname=?";

		try {
			SQLiteDatabase db = openHelper.getWritableDatabase();

			// execSQL reports no row count, so a key with no matching row changes nothing and
			// still returns true.
			db.execSQL(cmd, new Object[] { value, key });

			CommonHelper.flush();
		} catch (Exception e) {
			result = false;

			logger.error("更新MtmsConfig异常", e);
		}

		return result;
	}

	@Override
	public synchronized boolean update(final Map<String, String> configMap) {
		boolean result = true;
		String cmd = "update mtms_config set tagval=? where tagname=?";

		SQLiteDatabase db = null;
		try {
			db = openHelper.getWritableDatabase();
			db.beginTransaction();

			Iterator<Map.Entry<String, String>> iterator = configMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				// Value then key, matching the order of tagval=? and tagname=? in the statement.
				db.execSQL(cmd, new Object[] { entry.getValue(), entry.getKey() });
			}

			db.setTransactionSuccessful();

			CommonHelper.flush();
		} catch (Exception e) {
			result = false;

			logger.error("批量更新MtmsConfig异常", e);
		} finally {
			db.endTransaction();
		}

		return result;
	}

	@Override
	public synchronized boolean delete(final String tagname) {
		boolean result = true;
		String cmd = "delete from mtms_config where tagname=?";

		try {
			SQLiteDatabase db = openHelper.getWritableDatabase();

			db.execSQL(cmd, new Object[] { tagname });

			CommonHelper.flush();
		} catch (Exception e) {
			result = false;

			logger.error("删除MtmsConfig异常", e);
		}

		return result;
	}

	@Override
	public synchronized boolean delete(final String[] keys) {
		boolean result = true;
		String cmd = "delete from mtms_config where tagname=?";

		SQLiteDatabase db = null;
		try {
			db = openHelper.getWritableDatabase();
			db.beginTransaction();

			// Each key runs its own delete inside the shared transaction; keys with no row are
			// no-ops, and an exception rolls back all earlier deletes.
			for (String key : keys) {
				db.execSQL(cmd, new Object[] { key });
			}

			db.setTransactionSuccessful();

			CommonHelper.flush();
		} catch (Exception e) {
			result = false;

			logger.error("批量删除MtmsConfig异常", e);
		} finally {
			db.endTransaction();
		}

		return result;
	}

	@Override
	public synchronized boolean delete() {
		boolean result = true;
		String cmd = "delete from mtms_config";

		try {
			SQLiteDatabase db = openHelper.getWritableDatabase();

			db.execSQL(cmd, new Object[] {});

			CommonHelper.flush();
		} catch (Exception e) {
			result = false;

			logger.error("删除MtmsConfig表所有数据异常", e);
		}

		return result;
	}
}
