package com.welbera.smartpos.pinservice;

/**
 * 自定义密码输入业务实现接口
 */
public interface OperationPinListener {
	/**
	 * 密码输入过程中的响应
	 * @param cursorLength 当前输入长度
	 * @param amountLength 总长度
	 */
	void onInput(int cursorLength, int amountLength);

	/**
	 * 密码输入操作之后的响应
	 * @param enPin 密码密文
	 * @param isNullPin 密码是否为空
	 */
	void onConfirm(byte[] enPin, boolean isNullPin);

	/**
	 * 取消密码输入的响应
	 */
	void onCancel();

	/**
	 * 密码输入异常的响应
	 * @param errorCode 错误码
	 */
	void onError(int errorCode);
	
}
