/*
 * A plain holder for one app_info row, with a getter and setter per column and no checks. An unset
 * id is 0 and unset strings are null. paramVersion and mediaVersion map to the columns
 * paramversion and mediaversion; SQLite compares column names without regard to case.
 */
package com.evretec.smartposapi.systemupdate.util;

/**
 * One row of app_info: an application, its versions and its status.
 */
public class AppInfo {
	/**
	 * Mirrors the table's integer primary key.
	 */
	private int id;
	private String programid;
	private String pkgname;
	private String type;
	private String version;
	private String paramVersion;
	private String mediaVersion;
	private String status;
	private String vsn;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getProgramid() {
		return programid;
	}

	public void setProgramid(String programid) {
		this.programid = programid;
	}

	public String getPkgname() {
		return pkgname;
	}

	public void setPkgname(String pkgname) {
		this.pkgname = pkgname;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getParamVersion() {
		return paramVersion;
	}

	public void setParamVersion(String paramVersion) {
		this.paramVersion = paramVersion;
	}

	public String getMediaVersion() {
		return mediaVersion;
	}

	public void setMediaVersion(String mediaVersion) {
		this.mediaVersion = mediaVersion;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getVsn() {
		return vsn;
	}

	public void setVsn(String vsn) {
		this.vsn = vsn;
	}
}
