/*
 * Stores rows of id, tagname, tagval and remark in the mtms_param table and hands them out as
 * MtmsParam objects, as a tagname-to-tagval map or as single values. Rows read into MtmsParam pass
 * through its setters, which trim text and ignore null. Rows written from MtmsParam use its
 * getters, which turn null into an empty string. Every method is synchronized on the instance,
 * logs any exception and returns null or false. Batch writes share one transaction, and each write
 * that succeeds calls CommonHelper.flush().
 */
package com.evretec.smartposapi.systemupdate.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evretec.utils.log4j.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MtmsParamDaoImpl implements MtmsParamDao {
	private final Logger logger = Logger.getLogger(MtmsParamDaoImpl.class);
	private Context context;

	private DBOpenHelper openHelper;

	public MtmsParamDaoImpl(Context context) {
		this.context = context;

		openHelper = DBOpenHelper.getInstance(this.context);
	}

	@Override
	public synchronized List<MtmsParam> getEntities() {
		List<MtmsParam> dataList = null;
		String cmd = "select id, tagname, tagval, remark from mtms_param order by remark asc";

		Cursor cursor = null;
		try {
			SQLiteDatabase db = openHelper.getReadableDatabase();

			cursor = db.rawQuery(cmd, new String[] {});

			if (cursor != null && cursor.getCount() > 0) {
				dataList = new ArrayList<MtmsParam>();

				while (cursor.moveToNext()) {
					MtmsParam item = new MtmsParam();
					item.setId(cursor.getInt(0));
					item.setTagname(cursor.getString(1));
					item.setTagval(cursor.getString(2));
					item.setRemark(cursor.getString(3));

					dataList.add(item);
				}
			}
		} catch (Exception e) {
			logger.error("List形式得到mtms_param表中所有数据异常", e);
		} finally {
			if (cursor != null) cursor.close();
		}

		return dataList;
	}

	@Override
	public synchronized Map<String, String> get() {
		Map<String, String> configMap = null;
		// The query sorts by remark, but a HashMap keeps no insertion order, so the map's
		// iteration order is unrelated to it; a duplicate tagname keeps the value of the row read
		// last.
		String cmd = "select tagname, tagval from mtms_param order by remark asc";

		Cursor cursor = null;
		try {
			SQLiteDatabase db = openHelper.getReadableDatabase();

			cursor = db.rawQuery(cmd, new String[] {});

			if (cursor != null && cursor.getCount() > 0) {
				configMap = new HashMap<String, String>();

				while (cursor.moveToNext()) {
					configMap.put(cursor.getString(0), cursor.getString(1));
				}
			}
		} catch (Exception e) {
			logger.error("MAP形式得到mtms_param表中所有数据异常", e);
		} finally {
			if (cursor != null) cursor.close();
		}

		return configMap;
	}

	@Override
	public synchronized String get(final String tagname) {
		String value = null;
		String cmd = "select tagval from mtms_param where tagname=?";

		Cursor cursor = null;
		try {
			SQLiteDatabase db = openHelper.getReadableDatabase();

			cursor = db.rawQuery(cmd, new String[] { tagname });

			// moveToFirst is false on an empty cursor, so a missing tagname returns null; with
			// several matches the first row returned is used.
			if (cursor != null && cursor.moveToFirst()) {
				value = cursor.getString(0);
			}
		} catch (Exception e) {
			logger.error("根据tagname得到mtms_param表中对应值异常", e);
		} finally {
			if (cursor != null) cursor.close();
		}

		return value;
	}

	@Override
	public synchronized boolean save(MtmsParam entity) {
		boolean result = true;
		String cmd = "insert into mtms_param(tagname, tagval, remark) values(?,?,?)";

		try {
			SQLiteDatabase db = openHelper.getWritableDatabase();

			// The entity's id is not written; a field never set is stored as an empty string, not
			// NULL, because the getters replace null with "".
			db.execSQL(cmd, new Object[] { entity.getTagname(), entity.getTagval(), entity.getRemark() });

			CommonHelper.flush();
		} catch (Exception e) {
			result = false;

			logger.error("保存MtmsParam对象异常", e);
		}

		return result;
	}

	@Override
	public synchronized boolean save(final String tagname, final String tagval) {
		boolean result = true;
		String cmd = "insert into mtms_param(tagname, tagval) values(?,?)";

		try {
			SQLiteDatabase db = openHelper.getWritableDatabase();

			// Only tagname and tagval are given, so remark is left to the table's value for an
			// omitted column.
			db.execSQL(cmd, new Object[] { tagname, tagval });

			CommonHelper.flush();
		} catch (Exception e) {
			result = false;

			logger.error("保存MtmsParam异常", e);
		}

		return result;
	}

	@Override
	public synchronized boolean save(final List<MtmsParam> dataList) {
		boolean result = true;
		String cmd = "insert into mtms_param(tagname, tagval, remark) values(?,?,?)";

		SQLiteDatabase db = null;
		try {
			db = openHelper.getWritableDatabase();
			// A failing insert skips setTransactionSuccessful, so endTransaction rolls back every
			// earlier insert of the list; an empty list commits nothing and returns true.
			db.beginTransaction();

			for (MtmsParam item : dataList) {
				db.execSQL(cmd, new Object[] { item.getTagname(), item.getTagval(), item.getRemark() });
			}

			db.setTransactionSuccessful();

			CommonHelper.flush();
		} catch (Exception e) {
			result = false;

			logger.error("批量保存MtmsParam异常", e);
		} finally {
			db.endTransaction();
		}

		return result;
	}

	@Override
	public synchronized boolean save(final Map<String, String> configMap) {
		boolean result = true;
		String cmd = "insert into mtms_param(tagname, tagval) values(?,?)";

		SQLiteDatabase db = null;
		try {
			db = openHelper.getWritableDatabase();
			// Same all-or-nothing transaction as the list variant, but the inserted rows get no
			// remark.
			db.beginTransaction();

			Iterator<Map.Entry<String, String>> iterator = configMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				db.execSQL(cmd, new Object[] { entry.getKey(), entry.getValue() });
			}

			db.setTransactionSuccessful();

			CommonHelper.flush();
		} catch (Exception e) {
			result = false;

			logger.error("批量保存MtmsParam异常", e);
		} finally {
			db.endTransaction();
		}

		return result;
	}

	@Override
	public synchronized boolean update(final MtmsParam entity) {
		boolean result = true;
		String cmd = "update mtms_param set tagname=?, tagval=?, remark=? where id=?";

		try {
			SQLiteDatabase db = openHelper.getWritableDatabase();

			// Rows are matched by id, so the entity should carry an id read through getEntities;
			// an id never set is 0. All three text columns are overwritten, with null fields
			// written as empty strings.
			db.execSQL(cmd, new Object[] { entity.getTagname(), entity.getTagval(), entity.getRemark(), entity.getId() });

			CommonHelper.flush();
		} catch (Exception e) {
			result = false;

			logger.error("更新MtmsParam异常", e);
		}

		return result;
	}

	@Override
	public synchronized boolean update(final String tagname, final String tagval) {
		boolean result = true;
		String cmd = "update mtms_param set tagval=? where tagname=?";

		try {
			SQLiteDatabase db = openHelper.getWritableDatabase();

			// Changes tagval on every row with this tagname; zero matches still return true, since
			// execSQL gives no row count.
			db.execSQL(cmd, new Object[] { tagval, tagname });

			CommonHelper.flush();
		} catch (Exception e) {
			result = false;

			logger.error("更新MtmsParam异常", e);
		}

		return result;
	}

	@Override
	public synchronized boolean update(final Map<String, String> configMap) {
		boolean result = true;
		String cmd = "update mtms_param set tagval=? where tagname=?";

		SQLiteDatabase db = null;
		try {
			db = openHelper.getWritableDatabase();
			db.beginTransaction();

			Iterator<Map.Entry<String, String>> iterator = configMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				// Value first, then key, matching the placeholder order tagval=? then tagname=?.
				db.execSQL(cmd, new Object[] { entry.getValue(), entry.getKey() });
			}

			db.setTransactionSuccessful();

			CommonHelper.flush();
		} catch (Exception e) {
			result = false;

			logger.error("批量更新MtmsParam异常", e);
		} finally {
			db.endTransaction();
		}

		return result;
	}

	@Override
	public synchronized boolean delete(MtmsParam entity) {
		boolean result = true;
		String cmd = "delete from mtms_param where id=?";

		try {
			SQLiteDatabase db = openHelper.getWritableDatabase();

			// Only the id picks the row; the entity's other fields are ignored here.
			db.execSQL(cmd, new Object[] { entity.getId() });

			CommonHelper.flush();
		} catch (Exception e) {
			result = false;

			logger.error("删除MtmsParam异常", e);
		}

		return result;
	}

	@Override
	public synchronized boolean delete(final String[] keys) {
		boolean result = true;
		String cmd = "delete from mtms_param where tagname=?";

		SQLiteDatabase db = null;
		try {
			db = openHelper.getWritableDatabase();
			db.beginTransaction();

			for (String key : keys) {
				// Deletes by tagname, so every row carrying a listed key is removed; an exception
				// rolls back the deletes already run in this batch.
				db.execSQL(cmd, new Object[] { key });
			}

			db.setTransactionSuccessful();

			CommonHelper.flush();
		} catch (Exception e) {
			result = false;

			logger.error("根据keys批量删除MtmsParam异常", e);
		} finally {
			db.endTransaction();
		}

		return result;
	}

	@Override
	public synchronized boolean delete() {
		boolean result = true;
		String cmd = "delete from mtms_param";

		try {
			SQLiteDatabase db = openHelper.getWritableDatabase();

			// Removes every row of mtms_param; the table itself stays.
			db.execSQL(cmd, new Object[] {});

			CommonHelper.flush();
		} catch (Exception e) {
			result = false;

			logger.error("删除MtmsParam表数据异常", e);
		}

		return result;
	}
}
