/*
 * Acts as a base channel adapter that connects game-facing calls to the shared WeltaNiaCore and
 * WeltaNiaData singletons. Construction stores the platform, payment code and derived channel code
 * in WeltaNiaData. Each public do method hands off to a protected on hook, and the default hooks
 * pass the given state straight to the matching WeltaNiaCore end callback, so a subclass can
 * override one hook and keep the public entry. The login, protocol, exit and floating-window
 * entries only show the SDK's own screens, and protocol agreement is saved through BRShared.
 */
package com.weltania.android.platform;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.bean.WeltaNiaUser;
import com.weltania.android.core.WeltaNiaCore;
import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.data.BRLoginResult;
import com.weltania.android.data.WeltaNiaConfig;
import com.weltania.android.ui.BRUIExit;
import com.weltania.android.ui.BRUIFloating;
import com.weltania.android.ui.BRUILogin;
import com.weltania.android.ui.BRUIProtocol;
import com.weltania.android.utils.BRShared;
import com.weltania.android.utils.BRUtils;

public class WeltaNiaPlatform
{
    /**
     * <p>setSdkCode</p>
     */
    public WeltaNiaPlatform()
    {
        // The default platform is "yxchannelmain", the one value for which setSdkCode looks up the
        // channel code from the APK.
        this("yxchannelmain", "boRan");
    }

    /**
     * <p>setSdkCode</p>
     *
     * @param sdkPlatform sdkPlatform
     * @param payCode payCode
     */
    public WeltaNiaPlatform(String sdkPlatform, String payCode)
    {
        setSdkCode(sdkPlatform, payCode);
    }

    /**
     * Platform and payment code are stored exactly as given, and the channel code is derived
     * afterwards. For example, platform "abc" gives channel "abc", while "yxchannelmain" takes the
     * APK channel read with WeltaNiaConfig.walleChannel and falls back to "yxchannelmain" when
     * that value is empty.
     */
    protected void setSdkCode(String sdkPlatform, String payCode)
    {
        WeltaNiaData.getInstance().setSdkPlatform(sdkPlatform);
        WeltaNiaData.getInstance().setPaymentCode(payCode);
        if (TextUtils.equals(sdkPlatform, "yxchannelmain"))
        {
            int channel = WeltaNiaConfig.walleChannel;
            String code = BRUtils.getApkChannel(getContext(), channel);
            if (TextUtils.isEmpty(code))
            {
                code = sdkPlatform;
            }
            // Only the local variable changes here, so the platform stored above stays
            // "yxchannelmain" while the channel code takes the APK value.
            sdkPlatform = code;
        }

        WeltaNiaData.getInstance().setChannelCode(sdkPlatform);
    }

    protected static Application getContext()
    {
        return WeltaNiaCore.getContext();
    }

    /**
     * <p>startup activity</p>
     */
    public void showSplash()
    {
    }

    /**
     * 显示用户应用协议
     */
    public void onProtocol()
    {
        BRUIProtocol uiP = new BRUIProtocol();
        uiP.onShow();
    }

    /**
     * 用户应用协议结束
     * @param state 成功时记录已同意协议
     */
    @Deprecated
    public void onProtocolEnd(WeltaNiaState state)
    {
        // Agreement is saved before WeltaNiaCore is notified, so the flag is already set when the
        // core callback runs. A state other than success is forwarded without touching the stored
        // flag.
        if (state.getCode() == WeltaNiaState.Code.success)
        {
            BRShared.getInstance().setAgreeProtocol(true);
        }
        WeltaNiaCore.getInstance().onProtocolEnd(state);
    }

    /**
     * 用户应用协议(同意)
     *
     * @param status true:同意；false:拒绝
     */
    public void onProtocolEnd(boolean status)
    {
        // A refusal is reported as a cancel state with an empty message and does not clear an
        // agreement saved earlier.
        if (status)
        {
            BRShared.getInstance().setAgreeProtocol(true);
            WeltaNiaCore.getInstance().onProtocolEnd(WeltaNiaState.success(""));
        } else
        {
            WeltaNiaCore.getInstance().onProtocolEnd(WeltaNiaState.cancel(""));
        }
    }


    /**
     * 显示/收起浮窗
     *
     * @param show true则代表显示
     */
    public void doFloating(Activity context, boolean show)
    {
        BRUIFloating.getInstance().onFloating(show);
    }

    /**
     * <p>初始化</p>
     *
     * @param state 初始化状态
     */
    public void doInit(WeltaNiaState state)
    {
        // The default hook reports the caller's state unchanged, so whatever state is passed in
        // becomes the init result.
        onInit(state);
    }

    protected void onInit(WeltaNiaState state)
    {
        WeltaNiaCore.getInstance().onInitEnd(state);
    }

    /**
     * 用户注册接口
     *
     * @param user {@link BRLoginResult}
     */
    public void onRegister(BRLoginResult user)
    {
    }

    /**
     * <p> showLogin</p>
     * <p> 显示登陆界面，用户成功登陆成功后调用 {@link WeltaNiaCore#onLoginEnd(WeltaNiaState, WeltaNiaUser)}</p>
     *
     * @param autoLogin 是否自动登录
     */
    public void doLogin(boolean autoLogin)
    {
        onLogin(autoLogin);
    }

    protected void onLogin(boolean autoLogin)
    {
        // The default hook only shows the account login screen and reports nothing to WeltaNiaCore
        // by itself.
        BRUILogin uiL = BRUILogin.account(autoLogin);
        uiL.onShow();
    }

    /**
     * <p> showLogin</p>
     *
     * @param state 登录状态
     * @param user  用户基础信息
     */
    public void onLogin(WeltaNiaState state, WeltaNiaUser user)
    {
        // Unlike the boolean overload, this one does no UI work and only forwards the login
        // result.
        WeltaNiaCore.getInstance().onLoginEnd(state, user);
    }

    /**
     * <p>submitRole</p>
     * <p>向平台提交用户信息，该接口结束后 {@link WeltaNiaCore#onUpRoleEnd(WeltaNiaState, WeltaNiaRole)}</p>
     *
     * @param state 状态
     * @param user  用户信息{@link WeltaNiaRole}
     */
    public void doUpRole(WeltaNiaState state, WeltaNiaRole user)
    {
        onUpRole(state, user);
    }

    protected void onUpRole(WeltaNiaState state, WeltaNiaRole user)
    {
        WeltaNiaCore.getInstance().onUpRoleEnd(state, user);
    }

    /**
     * <p>showPayment</p>
     * <p>支付完成后调用 {@link WeltaNiaCore#onPayEnd(WeltaNiaState, WeltaNiaPay)}</p>
     *
     * @param status 状态
     * @param pay    订单信息
     */
    public void doPayment(WeltaNiaState status, WeltaNiaPay pay)
    {
        onPayment(status, pay);
    }

    protected void onPayment(WeltaNiaState status, WeltaNiaPay pay)
    {
        // The default hook forwards the given state and order unchanged, with no channel payment
        // step in between.
        WeltaNiaCore.getInstance().onPayEnd(status, pay);
    }

    /**
     * 渠道支付入口，默认不处理
     * @param pay pay
     */
    public void onPayment(WeltaNiaPay pay)
    {

    }

    /**
     * <p>showLogout</p>
     * <p>用户注销完成后调用 {@link WeltaNiaCore#onLogoutEnd(WeltaNiaState)}</p>
     *
     * @param status 状态
     */
    public void doLogout(WeltaNiaState status)
    {
        onLogout(status);
    }

    protected void onLogout(WeltaNiaState status)
    {
        WeltaNiaCore.getInstance().onLogoutEnd(status);
    }

    /**
     * <p> 显示退出界面，用户成功退出游戏后调用 {@link WeltaNiaCore#onExitEnd(WeltaNiaState)}</p>
     */
    public void onExit()
    {
        // Only the exit screen is shown here, and WeltaNiaCore.onExitEnd is reached through
        // onExit(WeltaNiaState).
        BRUIExit uiE = new BRUIExit();
        uiE.onShow();
    }

    /**
     * 退出游戏结束
     * @param status {@link WeltaNiaState}
     */
    public void onExit(WeltaNiaState status)
    {
        WeltaNiaCore.getInstance().onExitEnd(status);
    }
}
