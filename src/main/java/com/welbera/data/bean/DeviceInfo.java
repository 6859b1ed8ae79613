/*
 * Plain holder for the terminal's basic information: fifteen text fields and one status byte, each
 * with a getter and a setter that store and return the value as is. The copy constructor and
 * toString each name every field one by one. A field added to the class therefore has to be added
 * to both, or copies will drop it and logs will not show it.
 */
package com.welbera.data.bean;

/**
 * The terminal's basic information as the F1 01 reply carries it (DeviceCommand.getDeviceInfo):
 * text fields stay null when the reply leaves them out or gives them a zero length.
 */
public class DeviceInfo {
	/**
	 * Every text field stays null until it is set, and no setter checks or trims its argument.
	 */
	private String termSN;
	private String privatize;
	private String appVersion;
	private String retain;
	/**
	 * A primitive, so unlike the text fields it is never null: it reads 0 until a setter or the
	 * copy constructor sets it.
	 */
	private byte deviceStatus;
	private String firmwareVersion;
	private String selfTestVersion;
	private String CSN;
	private String KSN;
	private String productID;
	private String manufacturerID;
	private String produceSN;
	private String appVersionCompileTime;
	private String bootVersion;
	private String deviceBlueAddress;
	private String hardwareVersion;

	/**
	 * Leaves every text field null and deviceStatus 0.
	 */
	public DeviceInfo() {
	}

	/**
	 * A copy of another reply's fields, for the facade's and the other device's DeviceInfo.
	 */
	public DeviceInfo(DeviceInfo info) {
		// Copies field by field, so both objects share the same String values, which are
		// immutable; a null info throws NullPointerException here.
		termSN = info.termSN;
		privatize = info.privatize;
		appVersion = info.appVersion;
		retain = info.retain;
		deviceStatus = info.deviceStatus;
		firmwareVersion = info.firmwareVersion;
		selfTestVersion = info.selfTestVersion;
		CSN = info.CSN;
		KSN = info.KSN;
		productID = info.productID;
		manufacturerID = info.manufacturerID;
		produceSN = info.produceSN;
		appVersionCompileTime = info.appVersionCompileTime;
		bootVersion = info.bootVersion;
		deviceBlueAddress = info.deviceBlueAddress;
		hardwareVersion = info.hardwareVersion;
	}

	public String getTermSN() {
		return termSN;
	}

	/**
	 * Setters also accept null, which puts the field back into its unset state.
	 */
	public void setTermSN(String termSN) {
		this.termSN = termSN;
	}

	public String getPrivatize() {
		return privatize;
	}

	public void setPrivatize(String privatize) {
		this.privatize = privatize;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getRetain() {
		return retain;
	}

	public void setRetain(String retain) {
		this.retain = retain;
	}

	/**
	 * Returned as a signed Java byte, so a status of 0xFF reads as -1.
	 */
	public byte getDeviceStatus() {
		return deviceStatus;
	}

	/**
	 * Takes the raw byte; every byte value is accepted as it is.
	 */
	public void setDeviceStatus(byte deviceStatus) {
		this.deviceStatus = deviceStatus;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public String getSelfTestVersion() {
		return selfTestVersion;
	}

	public void setSelfTestVersion(String selfTestVersion) {
		this.selfTestVersion = selfTestVersion;
	}

	public String getCSN() {
		return CSN;
	}

	public void setCSN(String CSN) {
		this.CSN = CSN;
	}

	public String getKSN() {
		return KSN;
	}

	public void setKSN(String KSN) {
		this.KSN = KSN;
	}

	public String getProductID() {
		return productID;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public String getManufacturerID() {
		return manufacturerID;
	}

	public void setManufacturerID(String manufacturerID) {
		this.manufacturerID = manufacturerID;
	}

	public String getProduceSN() {
		return produceSN;
	}

	public void setProduceSN(String produceSN) {
		this.produceSN = produceSN;
	}

	public String getAppVersionCompileTime() {
		return appVersionCompileTime;
	}

	public void setAppVersionCompileTime(String appVersionCompileTime) {
		this.appVersionCompileTime = appVersionCompileTime;
	}

	public String getBootVersion() {
		return bootVersion;
	}

	public void setBootVersion(String bootVersion) {
		this.bootVersion = bootVersion;
	}

	public String getDeviceBlueAddress() {
		return deviceBlueAddress;
	}

	public void setDeviceBlueAddress(String deviceBlueAddress) {
		this.deviceBlueAddress = deviceBlueAddress;
	}

	public String getHardwareVersion() {
		return hardwareVersion;
	}

	public void setHardwareVersion(String hardwareVersion) {
		this.hardwareVersion = hardwareVersion;
	}

	@Override
	public String toString() {
		// Null text fields print as null, and deviceStatus prints as a signed decimal, so 0x80
		// appears as deviceStatus=-128.
		return "DeviceInfo [termSN=" + termSN + ", privatize=" + privatize + ", appVersion=" + appVersion
				+ ", retain=" + retain + ", deviceStatus=" + deviceStatus
				+ ", firmwareVersion=" + firmwareVersion + ", selfTestVersion=" + selfTestVersion
				+ ", CSN=" + CSN + ", KSN=" + KSN + ", productID=" + productID
				+ ", manufacturerID=" + manufacturerID + ", produceSN=" + produceSN
				+ ", appVersionCompileTime=" + appVersionCompileTime + ", bootVersion=" + bootVersion
				+ ", deviceBlueAddress=" + deviceBlueAddress + ", hardwareVersion=" + hardwareVersion + "]";
	}
}
