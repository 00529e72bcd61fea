/*
 * Parses a server response into two lists of payment channels and carries them as a Parcelable.
 * format reads the envelope fields code, msg and time, builds PayList entries from the payList and
 * payListExtend arrays of the data object, and wraps the result in a ResultBody. Both lists are
 * written to and read from a Parcel in the same order, main list first.
 */
package com.ixtalor.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayMethodOptions implements Parcelable {

    public static final Creator<PayMethodOptions> CREATOR = new Creator<PayMethodOptions>() {
        @Override
        public PayMethodOptions createFromParcel(Parcel source) {
            return new PayMethodOptions(source);
        }

        @Override
        public PayMethodOptions[] newArray(int size) {
            return new PayMethodOptions[size];
        }
    };
    /**
     * Channels from the data.payList array, in array order.
     */
    private final List<PayList> payList;
    /**
     * Channels from data.payListExtend; this list is empty when that array is absent.
     */
    private final List<PayList> payListExtend;

    public PayMethodOptions(List<PayList> payList, List<PayList> payListExtend) {
        this.payList = payList;
        this.payListExtend = payListExtend;
    }

    /**
     * Reads the main list before the extended one, mirroring writeToParcel; a list written as null
     * comes back as null.
     */
    protected PayMethodOptions(Parcel in) {
        payList = in.createTypedArrayList(PayList.CREATOR);
        payListExtend = in.createTypedArrayList(PayList.CREATOR);
    }

    /**
     * Missing envelope keys fall back to 0, "" and 0 through the opt getters instead of failing,
     * while malformed JSON in result throws JSONException to the caller.
     */
    public static ResultBody<PayMethodOptions> format(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        int code = jsonObject.optInt("code");
        String msg = jsonObject.optString("msg");
        long time = jsonObject.optLong("time");
        // Only a data value that is a JSON object yields a payload; a missing, null or non-object
        // data value falls through to the payload-less ResultBody below.
        if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
            JSONObject data = jsonObject.optJSONObject("data");
            List<PayList> payLists = new ArrayList<>();
            JSONArray pays = data.optJSONArray("payList");
            for (int i = 0; i < pays.length(); i++) {
                // getJSONObject throws JSONException when an element is not an object, which
                // aborts the whole parse rather than skipping that entry.
                JSONObject pay = pays.getJSONObject(i);
                PayList payList = new PayList();
                payList.setPayCode(pay.optString("pay_code"));
                payList.setPayCodeName(pay.optString("pay_code_name"));
                // A missing pay_status reads as false.
                payList.setPayStatus(pay.optBoolean("pay_status"));
                payList.setIcon(pay.optString("icon"));
                payLists.add(payList);
            }

            List<PayList> payListExtend = new ArrayList<>();
            JSONArray payListExtendArray = data.optJSONArray("payListExtend");
            // The null check in the loop condition lets a response without payListExtend produce
            // an empty list instead of failing.
            for (int i = 0; payListExtendArray != null && i < payListExtendArray.length(); i++) {
                JSONObject pay = payListExtendArray.getJSONObject(i);
                PayList payList = new PayList();
                payList.setPayCode(pay.optString("pay_code"));
                payList.setPayCodeName(pay.optString("pay_code_name"));
                payList.setPayStatus(pay.optBoolean("pay_status"));
                payList.setIcon(pay.optString("icon"));
                payListExtend.add(payList);
            }
            // For example, data {"payList":[{"pay_code":"A","pay_status":true}]} yields one
            // PayList with payCode "A", payCodeName "", payStatus true and icon "", plus an empty
            // extended list.
            return ResultBody.create(new PayMethodOptions(payLists, payListExtend), code, msg, time);
        }
        return ResultBody.create(code, msg, time);
    }

    public List<PayList> getPayList() {
        return payList;
    }

    public List<PayList> getPayListExtend() {
        return payListExtend;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.payList);
        dest.writeTypedList(this.payListExtend);
    }

    /**
     * One payment channel: its code, display name, status flag and icon string, copied from a JSON
     * object by format.
     */
    public static class PayList implements Parcelable {

        public static final Creator<PayList> CREATOR = new Creator<PayList>() {
            @Override
            public PayList createFromParcel(Parcel source) {
                return new PayList(source);
            }

            @Override
            public PayList[] newArray(int size) {
                return new PayList[size];
            }
        };
        private String payCode;
        private String payCodeName;
        private boolean payStatus;
        private String icon;

        public PayList() {
        }

        /**
         * Reads the fields in the order writeToParcel writes them, with the status flag stored as
         * a byte where nonzero means true.
         */
        protected PayList(Parcel in) {
            this.payCode = in.readString();
            this.payCodeName = in.readString();
            this.payStatus = in.readByte() != 0;
            this.icon = in.readString();
        }

        public String getPayCode() {
            return payCode;
        }

        public void setPayCode(String payCode) {
            this.payCode = payCode;
        }

        public String getPayCodeName() {
            return payCodeName;
        }

        public void setPayCodeName(String payCodeName) {
            this.payCodeName = payCodeName;
        }

        public boolean isPayStatus() {
            return payStatus;
        }

        public void setPayStatus(boolean payStatus) {
            this.payStatus = payStatus;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.payCode);
            dest.writeString(this.payCodeName);
            dest.writeByte(this.payStatus ? (byte) 1 : (byte) 0);
            dest.writeString(this.icon);
        }
    }

}
