/*
 * Access to mtms_config as string pairs keyed by tagname. The same operations come for one pair, a
 * whole Map, or an array of keys.
 */
package com.evretec.smartposapi.systemupdate.util;

import java.util.Map;

/**
 * The mtms_config table: tag names and their values.
 */
public interface MtmsConfigDao {
	Map<String, String> get();

	String get(String tagname);

	boolean save(String tagname, String tagval);

	boolean save(Map<String, String> configMap);

	boolean update(String key, String value);

	boolean update(Map<String, String> configMap);

	boolean delete(String tagname);

	boolean delete(String[] keys);

	boolean delete();
}
