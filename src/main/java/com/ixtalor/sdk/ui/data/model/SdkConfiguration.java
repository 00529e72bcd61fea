/*
 * Holds settings taken from one API response, with values from keys such as idcard, realname, pi,
 * real_status and visitor_time_out, and can be passed between Android components as a Parcelable.
 * format parses the top-level code, msg and time, copies the data object's fields into a new
 * instance when data is present, and wraps it in a ResultBody. Otherwise the ResultBody carries
 * only code, message and time. The Parcel constructor and writeToParcel must keep the same field
 * order.
 */
package com.ixtalor.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkConfiguration implements Parcelable {

    private int idCardStatus;
    private String idCard;
    private String realName;
    private String pi;
    private int realStatus;
    private int isReport;
    private int visitorTimeOut;
    private int visitors;
    private int type;

    public SdkConfiguration() {
    }

    /**
     * Reads fields in the same int/string order writeToParcel writes them; changing one side alone
     * assigns every later value to the wrong field.
     */
    protected SdkConfiguration(Parcel in) {
        idCardStatus = in.readInt();
        idCard = in.readString();
        realName = in.readString();
        pi = in.readString();
        realStatus = in.readInt();
        isReport = in.readInt();
        visitorTimeOut = in.readInt();
        visitors = in.readInt();
        type = in.readInt();
    }

    public static final Creator<SdkConfiguration> CREATOR = new Creator<SdkConfiguration>() {
        @Override
        public SdkConfiguration createFromParcel(Parcel in) {
            return new SdkConfiguration(in);
        }

        @Override
        public SdkConfiguration[] newArray(int size) {
            return new SdkConfiguration[size];
        }
    };

    /**
     * Malformed content throws JSONException, while a missing code, msg or time falls back to 0,
     * "" or 0. Unlike RebateApplyList.format, the branch without data still passes time to
     * ResultBody.create.
     */
    public static ResultBody<SdkConfiguration> format(String content) throws JSONException {
        JSONObject jsonObject = new JSONObject(content);
        int code = jsonObject.optInt("code");
        String message = jsonObject.optString("msg");
        long time = jsonObject.optLong("time");
        // Requires data to exist and to be a JSON object; a data array, string or null takes the
        // branch without a result.
        if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
            SdkConfiguration result = new SdkConfiguration();
            JSONObject dataObject = jsonObject.optJSONObject("data");
            // Each absent key becomes 0 through optInt or "" through optString, so a real 0 status
            // cannot be told apart from a missing one.
            result.setIdCardStatus(dataObject.optInt("idcard_status"));
            result.setIdCard(dataObject.optString("idcard"));
            result.setRealName(dataObject.optString("realname"));
            result.setPi(dataObject.optString("pi"));
            result.setRealStatus(dataObject.optInt("real_status"));
            result.setIsReport(dataObject.optInt("is_report"));
            result.setVisitorTimeOut(dataObject.optInt("visitor_time_out"));
            result.setVisitors(dataObject.optInt("visitors"));
            result.setType(dataObject.optInt("type"));
            return ResultBody.create(result, code, message, time);
        }
        return ResultBody.create(code, message, time);
    }

    public int getIdCardStatus() {
        return idCardStatus;
    }

    public void setIdCardStatus(int idCardStatus) {
        this.idCardStatus = idCardStatus;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getPi() {
        return pi;
    }

    public void setPi(String pi) {
        this.pi = pi;
    }

    public int getRealStatus() {
        return realStatus;
    }

    public void setRealStatus(int realStatus) {
        this.realStatus = realStatus;
    }

    public int getIsReport() {
        return isReport;
    }

    public void setIsReport(int isReport) {
        this.isReport = isReport;
    }

    public int getVisitorTimeOut() {
        return visitorTimeOut;
    }

    public void setVisitorTimeOut(int visitorTimeOut) {
        this.visitorTimeOut = visitorTimeOut;
    }

    public int getVisitors() {
        return visitors;
    }

    public void setVisitors(int visitors) {
        this.visitors = visitors;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "{" +
                "idCardStatus=" + idCardStatus +
                ", idCard='" + idCard + '\'' +
                ", realName='" + realName + '\'' +
                ", pi='" + pi + '\'' +
                ", realStatus=" + realStatus +
                ", isReport=" + isReport +
                ", visitorTimeOut=" + visitorTimeOut +
                ", visitors=" + visitors +
                ", type=" + type +
                '}';
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must mirror the Parcel constructor exactly; the flags argument i is unused.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(idCardStatus);
        parcel.writeString(idCard);
        parcel.writeString(realName);
        parcel.writeString(pi);
        parcel.writeInt(realStatus);
        parcel.writeInt(isReport);
        parcel.writeInt(visitorTimeOut);
        parcel.writeInt(visitors);
        parcel.writeInt(type);
    }
}
