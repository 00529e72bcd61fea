/*
 * Adapts the WeltaNiaChannel hooks to the XTSDKApi channel SDK. onInit registers the SDK with
 * settings read through getParams and installs the logout, real-name, exit and account-switch
 * callbacks. The other hooks forward login, role upload, payment, logout, exit and floating-window
 * calls to the SDK and map its result codes back onto the base class's success and failure
 * methods. Login finishes in two steps: a real-name result of 1 goes through onIdentify, then
 * verifyUserInfo posts the uid and token to a server and reports login or switch success with the
 * user_id the server returns.
 */
package com.weltania.android.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.event.BRValueListener;
import com.weltania.android.utils.BRJson;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.open.api.OnAuthCallbacks;
import com.ixtalor.sdk.open.api.OnExitGameCallbacks;
import com.ixtalor.sdk.open.api.OnInitCallbacks;
import com.ixtalor.sdk.open.api.OnLogoutCallbacks;
import com.ixtalor.sdk.open.api.OnRealNameAuthCallbacks;
import com.ixtalor.sdk.open.api.OnRechargeResultCallbacks;
import com.ixtalor.sdk.open.api.OnSecondAccountSwitchCallbacks;
import com.ixtalor.sdk.open.api.OnUserPlayerCharactersCallbacks;
import com.ixtalor.sdk.open.data.AuthResult;
import com.ixtalor.sdk.open.data.Option;
import com.ixtalor.sdk.open.data.OrderBody;
import com.ixtalor.sdk.open.data.RoleBody;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONObject;

public class XiAn3011Channel extends WeltaNiaChannel implements BRLifecycleListener
{
    /**
     * TAG is used for BRLogger output and as the title passed to showMessage, while FLAG is the
     * android Log tag used by showLog.
     */
    static final String TAG = "3011";
    static final String FLAG = "br3011";

    /**
     * Registers this instance through addOnLifecycleListener, so the activity hooks at the end of
     * the class are attached as soon as the channel is constructed.
     */
    public XiAn3011Channel()
    {
        addOnLifecycleListener(this);
        BRLogger.d("WELTANIA.CHANNEL: %s", TAG);
    }

    /**
     * Both arguments are overwritten before use, so super.setSdkCode always receives "br3011" and
     * "br3011_sdk" whatever the caller passes.
     */
    @Override
    public void setSdkCode(String sdkPlatform, String payCode)
    {
        sdkPlatform = "br3011";
        payCode = sdkPlatform + "_sdk";
        super.setSdkCode(sdkPlatform, payCode);
    }

    /**
     * The channel shows no protocol step of its own and reports the protocol as finished and
     * accepted at once.
     */
    @Override
    public void onProtocol()
    {
        super.onProtocolEnd(true);
    }

    @Override
    public void onInit(WeltaNiaState state)
    {
        showLog("开始初始化");

        // 准备初始化
        String empty = "";
        // Every setting falls back to an empty string and is turned into text with String.valueOf
        // before it goes into the Option builder.
        Object promoteId = getParams("PromoteId", empty);
        Object promoteAccount = getParams("PromoteAccount", empty);
        Object gameId = getParams("GameId", empty);
        Object gameName = getParams("GameName", empty);
        Object accessKey = getParams("AccessKey", empty);

        // Success and failure from registration are passed on to the base class's onInitSuccess
        // and onInitFailure. The callbacks set below are installed once this call returns.
        XTSDKApi.with().register(activity, Option.newBuilder()
                        .setPromoteId(String.valueOf(promoteId))
                        .setPromoteAccount(String.valueOf(promoteAccount))
                        .setGameId(String.valueOf(gameId))
                        .setGameName(String.valueOf(gameName))
                        .setAccessKey(String.valueOf(accessKey))
                        .setDebug(true)
                        .build(),
                new OnInitCallbacks()
                {
                    @Override
                    public void onInitSuccess()
                    {
                        BRLogger.d("");
                        // Automatic login after an account switch is turned off before init
                        // success is reported. A switch then reaches the game only through the
                        // switch callback below, which runs verifyUserInfo.
                        XTSDKApi.with().setAfterSwitchAccountAutoLogin(false);
                        XiAn3011Channel.super.onInitSuccess();
                    }

                    @Override
                    public void onInitFailure(String msg)
                    {
                        BRLogger.d("%s", msg);
                        showMessage(TAG, msg);
                        // The Object cast selects the base-class overload that takes an Object.
                        XiAn3011Channel.super.onInitFailure((Object) msg);
                    }
                });

        XTSDKApi.with().setOnLogoutCallbacks(new OnLogoutCallbacks()
        {
            @Override
            public void onCallback(int i)
            {
                // Only codes 1 and -1 are mapped, and any other logout code is ignored.
                switch (i)
                {
                    case 1:
                        showLog("注销成功");
                        onLogoutSuccess();
                        break;
                    case -1:
                        showLog("注销失败");
                        onLogoutFailure();
                        break;
                }
            }
        });

        XTSDKApi.with().setOnRealNameAuthCallbacks(new OnRealNameAuthCallbacks()
        {
            @Override
            public void onCallback(AuthResult authResult)
            {
                // Cases 0, 2 and -1 fall through to the same failure. Code 0 logs three lines and
                // then fails, code 2 logs two, and -1 logs one.
                switch (authResult.getCode())
                {
                    // 未实名与达到防沉迷限制均按实名失败处理
                    case 0:
                        showLog("实名认证回调：未实名认证");
                    case 2:
                        showLog("实名认证回调：实名完成，但达到防沉迷限制");
                    case -1:
                        showLog("实名认证回调：实名失败");
                        onLoginFailure((Object) "实名认证失败，登录失败");
                        break;
                    case 1:
                    {
                        String uid = authResult.getUid();
                        showLog("实名认证回调：实名成功" + "userid = " + uid);

                        // The SDK's uid, real name and id card are checked by onIdentify with an
                        // empty fourth argument and PiStatus.unknown. The boolean it hands back
                        // decides whether server verification runs or the login fails.
                        onIdentify(authResult.getUid(), authResult.getRealName(), authResult.getIdCard(), "", PiStatus.unknown,
                                new BRValueListener<Boolean>()
                                {
                                    @Override
                                    public void onValue(Boolean status)
                                    {
                                        if (status)
                                        {
                                            showLog("泊然实名认证成功，开始登录校验");
                                            // false marks this as a first login, so a verified
                                            // user is reported through onLoginSuccess rather than
                                            // onSwitchSuccess.
                                            verifyUserInfo(authResult, false);
                                        } else
                                        {
                                            showLog("泊然实名认证失败，登录失败");
                                            onLoginFailure((Object) "泊然实名认证失败，登录失败");
                                        }
                                    }
                                });

                    }
                    break;
                }
            }
        });

        XTSDKApi.with().setOnExitGameCallbacks(new OnExitGameCallbacks()
        {
            @Override
            public void onCallback()
            {
                showLog("退出成功");
                onExitSuccess();
            }
        });

        XTSDKApi.with().setOnSecondAccountSwitchCallbacks(new OnSecondAccountSwitchCallbacks()
        {
            @Override
            public void onResult(AuthResult result)
            {
                // Only code 2 leads to server verification with isSwitch true. Code -2 and any
                // other code only log or do nothing, so the base class hears nothing of a failed
                // switch.
                switch (result.getCode())
                {
                    case 2:
                        showLog("切换账号成功");
                        verifyUserInfo(result, true);
                        break;
                    case -2:
                        showLog("切换账号失败");
                        break;
                }
            }
        });

        showLog("初始化结束");

    }

    @Override
    public void onLogin(boolean localCheck)
    {
        showLog("开始登录");

        XTSDKApi.with().login(new OnAuthCallbacks()
        {
            @Override
            public void onAuthSuccess(AuthResult result)
            {
                String msg = "登录成功：" + result.getUid();
                showLog(msg);
            }

            @Override
            public void onAuthFailure(String msg)
            {
                showLog("登录失败,msg:" + msg);
                showMessage(TAG, msg);
                onLoginFailure((Object) msg);
            }

            // Declining the privacy dialog is reported as a login failure with an empty message.
            @Override
            public void onDeclinePrivacyAgreement()
            {
                // 弹出隐私协议时，用户点击拒绝弹窗
                onLoginFailure((Object) "");
            }
        });

        showLog("调用登录完成");
    }

    @Override
    public void onUpRole(WeltaNiaState state, WeltaNiaRole role)
    {
        String msg = "上传角色信息：" + BRJson.toJson(role);
        showLog(msg);

        // Text fields go through fmtNull. Numeric fields pass "0" as the fallback argument.
        RoleBody rb = new RoleBody();
        rb.setServerId(fmtNull(role.getServerId()));
        rb.setServerName(fmtNull(role.getServerName()));
        rb.setRoleId(fmtNull(role.getRoleId()));
        rb.setRoleName(fmtNull(role.getRoleName()));
        String default0 = "0";
        rb.setRoleLevel(fmtNull(role.getRoleLevel(),default0));
        rb.setRoleVipLevel(fmtNull(role.getVipLevel(),default0));
        rb.setRoleGold(fmtNull(role.getBalance(),default0));
        // The diamond count is always sent as "0", and the extend field is always the empty JSON
        // object "{}".
        rb.setRoleDiamond(fmtNull(default0));
        rb.setRoleProfession(fmtNull(role.getProfession()));
        rb.setReincarnationLevel(fmtNull(role.getReincarnation(),default0));
        rb.setCombat(fmtNull(role.getRolePower(),default0));
        rb.setExtend("{}");

        XTSDKApi.with().setUserPlayerCharacters(rb, new OnUserPlayerCharactersCallbacks()
        {
            @Override
            public void onSuccess()
            {
                showLog("上传角色信息成功");
                onUpRoleSuccess();
            }

            @Override
            public void onFailure(String msg)
            {
                showLog("上传角色信息失败,msg:" + msg);
                onUpRoleFailure(msg);
            }
        });

        showLog("上传角色信息结束");

    }

    @Override
    public void onPayment(WeltaNiaPay pay)
    {
        String msg = "支付：" + BRJson.toJson(pay);
        showLog(msg);

        OrderBody order = new OrderBody();
        order.setProductName(fmtNull(pay.getProductName()));
        order.setProductDesc(fmtNull(pay.getProductDesc()));
        // The price is turned into an int by BRUtils.fmtInt and divided by 100.0, so an input that
        // yields 600 is sent as 6.0.
        order.setProductPrice(BRUtils.fmtInt(pay.getProductPrice()) / 100.0);
        // The order number is passed as is, without fmtNull.
        order.setCpNumber(pay.getOrderNum());
        order.setGameServerId(fmtNull(pay.getServerId()));
        order.setGameServerName(fmtNull(pay.getServerName()));
        order.setRoleId(fmtNull(pay.getRoleId()));
        order.setRoleName(fmtNull(pay.getRoleName()));

        XTSDKApi.with().recharge(order, new OnRechargeResultCallbacks() {
            @Override
            public void onResult(int i) {
                // Only result 1 counts as paid. Every other code, including ones the SDK may add
                // later, is reported as a failure with the same message.
                switch (i) {
                    case 1:
                        showLog("支付成功");
                        onPaymentSuccess();
                        break;
                    default:
                        showLog("支付失败");
                        onPaymentFailure("支付失败");
                }
            }
        });

        showLog("支付结束");
    }

    /**
     * Writes to android Log under FLAG, separate from BRLogger.
     */
    private void showLog(String info)
    {
        Log.d(FLAG, info);
    }

    @Override
    public void onLogout(WeltaNiaState state)
    {
        BRLogger.d("onLogout...start...");
        // The result is not reported here. It arrives through the OnLogoutCallbacks set in onInit.
        XTSDKApi.with().logout();
        BRLogger.d("onLogout....end....");
    }

    @Override
    public void onExit()
    {
        BRLogger.d("onExit...start...");
        // The SDK shows its own exit dialog. Confirmation comes back through the
        // OnExitGameCallbacks set in onInit, which calls onExitSuccess.
        XTSDKApi.with().showExitGameAlertDialog();
        BRLogger.d("onExit....end....");
    }

    @Override
    public void onFloating(boolean showOrHide)
    {
        BRLogger.d("onFloating...start...%s", String.valueOf(showOrHide));
        // The flag is passed straight through to showFloatWindow.
        XTSDKApi.with().showFloatWindow(showOrHide);
    }

    /**
     * Confirms an SDK login with the game server and finishes either a login or a switch,
     * depending on isSwitch. The endpoint comes from the LoginNotify parameter, with a built-in
     * fallback.
     */
    private void verifyUserInfo(AuthResult result, final boolean isSwitch)
    {
        String url = String.valueOf(getParams("LoginNotify", "https://api.3011.cn/cp/loginNotify"));
        // The uid and token are inserted into the form body exactly as the SDK returned them.
        String content = String.format("user_id=%s&token=%s", result.getUid(), result.getToken());
        // enqueue runs the request asynchronously, so this method returns before any outcome. The
        // base-class callbacks are then invoked from OkHttp's callback thread.
        getOkHttp().newCall(new Request.Builder()
                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), content))
                .url(url)
                .build()).enqueue(new Callback()
        {
            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                try
                {
                    JSONObject jo = new JSONObject(response.body().string());
                    BRLogger.d("%s", jo.toString());
                    // Any status other than 1 is thrown and caught below. For example, a body of
                    // {"status":0} ends as a login failure with an empty message.
                    if (jo.getInt("status") != 1)
                    {
                        throw new IllegalArgumentException(jo.toString());
                    }
                    // The reported user id is the server's user_id, not the uid from the SDK
                    // result.
                    String user = jo.getString("user_id");
                    BRLogger.d("%s %s", user, String.valueOf(isSwitch));
                    if (isSwitch)
                    {
                        XiAn3011Channel.super.onSwitchSuccess(user);
                    } else
                    {
                        XiAn3011Channel.super.onLoginSuccess(user);
                    }
                } catch (Throwable e)
                {
                    // Any Throwable, including JSON parsing errors and a missing user_id, lands
                    // here. It is reported as a login failure even when isSwitch is true.
                    BRLogger.w(e);
                    XiAn3011Channel.super.onLoginFailure((Object) "");
                }
            }

            @Override
            public void onFailure(Call call, IOException e)
            {
                // Network and I/O errors are also reported as a login failure with an empty
                // message, whatever the value of isSwitch.
                BRLogger.w(e);
                XiAn3011Channel.super.onLoginFailure((Object) "");
            }
        });
    }


    /**
     * This and the following activity hooks only log. onActivityResult is the only hook that also
     * forwards its arguments to the SDK.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        BRLogger.d("onActivityCreated...start...%s...%s", activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        BRLogger.d("onActivityStarted...start...%s", activity);
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        BRLogger.d("onActivityResumed...start...%s", activity);
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        BRLogger.d("onActivityPaused...start...%s", activity);
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        BRLogger.d("onActivityStopped...start...%s", activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
        BRLogger.d("onActivitySaveInstanceState...start...%s...%s", activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        BRLogger.d("onActivityDestroyed...start...%s", activity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        BRLogger.d("onRequestPermissionsResult...start...%d...%s...%s", requestCode, Arrays.toString(permissions), Arrays.toString(grantResults));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The request code, result code and intent are logged before they are handed on, together
        // with the activity field inherited from the base class.
        BRLogger.d("onActivityResult...start...%d...%d...%s", requestCode, resultCode, data);
        // 转交渠道 SDK 处理
        XTSDKApi.with().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onConfiguration(Configuration newConfig)
    {
        // Configuration changes are only logged and are not passed to the SDK.
        BRLogger.d("onConfiguration...start...%s", newConfig);
    }
}
