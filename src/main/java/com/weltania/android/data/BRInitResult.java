package com.weltania.android.data;

public class BRInitResult {
    private boolean hasUpdate;
    private boolean forceUpdate;
    private String updateApk;
    private boolean mainLogin;
    private String xyUrl;
    private String ysUrl;
    private String sdkTitle;
    private String authBox;
    private String fcmUrl;
    private String findPwd;

    public boolean hasUpdate() {
        return hasUpdate;
    }

    public boolean forceUpdate() {
        return forceUpdate;
    }

    public String updateApk() {
        return updateApk;
    }

    public boolean isMainLogin() {
        return mainLogin;
    }

    public String getXyUrl() {
        return xyUrl;
    }

    public String getYsUrl() {
        return ysUrl;
    }

    public String getSdkTitle() {
        return sdkTitle;
    }

    public String getAuthBox() {
        return authBox;
    }

    public String getFcmUrl() {
        return fcmUrl;
    }

    public String getFindPwd() {
        return findPwd;
    }

    @Override
    public String toString() {
        return "BRInitResult{" +
                "hasUpdate=" + hasUpdate +
                ", forceUpdate=" + forceUpdate +
                ", mainLogin=" + mainLogin +
                ", authBox='" + authBox + '\'' +
                '}';
    }
}
