package com.norrobex.protocol.data;

/**
 * Public fields with no checks; callers set and read them directly.
 */
public class MiscInfo
{
	/** 名称 */
	public String name;
	/** 描述 */
	public String desc;
	/** 路径 */
	public String path;
	/** 类别 */
	public int index;
	/** 0表示目录；1表示约束（即不属于目录） */
	public int flag;
	/** 值 */
	public String value;
}
