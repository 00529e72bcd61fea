/*
 * Shows a paged list of trade entries for the logged-in account, with pull-to-refresh and
 * load-more through SpringView. initData, onRefresh and onLoadmore all lead into getGameTradeList.
 * It posts the token and a page number that PagingHelper derives from the shared viewRefreshState
 * field. The response callback reads that same field to decide whether to replace or append
 * adapter rows and whether to switch to the no-data view. Tapping a row or the open-app view
 * brings up a confirm dialog that launches an app URL built from Constant.getAppAuthUrl().
 */
package com.ixtalor.sdk.ui.game;

import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.PagingHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewRefreshState;
import com.ixtalor.sdk.core.widget.spring.SimpleFooter;
import com.ixtalor.sdk.core.widget.spring.SimpleHeader;
import com.ixtalor.sdk.core.widget.spring.SpringView;
import com.ixtalor.sdk.ui.common.MsgAlertDialog;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.Constant;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.GameTradeList;
import com.ixtalor.sdk.ui.game.adapter.GameTradeListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameTradeListFragment extends BaseFragment implements SpringView.OnFreshListener {

    private RelativeLayout layoutNoDataRoot;
    private TextView tvNoData;
    private SpringView springView;

    private final PagingHelper paging = PagingHelper.create();
    private final GameTradeListAdapter adapter = new GameTradeListAdapter();
    /**
     * Starts as Default, so the first load from initData is treated like a refresh and replaces
     * rows. It is only changed by the two gesture callbacks, so it keeps the last gesture's value
     * between requests.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_game_trade";
    }

    @Override
    protected void initView(View contentView) {
        layoutNoDataRoot = findViewById(contentView, "xt_layout_no_data_root");
        tvNoData = findViewById(contentView, "xt_tv_no_data");
        springView = findViewById(contentView, "xt_transaction_spring_view");
        // Routes the spring view's pull-down and pull-up gestures to onRefresh and onLoadmore.
        springView.setListener(this);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setHeader(new SimpleHeader(getActivity()));
        springView.setFooter(new SimpleFooter(getActivity()));

        ListView listView = findViewById(contentView, "xt_transaction_list_view");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GameTradeList gameTrade = adapter.getItem(position);
                // Passes the row's id and order number, so the dialog opens the detail link for
                // this item.
                showConfirmDialog(gameTrade.getId(), gameTrade.getOrderNumber());
            }
        });
        TextView tvOpenAPP = findViewById(contentView, "game_trade_open_app");
        tvOpenAPP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty order number makes showConfirmDialog take the homepage branch, so the
                // id 0 is never used.
                showConfirmDialog(0, "");
            }
        });
    }

    @Override
    protected void initData() {
        getGameTradeList();
    }

    @Override
    public void onRefresh() {
        viewRefreshState = ViewRefreshState.Refresh;
        getGameTradeList();
    }

    @Override
    public void onLoadmore() {
        viewRefreshState = ViewRefreshState.LoadMore;
        getGameTradeList();
    }

    private void getGameTradeList() {
        String token = AccountManager.with().getToken();
        // Without a token no request is sent, but onFinishFreshAndLoad still runs so a pull
        // gesture's animation does not hang.
        if (TextHelper.isEmpty(token)) {
            springView.onFinishFreshAndLoad();
            ToastHelper.show("请先登录");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        // The page number depends on viewRefreshState, so the state must be set before this method
        // is called.
        map.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));

        ClientRequest.with().post(HostConstants.getTransactionBannerDetil, map, new Callback.PrepareCallback<String, ResultBody<Pair<Integer, List<GameTradeList>>>>() {

            @Override
            public ResultBody<Pair<Integer, List<GameTradeList>>> prepare(String result) throws Throwable {
                LogHelper.e("交易列表：" + result);
                return GameTradeList.format(result);
            }

            @Override
            public void onSuccess(ResultBody<Pair<Integer, List<GameTradeList>>> result) {
                // Stops the spring animations before the result code is checked, so they end on
                // both success and server error.
                springView.onFinishFreshAndLoad();
                if (result.getCode() == 1) {
                    List<GameTradeList> list = result.getData().second;
                    // Default and Refresh both count as a refresh, so the initial load also clears
                    // old rows.
                    boolean isRefresh = viewRefreshState != ViewRefreshState.LoadMore;
                    adapter.setDataChanged(list, isRefresh);
                    // The empty-state switch happens only on a refresh; an empty load-more page
                    // leaves the rows already shown.
                    if (isRefresh) {
                        if (!list.isEmpty()) {
                            layoutNoDataRoot.setVisibility(View.GONE);
                            springView.setVisibility(View.VISIBLE);
                        } else {
                            layoutNoDataRoot.setVisibility(View.VISIBLE);
                            springView.setVisibility(View.GONE);
                            tvNoData.setText("暂无上架商品");
                        }
                    }
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                springView.onFinishFreshAndLoad();
                LogHelper.e(ex.getMessage());
                // A failed load-more keeps the current rows visible. A failed refresh or initial
                // load hides the list behind the no-data layout with an error message.
                if (viewRefreshState != ViewRefreshState.LoadMore) {
                    layoutNoDataRoot.setVisibility(View.VISIBLE);
                    springView.setVisibility(View.GONE);
                    tvNoData.setText("网络异常");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // Handles a cancelled request the same way as onError.
                springView.onFinishFreshAndLoad();
                LogHelper.e(cex.getMessage());
                if (viewRefreshState != ViewRefreshState.LoadMore) {
                    layoutNoDataRoot.setVisibility(View.VISIBLE);
                    springView.setVisibility(View.GONE);
                    tvNoData.setText("网络异常");
                }
            }
        });

    }

    /**
     * The dialog is shown through the child fragment manager, so it belongs to this fragment.
     */
    private void showConfirmDialog(final int id, final String orderNumber) {
        new MsgAlertDialog.Builder().setTitle("提示")
                .setMessage("前往APP查看该商品")
                .setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With an empty order number, the link targets "homepage" plus tabstate=2.
                        // Otherwise it targets "commoditydetails" with both ids, e.g. id 42 and
                        // order "A1" give format(url, "commoditydetails") +
                        // "&order_id=42&ordernumber=A1".
                        if (TextHelper.isEmpty(orderNumber)) {
                            Constant.start3011APP(getActivity(), String.format(Constant.getAppAuthUrl(), "homepage") + "&tabstate=2");
                        } else {
                            Constant.start3011APP(getActivity(), String.format(Constant.getAppAuthUrl(), "commoditydetails") + "&order_id=" + id + "&ordernumber=" + orderNumber);
                        }
                    }
                }).show(getChildFragmentManager());
    }
}
