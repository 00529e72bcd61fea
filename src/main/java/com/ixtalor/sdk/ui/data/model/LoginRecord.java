package com.ixtalor.sdk.ui.data.model;

import com.ixtalor.sdk.core.db.annotation.Column;
import com.ixtalor.sdk.core.db.annotation.Table;

/**
 * 登录记录，每个帐号一条
 */
@Table(name = "login_record")
public class LoginRecord {

    @Column(name = "id", isId = true, autoGen = false)
    private int id;

    @Column(name = "account")
    private String account;

    @Column(name = "auth_type")
    private String authType;

    @Column(name = "time_millis")
    private long timeMillis;

    public LoginRecord() {
    }

    public static LoginRecord create(int id, String account, String authType) {
        LoginRecord record = new LoginRecord();
        record.id = id;
        record.account = account;
        record.authType = authType;
        record.timeMillis = System.currentTimeMillis();
        return record;
    }

    public int getId() {
        return id;
    }

    public String getAccount() {
        return account;
    }
}
