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
        xt.addTrade(new JSONObject().put("game_server", "一区").put("price", "300"));
        JSONObject trade = xt.addTrade(new JSONObject().put("game_name", "游戏3011").put("game_server", "二区")
                .put("features", "神装战士").put("pay_amount", "2000").put("price", "600"));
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
