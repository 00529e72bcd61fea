package com.weltania.android.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.brplug.brgame.BRNative;
import com.brplug.oaid.MdidSdkCore;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import com.weltania.android.R;
import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.bean.WeltaNiaUser;
import com.weltania.android.event.BREventListener;
import com.weltania.android.event.BROAIDListener;
import com.weltania.android.event.BRValueListener;
import com.weltania.android.platform.WeltaNiaPlatform;
import com.weltania.android.ui.BRUIConfirm;
import com.weltania.android.ui.BRUIInitialize;
import com.weltania.android.ui.BRUILogout;
import com.weltania.android.ui.BRUIPayment;
import com.weltania.android.ui.BRUIPermission;
import com.weltania.android.ui.BRUISplash;
import com.weltania.android.ui.BRUIUpRole;
import com.weltania.android.ui.BRUIUpdate;
import com.weltania.android.utils.BRCrash;
import com.weltania.android.utils.BRJson;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRShared;
import com.weltania.android.utils.BRUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 描述：核心，所有的申请行为都在该类中执行
 */

public class WeltaNiaCore {

    private static WeltaNiaCore instance = new WeltaNiaCore();

    public static WeltaNiaCore getInstance() {
        return instance;
    }

    static void setContext(Application application) {
        if (BRUtils.isNotEmpty(getContext())) {
            BRLogger.d("Repeat initialization");
            return;
        }
        if (BRUtils.isEmpty(application)) {
            application = BRUtils.reflectionApp();
            if (BRUtils.isEmpty(application)) {
                BRLogger.d("Failed to reflect Context");
                return;
            }
        }
        if (!BRUtils.isMainProcess(application)) {
            BRLogger.d("Disable non-main process initialization");
            return;
        }
        getInstance().application = application;
        getInstance().getSdkData().setSdkSign(BRUtils.readAssetsString("weltania_sign_config.json"));
        getInstance().getSdkData().setSdkConfig(BRUtils.readAssetsString("weltania_config.json"));
        application.registerActivityLifecycleCallbacks(BRLifecycle.getInstance());
        BRCrash.getInstance().setPath("/crash");
        BRNative.set(WeltaNiaData.getUserPhone(""));
        BRLogger.d("v%s", "1.0.0");
        getInstance().getSdkData().setSdkChannel(BRUtils.readAssetsString("weltania_channel.json"));
        setChannel(loadChannel());
        loadStethoReflectPlugin(application);
    }

    private static void loadStethoReflectPlugin(Application application) {
        try {
            if (!WeltaNiaData.isDebug()) {
                return;
            }
            File brgame = application.getDir("brgame", Context.MODE_PRIVATE);
            File dexFile = new File(brgame, "brplug-stetho-core.dex");
            BRUtils.copyAssetsFile(application, dexFile);
            DexClassLoader dexClassLoader = new DexClassLoader(dexFile.getAbsolutePath(), null, null, application.getClassLoader());
            Class<?> clazz = dexClassLoader.loadClass("com.brplug.facebook.stetho.Stetho");
            Method setContext = clazz.getMethod("initializeWithDefaults", Context.class);
            setContext.invoke(null, application);
            BRLogger.d("Load facebook stetho success");
            clazz = dexClassLoader.loadClass("com.brplug.facebook.stetho.okhttp3.StethoInterceptor");
            OkHttpClient.Builder builder = BRUtils.getOkHttp().newBuilder();
            builder.addNetworkInterceptor((Interceptor) clazz.newInstance());
            BRUtils.setOkHttp(builder.build());
            BRLogger.d("Load facebook stetho interceptor success");
        } catch (Throwable throwable) {
            BRLogger.w(throwable, "Load facebook failed");
        }
    }

    private static WeltaNiaPlatform loadChannel() {
        WeltaNiaPlatform platform;
        try {
            String channel = WeltaNiaData.getChannel();
            platform = (WeltaNiaPlatform) Class.forName(channel).newInstance();
            BRLogger.d("Plugin: %s", channel);
        } catch (Throwable throwable) {
            BRLogger.e(throwable, "No third-party plugins found");
            platform = new WeltaNiaPlatform();
        }
        return platform;
    }

    static void setOnEvent(BREventListener listener) {
        if (!getInstance().onEvent.contains(listener)) {
            getInstance().onEvent.add(listener);
        }
    }

    static void removeEvent(BREventListener listener) {
        getInstance().onEvent.remove(listener);
    }

    public static void setChannel(WeltaNiaPlatform channel) {
        getInstance().channel = channel;
    }

    public static Application getContext() {
        return getInstance().application;
    }

    public static WeltaNiaPlatform getChannel() {
        return getInstance().channel;
    }

    private BRLifecycle.SampleLifecycle onLifecycle = new BRLifecycle.SampleLifecycle() {
        @Override
        public void onActivityCreated(Activity activity, Bundle inState) {
            setContext(activity.getApplication());
            if (WeltaNiaData.isLogged()) {
                onFloating(activity, true);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (WeltaNiaData.isLogged()) {
                onFloating(activity, true);
            }
            // > 屏幕常亮
            BRUtils.setKeepScreen(true);
            // > 切换生命周期检查启动页
            onSplash(null);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (WeltaNiaData.isLogged()) {
                onFloating(activity, false);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (WeltaNiaData.isLogged()) {
                onFloating(activity, false);
            }
        }
    };

    private Application application;
    private WeltaNiaPlatform channel;

    private List<BREventListener> onEvent = new CopyOnWriteArrayList<>();

    private WeltaNiaCore() {
        BRLifecycle.getInstance().addOnLifecycleListener(onLifecycle);
    }

    private void onSplash(Runnable onRunning) {
        BRUtils.mainThread(new BRUtils.Worker() {

            @Override
            protected void onRunning() throws Throwable {
                // > 启动页面
                BRUISplash.onShow(onRunning);
            }

        }, 100L);
    }

    public void onFloating(final Activity activity, final boolean isShow) {
        BRLogger.d("[onFloating] %s", String.valueOf(isShow));
        BRUtils.mainThread(new BRUtils.Worker() {

            @Override
            protected void onRunning() throws Throwable {
                getChannel().doFloating(activity, isShow);
            }

        });
    }

    void showProtocol() {
        onSplash(new BRUtils.Worker() {

            @Override
            protected void onRunning() throws Throwable {
                if (BRUtils.isEmpty(getContext())) {
                    setContext(BRUtils.reflectionApp());
                }
                if (!BRShared.getInstance().isAgreeProtocol()) {
                    getChannel().onProtocol();
                } else {
                    onProtocolEnd(WeltaNiaState.success(""));
                }
            }

        });
    }

    public void onProtocolEnd(final WeltaNiaState state) {
        BRLogger.d("[onProtocolEnd] (%s)", state.getCode());
        BRUtils.mainThread(new BRUtils.Worker() {

            @Override
            protected void onRunning() throws Throwable {
                for (BREventListener listener : onEvent) {
                    listener.onProtocolEnd(state);
                }
            }

        });
    }

    void onInit() {
        // > 请求初始化
        onSplash(new BRUtils.Worker() {

            @Override
            protected void onRunning() throws Throwable {
                // 检查当前上下文
                if (BRUtils.isEmpty(getContext())) {
                    setContext(BRUtils.reflectionApp());
                }
                // 有效性检查
                if (BRUtils.isEmpty(WeltaNiaData.getAppId())
                        || BRUtils.isEmpty(WeltaNiaData.getAppKey())) {
                    BRUIConfirm.error(getContext().getString(R.string.weltania_params_empty))
                            .onPositive(R.string.weltania_close_text, data -> BRUtils.exitApp()).onShow();
                    return;
                }
                // 显示初始化窗口
                new BRUIInitialize().onShow();
            }

        });
    }

    public void onInitEnd(final WeltaNiaState state) {
        BRLogger.d("[onInitEnd] (%s)", state.getCode());
        BRUtils.mainThread(new BRUtils.Worker() {

            @Override
            protected void onRunning() throws Throwable {
                for (BREventListener listener : onEvent) {
                    listener.onInitFinished(state);
                }
            }

        });
    }

    void onLogin(final boolean isAutomatic) {
        if (BRUtils.isEmpty(WeltaNiaData.getInitResult())) {
            BRUtils.mainThread(new BRUtils.Worker() {

                @Override
                protected void onRunning() throws Throwable {
                    onLogin(isAutomatic);
                }

            }, 500L);
            return;
        }
        BRUtils.mainThread(new BRUtils.Worker() {

            @Override
            protected void onRunning() throws Throwable {
                // > 检查初始化，如果有更新
                if (WeltaNiaData.getInitResult().hasUpdate()) {
                    new BRUIUpdate() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            super.onDismiss(dialog);
                            getChannel().doLogin(isAutomatic);
                        }

                    }.onShow();
                    return;
                }
                // > 请求登录
                getChannel().doLogin(isAutomatic);
            }

        });
    }

    public void onLoginEnd(final WeltaNiaState state, final WeltaNiaUser login) {
        BRLogger.d("[onLoginEnd] (%s) %s", state.getCode(), BRJson.toJson(login));
        BRUtils.mainThread(new BRUtils.Worker() {

            @Override
            protected void onRunning() throws Throwable {
                for (BREventListener listener : onEvent) {
                    listener.onLoginFinished(state, login);
                }
                // > 悬浮窗
                if (state.getCode() == WeltaNiaState.Code.success) {
                    onFloating(null, WeltaNiaData.isLogged());
                }
            }

        });
    }

    void onUpRole(final WeltaNiaRole role) {
        // > 判断是否登陆
        if (!WeltaNiaData.isLogged()) {
            BRUtils.shortToast(getContext().getString(R.string.weltania_not_login));
            return;
        }
        // > 合法检查
        if (TextUtils.isEmpty(role.getServerId()) || TextUtils.isEmpty(role.getRoleId())
                || TextUtils.equals(role.getServerId(), "0") || TextUtils.equals(role.getRoleId(), "0")) {
            BRUtils.longToast(getContext().getString(R.string.weltania_role_invalid));
            return;
        }
        // > 显示提交角色信息窗口
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                new BRUIUpRole(role).onShow();
            }
        });
    }

    public void onUpRoleEnd(final WeltaNiaState state, final WeltaNiaRole role) {
        BRLogger.d("[onUpRoleEnd] (%s) %s", state.getCode(), BRJson.toJson(role));
        BRUtils.mainThread(new BRUtils.Worker() {

            @Override
            protected void onRunning() throws Throwable {
                for (BREventListener listener : onEvent) {
                    listener.onUpRoleFinished(state, role);
                }
            }

        });
    }

    void onPay(final WeltaNiaPay pay) {
        // > 判断是否登陆
        if (!WeltaNiaData.isLogged()) {
            BRUtils.shortToast(getContext().getString(R.string.weltania_not_login));
            return;
        }
        // > 显示支付窗口
        BRUtils.mainThread(new BRUtils.Worker() {

            @Override
            protected void onRunning() throws Throwable {
                new BRUIPayment(pay).onShow();
            }

        });
    }

    public void onPayEnd(final WeltaNiaState state, final WeltaNiaPay pay) {
        BRLogger.d("[onPayEnd] (%s) %s", state.getCode(), BRJson.toJson(pay));
        BRUtils.mainThread(new BRUtils.Worker() {

            @Override
            protected void onRunning() throws Throwable {
                for (BREventListener listener : onEvent) {
                    listener.onPayFinished(state, pay);
                }
            }

        });
    }

    void onLogout() {
        BRUtils.mainThread(new BRUtils.Worker() {

            @Override
            protected void onRunning() throws Throwable {
                new BRUILogout().onShow();
            }

        });
    }

    public void onLogoutEnd(final WeltaNiaState state) {
        BRLogger.d("[onLogoutEnd] (%s)", state.getCode());
        BRUtils.mainThread(new BRUtils.Worker() {

            @Override
            protected void onRunning() throws Throwable {
                for (BREventListener listener : onEvent) {
                    listener.onLogoutFinished(state);
                }
                if (state.getCode() == WeltaNiaState.Code.success) {
                    onFloating(null, WeltaNiaData.isLogged());
                }
            }

        });
    }

    void onExit() {
        BRUtils.mainThread(new BRUtils.Worker() {

            @Override
            protected void onRunning() throws Throwable {
                getChannel().onExit();
            }

        });
    }

    public void onExitEnd(final WeltaNiaState state) {
        BRLogger.d("[onExitEnd] (%s)", state.getCode());
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                for (BREventListener listener : onEvent) {
                    listener.onExitFinished(state);
                }
                // > 退出应用
                if (state.getCode() == WeltaNiaState.Code.success) {
                    BRUtils.exitApp();
                }
            }
        });
    }

    public void onPermission(BRUIPermission.Permission[] permissions, BRValueListener<BRUIPermission.Permission[]> listener, boolean onlyFirstRun) {
        if (BRUtils.isEmpty(getContext())) {
            setContext(BRUtils.reflectionApp());
        }
        BRUIPermission.request(permissions, listener, onlyFirstRun);
    }

    synchronized void getOAID(final BROAIDListener listener) {
        if (TextUtils.equals(WeltaNiaData.getDeviceOAID(), "loading")) {
            BRUtils.mainThread(new BRUtils.Worker() {

                @Override
                protected void onRunning() throws Throwable {
                    getOAID(listener);
                }

            }, 500L);
        } else if (BRUtils.isNotEmpty(WeltaNiaData.getDeviceOAID())) {
            if (BRUtils.isNotEmpty(listener)) {
                listener.onFinished(WeltaNiaData.getDeviceOAID());
            }
        } else {
            WeltaNiaData.getInstance().setDeviceOAID("loading");
            MdidSdkCore.InitSdk25(application, true, (supported, idSupplier) -> {
                String oaid;
                if (BRUtils.isEmpty(idSupplier.getOAID())) {
                    oaid = "unknown";
                } else {
                    oaid = idSupplier.getOAID();
                }
                WeltaNiaData.getInstance().setDeviceOAID(oaid);
                BRLogger.d("[getOAIDEnd] %s", oaid);
                getOAID(listener);
            });
        }
    }

    WeltaNiaData getSdkData() {
        return WeltaNiaData.getInstance();
    }

    void onConfiguration(Configuration newConfig) {
        BRLifecycle.getInstance().onConfiguration(newConfig);
    }
}
