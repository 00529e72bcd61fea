/*
 * Shows the signed-in user's recharge orders as a paged, pull-to-refresh list and reports a tapped
 * row's order number to a listener set by the host. Three triggers feed one loader: resume,
 * pull-down and load-more each set the shared viewRefreshState, then call getOrderList, which
 * posts one request and reads that same field again when the reply arrives. The state decides
 * whether the adapter replaces or appends rows, how the refresh layout finishes and whether the
 * empty or error panel is swapped in. A dismissible copy hint is hidden for the rest of the day
 * once closed.
 */
package com.ixtalor.sdk.ui.order;

import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.callback.OnConsumer;
import com.ixtalor.sdk.core.util.DateHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.PagingHelper;
import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewRefreshState;
import com.ixtalor.sdk.core.widget.refresh.RefreshViewLayout;
import com.ixtalor.sdk.core.widget.refresh.api.RefreshLayout;
import com.ixtalor.sdk.core.widget.refresh.listener.OnRefreshLoadMoreListener;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.OrderList;
import com.ixtalor.sdk.ui.order.adapter.OrderListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RechargeOrderListFragment extends BaseFragment implements OnRefreshLoadMoreListener {
    private final PagingHelper paging = PagingHelper.create();
    private final OrderListAdapter adapter = new OrderListAdapter();
    /**
     * Receives the order number of a tapped row; may stay null, in which case taps do nothing.
     */
    private OnConsumer<String> onStartRechargeOrderDetailListener;
    private FrameLayout containerView;
    private RefreshViewLayout refreshViewLayout;
    private RelativeLayout layoutNoDataRoot;
    private TextView tvNoData;
    /**
     * Shared between the triggers and the request callbacks, so a reply is handled with whatever
     * state was set last, not the one that started the request.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;

    public void setOnStartRechargeOrderDetailListener(OnConsumer<String> onStartRechargeOrderDetailListener) {
        this.onStartRechargeOrderDetailListener = onStartRechargeOrderDetailListener;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_recharge_order_list";
    }

    @Override
    protected void initView(View view) {
        containerView = findViewById(view, "order_container");
        layoutNoDataRoot = findViewById(view, "xt_layout_no_data_root");
        tvNoData = findViewById(view, "xt_tv_no_data");

        ImageView iv_close_cop_hint = findViewById(view, "xt_iv_close_cop_hint");
        RelativeLayout rl_cop_hint = findViewById(view, "xt_rl_cop_hint");

        refreshViewLayout = findViewById(view, "xt_recharge_list_refresh");
        refreshViewLayout.setOnRefreshLoadMoreListener(this);

        // The preference holds the day the hint was last closed as yyyy-MM-dd; the hint stays
        // hidden only while that string equals today's, so closing it today hides it until the
        // date changes.
        String timeMillis = PreferencesHelper.getDefault().getString("order_copy_hint", "");
        if (TextHelper.isEmpty(timeMillis)) {
            rl_cop_hint.setVisibility(View.VISIBLE);
        } else {
            String currentTimeMillis = DateHelper.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
            if (timeMillis.equals(currentTimeMillis)) {
                rl_cop_hint.setVisibility(View.GONE);
            } else {
                rl_cop_hint.setVisibility(View.VISIBLE);
            }
        }

        iv_close_cop_hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesHelper.getDefault().put("order_copy_hint", DateHelper.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"));
                rl_cop_hint.setVisibility(View.GONE);
            }
        });

        ListView listView = findViewById(view, "xt_recharge_list_view");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the adapter's own list, so the position must refer to rows the adapter
                // currently holds.
                String orderId = adapter.getItem(position).getOrderNumber();
                if (onStartRechargeOrderDetailListener != null) {
                    onStartRechargeOrderDetailListener.accept(orderId);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Append is not LoadMore, so every resume reloads a page and replaces the whole list
        // rather than adding to it.
        viewRefreshState = ViewRefreshState.Append;
        getOrderList();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        viewRefreshState = ViewRefreshState.Refresh;
        getOrderList();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        viewRefreshState = ViewRefreshState.LoadMore;
        getOrderList();
    }

    private void getOrderList() {
        String token = AccountManager.with().getToken();
        String uid = AccountManager.with().getUid();
        // Without both token and uid no request is sent; the refresh layout is still finished so a
        // pull or load-more spinner does not stay running.
        if (TextHelper.isEmpty(token) || TextHelper.isEmpty(uid)) {
            refreshViewLayout.finish(viewRefreshState);
            ToastHelper.show("请先登录");
            return;
        }
        Map<String, String> parameter = new HashMap<>();
        parameter.put("token", token);
        parameter.put("user_play", uid);
        parameter.put("order_type", "1");
        // The page number comes from the paging helper for the current state, so the state must be
        // set before this call.
        parameter.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));
        ClientRequest.with().post(HostConstants.getSpendOrder, parameter, new Callback.PrepareCallback<String, ResultBody<List<OrderList>>>() {

            @Override
            public ResultBody<List<OrderList>> prepare(String orderListJson) throws Throwable {
                return OrderList.format(orderListJson);
            }

            @Override
            public void onSuccess(ResultBody<List<OrderList>> result) {
                // Only code 1 counts as success; any other code shows the server message and
                // leaves the list as it was.
                if (result.getCode() == 1) {
                    List<OrderList> data = result.getData();
                    // Refresh and Append both count as a reload here, so only LoadMore keeps
                    // earlier rows.
                    boolean isRefresh = viewRefreshState != ViewRefreshState.LoadMore;
                    adapter.setDataChanged(data, isRefresh);
                    // The second argument says whether this page came back empty, which the
                    // refresh layout receives along with the state.
                    refreshViewLayout.finish(viewRefreshState, data.isEmpty());
                    // The empty panel is only switched on reloads; an empty load-more page keeps
                    // the rows already shown.
                    if (isRefresh) {
                        if (!data.isEmpty()) {
                            layoutNoDataRoot.setVisibility(View.GONE);
                            refreshViewLayout.setVisibility(View.VISIBLE);
                        } else {
                            layoutNoDataRoot.setVisibility(View.VISIBLE);
                            refreshViewLayout.setVisibility(View.GONE);
                            tvNoData.setText("暂无订单记录");
                        }
                    }
                } else {
                    ToastHelper.show(result.getMsg());
                    refreshViewLayout.finish(viewRefreshState);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                refreshViewLayout.finish(viewRefreshState);
                LogHelper.e(ex.getMessage());
                // A failed load-more leaves the current rows visible; a failed reload hides the
                // list and shows the network error text in the empty panel.
                if (viewRefreshState != ViewRefreshState.LoadMore) {
                    layoutNoDataRoot.setVisibility(View.VISIBLE);
                    refreshViewLayout.setVisibility(View.GONE);
                    tvNoData.setText("网络异常");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                refreshViewLayout.finish(viewRefreshState);
                LogHelper.e(cex.getMessage());
                if (viewRefreshState != ViewRefreshState.LoadMore) {
                    layoutNoDataRoot.setVisibility(View.VISIBLE);
                    refreshViewLayout.setVisibility(View.GONE);
                    tvNoData.setText("网络异常");
                }
            }
        });
    }
}
