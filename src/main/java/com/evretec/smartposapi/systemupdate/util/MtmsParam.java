package com.evretec.smartposapi.systemupdate.util;

/**
 * One row of mtms_param. Getters never return null: an unset field reads as "". Setters trim their
 * argument and ignore null, so passing null keeps the previous value.
 */
public class MtmsParam {
	private int id;
	private String tagname;
	private String tagval;
	private String remark;

	public int getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the tagname
	 */
	public String getTagname() {
		return tagname == null ? "" : tagname;
	}

	/**
	 * @param tagname
	 *            the tagname to set
	 */
	public void setTagname(String tagname) {
		if (tagname != null) this.tagname = tagname.trim();
	}

	/**
	 * @return the tagval
	 */
	public String getTagval() {
		return tagval == null ? "" : tagval;
	}

	/**
	 * @param tagval
	 *            the tagval to set
	 */
	public void setTagval(String tagval) {
		if (tagval != null) this.tagval = tagval.trim();
	}

	/**
	 * @return the remark
	 */
	public String getRemark() {
		return remark == null ? "" : remark;
	}

	/**
	 * @param remark
	 *            the remark to set
	 */
	public void setRemark(String remark) {
		if (remark != null) this.remark = remark.trim();
	}
}
