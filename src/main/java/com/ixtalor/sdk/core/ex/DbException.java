package com.ixtalor.sdk.core.ex;

import java.io.IOException;

/**
 * 数据库操作异常
 */
public class DbException extends IOException {

    public DbException(String detailMessage) {
        super(detailMessage);
    }

    public DbException(Throwable throwable) {
        super(throwable.getMessage(), throwable);
    }
}
