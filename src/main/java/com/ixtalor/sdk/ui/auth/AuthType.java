package com.ixtalor.sdk.ui.auth;

public enum AuthType {
    MOBILE,        // 手机号登录
    ACCOUNT,       // 账号注册登录
    QUICK,         // 一键登录
    APP_AUTH       // 登录器授权登录
}
