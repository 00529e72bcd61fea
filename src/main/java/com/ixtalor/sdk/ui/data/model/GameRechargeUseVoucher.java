package com.ixtalor.sdk.ui.data.model;

public class GameRechargeUseVoucher {

    private int id;
    private String surplusBalance;
    private boolean isSelected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSurplusBalance() {
        return surplusBalance;
    }

    public void setSurplusBalance(String surplusBalance) {
        this.surplusBalance = surplusBalance;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
