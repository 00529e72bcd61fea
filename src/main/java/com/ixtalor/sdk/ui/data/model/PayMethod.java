/*
 * Describes one selectable payment option for display: a mode constant, an int icon, a title and a
 * checked flag. Instances come from the constructor or from the Builder returned by newBuilder,
 * and they travel between components as a Parcelable. The checked flag is the only field that can
 * change after construction, through setChecked.
 */
package com.ixtalor.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 支付实体类
 */
public class PayMethod implements Parcelable {

    // 微信
    public static final int WECHAT_PAY = 0x01;
    // 微信扫码支付
    public static final int WECHAT_CODE_PAY = 0x02;
    // 支付宝
    public static final int ALI_PAY = 0x03;
    // 支付宝信用付
    public static final int ANT_CREDIT_PAY = 0x04;
    // 钱包
    public static final int WALLET = 0x05;
    // 银行卡
    public static final int UNION_PAY = 0x06;

    /**
     * Recreates instances through the protected Parcel constructor, which must read the fields in
     * the order writeToParcel writes them.
     */
    public static final Creator<PayMethod> CREATOR = new Creator<PayMethod>() {
        @Override
        public PayMethod createFromParcel(Parcel source) {
            return new PayMethod(source);
        }

        @Override
        public PayMethod[] newArray(int size) {
            return new PayMethod[size];
        }
    };

    // 支付类型微信 WECHAT_PAY、支付宝 ALI_PAY、钱包 WALLET
    private final int mode;
    // 图标
    private final int icon;
    // 标题
    private final String title;
    // 是否被选中
    private boolean isChecked;

    public PayMethod(int mode, int icon, String title, boolean isChecked) {
        this.mode = mode;
        this.icon = icon;
        this.title = title;
        this.isChecked = isChecked;
    }

    public int getMode() {
        return mode;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * Reads mode, icon, title and then the checked byte, mirroring writeToParcel; any nonzero byte
     * means checked.
     */
    protected PayMethod(Parcel in) {
        this.mode = in.readInt();
        this.icon = in.readInt();
        this.title = in.readString();
        this.isChecked = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mode);
        dest.writeInt(this.icon);
        dest.writeString(this.title);
        // The flag is stored as a byte, 1 for checked and 0 otherwise, to match the read in the
        // Parcel constructor.
        dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
    }

    public static PayMethod.Builder newBuilder(int mode) {
        return new PayMethod.Builder(mode);
    }

    /**
     * Collects the optional fields around a fixed mode. Anything left unset keeps its default, so
     * build() with no setters gives icon 0, a null title and an unchecked option.
     */
    public static class Builder {
        private final int mode;
        private int icon;
        private String title;
        private boolean isChecked;

        public Builder(int mode) {
            this.mode = mode;
        }

        public PayMethod.Builder setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public PayMethod.Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public PayMethod.Builder setChecked(boolean checked) {
            isChecked = checked;
            return this;
        }

        public PayMethod build() {
            return new PayMethod(mode, icon, title, isChecked);
        }
    }

}
