package com.ixtalor.sdk.ui.data.model;

import java.util.List;

public class OrderInfoBean {

    private String ordernumber;
    private String game_name;
    private String orderamount;
    private int status;
    private String createtime;
    private String payamount;
    private String nickname;
    private List<OrderGoodsBean> order_goods;
    private List<OrderPayLogsBean> order_pay_logs;

    public String getOrdernumber() {
        return ordernumber;
    }

    public void setOrdernumber(String ordernumber) {
        this.ordernumber = ordernumber;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getOrderamount() {
        return orderamount;
    }

    public void setOrderamount(String orderamount) {
        this.orderamount = orderamount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getPayamount() {
        return payamount;
    }

    public void setPayamount(String payamount) {
        this.payamount = payamount;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public List<OrderGoodsBean> getOrder_goods() {
        return order_goods;
    }

    public void setOrder_goods(List<OrderGoodsBean> order_goods) {
        this.order_goods = order_goods;
    }

    public List<OrderPayLogsBean> getOrder_pay_logs() {
        return order_pay_logs;
    }

    public void setOrder_pay_logs(List<OrderPayLogsBean> order_pay_logs) {
        this.order_pay_logs = order_pay_logs;
    }

    public static class OrderGoodsBean {

        private String name;
        private String details;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setDetails(String details) {
            this.details = details;
        }
    }

    public static class OrderPayLogsBean {

        private String paycodename;
        private String amount;
        private String paynumber;
        private int status;
        private String createtime;

        public String getPaycodename() {
            return paycodename;
        }

        public void setPaycodename(String paycodename) {
            this.paycodename = paycodename;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setPaynumber(String paynumber) {
            this.paynumber = paynumber;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }
    }
}
