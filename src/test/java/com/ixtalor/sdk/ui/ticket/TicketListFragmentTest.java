package com.ixtalor.sdk.ui.ticket;

import com.ixtalor.sdk.ui.MenuScreenTestCase;
import com.ixtalor.stub.XTServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TicketListFragmentTest extends MenuScreenTestCase {

    /** Coupons and vouchers, each listed by unused, used and expired, with the unused count. */
    @Test
    public void listsCouponsAndVouchersByState() throws Exception {
        XTServer.User user = xtLogin();
        String future = "2099-01-01 00:00:00", past = "2020-01-01 00:00:00";
        xt.addTicket(user, false, "满减券A", "10", false, future);
        xt.addTicket(user, false, "满减券B", "20", false, future);
        xt.addTicket(user, false, "满减券C", "30", true, future);
        xt.addTicket(user, false, "满减券D", "40", false, past);
        xt.addTicket(user, true, "代金券A", "5", false, future);
        xt.addTicket(user, true, "代金券B", "6", true, future);
        xt.addTicket(user, true, "代金券C", "7", true, past);
        xt.addTicket(user, true, "代金券D", "8", false, past);
        openFromAccountCentre("xt_ll_ticket_over");
        waitForText("xt_tv_unused_count", "(2)");
        waitFor(() -> count("xt_voucher_list") == 2 && rowOf("xt_voucher_list", "满减券B") != null);
        tap("xt_tv_used");
        waitFor(() -> count("xt_voucher_list") == 1 && rowOf("xt_voucher_list", "满减券C") != null);
        tap("xt_tv_expired");
        waitFor(() -> count("xt_voucher_list") == 1 && rowOf("xt_voucher_list", "满减券D") != null);

        tap("ticket_list_voucher");
        waitForText("voucher_list_unused_count", "(1)");
        waitFor(() -> count("xt_voucher_list") == 1 && rowOf("xt_voucher_list", "5") != null);
        tap("voucher_list_used");
        waitFor(() -> count("xt_voucher_list") == 2);
        tap("voucher_list_expired");
        waitFor(() -> count("xt_voucher_list") == 1 && rowOf("xt_voucher_list", "8") != null);
    }
}
