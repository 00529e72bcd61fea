/*
 * Describes a purchase order (product, price, game server and role) and moves it between Android
 * components as a Parcelable. The game and channel getters ignore the instance fields and read the
 * current values from ChannelReader on every call. The remaining fields hold only what callers set
 * or what a parcel restored. The four game and channel fields have no setters, so they stay null
 * unless restored from a parcel, and a locally built body writes nulls for them.
 */
package com.ixtalor.sdk.open.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtalor.sdk.core.channel.ChannelReader;

public class OrderBody implements Parcelable {
    private String gameId;
    private String gameName;
    private String channelId;
    private String channelName;

    private String productName;
    private String productDesc;
    /**
     * Held as Number, so it is parceled with writeSerializable and readSerializable; the concrete
     * subclass, for example Integer or Double, is what round-trips.
     */
    private Number productPrice;
    private String cpNumber;
    private String gameServerId;
    private String gameServerName;
    private String roleId;
    private String roleName;

    public OrderBody() {
    }

    /**
     * Must read in the same order writeToParcel writes, with productPrice seventh as a
     * serializable, or every later field shifts.
     */
    protected OrderBody(Parcel in) {
        gameId = in.readString();
        gameName = in.readString();
        channelId = in.readString();
        channelName = in.readString();
        productName = in.readString();
        productDesc = in.readString();
        // A null price written as serializable comes back null; the cast assumes the parcel held a
        // Number.
        productPrice = (Number) in.readSerializable();
        cpNumber = in.readString();
        gameServerId = in.readString();
        gameServerName = in.readString();
        roleId = in.readString();
        roleName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the raw fields, not the getters, so the ChannelReader values are not what gets
        // parceled for the first four entries.
        dest.writeString(gameId);
        dest.writeString(gameName);
        dest.writeString(channelId);
        dest.writeString(channelName);
        dest.writeString(productName);
        dest.writeString(productDesc);
        dest.writeSerializable(productPrice);
        dest.writeString(cpNumber);
        dest.writeString(gameServerId);
        dest.writeString(gameServerName);
        dest.writeString(roleId);
        dest.writeString(roleName);
    }

    public static final Creator<OrderBody> CREATOR = new Creator<OrderBody>() {
        @Override
        public OrderBody createFromParcel(Parcel in) {
            return new OrderBody(in);
        }

        @Override
        public OrderBody[] newArray(int size) {
            return new OrderBody[size];
        }
    };

    public String getGameId() {
        // Looks up ChannelReader on each call, so even an instance restored from a parcel reports
        // the current channel's game id, not its stored field.
        return ChannelReader.with().getChannel().getGameId();
    }

    public String getGameName() {
        return ChannelReader.with().getChannel().getGameName();
    }

    public String getChannelId() {
        return ChannelReader.with().getChannel().getChannelId();
    }

    public String getChannelName() {
        return ChannelReader.with().getChannel().getChannelName();
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public Number getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(Number productPrice) {
        this.productPrice = productPrice;
    }

    public String getCpNumber() {
        return cpNumber;
    }

    public void setCpNumber(String cpNumber) {
        this.cpNumber = cpNumber;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public String getGameServerName() {
        return gameServerName;
    }

    public void setGameServerName(String gameServerName) {
        this.gameServerName = gameServerName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
