/*
 * Groups the int and byte codes used with logical cards: general results, power up/down results,
 * key-setting results, AT24Cxx area selectors, AT88SC102 user-area selectors and
 * read/write/authenticate operation codes. Several values repeat across groups, so a code's
 * meaning depends on which operation returned it.
 */
package com.welbera.data.bean;

public class LogicCardConstant {

	/*****************************************
	 * 逻辑卡操作的一些固定返回值
	 ***************************************/
	/** 
	 * 内部数据错误<br>
	 * 可能是接收到的数据不正确，或者是逻辑卡内部没有数据
	 */
	public static final int LOGICAL_CARD_DATA_ERROR = 0xFE;
	/**
	 * 最高级别错误,往往既表示未检测到卡,也表示上电后通讯传输错误,或者操作卡失败
	 */
	public static final int LOGICAL_CARD_NO_CARD = 0xFF;
	/**
	 * 不支持此卡,一般不会出现
	 */
	public static final int LOGICAL_CARD_NOT_SUPPORT = 0x0F;

	/*****************************************
	 * 上电的一些返回值
	 ***************************************/
	public static final int LOGICAL_CARD_POWER_SUCCESS = 0x00;
	/** 上电失败,一般不会出现 */
	public static final int LOGICAL_CARD_POWER_UP_FAILED = 0x01;
	/** 下电失败,一般不会出现 */
	public static final int LOGICAL_CARD_POWER_DOWN_FAILED = 0x02;

	/**
	 * Same value as LOGICAL_CARD_NOT_SUPPORT, and LOGICAL_CARD_POWER_FAILED below shares 0xFF with
	 * LOGICAL_CARD_NO_CARD.
	 */
	public static final int LOGICAL_CARD_POWER_NOT_SUPPORTED_CARD = 0x0F;
	/**
	 * 上电错误并不代表着一定不支持此卡，也有可能是因为上电发送或者接收过程中出错导致的<br>
	 * 也有可能是此卡比较特殊，此SDK无法识别
	 */
	public static final int LOGICAL_CARD_POWER_FAILED = 0xFF;
	/**
	 * Shares 0xFE with LOGICAL_CARD_DATA_ERROR.
	 */
	public static final int LOGICAL_CARD_POWER_COMMUNICATION_ERROR = 0xFE;

	/*****************************************
	 * 接触式安全卡设置Master Key，WorkKey等的一些返回值
	 ***************************************/
	/**
	 * Master Key
	 * ，WorkKey等设置中返回值为0表示成功，1表示超时未接收到数据，-1表示失败
	 */
	public static final int SUCCESS = 0x00;
	public static final int OVERTIME = 0x01;
	/**
	 * FAILED is -1 while the power codes use 0xFF for failure, so a key-setting result must be
	 * compared against these three constants, not the power ones.
	 */
	public static final int FAILED = -1;

	/**
	 * AT24Cxx 卡的一些常量
	 */
	/** 主资料区 */
	public static final byte LOGICAL_CARD_AREA_TYPE_PRIMAERY = 0x01;
	/** 保护区 */
	public static final byte LOGICAL_CARD_AREA_TYPE_PROTECTED = 0x02;
	/** 安全区 */
	public static final byte LOGICAL_CARD_AREA_TYPE_SAFE = 0x03;
	/** 厂家代码区 */
	public static final byte LOGICAL_CARD_AREA_TYPE_VENDOR_CODE = 0x04;
	/** 商户代码区 */
	public static final byte LOGICAL_CARD_AREA_TYPE_MERCHANT_CODE = 0x05;
	/** 密码验证计数器 */
	public static final byte LOGICAL_CARD_AREA_TYPE_PASSWORD_CHECK_COUNTING = 0x06;
	/** 应用区1 */
	public static final byte LOGICAL_CARD_AREA_TYPR_APPLICATION_1 = 0x07;
	/** 应用区2 */
	public static final byte LOGICAL_CARD_AREA_TYPR_APPLICATION_2 = 0x08;
	/** 不指定zone，支持AT88SC102/1604/1608 */
	public static final byte LOGICAL_CARD_AREA_TYPR_APPLICATION_ANY = 0x09;
	
	
	/**
	 * AT88SC102的一些常量
	 */

	/** 用户区分区执行读操作用到的常量 */
	public static final byte LOGICAL_CARD_AREA_TYPR_USER_0 = 0x10;
	/**
	 * The user-area selectors run consecutively from USER_0 at 0x10, so USER_n equals 0x10 + n;
	 * for example USER_5 is 0x15.
	 */
	public static final byte LOGICAL_CARD_AREA_TYPR_USER_1 = 0x11;
	public static final byte LOGICAL_CARD_AREA_TYPR_USER_2 = 0x12;
	public static final byte LOGICAL_CARD_AREA_TYPR_USER_3 = 0x13;
	public static final byte LOGICAL_CARD_AREA_TYPR_USER_4 = 0x14;
	public static final byte LOGICAL_CARD_AREA_TYPR_USER_5 = 0x15;
	public static final byte LOGICAL_CARD_AREA_TYPR_USER_6 = 0x16;
	public static final byte LOGICAL_CARD_AREA_TYPR_USER_7 = 0x17;
	

	/**
	 * 读写及认证操作时用到的常量
	 */
	public static final byte LOGICAL_CARD_COMMUNICATE_READ = 0x01;
	/**
	 * READ, WRITE, PASSWORD_AUTHENTICATE and PASSWORD_MODIFIED each occupy a single distinct bit:
	 * 0x01, 0x02, 0x04 and 0x08.
	 */
	public static final byte LOGICAL_CARD_COMMUNICATE_WRITE = 0x02;
	public static final byte LOGICAL_CARD_COMMUNICATE_PASSWORD_AUTHENTICATE = 0x04;
	public static final byte LOGICAL_CARD_COMMUNICATE_PASSWORD_MODIFIED = 0x08;

	/**
	 * This 0x10 equals LOGICAL_CARD_AREA_TYPR_USER_0, but the two belong to different groups: one
	 * is an operation code, the other an area selector.
	 */
	public static final byte LOGICAL_CARD_COMMUNICATE_ERASE_CARD_102_FLASH = 0x10;

	/** 支持AT88SC1608 */
	public static final byte LOGICAL_CARD_COMMUNICATE_READ_AUTHENTICATE_1608 = 0x14;
	/**
	 * Both 1608 codes include the 0x04 bit of PASSWORD_AUTHENTICATE: 0x14 is 0x10 | 0x04 and 0x24
	 * is 0x20 | 0x04.
	 */
	public static final byte LOGICAL_CARD_COMMUNICATE_WRITE_AUTHENTICATE_1608 = 0x24;
}
