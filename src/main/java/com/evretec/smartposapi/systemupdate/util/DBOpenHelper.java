/*
 * Opens the one SQLite database file mtms.db through a process-wide helper. getInstance builds the
 * helper on first use. SQLiteOpenHelper runs onCreate when it first opens a database that does not
 * exist, and onCreate creates all four tables. DB_VERSION is 1 and onUpgrade changes nothing, so
 * an existing file keeps the schema it was created with.
 */
package com.evretec.smartposapi.systemupdate.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local MTMS store: one database holding the tables that the DAOs read and write.
 */
public class DBOpenHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "mtms.db";
	private static final int DB_VERSION = 1;

	/**
	 * Created lazily. It is read and set only inside the synchronized getInstance, so only one
	 * helper is ever made.
	 */
	private static DBOpenHelper instance;

	private DBOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized DBOpenHelper getInstance(Context context) {
		if (instance == null) {
			// The application context is kept rather than the one passed in, so the long-lived
			// helper does not hold on to a short-lived context.
			instance = new DBOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No key or uniqueness constraint, so the schema itself allows two rows with the same
		// tagname.
		db.execSQL("create table mtms_config(tagname text, tagval text)");
		db.execSQL("create table mtms_param(id integer primary key, tagname text, tagval text, remark text)");
		// autoincrement ids are never reused after a delete. The column order here differs from
		// the field order in Strategy.
		db.execSQL("create table strategy(id integer primary key autoincrement, jobid text, programid text, "
				+ "type text, version text, mirrors text, mirrorsBackup text, status text, time text, "
				+ "upVsnFlag text, upVsn text, upParamFlag text, upParamVsn text, upMediaFlag text, "
				+ "upMediaVsn text, updatetime text, md5 text, filename text, savepath text, downloaded text, "
				+ "vsn text, md5encry text)");
		// id is a plain integer primary key, so it is either the value the caller supplies or one
		// SQLite assigns.
		db.execSQL("create table app_info(id integer primary key, programid text, pkgname text, type text, "
				+ "version text, paramversion text, mediaversion text, status text, vsn text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
