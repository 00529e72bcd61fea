package com.ixtalor.sdk.open;

import android.app.Activity;
import android.content.Intent;

import com.ixtalor.sdk.open.api.OnAntiAddictionCallbacks;
import com.ixtalor.sdk.open.api.OnAuthCallbacks;
import com.ixtalor.sdk.open.api.OnAuthorizeCallbacks;
import com.ixtalor.sdk.open.api.OnExitGameCallbacks;
import com.ixtalor.sdk.open.api.OnInitCallbacks;
import com.ixtalor.sdk.open.api.OnLogoutCallbacks;
import com.ixtalor.sdk.open.api.OnPictureSelectedCallbacks;
import com.ixtalor.sdk.open.api.OnRealNameAuthCallbacks;
import com.ixtalor.sdk.open.api.OnRechargeResultCallbacks;
import com.ixtalor.sdk.open.api.OnSecondAccountSwitchCallbacks;
import com.ixtalor.sdk.open.api.OnUserPlayerCharactersCallbacks;
import com.ixtalor.sdk.open.data.Option;
import com.ixtalor.sdk.open.data.OrderBody;
import com.ixtalor.sdk.open.data.RoleBody;

/**
 * SDK主接口
 */
public interface IXTSDKApi {

    /**
     * 获取SDK版本号
     */
    String getVersion();

    /**
     * SDK初始化注册，使用assets中的配置文件
     *
     * @param activity  Activity 上下文实例
     * @param assetName assets文件路径
     */
    void register(Activity activity, String assetName);

    /**
     * SDK初始化注册，使用assets中的配置文件
     *
     * @param activity  Activity 上下文实例
     * @param assetName assets文件路径
     * @param callbacks SDK初始化回调
     */
    void register(Activity activity, String assetName, OnInitCallbacks callbacks);

    /**
     * SDK初始化注册
     *
     * @param activity Activity 上下文实例
     */
    void register(Activity activity, Option option);

    /**
     * SDK初始化注册
     *
     * @param activity  Activity 上下文实例
     * @param option    Option 相关参照 {@link Option}
     * @param callbacks SDK初始化回调
     */
    void register(Activity activity, Option option, OnInitCallbacks callbacks);

    /**
     * onActivityResult回调处理
     *
     * @param activity    Activity 上下文实例
     * @param requestCode RequestCode
     * @param resultCode  ResultCode
     * @param data        Intent 数据
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * SDK显示/隐藏悬浮窗
     *
     * @param isShowing true 显示,false 隐藏
     */
    void showFloatWindow(boolean isShowing);

    /**
     * SDK悬浮窗是否处于显示状态
     */
    boolean isShowingFloatWindow();

    /**
     * 展开/关闭角色中心菜单
     *
     * @param isOpen true显示，false关闭菜单
     */
    void showMenu(boolean isOpen);

    /**
     * 显示权限与协议协议
     *
     * @param activity  Activity 上下文实例
     * @param callbacks 权限申请/协议授权回调
     */
    void showPrivacyAgreementDialog(Activity activity, OnAuthorizeCallbacks callbacks);

    /**
     * SDK登录接口，授权登录
     *
     * @param callbacks SDK登录回调
     */
    void login(OnAuthCallbacks callbacks);

    /**
     * SDK注销登录，执行后SDK自动关闭悬浮窗口
     */
    void logout();

    /**
     * 设置用户登出回调 {@link #logout()}
     *
     * @param callbacks 用户注销登出回调
     */
    void setOnLogoutCallbacks(OnLogoutCallbacks callbacks);

    /**
     * 设置是否切换账号后自动登录
     *
     * @param enable 是否启动，true开启，false关闭
     */
    void setAfterSwitchAccountAutoLogin(boolean enable);


    /**
     * 开始自动登录
     */
    void startAutoLogin();

    /**
     * 上传用户游戏角色数据到SDK中以同步数据
     *
     * @param body      {@link RoleBody} 用户游戏角色数据
     * @param callbacks 同步完成回调
     */
    void setUserPlayerCharacters(RoleBody body, OnUserPlayerCharactersCallbacks callbacks);

    /**
     * 设置第二次小号登录完成回调
     *
     * @param callbacks 小号登录回调
     */
    void setOnSecondAccountSwitchCallbacks(OnSecondAccountSwitchCallbacks callbacks);

    /**
     * 设置防沉迷回调
     *
     * @param callbacks 防沉迷回调
     */
    void setOnAntiAddictionCallbacks(OnAntiAddictionCallbacks callbacks);

    /**
     * 设置实名认证回调
     **/
    void setOnRealNameAuthCallbacks(OnRealNameAuthCallbacks callbacks);

    /**
     * 唤起充值页面
     *
     * @param body     {@link OrderBody} 订单商品信息
     * @param callback {@link OnRechargeResultCallbacks} 充值结果回调
     */
    void recharge(OrderBody body, OnRechargeResultCallbacks callback);

    /**
     * 唤起充值页面
     *
     * @param activity 上下文
     * @param body     {@link OrderBody} 订单商品信息
     * @param callback {@link OnRechargeResultCallbacks} 充值结果回调
     */
    void recharge(Activity activity, OrderBody body, OnRechargeResultCallbacks callback);

    /**
     * 唤起系统相册选择
     *
     * @param callback {@link OnPictureSelectedCallbacks} 系统图片选择路径
     */
    void showPicture(OnPictureSelectedCallbacks callback);

    /**
     * 展示退出游戏提示
     */
    void showExitGameAlertDialog();

    /**
     * 设置退出游戏接口回调
     *
     * @param callback 游戏退出回调
     */
    void setOnExitGameCallbacks(OnExitGameCallbacks callback);

    /**
     * 退出SDK
     */
    void exit();

}
