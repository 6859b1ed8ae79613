/*
 * Access to mtms_param, either as MtmsParam entities, which carry an id and a remark, or as
 * tagname and tagval pairs, one at a time or in a Map.
 */
package com.evretec.smartposapi.systemupdate.util;

import java.util.List;
import java.util.Map;

/**
 * The mtms_param table: parameters with a remark, by id or tag name.
 */
public interface MtmsParamDao {
	List<MtmsParam> getEntities();

	Map<String, String> get();

	String get(String tagname);

	boolean save(MtmsParam entity);

	boolean save(String tagname, String tagval);

	boolean save(List<MtmsParam> dataList);

	boolean save(Map<String, String> configMap);

	boolean update(MtmsParam entity);

	boolean update(String tagname, String tagval);

	boolean update(Map<String, String> configMap);

	boolean delete(MtmsParam entity);

	boolean delete(String[] keys);

	boolean delete();
}
