package com.weltania.android.core;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.event.BREventListener;
import com.weltania.android.event.BROAIDListener;

/**
 * 描述：游戏调用的 SDK 入口
 */
public class WeltaNiaApi {

    private static WeltaNiaApi instance = new WeltaNiaApi();

    public static WeltaNiaApi getInstance() {
        return instance;
    }

    private WeltaNiaApi() {
    }

    /** 设置应用上下文，在 Application.onCreate 或首个 Activity 中调用 */
    public void setContext(Application application) {
        WeltaNiaCore.setContext(application);
    }

    public void setOnEvent(BREventListener listener) {
        WeltaNiaCore.setOnEvent(listener);
    }

    public void removeEvent(BREventListener listener) {
        WeltaNiaCore.removeEvent(listener);
    }

    /** 显示用户协议，结束后回调 onProtocolEnd */
    public void showProtocol() {
        WeltaNiaCore.getInstance().showProtocol();
    }

    /** 初始化，结束后回调 onInitFinished */
    public void onInit() {
        WeltaNiaCore.getInstance().onInit();
    }

    /** 登录，结束后回调 onLoginFinished */
    public void onLogin(boolean isAutomatic) {
        WeltaNiaCore.getInstance().onLogin(isAutomatic);
    }

    /** 上报角色，结束后回调 onUpRoleFinished */
    public void onUpRole(WeltaNiaRole role) {
        WeltaNiaCore.getInstance().onUpRole(role);
    }

    /** 支付，结束后回调 onPayFinished */
    public void onPay(WeltaNiaPay pay) {
        WeltaNiaCore.getInstance().onPay(pay);
    }

    /** 注销，结束后回调 onLogoutFinished */
    public void onLogout() {
        WeltaNiaCore.getInstance().onLogout();
    }

    /** 退出游戏，结束后回调 onExitFinished */
    public void onExit() {
        WeltaNiaCore.getInstance().onExit();
    }

    public void getOAID(BROAIDListener listener) {
        WeltaNiaCore.getInstance().getOAID(listener);
    }

    public void onConfiguration(Configuration newConfig) {
        WeltaNiaCore.getInstance().onConfiguration(newConfig);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BRLifecycle.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        BRLifecycle.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
