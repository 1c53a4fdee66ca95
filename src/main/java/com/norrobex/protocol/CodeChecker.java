package com.norrobex.protocol;

public class CodeChecker {

	/**
	 * 判断结果类型是否为 4009、4010 或 4021
	 * 
	 * @param resultType
	 *            结果类型
	 * @return 是其中之一时返回true
	 */
	public static final boolean isSpecialCode(int resultType) {
		// Any other value, including zero or negative, gives false.
		return (4009 == resultType || 4010 == resultType || 4021 == resultType);
	}

}
