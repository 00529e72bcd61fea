package com.weltania.android.data;

/**
 * 描述：默认服务地址，配置文件 weltania_config.json 的 UserPhone / UserApi / PayPhone / SDKWebHost / NetCheckHttp / NetCheckHttps 优先
 */
public interface WeltaNiaConfig {
    String userPhone = "https://user.phone.weltania.com/";
    String userApi = "https://user.api.weltania.com/";
    String payPhone = "https://pay.phone.weltania.com/";
    String sdkHost = "";
    String netCheckHttp = "http://m.baidu.com/";
    String netCheckHttps = "https://m.baidu.com/";
    int walleChannel = 0x71777777;
}
