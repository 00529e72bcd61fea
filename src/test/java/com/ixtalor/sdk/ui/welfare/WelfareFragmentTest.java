package com.ixtalor.sdk.ui.welfare;

import android.view.View;
import android.widget.GridView;

import com.ixtalor.sdk.ui.MenuTabTestCase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class WelfareFragmentTest extends MenuTabTestCase {

    @Test
    public void gridOpensTheAppsHomepage() throws Exception {
        xtLogin();
        xt.welfares.add("每日签到");
        xt.welfares.add("充值返利");
        View welfare = show(new WelfareFragment()).getView();
        GridView grid = rows(welfare, "welfare_grid_view", 2);
        assertEquals("充值返利", text(grid.getChildAt(1), "xt_tv_title"));
        clickRow(grid, 1);
        assertEquals(appPage("homepage"), confirmOpenApp("前往APP查看更多福利"));
    }

    @Test
    public void noWelfareIsComing() throws Exception {
        xtLogin();
        View welfare = show(new WelfareFragment()).getView();
        waitFor(() -> find(welfare, "xt_layout_no_data_root").isShown());
        assertEquals("敬请期待", text(welfare, "xt_tv_no_data"));
    }
}
