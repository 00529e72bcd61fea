package com.weltania.android.bean;

/**
 * 描述：登录成功后交给游戏的用户(小号)信息，游戏服务器凭 userId 和 token 校验
 */
public class WeltaNiaUser {
    private String userId;
    private String token;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "WeltaNiaUser{" +
                "userId='" + userId + '\'' +
                ", token='" + token + '\'' +
                '}';
    }
}
