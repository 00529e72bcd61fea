/*
 * Compile-time constants shared across the SDK: config keys, version, UI sizes, default platform
 * and payment codes, asset file names, agreement titles and notice text, and the RSA public key. A
 * nested table lists the server API paths. Interface fields are implicitly public, static and
 * final.
 */
package com.weltania.android.data;

public interface BRConstant {
    String appId = "AppId";
    String appKey = "AppKey";
    String versionName = "1.0.0";
    int versionCode = 1;
    int floatingSize = 48;
    long autoLoginDelay = 3000;
    String jsInterface = "appAndroidJS";
    /**
     * The fallback returned by getSdkPlatform when no platform was set.
     */
    String sdkPlatform = "yxchannelmain";
    /**
     * The fallback returned by getPaymentCode when no payment code was set.
     */
    String paymentCode = "boRan";
    String configJson = "weltania_config.json";
    String channelJson = "weltania_channel.json";
    String signJson = "weltania_sign_config.json";
    String[] protocols = new String[]{"《隐私政策》", "《用户协议》"};
    String protocol = "在此特别提醒您在注册成为用户之前，请认真阅读本《隐私政策》与《用户协议》，确保您充分理解本协议中各条款。请您审慎阅读并选择接受或不接受本协议。您的注册、登录、使用等行为将视为对本协议的接受，并同意接受本协议《各项条款的约束》。";
    /**
     * Passed to BRRSA in setSdkSign to decrypt the "Sign" config entry.
     */
    String rsaPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCXVfYj8uxD08XhVbHOCMRW2FmY21PdAokpnWB1HNCDn4TBu7N/eNvV6MRgGAZyhFAq3okPy4FMVLCP7YX8bt/kU1kkQT2su0+m6wTivkMD6WIpij8nJjLuhk2HHeMptzfwdFecfGNnDYSzCUqUCzkB/ghBfqZQl5o31ttlwIYlyQIDAQAB";

    /**
     * Paths without a host, each starting with "/".
     */
    interface Api {
        String authLogin = "/login/auth";
        String channelLog = "/login/platform";
        String userLogin = "/login/user";
        String userLogout = "/logout";
        String initSdk = "/init";
        String regCodeNum = "/reg/get_phone";
        String regPhone = "/reg/auth_phone";
        String regAccount = "/reg/user_name";
        String uploadRole = "/game_role";
        String crashCommit = "/crash";
        String bindCode = "/info/phone_bind/get_code";
        String bindPhone = "/info/phone_bind/auth_code";
        String setIdentify = "/info/identify_set";
        String sdkIdentify = "/game/sdk/identify";
        String reqRedirect = "/handle_request";
        String productPay = "/game/init";
        String addTrumpet = "/trumpet/add";
        String setTrumpet = "/trumpet/set_remark";
        String logTrumpet = "/trumpet/check";
        String trumpets = "/trumpet/list";
    }
}
