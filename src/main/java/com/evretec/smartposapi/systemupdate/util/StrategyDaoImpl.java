/*
 * Stores and reads update strategy rows in the SQLite table strategy, through the helper that
 * DBOpenHelper.getInstance supplies. Read methods run a fixed 21-column select and copy each
 * cursor row into a Strategy by column position. When nothing matches or a query throws, they
 * return null, false, or an empty or null list. Write methods insert, update or delete rows keyed
 * by the integer id, log any exception instead of throwing it, and call CommonHelper.flush after
 * the statement runs. Batch save and batch update put every row in one transaction, so a failing
 * row leaves the table as it was; batch delete does not.
 */
package com.evretec.smartposapi.systemupdate.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evretec.utils.log4j.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method except the single-row save is synchronized on this instance, so calls through one
 * instance run one at a time. Separate instances hold separate locks.
 */
public class StrategyDaoImpl implements StrategyDao {
    /**
     * Each method asks this helper for a readable or writable database on every call rather than
     * keeping one in a field.
     */
    private DBOpenHelper openHelper;
    private Context context;
    /**
     * Receives every caught exception. Read methods log only e.toString() appended to the message,
     * while write methods pass the exception itself, so only write failures keep their stack
     * trace.
     */
    private final Logger logger = Logger.getLogger(StrategyDaoImpl.class);

    /**
     * Resolves the helper once, so the same helper serves this object for its whole lifetime.
     */
    public StrategyDaoImpl(Context context) {
        this.context = context;
        openHelper = DBOpenHelper.getInstance(context);
    }

    /**
     * 根据programid、版本号、md5值获取策略
     */
    @Override
    public synchronized Strategy getStrategy(String programid, String vsn, String md5) {
        // The database is opened outside the try block, so a failure to open it reaches the caller
        // instead of turning into a null result.
        SQLiteDatabase db = openHelper.getReadableDatabase();
        Cursor cursor = null;
        Strategy strategy = null;
        try {
            // All three arguments are bound as strings, and a row must match programid, version
            // and md5 together. The query has no order by, so when several rows match, which one
            // comes back is not fixed by the query.
            cursor = db.rawQuery(
                    "select id, jobid, programid, type, version, mirrors,mirrorsBackup,status,time,upVsnFlag,upVsn,upParamFlag,upParamVsn,upMediaFlag,upMediaVsn, updatetime, md5, filename, savepath, downloaded,md5encry from strategy  where programid=? and version=? and md5=?",
                    new String[]{programid, vsn, md5});
            // With zero rows, strategy stays null, and the caller receives that as not found.
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    strategy = new Strategy();
                    // Indexes follow the select list: 0 is id, read as an int, and 1 to 20 run
                    // from jobid to md5encry as strings, for example 16 is md5 and 20 is md5encry.
                    // vsn is not in the list, so no reader fills it. Adding a column to the select
                    // means checking these indexes in every reader.
                    strategy.setId(cursor.getInt(0));
                    strategy.setJobid(cursor.getString(1));
                    strategy.setProgramid(cursor.getString(2));
                    strategy.setType(cursor.getString(3));
                    strategy.setVersion(cursor.getString(4));
                    strategy.setMirrors(cursor.getString(5));
                    strategy.setMirrorsBackup(cursor.getString(6));
                    strategy.setStatus(cursor.getString(7));
                    strategy.setTime(cursor.getString(8));
                    strategy.setUpVsnFlag(cursor.getString(9));
                    strategy.setUpVsn(cursor.getString(10));
                    strategy.setUpParamFlag(cursor.getString(11));
                    strategy.setUpParamVsn(cursor.getString(12));
                    strategy.setUpMediaFlag(cursor.getString(13));
                    strategy.setUpMediaVsn(cursor.getString(14));
                    strategy.setUpdatetime(cursor.getString(15));
                    strategy.setMd5(cursor.getString(16));
                    strategy.setFilename(cursor.getString(17));
                    strategy.setSavepath(cursor.getString(18));
                    strategy.setDownloaded(cursor.getString(19));
                    strategy.setMd5encry(cursor.getString(20));
                }
            }
        } catch(Exception e) {
            // Any failure is logged and the method falls through to return null, so an error looks
            // the same to the caller as no match.
            logger.error("根据programid、版本号、md5值获取策略出现异常" + e.toString());
        } finally {
            // Closing in finally releases the cursor on both the normal path and the exception
            // path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return strategy;
    }

    /**
     * 获取分配给该应用的更新策略
     */
    @Override
    public synchronized List<Strategy> getStrategyByprogramid(String programid) {
        SQLiteDatabase db = openHelper.getReadableDatabase();
        Cursor cursor = null;
        List<Strategy> strategys = null;

        try {
            // The vsn column takes part in the sort but is not selected, so the returned objects
            // carry no vsn even though their order depends on it.
            cursor = db.rawQuery("select id, jobid, programid, type, version, mirrors,mirrorsBackup,status,time,upVsnFlag,upVsn,upParamFlag,upParamVsn,upMediaFlag,upMediaVsn, updatetime, md5, filename, savepath, downloaded,md5encry from strategy where  programid = ?order by updatetime asc, type desc, vsn asc", new String[]{programid});
            //根据时间升序排列，类型降序，vsn升序排列
            if (cursor != null && cursor.getCount() > 0) {
                // The list is created only when rows exist, so callers get null rather than an
                // empty list, both for a programid with no strategies and after an exception.
                strategys = new ArrayList<Strategy>();
                // A fresh cursor sits before the first row, so moveToNext visits each row exactly
                // once, starting with the first.
                while (cursor.moveToNext()) {
                    Strategy strategy = new Strategy();
                    strategy.setId(cursor.getInt(0));
                    strategy.setJobid(cursor.getString(1));
                    strategy.setProgramid(cursor.getString(2));
                    strategy.setType(cursor.getString(3));
                    strategy.setVersion(cursor.getString(4));
                    strategy.setMirrors(cursor.getString(5));
                    strategy.setMirrorsBackup(cursor.getString(6));
                    strategy.setStatus(cursor.getString(7));
                    strategy.setTime(cursor.getString(8));
                    strategy.setUpVsnFlag(cursor.getString(9));
                    strategy.setUpVsn(cursor.getString(10));
                    strategy.setUpParamFlag(cursor.getString(11));
                    strategy.setUpParamVsn(cursor.getString(12));
                    strategy.setUpMediaFlag(cursor.getString(13));
                    strategy.setUpMediaVsn(cursor.getString(14));
                    strategy.setUpdatetime(cursor.getString(15));
                    strategy.setMd5(cursor.getString(16));
                    strategy.setFilename(cursor.getString(17));
                    strategy.setSavepath(cursor.getString(18));
                    strategy.setDownloaded(cursor.getString(19));
                    strategy.setMd5encry(cursor.getString(20));
                    strategys.add(strategy);
                }
            }
        }catch (Exception e) {
            // After this log line the method returns whatever list was built so far: null if the
            // query itself failed, or a partly filled list if mapping failed midway.
            logger.error("根据programid得到应用更新策略失败" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return strategys;
    }

    /**
     * 根据programid、版本号、md5值判断该策略是否已经存在
     */
    @Override
    public synchronized Boolean isStrategyExists(String programid, String vsn, String md5) {
        // Only a read is needed, because the answer depends on whether any row matches and not on
        // its contents.
        SQLiteDatabase db = openHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // Only id is selected since nothing but the row count is used; one match and several
            // matches both yield true.
            cursor = db.rawQuery("select id from strategy  where programid=? and version=? and md5=?", new String[]{programid, vsn, md5});
            if (cursor != null && cursor.getCount() > 0) {
                // Returning inside try still runs finally, so the cursor is closed before true
                // reaches the caller.
                return true;
            }
        } catch(Exception e) {
            logger.error("根据programid、版本号、md5值判断该策略是否已经存在出现异常" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached both when no row matches and when the query throws, so false can also mean the
        // lookup failed.
        return false;
    }

    /**
     * 获取最优先的更新策略
     */
    @Override
    public synchronized Strategy getFirst(String downloaded) {
        SQLiteDatabase db = openHelper.getReadableDatabase();
        Cursor cursor = null;
        Strategy strategy = null;

        try {
            // Unlike the list queries, type sorts ascending here. For two rows with equal
            // updatetime and types "0" and "1", the "0" row wins. Only that first row is mapped,
            // and the rest of the result is ignored.
            cursor = db.rawQuery("select id, jobid, programid, type, version, mirrors,mirrorsBackup,status,time,upVsnFlag,upVsn,upParamFlag,upParamVsn,upMediaFlag,upMediaVsn, updatetime, md5, filename, savepath, downloaded,md5encry from strategy where downloaded=? order by updatetime asc, type asc, vsn asc",new String[]{downloaded});
            //根据时间升序排列，类型顺排，vsn升序排列

            if (cursor != null && cursor.getCount() > 0) {
                // If the filter matches nothing, strategy stays null and callers see no pending
                // strategy for that downloaded value.
                if (cursor.moveToFirst()) {
                    strategy = new Strategy();
                    strategy.setId(cursor.getInt(0));
                    strategy.setJobid(cursor.getString(1));
                    strategy.setProgramid(cursor.getString(2));
                    strategy.setType(cursor.getString(3));
                    strategy.setVersion(cursor.getString(4));
                    strategy.setMirrors(cursor.getString(5));
                    strategy.setMirrorsBackup(cursor.getString(6));
                    strategy.setStatus(cursor.getString(7));
                    strategy.setTime(cursor.getString(8));
                    strategy.setUpVsnFlag(cursor.getString(9));
                    strategy.setUpVsn(cursor.getString(10));
                    strategy.setUpParamFlag(cursor.getString(11));
                    strategy.setUpParamVsn(cursor.getString(12));
                    strategy.setUpMediaFlag(cursor.getString(13));
                    strategy.setUpMediaVsn(cursor.getString(14));
                    strategy.setUpdatetime(cursor.getString(15));
                    strategy.setMd5(cursor.getString(16));
                    strategy.setFilename(cursor.getString(17));
                    strategy.setSavepath(cursor.getString(18));
                    strategy.setDownloaded(cursor.getString(19));
                    strategy.setMd5encry(cursor.getString(20));
                }
            }
        } catch(Exception e) {
            // As in the other readers, the exception is folded into a null result after logging.
            logger.error("得到更新策略失败" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return strategy;
    }

    /**
     * 根据downloaded类型得到应用更新策略
     */
    @Override
    public synchronized List<Strategy> getAppTask(String downloaded) {
        SQLiteDatabase db = openHelper.getReadableDatabase();
        Cursor cursor = null;
        // Starts as an empty list, unlike getStrategyByprogramid, getParamTask and get, so this
        // method never returns null. An empty list means either no match or an error.
        List<Strategy> strategys = new ArrayList<Strategy>();

        try {
            // Filters on downloaded alone and sorts like getStrategyByprogramid. The missing space
            // before order by does not stop SQLite from reading the statement.
            cursor = db.rawQuery("select id, jobid, programid, type, version, mirrors,mirrorsBackup,status,time,upVsnFlag,upVsn,upParamFlag,upParamVsn,upMediaFlag,upMediaVsn, updatetime, md5, filename, savepath, downloaded,md5encry from strategy where  downloaded = ?order by updatetime asc, type desc, vsn asc", new String[]{downloaded});
            //根据时间升序排列，类型降序，vsn升序排列
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Strategy strategy = new Strategy();
                    strategy.setId(cursor.getInt(0));
                    strategy.setJobid(cursor.getString(1));
                    strategy.setProgramid(cursor.getString(2));
                    strategy.setType(cursor.getString(3));
                    strategy.setVersion(cursor.getString(4));
                    strategy.setMirrors(cursor.getString(5));
                    strategy.setMirrorsBackup(cursor.getString(6));
                    strategy.setStatus(cursor.getString(7));
                    strategy.setTime(cursor.getString(8));
                    strategy.setUpVsnFlag(cursor.getString(9));
                    strategy.setUpVsn(cursor.getString(10));
                    strategy.setUpParamFlag(cursor.getString(11));
                    strategy.setUpParamVsn(cursor.getString(12));
                    strategy.setUpMediaFlag(cursor.getString(13));
                    strategy.setUpMediaVsn(cursor.getString(14));
                    strategy.setUpdatetime(cursor.getString(15));
                    strategy.setMd5(cursor.getString(16));
                    strategy.setFilename(cursor.getString(17));
                    strategy.setSavepath(cursor.getString(18));
                    strategy.setDownloaded(cursor.getString(19));
                    strategy.setMd5encry(cursor.getString(20));
                    strategys.add(strategy);
                }
            }
        }catch (Exception e) {
            logger.error("根据downloaded类型得到应用更新策略失败" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return strategys;
    }

    /**
     * 根据downloaded类型得到参数更新策略
     */
    @Override
    public synchronized List<Strategy> getParamTask(String upparamFlag,String downloaded) {
        SQLiteDatabase db = openHelper.getReadableDatabase();
        Cursor cursor = null;
        List<Strategy> strategys = null;

        try {
            // Both filters must match. upParamFlag is checked against the first array element and
            // downloaded against the second, so the argument order matters.
            cursor = db.rawQuery("select id, jobid, programid, type, version, mirrors,mirrorsBackup,status,time,upVsnFlag,upVsn,upParamFlag,upParamVsn,upMediaFlag,upMediaVsn, updatetime, md5, filename, savepath, downloaded,md5encry from strategy where  upParamFlag = ? and downloaded = ?order by updatetime asc, type desc, vsn asc", new String[]{upparamFlag,downloaded});
            //根据时间升序排列，类型降序，vsn升序排列
            if (cursor != null && cursor.getCount() > 0) {
                // As in getStrategyByprogramid, the list exists only when rows matched, so no
                // match gives null.
                strategys = new ArrayList<Strategy>();
                while (cursor.moveToNext()) {
                    Strategy strategy = new Strategy();
                    strategy.setId(cursor.getInt(0));
                    strategy.setJobid(cursor.getString(1));
                    strategy.setProgramid(cursor.getString(2));
                    strategy.setType(cursor.getString(3));
                    strategy.setVersion(cursor.getString(4));
                    strategy.setMirrors(cursor.getString(5));
                    strategy.setMirrorsBackup(cursor.getString(6));
                    strategy.setStatus(cursor.getString(7));
                    strategy.setTime(cursor.getString(8));
                    strategy.setUpVsnFlag(cursor.getString(9));
                    strategy.setUpVsn(cursor.getString(10));
                    strategy.setUpParamFlag(cursor.getString(11));
                    strategy.setUpParamVsn(cursor.getString(12));
                    strategy.setUpMediaFlag(cursor.getString(13));
                    strategy.setUpMediaVsn(cursor.getString(14));
                    strategy.setUpdatetime(cursor.getString(15));
                    strategy.setMd5(cursor.getString(16));
                    strategy.setFilename(cursor.getString(17));
                    strategy.setSavepath(cursor.getString(18));
                    strategy.setDownloaded(cursor.getString(19));
                    strategy.setMd5encry(cursor.getString(20));
                    strategys.add(strategy);
                }
            }
        }catch (Exception e) {
            logger.error("根据downloaded类型得到参数更新策略失败" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return strategys;
    }

    /**
     * 得到更新策略列表
     */
    @Override
    public synchronized List<Strategy> get() {
        SQLiteDatabase db = openHelper.getReadableDatabase();
        Cursor cursor = null;
        List<Strategy> strategys = null;

        try {
            // An empty argument array is passed because the statement has no placeholders; every
            // row in the table is read.
            cursor = db.rawQuery("select id, jobid, programid, type, version, mirrors,mirrorsBackup,status,time,upVsnFlag,upVsn,upParamFlag,upParamVsn,upMediaFlag,upMediaVsn, updatetime, md5, filename, savepath, downloaded,md5encry from strategy order by updatetime asc, type desc, vsn asc", new String[0]);
            //根据时间升序排列，类型降序，vsn升序排列

            if (cursor != null && cursor.getCount() > 0) {
                // An empty table yields null, not an empty list.
                strategys = new ArrayList<Strategy>();
                while (cursor.moveToNext()) {
                    Strategy strategy = new Strategy();
                    strategy.setId(cursor.getInt(0));
                    strategy.setJobid(cursor.getString(1));
                    strategy.setProgramid(cursor.getString(2));
                    strategy.setType(cursor.getString(3));
                    strategy.setVersion(cursor.getString(4));
                    strategy.setMirrors(cursor.getString(5));
                    strategy.setMirrorsBackup(cursor.getString(6));
                    strategy.setStatus(cursor.getString(7));
                    strategy.setTime(cursor.getString(8));
                    strategy.setUpVsnFlag(cursor.getString(9));
                    strategy.setUpVsn(cursor.getString(10));
                    strategy.setUpParamFlag(cursor.getString(11));
                    strategy.setUpParamVsn(cursor.getString(12));
                    strategy.setUpMediaFlag(cursor.getString(13));
                    strategy.setUpMediaVsn(cursor.getString(14));
                    strategy.setUpdatetime(cursor.getString(15));
                    strategy.setMd5(cursor.getString(16));
                    strategy.setFilename(cursor.getString(17));
                    strategy.setSavepath(cursor.getString(18));
                    strategy.setDownloaded(cursor.getString(19));
                    strategy.setMd5encry(cursor.getString(20));
                    strategys.add(strategy);
                }
            }
        }catch (Exception e) {
            logger.error("得到更新策略列表失败" + e.toString());
        } finally {
            if (cursor != null) cursor.close();
        }
        return strategys;
    }

    @Override
    public long save(Strategy strategy) {
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails. id also stays
        // -1 when an exception is caught, so -1 is the failure signal for callers.
        SQLiteDatabase sqLiteDatabase = openHelper.getWritableDatabase();
        long id = -1;
        try {
            // Keys are column names. id is not put, so its value comes from the table definition
            // rather than from strategy.getId().
            ContentValues values = new ContentValues();
            values.put("jobid", strategy.getJobid());
            values.put("programid", strategy.getProgramid());
            values.put("type", strategy.getType());
            values.put("version", strategy.getVersion());
            values.put("mirrors", strategy.getMirrors());
            values.put("mirrorsBackup", strategy.getMirrorsBackup());
            values.put("status", strategy.getStatus());
            values.put("time", strategy.getTime());
            values.put("upVsnFlag", strategy.getUpVsnFlag());
            values.put("upVsn", strategy.getUpVsn());
            values.put("upParamFlag", strategy.getUpParamFlag());
            values.put("upParamVsn", strategy.getUpParamVsn());
            values.put("upMediaFlag", strategy.getUpMediaFlag());
            values.put("upMediaVsn", strategy.getUpMediaVsn());
            values.put("updatetime", strategy.getUpdatetime());
            values.put("md5", strategy.getMd5());
            values.put("filename", strategy.getFilename());
            values.put("savepath", strategy.getSavepath());
            values.put("downloaded", strategy.getDownloaded());
            // Both save paths write md5encry. Both updates leave that column out.
            values.put("vsn", strategy.getVsn());
            values.put("md5encry", strategy.getMd5encry());
            // The null second argument is acceptable because values always holds entries.
            // ContentValues.put stores a key even when its value is null.
            id = sqLiteDatabase.insert("strategy", null, values);

            // Runs whenever insert returns, even if insert reported -1, but not when an exception
            // jumped to the catch.
            CommonHelper.flush();
        } catch (Exception e) {
            // A null strategy throws at its first getter inside try, so it ends up here and the
            // method returns -1.
            logger.error("保存Strategy异常", e);
        }
        return id;
    }

    /**
     * An empty list commits an empty transaction and still returns true. A null list throws in the
     * loop, is logged, and returns false.
     */
    public synchronized boolean save(List<Strategy> strategys) {
        SQLiteDatabase db = null;
        try {
            db = openHelper.getWritableDatabase();
            // One transaction covers every insert, so either all rows are added or, if any
            // statement throws, none are.
            db.beginTransaction();

            for (Strategy strategy : strategys) {
                // The order of these values must match the column list in the insert below, one
                // value for each of the 21 placeholders.
                Object[] argObjects = {
                        strategy.getJobid(),
                        strategy.getProgramid(),
                        strategy.getType(),
                        strategy.getVersion(),
                        strategy.getMirrors(),
                        strategy.getMirrorsBackup(),
                        strategy.getStatus(),
                        strategy.getTime(),
                        strategy.getUpVsnFlag(),
                        strategy.getUpVsn(),
                        strategy.getUpParamFlag(),
                        strategy.getUpParamVsn(),
                        strategy.getUpMediaFlag(),
                        strategy.getUpMediaVsn(),
                        strategy.getUpdatetime(),
                        strategy.getMd5(),
                        strategy.getFilename(),
                        strategy.getSavepath(),
                        strategy.getDownloaded(),
                        strategy.getVsn(),
                        strategy.getMd5encry()};
                // execSQL throws on a failing row, which jumps to the catch before
                // setTransactionSuccessful, so endTransaction rolls back the whole batch.
                db.execSQL(
                        "insert into strategy(jobid, programid, type, version, mirrors,mirrorsBackup,status,time,upVsnFlag,upVsn,upParamFlag,upParamVsn,upMediaFlag,upMediaVsn, updatetime, md5, filename, savepath, downloaded, vsn, md5encry) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        argObjects);
            }
            // Must come after the last statement and before endTransaction; without it,
            // endTransaction discards every insert.
            db.setTransactionSuccessful();
            // Flush is called while the transaction is still open; the commit itself happens in
            // endTransaction in the finally block.
            CommonHelper.flush();
        } catch (Exception e) {
            logger.error("批量保存Strategy异常", e);
            // Returning false here still runs finally, which ends the transaction without the
            // success mark and so rolls back every row already inserted.
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * 批量更新策略
     *
     * @param strategys 策略列表
     */
    @Override
    public synchronized boolean update(List<Strategy> strategys) {
        // Same transaction pattern as the batch save: all rows change together, or none do if any
        // statement throws.
        SQLiteDatabase db = null;
        try {
            db = openHelper.getWritableDatabase();
            db.beginTransaction();
            for (Strategy strategy : strategys) {
                // The last element, getId, fills the where id=? placeholder; the 20 values before
                // it pair, in order, with the 20 columns in the set list.
                Object[] argObjects = {
                        strategy.getJobid(),
                        strategy.getProgramid(),
                        strategy.getType(),
                        strategy.getVersion(),
                        strategy.getMirrors(),
                        strategy.getMirrorsBackup(),
                        strategy.getStatus(),
                        strategy.getTime(),
                        strategy.getUpVsnFlag(),
                        strategy.getUpVsn(),
                        strategy.getUpParamFlag(),
                        strategy.getUpParamVsn(),
                        strategy.getUpMediaFlag(),
                        strategy.getUpMediaVsn(),
                        strategy.getUpdatetime(),
                        strategy.getMd5(),
                        strategy.getFilename(),
                        strategy.getSavepath(),
                        strategy.getDownloaded(),
                        strategy.getVsn(),
                        strategy.getId()};
                // A Strategy whose id matches no row updates nothing and raises no error, so it
                // neither rolls back the batch nor changes the result.
                db.execSQL(
                        "update strategy set jobid=?, programid=?, type=?, version=?, mirrors=?,mirrorsBackup=?,status=?,time=?,upVsnFlag=?,upVsn=?,upParamFlag=?,upParamVsn=?,upMediaFlag=?,upMediaVsn=?, updatetime=?, md5=?, filename=?, savepath=?, downloaded=?, vsn=? where id=?",
                        argObjects);
            }
            // Without this mark, endTransaction in finally would discard all the updates.
            db.setTransactionSuccessful();
            CommonHelper.flush();
        } catch (Exception e) {
            logger.error("批量更新Strategy异常", e);
            // finally still runs, ends the transaction unmarked, and undoes every update in the
            // batch.
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    @Override
    public synchronized boolean update(Strategy strategy) {
        SQLiteDatabase db = null;
        boolean success = true;
        try {

            db = openHelper.getWritableDatabase();
            db.execSQL(
                    "update strategy set jobid=?, programid=?, type=?, version=?, mirrors=?,mirrorsBackup=?,status=?,time=?,upVsnFlag=?,upVsn=?,upParamFlag=?,upParamVsn=?,upMediaFlag=?,upMediaVsn=?,  updatetime=?, md5=?, filename=?, savepath=?, downloaded=?, vsn=? where id=?",
                    new Object[]{
                            strategy.getJobid(),
                            strategy.getProgramid(),
                            strategy.getType(),
                            strategy.getVersion(),
                            strategy.getMirrors(),
                            strategy.getMirrorsBackup(),
                            strategy.getStatus(),
                            strategy.getTime(),
                            strategy.getUpVsnFlag(),
                            strategy.getUpVsn(),
                            strategy.getUpParamFlag(),
                            strategy.getUpParamVsn(),
                            strategy.getUpMediaFlag(),
                            strategy.getUpMediaVsn(),
                            strategy.getUpdatetime(),
                            strategy.getMd5(),
                            strategy.getFilename(),
                            strategy.getSavepath(),
                            strategy.getDownloaded(),
                            strategy.getVsn(),
                            strategy.getId()});
            // Reached only when execSQL returned without throwing.
            CommonHelper.flush();
        } catch (Exception e) {
            logger.error("更新Strategy异常", e);
            success = false;
        }
        // Also true when the id matched no row, because an update that touches zero rows is not an
        // error.
        return success;
    }

    @Override
    public synchronized boolean delete() {
        // Opened outside try, so a failure to open the database reaches the caller instead of
        // returning false.
        SQLiteDatabase db = openHelper.getWritableDatabase();
        try {
            // Removes every row in the table. true means the statement ran, not that any rows
            // existed.
            db.execSQL("delete from strategy", new Object[0]);
            CommonHelper.flush();
        } catch (Exception e) {
            logger.error("删除Strategy异常", e);
            return false;
        }
        return true;
    }

    @Override
    public synchronized boolean delete(List<Strategy> strategys) {
        SQLiteDatabase db = null;
        try {
            db = openHelper.getWritableDatabase();
            // Each delete runs on its own without a transaction. If one throws, rows deleted
            // before it stay deleted, flush is skipped, and the method returns false.
            for (Strategy strategy : strategys) {
                db.execSQL(
                        "delete from strategy where id=?", new Object[]{strategy.getId()});
            }
            CommonHelper.flush();
        } catch (Exception e) {
            logger.error("批量删除Strategy异常", e);
            return false;
        }
        return true;
    }

    @Override
    public synchronized boolean delete(Strategy strategy) {
        // The database opens outside try, so only the delete statement and the getId call are
        // covered by the catch.
        SQLiteDatabase db = openHelper.getWritableDatabase();
        boolean success = true;
        try {
            // A strategy whose id has no row still yields true. A null strategy throws at getId,
            // is logged, and yields false.
            db.execSQL("delete from strategy where id=?", new Object[]{strategy.getId()});
            CommonHelper.flush();
        } catch (Exception e) {
            logger.error("删除单个Strategy异常", e);
            success = false;
        }
        return success;
    }

}
