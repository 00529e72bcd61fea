/*
 * Holds the SDK's process-wide state in one eagerly built singleton: three string-keyed maps
 * (config, channel, environment), the parsed init, login and real-name results, and the current
 * role and payment. Setters fill the maps from JSON text or from single values. Static getters
 * read them back, each with a fallback default. setSdkSign merges the plain JSON first, then
 * decrypts that JSON's "Sign" entry with the built-in RSA public key and merges the result into
 * the same map. Login state is derived from the stored login result, which onLogout clears.
 */
package com.weltania.android.core;

import com.brplug.brgame.BRNative;
import com.brplug.encrypt.BRRSA;
import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.data.BRConstant;
import com.weltania.android.data.BRIDResult;
import com.weltania.android.data.BRInitResult;
import com.weltania.android.data.BRLoginResult;
import com.weltania.android.data.WeltaNiaConfig;
import com.weltania.android.platform.WeltaNiaPlatform;
import com.weltania.android.utils.BRHashMap;
import com.weltania.android.utils.BRJson;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;

import org.json.JSONObject;

public class WeltaNiaData {

    /**
     * Created when the class loads, so getInstance never returns null and needs no lazy check.
     */
    private static WeltaNiaData instance = new WeltaNiaData();
    /**
     * Filled only by the single-value setters, so the JSON merges into config and channel never
     * write here.
     */
    private BRHashMap _environment = new BRHashMap();
    /**
     * Filled only by setSdkChannel. It is read through getSdkChannel and getChannel.
     */
    private BRHashMap _sdkChannel = new BRHashMap();
    /**
     * Shared by setSdkConfig, setSdkSign and the AppId, AppKey and splashShown setters. It also
     * holds the "ddd" entry read by isDebug.
     */
    private BRHashMap _sdkConfig = new BRHashMap();
    private WeltaNiaRole _sdkRole;
    private WeltaNiaPay _sdkPay;
    private BRInitResult _sdkInit;
    private BRLoginResult _sdkLogin;
    private BRIDResult _sdkIdentify;

    public static WeltaNiaData getInstance() {
        return instance;
    }

    private WeltaNiaData() {
        // Seeded before any setter can run, because every JSON setter checks isDebug, which reads
        // this entry, before it parses anything.
        _sdkConfig.put("ddd", BRNative.ddd());
    }

    /**
     * Expects JSON whose "Sign" value is encrypted JSON, and both layers end up in _sdkConfig. Any
     * failure is caught and logged, and whatever the first merge stored stays in place.
     */
    public void setSdkSign(String sdkSign) {
        try {
            if (isDebug()) {
                BRLogger.d("%s", sdkSign);
            }
            BRJson.toBRMap(sdkSign, _sdkConfig);
            // Read back from _sdkConfig, so this step must follow the plain merge above. A missing
            // "Sign" falls back to "", which is then passed to the decryption.
            String encSign = getSdkConfig("Sign", "");
            BRRSA brrsa = new BRRSA(BRConstant.rsaPublicKey);
            BRJson.toBRMap(brrsa.decryptByPublic(encSign), _sdkConfig);
            BRLogger.d("%s", _sdkConfig);
        } catch (Throwable ex) {
            ex.printStackTrace();
            BRLogger.e(ex, "Sign config failed", sdkSign);
        }
    }

    /**
     * Any failure is logged and not rethrown, so callers cannot tell whether the config was
     * applied.
     */
    public void setSdkConfig(String sdkConfig) {
        try {
            if (isDebug()) {
                BRLogger.d("%s", sdkConfig);
            }
            BRJson.toBRMap(sdkConfig, _sdkConfig);
        } catch (Throwable ex) {
            BRLogger.e(ex, "Configuration failed", sdkConfig);
        }
    }

    public void setSdkChannel(String sdkChannel) {
        try {
            if (isDebug()) {
                BRLogger.d("%s", sdkChannel);
            }
            BRJson.toBRMap(sdkChannel, _sdkChannel);
        } catch (Throwable ex) {
            // A failure here is logged only as a warning, unlike the config setters, which log
            // errors.
            BRLogger.w(ex, "Configuration failed", sdkChannel);
        }
    }

    public void setAppId(String appId) {
        _sdkConfig.put("AppId", appId);
    }

    public void setAppKey(String appKey) {
        _sdkConfig.put("AppKey", appKey);
    }

    public void setChannelCode(String channelCode) {
        _environment.put("channelCode", channelCode);
    }

    public void setDeviceOAID(String deviceOaid) {
        _environment.put("deviceOAID", deviceOaid);
    }

    /**
     * Stored in the config map, not the environment map, and isSplashShown reads it from there.
     */
    public void setSplashShown(boolean splashShown) {
        _sdkConfig.put("splashShown", splashShown);
    }

    public void setSdkPlatform(String sdkPlatform) {
        _environment.put("sdkPlatform", sdkPlatform);
    }

    public void setPaymentCode(String paymentCode) {
        _environment.put("paymentCode", paymentCode);
    }

    public void setInstallId(String installId) {
        _environment.put("installId", installId);
    }

    public void setMacAddress(String macAddress) {
        _environment.put("macAddress", macAddress);
    }

    public void setAndroidId(String androidId) {
        _environment.put("androidId", androidId);
    }

    public void setAndroidIMEI(String androidIMEI) {
        _environment.put("androidIMEI", androidIMEI);
    }

    public void setFontScale(float fontScale) {
        _environment.put("sysFontScale", fontScale);
    }

    /**
     * _sdkInit is assigned only after toBean returns, so a parse failure keeps the previous
     * result. The same holds for the login and real-name setters.
     */
    public void setInitResult(JSONObject initResult) {
        try {
            BRLogger.d("%s", initResult);
            _sdkInit = BRJson.toBean(initResult, new BRInitResult());
            BRLogger.d("InitResult: %s", _sdkInit);
        } catch (Throwable ex) {
            BRLogger.e(ex, "Initialization parsing failed");
        }
    }

    public void setLoginResult(JSONObject loginResult) {
        try {
            BRLogger.d("%s", loginResult);
            _sdkLogin = BRJson.toBean(loginResult, new BRLoginResult());
            BRLogger.d("LoginResult: %s", _sdkLogin);
        } catch (Throwable ex) {
            BRLogger.e(ex, "Login parsing failed");
        }
    }

    public void setSdkRole(WeltaNiaRole role) {
        _sdkRole = role;
    }

    public void setSdkPay(WeltaNiaPay pay) {
        _sdkPay = pay;
    }

    /**
     * Clears only the login result. Role, payment, real-name result and all maps stay, and
     * isLogged then reads false.
     */
    public void onLogout() {
        _sdkLogin = null;
    }

    public void setIDResult(JSONObject result) {
        try {
            BRLogger.d("%s", result);
            _sdkIdentify = BRJson.toBean(result, new BRIDResult());
            BRLogger.d("IDResult: %s", _sdkIdentify);
        } catch (Throwable ex) {
            BRLogger.e(ex, "Real-name resolution failed");
        }
    }

    /**
     * The default also sets the return type, so getSdkConfig("splashShown", false) is read as a
     * Boolean.
     */
    public static <T> T getSdkConfig(String k, T d) {
        return getInstance()._sdkConfig.get(k, d);
    }

    public static <T> T getSdkChannel(String k, T d) {
        return getInstance()._sdkChannel.get(k, d);
    }

    public static String getPlatform() {
        return getInstance()._sdkConfig.get("Platform", "");
    }

    /**
     * Reads the value seeded in the constructor, with false as the fallback.
     */
    public static boolean isDebug() {
        return getInstance()._sdkConfig.get("ddd", false);
    }

    public static String getAppId() {
        return getSdkConfig("AppId", "");
    }

    public static String getAppKey() {
        return getSdkConfig("AppKey", "");
    }

    /**
     * Falls back to the WeltaNiaPlatform class name when the channel JSON carries no "brChannel".
     */
    public static String getChannel() {
        return getSdkChannel("brChannel", WeltaNiaPlatform.class.getName());
    }

    /**
     * A "UserPhone" config value overrides the built-in WeltaNiaConfig address, and BRUtils.fmtUrl
     * then combines it with format. The next two getters follow the same pattern.
     */
    public static String getUserPhone(String format) {
        return BRUtils.fmtUrl(getSdkConfig("UserPhone", WeltaNiaConfig.userPhone), format);
    }

    public static String getUserApi(String format) {
        return BRUtils.fmtUrl(getSdkConfig("UserApi", WeltaNiaConfig.userApi), format);
    }

    public static String getPayPhone(String format) {
        return BRUtils.fmtUrl(getSdkConfig("PayPhone", WeltaNiaConfig.payPhone), format);
    }

    /**
     * When the host is empty, it is derived from the user-phone base, where String.replace turns
     * every "user.phone" into "sdk".
     */
    public static String getSdkWeb(String format) {
        String sdkHost = getSdkConfig("SDKWebHost", WeltaNiaConfig.sdkHost);
        if (BRUtils.isEmpty(sdkHost)) {
            sdkHost = getUserPhone("").replace("user.phone", "sdk");
        }
        return BRUtils.fmtUrl(sdkHost, format);
    }

    public static String getDeviceOAID() {
        return getInstance()._environment.get("deviceOAID", "");
    }

    public static boolean isSplashShown() {
        return getInstance()._sdkConfig.get("splashShown", false);
    }

    public static String getChannelCode() {
        return getInstance()._environment.get("channelCode", "");
    }

    public static String getSdkPlatform() {
        return getInstance()._environment.get("sdkPlatform", BRConstant.sdkPlatform);
    }

    public static String getPaymentCode() {
        return getInstance()._environment.get("paymentCode", BRConstant.paymentCode);
    }

    public static String getInstallId() {
        return getInstance()._environment.get("installId", "");
    }

    public static String getMacAddress() {
        return getInstance()._environment.get("macAddress", "");
    }

    public static String getAndroidId() {
        return getInstance()._environment.get("androidId", "");
    }

    public static String getAndroidIMEI() {
        return getInstance()._environment.get("androidIMEI", "");
    }

    /**
     * 1f is the unscaled fallback used until setFontScale stores a system value.
     */
    public static float getFontScale() {
        return getInstance()._environment.get("sysFontScale", 1f);
    }

    /**
     * Logged in means a trumpet token is present, not just a login result. A login whose user has
     * no trumpet yields "" and so reads as logged out.
     */
    public static boolean isLogged() {
        return BRUtils.isNotEmpty(getTrumpetToken());
    }

    /**
     * Expects the stored login result to carry a user object.
     */
    public static String getUserToken() {
        return BRUtils.isNotEmpty(getLoginResult())
                ? getLoginResult().getUser().getUserToken()
                : "";
    }

    /**
     * Checks the login result, then its user's trumpet, before reading the token, calling
     * getLoginResult afresh each time.
     */
    public static String getTrumpetToken() {
        return BRUtils.isNotEmpty(getLoginResult())
                && BRUtils.isNotEmpty(getLoginResult().getUser().getTrumpet())
                ? getLoginResult().getUser().getTrumpet().getTrumpetToken()
                : "";
    }

    public static WeltaNiaRole getSdkRole() {
        return getInstance()._sdkRole;
    }

    public static WeltaNiaPay getSdkPay() {
        return getInstance()._sdkPay;
    }

    public static BRInitResult getInitResult() {
        return getInstance()._sdkInit;
    }

    public static BRLoginResult getLoginResult() {
        return getInstance()._sdkLogin;
    }
}
