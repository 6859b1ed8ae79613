/*
 * Reads and writes rows of the app_info table with parameterised SQL, mapping each row to and from
 * AppInfo. The databases come from the helper fetched in the constructor. Reads copy cursor
 * columns by position into AppInfo setters and close the cursor in finally. Writes run execSQL and
 * then call CommonHelper.flush, and the list writes wrap their statements in one transaction.
 * Exceptions raised by a query or statement are caught and logged, then returned as null or false,
 * so a null or false result can mean either "nothing found" or "failed".
 */
package com.evretec.smartposapi.systemupdate.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evretec.utils.log4j.Logger;

import java.util.ArrayList;
import java.util.List;

public class AppInfoDaoImpl implements AppInfoDao {
	private final Logger logger = Logger.getLogger(AppInfoDaoImpl.class);

	private Context context;
	/**
	 * Source of the readable and writable databases for every method; set once in the constructor
	 * and never replaced.
	 */
	private DBOpenHelper openHelper;

	public AppInfoDaoImpl(Context context) {
		this.context = context;
		openHelper = DBOpenHelper.getInstance(this.context);
	}

	@Override
	public synchronized AppInfo getByProgramId(String programId, String type) {
		AppInfo appinfo = null;
		Cursor cursor = null;
		try {
			// The ? placeholders carry programId and type as bound arguments, and the order of the
			// selected columns fixes the indexes 0 to 7 read below.
			cursor = openHelper.getReadableDatabase().rawQuery(
					"select id, programid, pkgname, type, version ,paramversion, mediaversion,status from app_info "
							+ "where programid=? and type=?",
					new String[] { programId, type });
			if (cursor != null && cursor.getCount() > 0) {
				// If several rows match, only the first is returned; with no match appinfo stays
				// null. vsn is not selected here, so it is never set on the result.
				if (cursor.moveToFirst()) {
					appinfo = new AppInfo();
					appinfo.setId(cursor.getInt(0));
					appinfo.setProgramid(cursor.getString(1));
					appinfo.setPkgname(cursor.getString(2));
					appinfo.setType(cursor.getString(3));
					appinfo.setVersion(cursor.getString(4));
					appinfo.setParamVersion(cursor.getString(5));
					appinfo.setMediaVersion(cursor.getString(6));
					appinfo.setStatus(cursor.getString(7));

				}

			}
		} catch (Exception e) {
			// A query error also ends in a null return, the same result as no match.
			logger.error("根据ProgramId和type得到应用出现异常" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return appinfo;
	}
	
	@Override
	public boolean isExistApp(String programid, String version) {

		SQLiteDatabase db = openHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			// Only the row count is used; the id column is never read. Any count above zero gives
			// true, so two matching rows also give true.
			cursor = db.rawQuery("select id from app_info "
					+ " where programid=? and version=?",
					new String[] { programid, version });

			if (cursor == null) {
				return false;
			} else {
				if (cursor.getCount() <= 0) {// 返回0条数据
					return false;
				} else {
					return true;
				}
			}

		} catch (Exception e) {
			logger.error("根据programid、版本号判断该应用是否已经存在出现异常" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Reached only after a caught exception, because both branches above return; an error
		// therefore reads as "not present".
		return false;
	}
	@Override
	public synchronized AppInfo getByPkgName(String pkgName, String type) {
		AppInfo appinfo = null;
		Cursor cursor = null;
		try {
			cursor = openHelper.getReadableDatabase().rawQuery(
					"select id, programid, pkgname, type, version,paramversion, mediaversion,status from app_info "
							+ "where pkgname=? and type=?",
					new String[] { pkgName, type });
			if (cursor != null && cursor.getCount() > 0) {
				// As in getByProgramId(programId, type), only the first matching row is mapped,
				// and vsn is left unset.
				if (cursor.moveToFirst()) {
					appinfo = new AppInfo();
					appinfo.setId(cursor.getInt(0));
					appinfo.setProgramid(cursor.getString(1));
					appinfo.setPkgname(cursor.getString(2));
					appinfo.setType(cursor.getString(3));
					appinfo.setVersion(cursor.getString(4));
					appinfo.setParamVersion(cursor.getString(5));
					appinfo.setMediaVersion(cursor.getString(6));
					appinfo.setStatus(cursor.getString(7));

				}

			}
		} catch (Exception e) {
			logger.error("根据包名和类型得到应用出现异常" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return appinfo;
	}

	@Override
	public synchronized AppInfo getByProgramId(String programId) {
		AppInfo appinfo = null;
		Cursor cursor = null;
		try {
			// Unlike the other reads, this query also selects vsn, as the ninth column.
			cursor = openHelper
					.getReadableDatabase()
					.rawQuery(
							"select id, programid, pkgname, type, version,paramversion, mediaversion,status,vsn from app_info where programid=?",
							new String[] { programId });
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					appinfo = new AppInfo();
					appinfo.setId(cursor.getInt(0));
					appinfo.setProgramid(cursor.getString(1));
					appinfo.setPkgname(cursor.getString(2));
					appinfo.setType(cursor.getString(3));
					appinfo.setVersion(cursor.getString(4));
					appinfo.setParamVersion(cursor.getString(5));
					appinfo.setMediaVersion(cursor.getString(6));
					appinfo.setStatus(cursor.getString(7));
					// vsn is copied only by this lookup; every other read leaves it unset on the
					// AppInfo it returns.
					appinfo.setVsn(cursor.getString(8));
				}

			}
		} catch (Exception e) {
			logger.error("根据ProgramId得到应用出现异常" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return appinfo;
	}

	@Override
	public synchronized List<AppInfo> getByPkgName(String pkgName) {
		List<AppInfo> allAppinfos = null;
		Cursor cursor = null;
		try {
			cursor = openHelper
					.getReadableDatabase()
					.rawQuery(
							"select id, programid, pkgname, type, version,paramversion, mediaversion,status from app_info where pkgname=?",
							new String[] { pkgName });
			// With no matching rows the method returns null rather than an empty list, so callers
			// must check for null.
			if (cursor != null && cursor.getCount() > 0) {
				allAppinfos = new ArrayList<AppInfo>();
				// The cursor starts before the first row, so moveToNext visits every row in query
				// order, from the first one on.
				while (cursor.moveToNext()) {
					AppInfo appinfo = new AppInfo();
					appinfo.setId(cursor.getInt(0));
					appinfo.setProgramid(cursor.getString(1));
					appinfo.setPkgname(cursor.getString(2));
					appinfo.setType(cursor.getString(3));
					appinfo.setVersion(cursor.getString(4));
					appinfo.setParamVersion(cursor.getString(5));
					appinfo.setMediaVersion(cursor.getString(6));
					appinfo.setStatus(cursor.getString(7));
					allAppinfos.add(appinfo);
				}

			}
		} catch (Exception e) {
			// If mapping fails partway, the rows added so far are still returned.
			logger.error("根据包名得到应用出现异常" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return allAppinfos;
	}

	@Override
	public synchronized List<AppInfo> getByType(String type) {
		SQLiteDatabase db = openHelper.getReadableDatabase();
		List<AppInfo> allAppinfos = null;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					"select id, programid, pkgname, type, version,paramversion, mediaversion,status from app_info where type=?",
					new String[] { type });
			// Same contract as getByPkgName(pkgName): null when nothing matches, otherwise one
			// AppInfo per row.
			if (cursor != null && cursor.getCount() > 0) {
				allAppinfos = new ArrayList<AppInfo>();
				while (cursor.moveToNext()) {
					AppInfo appinfo = new AppInfo();
					appinfo.setId(cursor.getInt(0));
					appinfo.setProgramid(cursor.getString(1));
					appinfo.setPkgname(cursor.getString(2));
					appinfo.setType(cursor.getString(3));
					appinfo.setVersion(cursor.getString(4));
					appinfo.setParamVersion(cursor.getString(5));
					appinfo.setMediaVersion(cursor.getString(6));
					appinfo.setStatus(cursor.getString(7));
					allAppinfos.add(appinfo);
				}

			}
		} catch (Exception e) {
			logger.error("根据类型得到应用列表出现异常" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return allAppinfos;
	}

	@Override
	public synchronized List<AppInfo> get() {
		// Unlike getByPkgName and getByType, an empty table gives an empty list here rather than
		// null.
		List<AppInfo> allAppinfos = new ArrayList<AppInfo>();
		SQLiteDatabase db = openHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					"select id, programid, pkgname, type, version,paramversion, mediaversion,status from app_info",
					new String[] {});
			if (cursor != null && cursor.getCount() > 0) {
				allAppinfos = new ArrayList<AppInfo>();
				while (cursor.moveToNext()) {
					AppInfo appinfo = new AppInfo();
					appinfo.setId(cursor.getInt(0));
					appinfo.setProgramid(cursor.getString(1));
					appinfo.setPkgname(cursor.getString(2));
					appinfo.setType(cursor.getString(3));
					appinfo.setVersion(cursor.getString(4));
					appinfo.setParamVersion(cursor.getString(5));
					appinfo.setMediaVersion(cursor.getString(6));
					appinfo.setStatus(cursor.getString(7));
					allAppinfos.add(appinfo);
				}

			}
		} catch (Exception e) {
			// If a row fails partway through the loop, the list built so far is returned.
			logger.error("得到应用列表出现异常" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return allAppinfos;
	}

	@Override
	public synchronized boolean save(AppInfo info) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		try {
			// id is not written, and this method does not store any new id back into info; every
			// other field, vsn included, is bound in column order.
			db.execSQL(
					"insert into app_info(programid, pkgname, type,version, "
							+ "paramversion, mediaversion,status,  vsn) values(?,?,?,?,?,?,?,?)",
					new Object[] { info.getProgramid(), info.getPkgname(),
							info.getType(), info.getVersion(),
							info.getParamVersion(), info.getMediaVersion(),
							info.getStatus(), info.getVsn() });

			// Runs inside the same try as the insert, so an exception from it also makes the
			// method return false.
			CommonHelper.flush();
			return true;
		} catch (Exception e) {
			logger.error("保存AppInfo异常", e);
			return false;
		}
	}

	@Override
	public synchronized boolean save(List<AppInfo> infos) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		// All inserts share one transaction. If any insert throws, setTransactionSuccessful is
		// skipped and endTransaction rolls the batch back, so a failure on the third of five rows
		// leaves none of them stored.
		db.beginTransaction();
		try {
			// An empty list runs no inserts and the method still returns true.
			for (AppInfo info : infos) {
				db.execSQL(
						"insert into app_info(programid, pkgname, type, version,paramversion, "
								+ "mediaversion,status, vsn) values(?,?,?,?,?,?,?,?)",
						new Object[] { info.getProgramid(), info.getPkgname(),
								info.getType(), info.getVersion(),
								info.getParamVersion(), info.getMediaVersion(),
								info.getStatus(), info.getVsn() });
			}
			db.setTransactionSuccessful();

			CommonHelper.flush();
		} catch (Exception e) {
			logger.error("AppInfo批量入库异常", e);
			return false;
		} finally {
			// Runs on every path, including the early return false, so the transaction is always
			// ended and the database is not left inside it.
			db.endTransaction();
		}

		return true;
	}

	@Override
	public synchronized boolean update(AppInfo info) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		try {
			// Overwrites all eight columns of the row with this id, and null fields are bound as
			// NULL. An id that matches no row changes nothing and still returns true.
			db.execSQL(
					"update app_info set programid=?, pkgname=?, type=?, version=?, paramversion=?, "
							+ "mediaversion=?,status=?, vsn=? where id=?",
					new Object[] { info.getProgramid(), info.getPkgname(),
							info.getType(), info.getVersion(), info.getParamVersion(),
							info.getMediaVersion(), info.getStatus(),
							info.getVsn(), info.getId() });

			CommonHelper.flush();
			return true;
		} catch (Exception e) {
			logger.error("更新AppInfo异常", e);
			return false;
		}
	}

	@Override
	public synchronized boolean update(List<AppInfo> infos) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		try {
			// Same rollback rule as the batch save: a throw in any statement skips
			// setTransactionSuccessful, so endTransaction undoes every update in the list.
			db.beginTransaction();
			for (AppInfo info : infos) {
				db.execSQL(
						"update app_info set programid=?, pkgname=?, type=?, version=?,paramversion=?, "
								+ "mediaversion=?,status=?, vsn=? where id=?",
						new Object[] { info.getProgramid(), info.getPkgname(),
								info.getType(), info.getVersion(),
								info.getParamVersion(), info.getMediaVersion(),
								info.getStatus(), info.getVsn(), info.getId() });
			}
			db.setTransactionSuccessful();

			CommonHelper.flush();
		} catch (Exception e) {
			logger.error("AppInfo批量更新异常", e);
			return false;
		} finally {
			db.endTransaction();
		}

		return true;
	}
	
	@Override
	public synchronized boolean updateParam(String programid,String type,
			String paramVersion) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		try {
			// Changes paramversion on every row that matches both programid and type. It returns
			// true even when no row matched.
			db.execSQL(
					"update app_info set paramversion=? where programid=? and type=?",
					new Object[] { paramVersion,programid,type });

			CommonHelper.flush();
			return true;
		} catch (Exception e) {
			logger.error("更新AppInfo异常，updateParam", e);
			return false;
		}
	}

	@Override
	public synchronized boolean updateVersion(String programid, String type,
			String version) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		try {
			
			// Changes only version on the rows matching programid and type; all other columns keep
			// their values.
			db.execSQL(
					"update app_info set version=? where programid=? and type=?",
					new Object[] { version,programid,type });

			CommonHelper.flush();
			return true;
		} catch (Exception e) {
			logger.error("updateVersion更新AppInfo异常", e);
			return false;
		}
	}

	@Override
	public synchronized boolean update(String programid, String type,
			AppInfo info) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		try {
			
			// Only pkgname, version and vsn are taken from info. Its id, programid and type are
			// ignored, and the rows are chosen by the separate programid and type arguments.
			db.execSQL(
					"update app_info set pkgname=?, version=?, vsn=? where programid=? and type=?",
					new Object[] { info.getPkgname(),info.getVersion(),info.getVsn(), programid,type});

			CommonHelper.flush();
			return true;
		} catch (Exception e) {
			logger.error("update更新AppInfo异常", e);
			return false;
		}
	}

	@Override
	public synchronized boolean delete(AppInfo info) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		try {
			// Only info's id is used to find the row; an id matching no row deletes nothing and
			// still returns true.
			db.execSQL("delete from app_info where id=?",
					new Object[] { info.getId() });

			CommonHelper.flush();
			return true;
		} catch (Exception e) {
			logger.error("删除AppInfo异常", e);
			return false;
		}
	}

	

	@Override
	public synchronized boolean deleteByProgramId(String programId) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		try {
			// Removes every row for programId, whatever its type. A null programId deletes
			// nothing, because "= NULL" is never true in SQL.
			db.execSQL("delete from app_info where programid=?",
					new Object[] { programId });

			CommonHelper.flush();
			return true;
		} catch (Exception e) {
			logger.error("deleteByProgramId删除AppInfo异常", e);
			return false;
		}
	}

	@Override
	public synchronized boolean deleteByType(String type) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		try {
			// Removes every row of this type, across all program ids.
			db.execSQL("delete from app_info where type=?",
					new Object[] { type });

			CommonHelper.flush();
			return true;
		} catch (Exception e) {
			logger.error("deleteByType删除AppInfo异常", e);
			return false;
		}
	}

	@Override
	public synchronized boolean delete(String programid, String type) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		try {
			// Removes only the rows that match both values, so rows with the same programid but a
			// different type are kept.
			db.execSQL("delete from app_info where programid=? and type=?",
					new Object[] { programid, type });

			CommonHelper.flush();
			return true;
		} catch (Exception e) {
			logger.error("delete(String programid, String type)删除AppInfo异常",
					e);
			return false;
		}
	}

	@Override
	public synchronized boolean delete() {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		try {
			// Empties the whole table. On failure the catch falls through to the return false
			// after it, instead of returning inside the catch.
			db.execSQL("delete from app_info", new Object[] {});

			CommonHelper.flush();
			return true;
		} catch (Exception e) {
			logger.error("删除AppInfo整个表异常", e);
		}
		return false;
	}

	@Override
	public synchronized boolean delete(List<AppInfo> infos) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		// As in the batch save, every delete runs in one transaction, so a failure on any id
		// restores all the rows deleted earlier in the same call.
		db.beginTransaction();
		try {
			for (AppInfo info : infos) {
				db.execSQL("delete from app_info where id=?",
						new Object[] { info.getId() });
			}
			db.setTransactionSuccessful();

			CommonHelper.flush();
		} catch (Exception e) {
			logger.error("AppInfo批量删除异常", e);
			return false;
		} finally {
			db.endTransaction();
		}

		return true;
	}



}
