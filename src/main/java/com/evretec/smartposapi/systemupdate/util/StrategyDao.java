/*
 * Access to strategy rows. Lookups go by programid with vsn and md5, or by the downloaded value,
 * which getParamTask pairs with the param flag. Writes take one Strategy or a list.
 */
package com.evretec.smartposapi.systemupdate.util;

import java.util.List;

/**
 * The strategy table: the update tasks given to the terminal.
 */
public interface StrategyDao {
    Strategy getStrategy(String programid, String vsn, String md5);

    List<Strategy> getStrategyByprogramid(String programid);

    /**
     * Returns a boxed Boolean, unlike the primitive booleans of the write methods.
     */
    Boolean isStrategyExists(String programid, String vsn, String md5);

    Strategy getFirst(String downloaded);

    List<Strategy> getAppTask(String downloaded);

    List<Strategy> getParamTask(String upparamFlag, String downloaded);

    List<Strategy> get();

    /**
     * Unlike the boolean update and delete methods, save returns a long.
     */
    long save(Strategy strategy);

    boolean update(List<Strategy> strategys);

    boolean update(Strategy strategy);

    boolean delete();

    boolean delete(List<Strategy> strategys);

    boolean delete(Strategy strategy);
}
