package com.fennolor.sdk.http;

/**
 * Codes are only unique within a group: 0, 1 and 2 are reused by the init, dialog, pay-check and
 * login groups. getCode() alone therefore cannot identify a constant; compare the constants
 * themselves.
 */
public enum ZLSDKStatusCode
{
    //  初始化状态返回码
    INIT_SUCCESS(0),              // 初始化成功
    INIT_PARAMETER_ERROR(1),        //  初始化参数错误
    INIT_NO_NETWORK(2),        //  当前没有可用的网络
    INIT_GET_SIG_ERROR(3),        // 获取sig错误
    INIT_GET_THIRD_PLATFORM_ERROR(4),// 通过serverid获取第三方平台id失败
    INIT_INITING(5),        //   此时正在初始化中
    INIT_UNINIT(6),        //   此时还没有初始化
    INIT_PERMISSION_ERROR(7),        //   此时没有权限
    
    // sdk自用付费界面点击状态返回码
    SDK_SELF_USE_DIALOG_CONFIRM(0),// 点击sdk自己的支付界面确定
    SDK_SELF_USE_DIALOG_CANCEL(1), // 点击sdk自己的支付界面取消
    
    //  sdk自用返回码
    SDK_SELF_USE(0),
    
    // 支付检测类型
    PAY_CHECK_ORDER(0),           // 检查订单
    PAY_SYSTEM_COMPENSATION_ORDER(1),// 补充订单进游戏
    PAY_LOCAL_COMPENSATION_ORDER(2), // 补充订单展示给用户
    // 功能接口；
    LOGIN_SUCCESS(0),
    LOGIN_FAIL(1),
    BIND_SUCCESS(2),
    BIND_FAIL(3),
    SWITHCH_SUCCESS(4),
    SWITHCH_FAIL(5),
    LOGOUT_SUCCESS(6),
    LOGOUT_FAIL(7),

    PAY_SUCCESS(8),
    PAY_FAIL(9),
    PAY_CANCEL(10),
    PAY_PENDING(20),//挂起状态
    PAY_CONSUME_SUCCESS(21),//消耗成功
    PAY_CONSUME_FAIL(22),//消耗失败

    PAY_OWN_PURCHASE(23),//购买历史权益
    ACCOUNT_WRITE_OFF(24),//账号注销

    REGISTER_SUCCESS(11),//注册成功

    REFRESH_ACCOUNTINFO(13),//刷新账号信息
    GUEST_BIND_ACCOUNT(14),//游客绑定账号

    //错误
    PARAM_ERROR(-1),
    HTTP_ERROR(-2),
    NETWORK_UNUSE(-3),   //没网
    PRODUCTINFO_ERROR(-4),
    USER_ID(-5),
    PAYRESULT_FAIL(-6),
    USER_CANCEL(-7),
    JSON_ERROR(-8),
    ENCODE_ERROR(-9), // 编码错误
    
    SDK_CREATEORDER_ERROR(-10),// sdk创建订单时出错
    NOT_LOGIN_ERROR(-11), // 客户端没有登录
    CASH_ERROR(-12), // 账户余额不足
    LOGIN_CANCEL(-13),//用户取消登录
    /**
     * This code is positive even though it sits among the negative error codes.
     */
    CLOSE_BIND_PAGE(2004),//用户关闭绑定页面
    CONTEXT_ERROR(-100),// 无效的context
    // 中间件自定义错误
    CONNECT_ERROR(-9999),                         // 网络连接错误
    SERVER_CALLBACK_ERROR(-10000),              // 服务器回调错误
    HTTP_DNS_ERROR(-10001),                      // httpdns错误
    INIT_PARAMS_ERROR(-10002),                 //init参数错误
    CHANGE_DEVICEID_NOTICE(-10003), //deviceid更改，数据迁移提示

    // 中间件正确处理
    CONNECT_SUCCESS(10000), // 网络连接正确
   
    /**
     * HttpsUrlConnectPostAsync sends this code with a JSON payload holding the url and a "state"
     * of "0" or "1".
     */
    HTTP_CONNECT_STATE(20000);//http 当前连接状态

    private final int code;

    private ZLSDKStatusCode(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return this.code;
    }

}
