package com.weltania.android.bean;

/**
 * 描述：接口回调状态
 */
public class WeltaNiaState {

    public enum Code {
        success, cancel, error
    }

    private final Code code;
    private final String msg;

    private WeltaNiaState(Code code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static WeltaNiaState success(String msg) {
        return new WeltaNiaState(Code.success, msg);
    }

    public static WeltaNiaState cancel(String msg) {
        return new WeltaNiaState(Code.cancel, msg);
    }

    public static WeltaNiaState error(String msg) {
        return new WeltaNiaState(Code.error, msg);
    }

    public Code getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "WeltaNiaState{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
