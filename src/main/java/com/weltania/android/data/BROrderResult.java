package com.weltania.android.data;

public class BROrderResult {
    private String orderMoneyFen;
    private String orderNum;
    private boolean channelPayment;
    private String paymentUrl;

    public boolean isChannelPayment() {
        return channelPayment;
    }

    public String getPaymentUrl() {
        return paymentUrl;
    }
}
