/*
 * Pairs a payment method name with its payment link and carries the pair between Android
 * components as a Parcelable. Fields are written and read back in the same name-then-result order,
 * and the method checks compare the normalized name against Constant values.
 */
package com.ixtalor.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.ui.data.api.Constant;

public class OrderPayUrl implements Parcelable {

    public static final Creator<OrderPayUrl> CREATOR = new Creator<OrderPayUrl>() {
        @Override
        public OrderPayUrl createFromParcel(Parcel source) {
            return new OrderPayUrl(source);
        }

        @Override
        public OrderPayUrl[] newArray(int size) {
            return new OrderPayUrl[size];
        }
    };
    // 支付方式
    private String name;
    // 支付链接
    private String result;

    public OrderPayUrl(String name, String result) {
        this.name = name;
        this.result = result;
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them; changing one side without the
     * other swaps name and result.
     */
    protected OrderPayUrl(Parcel in) {
        this.name = in.readString();
        this.result = in.readString();
    }

    public static OrderPayUrl create(String name, String result) {
        return new OrderPayUrl(name, result);
    }

    // 是否是支付宝支付
    public boolean hasAliPay() {
        // Goes through getName, so an empty or unset name compares as "" instead of calling equals
        // on null.
        return getName().equals(Constant.PAYMENT_METHOD_ALIPAY);
    }

    // 是否是微信支付
    public boolean hasWeChatPay() {
        return getName().equals(Constant.PAYMENT_METHOD_WECHAT);
    }

    public String getName() {
        // Returns the stored name only when TextHelper.isNotEmpty accepts it, otherwise an empty
        // string.
        return TextHelper.isNotEmpty(name) ? name : "";
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.result);
    }

    @Override
    public String toString() {
        return "{" +
                "name='" + name + '\'' +
                ", result='" + result + '\'' +
                '}';
    }
}
