package com.ixtalor.sdk.open.api;

import com.ixtalor.sdk.open.data.AuthResult;

/**
 * @ClassName: OnAuthCallbacks
 * @PackageName: com.ixtalor.sdk.open.api
 * @Description: 验证回调
 */
public interface OnAuthCallbacks extends OnBaseCallbacks {


    /**
     * 验证成功的返回
     *
     * @param result 用户登陆数据包装类
     */
    void onAuthSuccess(AuthResult result);

    /**
     * 验证失败的返回
     *
     * @param msg 失败消息
     */
    void onAuthFailure(String msg);


    void onDeclinePrivacyAgreement();
}
