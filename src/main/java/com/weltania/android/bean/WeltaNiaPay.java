package com.weltania.android.bean;

/**
 * 描述：支付信息，金额单位为分；角色字段未填写时由最近上报的角色补全
 */
public class WeltaNiaPay extends WeltaNiaRole {
    private String extInfo;
    private String productName;
    private String productId;
    private String productDesc;
    private String productPrice = "0";
    private String orderNum;

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getOrderNum() {
        return orderNum;
    }
}
