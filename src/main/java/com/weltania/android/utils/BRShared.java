package com.weltania.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import com.weltania.android.core.WeltaNiaCore;

import java.util.HashSet;
import java.util.Set;

/**
 * 描述：本地保存的 SDK 状态
 */
public class BRShared {

    private static BRShared instance = new BRShared();

    public static BRShared getInstance() {
        return instance;
    }

    private SharedPreferences shared() {
        return WeltaNiaCore.getContext().getSharedPreferences("weltania_shared", Context.MODE_PRIVATE);
    }

    public boolean isAgreeProtocol() {
        return shared().getBoolean("agreeProtocol", false);
    }

    public void setAgreeProtocol(boolean agree) {
        shared().edit().putBoolean("agreeProtocol", agree).apply();
    }

    /**
     * 绑定手机提示每天一次
     */
    public boolean showBindPhone() {
        String today = String.valueOf(DateFormat.format("yyyyMMdd", System.currentTimeMillis()));
        if (today.equals(shared().getString("bindPhoneDay", ""))) {
            return false;
        }
        shared().edit().putString("bindPhoneDay", today).apply();
        return true;
    }

    /**
     * 验证码重发时间：当前时间 + 60 秒
     */
    public void refreshCodeTime() {
        shared().edit().putLong("phoneCodeTime", System.currentTimeMillis() / 1000 + 60).apply();
    }

    public long getPhoneCodeTime() {
        return shared().getLong("phoneCodeTime", 0);
    }

    public void addShownNotice(String id) {
        Set<String> shown = new HashSet<>(shared().getStringSet("shownNotices", new HashSet<>()));
        shown.add(id);
        shared().edit().putStringSet("shownNotices", shown).apply();
    }

    public boolean isShownNotice(String id) {
        return shared().getStringSet("shownNotices", new HashSet<>()).contains(id);
    }
}
