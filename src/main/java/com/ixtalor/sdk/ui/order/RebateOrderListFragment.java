/*
 * Shows a paged pull-to-refresh list of rebate applications for one status value, which comes from
 * the fragment arguments. A refresh, a load-more or a rebate-apply result event each sets
 * viewRefreshState and then calls getOrderList. That method posts the token, status and a page
 * number derived from that state. Its callback finishes the refresh layout with the same state and
 * hands the rows to the adapter. The fragment registers with RebateApplyDispatcher in initData and
 * unregisters in onDestroyView, so apply results reload the list only while the view exists.
 */
package com.ixtalor.sdk.ui.order;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.callback.OnConsumer;
import com.ixtalor.sdk.core.util.PagingHelper;
import com.ixtalor.sdk.core.util.ViewRefreshState;
import com.ixtalor.sdk.core.widget.refresh.RefreshViewLayout;
import com.ixtalor.sdk.core.widget.refresh.api.RefreshLayout;
import com.ixtalor.sdk.core.widget.refresh.listener.OnRefreshLoadMoreListener;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.RebateApplyList;
import com.ixtalor.sdk.ui.order.adapter.RebateOrderAdapter;
import com.ixtalor.sdk.ui.rebate.OnRebateApplyResultCallbacks;
import com.ixtalor.sdk.ui.rebate.RebateApplyDispatcher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RebateOrderListFragment extends BaseFragment
        implements OnRefreshLoadMoreListener, OnRebateApplyResultCallbacks {

    /**
     * Argument key written by with() and read back in initData.
     */
    private static final String EXTRA_ORDER_TYPE = "order_type";

    /**
     * Sent as the "status" request field; it is 0 when the fragment was created without this
     * argument.
     */
    private int orderType;

    private final PagingHelper paging = PagingHelper.create();
    private RefreshViewLayout refreshViewLayout;
    private final RebateOrderAdapter adapter = new RebateOrderAdapter();
    /**
     * The callback reads this field when the response arrives, not when the request was sent. A
     * newer event that changes it before an older response returns therefore changes how that
     * older response is finished.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;

    private OnConsumer<RebateApplyList> onItemClickListener;

    /**
     * The type goes into the arguments Bundle rather than a field, so the framework keeps it when
     * it recreates the fragment.
     */
    public static RebateOrderListFragment with(int type) {
        Bundle flags = new Bundle();
        flags.putInt(EXTRA_ORDER_TYPE, type);
        RebateOrderListFragment fragment = new RebateOrderListFragment();
        fragment.setArguments(flags);
        return fragment;
    }

    /**
     * Returns this so the caller can chain it onto with().
     */
    public RebateOrderListFragment setOnItemClickListener(OnConsumer<RebateApplyList> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_rebate_order_list";
    }

    @Override
    protected void initView(View view) {
        refreshViewLayout = (RefreshViewLayout) findViewById(view, "rebate_order_refresh");
        refreshViewLayout.setOnRefreshLoadMoreListener(this);
        ListView listView = (ListView) findViewById(view, "rebate_order_list");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is optional, and row clicks do nothing until one is set.
                if (onItemClickListener != null) {
                    onItemClickListener.accept(adapter.getItem(position));
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Registers before the first load so that apply results arriving during it also trigger a
        // reload.
        RebateApplyDispatcher.with().register(this);
        // Falls back to an empty bundle, which makes orderType 0.
        Bundle flags = getArguments() != null ? getArguments() : Bundle.EMPTY;
        orderType = flags.getInt(EXTRA_ORDER_TYPE, 0);
        getOrderList();
    }

    @Override
    public void onDestroyView() {
        RebateApplyDispatcher.with().unregister(this);
        super.onDestroyView();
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

    @Override
    public void onRebateApplyResult() {
        viewRefreshState = ViewRefreshState.Append;
        getOrderList();
    }

    /**
     * Sends one list request for the current status and for the page that PagingHelper picks for
     * viewRefreshState.
     */
    private void getOrderList() {
        String token = AccountManager.with().getToken();
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("status", String.valueOf(orderType));
        map.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));
        ClientRequest.with().post(HostConstants.getRebateApplyList, map,
                new Callback.PrepareCallback<String, ResultBody<List<RebateApplyList>>>() {

                    @Override
                    public ResultBody<List<RebateApplyList>> prepare(String response) throws Throwable {
                        return RebateApplyList.format(response);
                    }

                    @Override
                    public void onSuccess(ResultBody<List<RebateApplyList>> result) {
                        // A non-1 code only ends the refresh or load animation and leaves the rows
                        // already shown untouched.
                        if (result.getCode() != 1) {
                            refreshViewLayout.finish(viewRefreshState);
                            return;
                        }
                        // The second argument tells the layout whether this page came back with no
                        // rows.
                        refreshViewLayout.finish(viewRefreshState, result.getData().isEmpty());
                        // Only LoadMore passes false. Default, Refresh and Append all pass true,
                        // so those three hand the adapter a fresh set rather than an extra page.
                        boolean refresh = viewRefreshState != ViewRefreshState.LoadMore;
                        adapter.setDataChanged(result.getData(), refresh);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Errors and cancellations only end the indicator for the current state,
                        // and the adapter keeps its data.
                        refreshViewLayout.finish(viewRefreshState);
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException ex) {
                        refreshViewLayout.finish(viewRefreshState);
                    }
                });
    }
}
