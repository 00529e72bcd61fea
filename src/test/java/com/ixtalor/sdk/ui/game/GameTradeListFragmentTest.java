package com.ixtalor.sdk.ui.game;

import android.view.View;
import android.widget.ListView;

import com.ixtalor.sdk.ui.MenuTabTestCase;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class GameTradeListFragmentTest extends MenuTabTestCase {

    @Test
    public void tradesOpenInTheApp() throws Exception {
        xtLogin();
        xt.addTrade("一区", "满级法师", "1000", "300");
        JSONObject trade = xt.addTrade("二区", "神装战士", "2000", "600");
        View trades = show(new GameTradeListFragment()).getView();
        ListView list = rows(trades, "xt_transaction_list_view", 2);
        assertEquals("区服:二区", text(list.getChildAt(1), "xt_tv_server"));
        assertEquals("600", text(list.getChildAt(1), "xt_tv_price"));
        clickRow(list, 1);
        assertEquals(appPage("commoditydetails") + "&order_id=" + trade.getInt("id") + "&ordernumber="
                + trade.getString("ordernumber"), confirmOpenApp("前往APP查看该商品"));
        find(trades, "game_trade_open_app").performClick();
        assertEquals(appPage("homepage") + "&tabstate=2", confirmOpenApp("前往APP查看该商品"));
    }
}
