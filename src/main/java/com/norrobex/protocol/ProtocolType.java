package com.norrobex.protocol;

public enum ProtocolType {
	PROTOCOL_PARSRE,
	PROTOCOL_JSON_PARSRE,
    IMAGE_PARSER , //图片请求
    VERSION_VALIDATION_PARSER, //客户端升级
    BOOK_UPDATE_PARSER, //书籍升级
    LOGIN_PARSER,//登陆请求
    REG_PARSER,//注册请求
    VERIFICATION_CODE,//验证码接口
    CHECK_USER_EXISTS,//检测用户是否存在接口
    CHANGE_PW,//修改密码接口
    START_GET_DATA, //打开软件时获取数据
    SMS_DOWN_PARSER,
    SMS_CODE_CHECK,
    CHECK_QQ_LOGIN,//检测qq登录接口
    BIND_QQ,//绑定qq请求
    AUTO_LOGIN,//自动登录验证
    AUTO_LOGIN_GO,//自动登录执行
    MONTHLY_BOOKLIST,//包月书籍列表接口
    MESSAGE_COUNT,//新消息
    ACTION_RESULT,
    STARTDISPLAYATTIME,
    NOTPARSER,// 不解析
    GETBOOKCOVERID,//更新封面ID
    STATSICS,//统计协议
    NEW_USER_BAG//新用户大礼包
}
