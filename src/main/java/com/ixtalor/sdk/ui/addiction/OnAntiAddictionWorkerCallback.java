package com.ixtalor.sdk.ui.addiction;

/***
 * 防沉迷轮询回调接口
 */
public interface OnAntiAddictionWorkerCallback {

    //在线时长状态
    void onlineTimeState(int state);

    //防沉迷
    void onAntiAddiction(boolean transaction);

}
