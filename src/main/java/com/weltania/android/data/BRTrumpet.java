/*
 * A user entry extended with a remark and its own token. WeltaNiaData.getTrumpetToken reads that
 * token to decide login state.
 */
package com.weltania.android.data;

import com.weltania.android.bean.WeltaNiaUser;

public class BRTrumpet extends WeltaNiaUser {
    private String remark;
    private String trumpetToken;

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Has no setter here. The remark, by contrast, can be changed after parsing.
     */
    public String getTrumpetToken() {
        return trumpetToken;
    }

    @Override
    public String toString() {
        return "BRTrumpet{" +
                "remark='" + remark + '\'' +
                ", trumpetToken='" + trumpetToken + '\'' +
                "} " + super.toString();
    }
}
