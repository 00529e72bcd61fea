package com.ixtalor.sdk.core.ex;

import java.io.IOException;

/**
 * 网络请求异常, message 为服务器返回的错误信息
 */
public class HttpException extends IOException {

    private final int code;

    public HttpException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
