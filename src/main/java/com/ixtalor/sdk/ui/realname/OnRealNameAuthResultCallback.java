package com.ixtalor.sdk.ui.realname;

/**
 * 实名认证回调
 */
public interface OnRealNameAuthResultCallback {

    /**
     * 取消实名认证
     */
    void onRealNameAuthCancel(boolean isAllowPlay, boolean isAllowGuest, boolean isPlayGame);

    /**
     * 完成实名认证
     *
     * @param status   实名状态
     * @param pi       pi
     * @param realname 玩家真实姓名
     * @param identity 玩家身份证号
     */
    void onRealNameAuthCompleted(int status, String pi, String realname, String identity);

    /**
     * 显示防沉迷弹窗
     */
    void showAntiAddictionAlertDialog();

}
