/*
 * Access to app_info rows. Lookups go by programid, pkgname or type, either alone or with type to
 * narrow them. Lookups that return a single AppInfo sit beside ones that return a List. Writes
 * report success as a boolean.
 */
package com.evretec.smartposapi.systemupdate.util;

import java.util.List;

/**
 * The app_info table: the applications known to the terminal.
 */
public interface AppInfoDao {
	/**
	 * Same lookup as getByProgramId(String), but the type must match as well.
	 */
	AppInfo getByProgramId(String programId, String type);

	boolean isExistApp(String programid, String version);

	AppInfo getByPkgName(String pkgName, String type);

	AppInfo getByProgramId(String programId);

	List<AppInfo> getByPkgName(String pkgName);

	List<AppInfo> getByType(String type);

	List<AppInfo> get();

	boolean save(AppInfo info);

	boolean save(List<AppInfo> infos);

	boolean update(AppInfo info);

	boolean update(List<AppInfo> infos);

	/**
	 * Changes only the paramversion of the row with this programid and type; updateVersion does
	 * the same for version.
	 */
	boolean updateParam(String programid, String type, String paramVersion);

	boolean updateVersion(String programid, String type, String version);

	boolean update(String programid, String type, AppInfo info);

	boolean delete(AppInfo info);

	boolean deleteByProgramId(String programId);

	boolean deleteByType(String type);

	boolean delete(String programid, String type);

	boolean delete();

	boolean delete(List<AppInfo> infos);
}
