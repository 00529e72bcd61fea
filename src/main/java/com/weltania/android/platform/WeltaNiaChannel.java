package com.weltania.android.platform;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.core.BRLifecycle;
import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.data.BRConstant;
import com.weltania.android.data.BRResponse;
import com.weltania.android.event.BRHttpListener;
import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.event.BRValueListener;
import com.weltania.android.ui.BRUIFloating;
import com.weltania.android.ui.BRUILogin;
import com.weltania.android.utils.BRHashMap;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;

import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * 描述：第三方渠道插件的基类，渠道 SDK 的结果经由 {@link WeltaNiaPlatform} 回调游戏
 */
public class WeltaNiaChannel extends WeltaNiaPlatform
{
    /**
     * 渠道实名的防沉迷(PI)状态
     */
    public enum PiStatus
    {
        unknown
    }

    /**
     * 当前的 Activity
     */
    protected Activity activity;

    public WeltaNiaChannel()
    {
        addOnLifecycleListener(new BRLifecycle.SampleLifecycle()
        {
            @Override
            public void onActivityCreated(Activity activity, Bundle inState)
            {
                WeltaNiaChannel.this.activity = activity;
            }

            @Override
            public void onActivityResumed(Activity activity)
            {
                WeltaNiaChannel.this.activity = activity;
            }
        });
    }

    protected void addOnLifecycleListener(BRLifecycleListener listener)
    {
        BRLifecycle.getInstance().addOnLifecycleListener(listener);
    }

    /**
     * 渠道参数，来自 weltania_channel.json
     */
    protected <T> T getParams(String key, T def)
    {
        return WeltaNiaData.getSdkChannel(key, def);
    }

    protected String fmtNull(String value)
    {
        return BRUtils.fmtNull(value);
    }

    protected String fmtNull(String value, String def)
    {
        return TextUtils.isEmpty(value) ? def : value;
    }

    /**
     * 渠道自己的请求：不带 SDK 的公共参数和拦截器
     */
    protected OkHttpClient getOkHttp()
    {
        OkHttpClient.Builder builder = BRUtils.getOkHttp().newBuilder();
        builder.interceptors().clear();
        return builder.followRedirects(true).build();
    }

    protected void showMessage(String tag, String msg)
    {
        BRLogger.d("[%s] %s", tag, msg);
        BRUtils.shortToast(msg);
    }

    protected void onInitSuccess()
    {
        super.onInit(WeltaNiaState.success(""));
    }

    protected void onInitFailure(Object msg)
    {
        super.onInit(WeltaNiaState.error(String.valueOf(msg)));
    }

    /**
     * 渠道登录成功，用渠道用户编号登录平台
     */
    protected void onLoginSuccess(final String channelUid)
    {
        BRUtils.mainThread(new BRUtils.Worker()
        {
            @Override
            protected void onRunning() throws Throwable
            {
                BRUILogin.channel(channelUid).onShow();
            }
        });
    }

    /**
     * 渠道切换账号成功：注销当前登录，再登录新账号
     */
    protected void onSwitchSuccess(final String channelUid)
    {
        onLogoutSuccess();
        onLoginSuccess(channelUid);
    }

    protected void onLoginFailure(Object msg)
    {
        onLogin(WeltaNiaState.error(String.valueOf(msg)), null);
    }

    protected void onLogoutSuccess()
    {
        WeltaNiaData.getInstance().onLogout();
        super.onLogout(WeltaNiaState.success(""));
    }

    protected void onLogoutFailure()
    {
        super.onLogout(WeltaNiaState.error(""));
    }

    protected void onUpRoleSuccess()
    {
        super.onUpRole(WeltaNiaState.success(""), WeltaNiaData.getSdkRole());
    }

    protected void onUpRoleFailure(String msg)
    {
        super.onUpRole(WeltaNiaState.error(msg), WeltaNiaData.getSdkRole());
    }

    protected void onPaymentSuccess()
    {
        doPayment(WeltaNiaState.success(""), WeltaNiaData.getSdkPay());
    }

    protected void onPaymentFailure(String msg)
    {
        doPayment(WeltaNiaState.error(msg), WeltaNiaData.getSdkPay());
    }

    protected void onExitSuccess()
    {
        onExit(WeltaNiaState.success(""));
    }

    @Override
    public void doFloating(Activity context, boolean show)
    {
        onFloating(show);
    }

    /**
     * 显示/收起渠道自己的浮窗
     */
    public void onFloating(boolean show)
    {
        BRUIFloating.getInstance().onFloating(show);
    }

    /**
     * 上报渠道的实名信息，结果 true 为通过
     */
    protected void onIdentify(String uid, String realName, String idCard, String pi, PiStatus status,
                              final BRValueListener<Boolean> listener)
    {
        BRHashMap params = new BRHashMap("openId", WeltaNiaData.getSdkPlatform() + "_" + uid)
                .put("realName", realName)
                .put("idCard", idCard)
                .put("pi", pi)
                .put("piStatus", status.name());
        BRUtils.httpPost(WeltaNiaData.getUserPhone(BRConstant.Api.sdkIdentify), params, new BRHttpListener()
        {
            @Override
            protected void onSuccess(Response response) throws Throwable
            {
                BRResponse result = checkSuccess(response);
                WeltaNiaData.getInstance().setIDResult(result.getData());
                listener.onValue(true);
            }

            @Override
            protected void onFailure(Throwable e, String fmtMsg)
            {
                super.onFailure(e, fmtMsg);
                listener.onValue(false);
            }
        });
    }
}
