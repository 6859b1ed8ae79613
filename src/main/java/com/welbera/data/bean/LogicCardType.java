/*
 * Maps each logical card family to the one-byte type code returned by getLogicCardType, numbered
 * 0x01 to 0x06 in declaration order.
 */
package com.welbera.data.bean;

/**
 * 逻辑卡枚举类
 */
public enum LogicCardType {
	/** AT24CXX卡 */
	LOGICAL_CARD_TYPE_AT24CXX((byte) 0x01),
	/** SLE4402/SLE4406卡 */
	LOGICAL_CARD_TYPE_SLE44X2((byte) 0x02),
	/** SLE4418/SLE4428卡 */
	LOGICAL_CARD_TYPE_SLE44X8((byte) 0x03),
	/** AT88SC102卡 */
	LOGICAL_CARD_TYPE_AT88SC102((byte) 0x04),
	/** AT88SC1604卡 */
	LOGICAL_CARD_TYPE_AT88SC1604((byte) 0x05),
	/** AT88SC1608卡 */
	LOGICAL_CARD_TYPE_AT88SC1608((byte) 0x06);

	/** 存储卡片类型对应的十六进制数值 */
	private byte cardType;

	/**
	 * The byte is fixed per constant when the enum loads and has no setter.
	 */
	LogicCardType(byte cardType) {
		this.cardType = cardType;
	}

	public byte getLogicCardType() {
		return cardType;
	}
}
