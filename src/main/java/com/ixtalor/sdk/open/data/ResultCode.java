package com.ixtalor.sdk.open.data;

/**
 * 描述回调码常量类
 */

public class ResultCode {
    // 授权登录 0：失败 1：成功
    public static final int AUTH_FAILURE = 0;
    public static final int AUTH_SUCCESS = 1;
    // 退出登录 -1：失败 1：成功
    public static final int LOGOUT_FAILURE = -1;
    public static final int LOGOUT_SUCCESS = 1;
    // 实名认证 -1：失败 0：未认证 1：认证成功 2：已认证但受防沉迷限制
    public static final int REAL_NAME_AUTH_AUTH_FAILURE = -1;
    public static final int REAL_NAME_AUTH_NOT_PERFORMED = 0;
    public static final int REAL_NAME_AUTH_SUCCESS = 1;
    public static final int REAL_NAME_AUTH_COMPLETED_ADDICTION_LIMIT = 2;
    // 小号切换 -2：失败 2：成功
    public static final int SECOND_ACCOUNT_SWITCH_FAILURE = -2;
    public static final int SECOND_ACCOUNT_SWITCH_SUCCESS = 2;
}
