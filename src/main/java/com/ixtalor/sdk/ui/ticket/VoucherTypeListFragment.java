/*
 * Lists vouchers of one status with pull-to-refresh and load-more. getDefault stores the status as
 * its enum name in the arguments, and initData reads it back, defaulting to UNUSED, before
 * loading. onRefresh and onLoadmore set viewRefreshState before calling getVoucherList.
 * getVoucherList gives that state to PagingHelper for the page number and reads it again in the
 * callbacks to decide how to use the reply. The SpringView's loading indicators are finished on
 * the missing-token path and in every callback.
 */
package com.ixtalor.sdk.ui.ticket;

import android.os.Bundle;
import android.view.View;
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
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.TicketType;
import com.ixtalor.sdk.ui.data.model.VoucherList;
import com.ixtalor.sdk.ui.ticket.adapter.VoucherListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * voucher 界面
 */

public class VoucherTypeListFragment extends BaseFragment implements SpringView.OnFreshListener {
    private SpringView xt_voucher_spring;
    private RelativeLayout layoutNoDataRoot;
    private TextView tvNoData;
    private final PagingHelper paging = PagingHelper.create();
    private final VoucherListAdapter adapter = new VoucherListAdapter();
    /**
     * Stays Default for the first load, which the callbacks treat like a refresh: the list is
     * replaced and an empty result shows the no-data panel.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;
    private TicketType type;
    private static final String EXTRA_VOUCHER_TYPE = "voucher_type";
    /**
     * Stores the enum name as a plain String. A null mode throws NullPointerException at name().
     */
    public static VoucherTypeListFragment getDefault(TicketType mode){
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_VOUCHER_TYPE,mode.name());
        VoucherTypeListFragment fragment =  new VoucherTypeListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_voucher_type_list";
    }

    @Override
    protected void initView(View view) {
        layoutNoDataRoot = (RelativeLayout) findViewById(view, "xt_layout_no_data_root");
        tvNoData = (TextView) findViewById(view, "xt_tv_no_data");
        xt_voucher_spring = (SpringView) findViewById(view, "xt_voucher_spring");
        xt_voucher_spring.setListener(this);
        xt_voucher_spring.setType(SpringView.Type.FOLLOW);
        xt_voucher_spring.setHeader(new SimpleHeader(getActivity()));
        xt_voucher_spring.setFooter(new SimpleFooter(getActivity()));
        ListView voucherList = (ListView) findViewById(view, "xt_voucher_list");
        voucherList.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // Bundle.EMPTY stands in for missing arguments, so the lookup below falls back to UNUSED.
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        String name = bundle.getString(EXTRA_VOUCHER_TYPE, TicketType.UNUSED.name());
        // valueOf throws IllegalArgumentException for a stored name that is not a TicketType
        // constant.
        type = TicketType.valueOf(name);
        adapter.setType(type);
        getVoucherList();
    }

    @Override
    public void onRefresh() {
        // The state is set before the request because the page number and the callbacks both read
        // it.
        viewRefreshState = ViewRefreshState.Refresh;
        getVoucherList();
    }

    @Override
    public void onLoadmore() {
        viewRefreshState = ViewRefreshState.LoadMore;
        getVoucherList();
    }

    /**
     * 获取各种状态代金券的列表
     */
    private void getVoucherList() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            // Without this call, a pull that triggered the request would leave the header or
            // footer stuck in its loading state.
            xt_voucher_spring.onFinishFreshAndLoad();
            ToastHelper.show("请先登录");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("type", String.valueOf(type.mode));
        map.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));
        ClientRequest.with().post(HostConstants.getMyVoucher, map, new Callback.PrepareCallback<String, ResultBody<List<VoucherList>>>() {
            @Override
            public ResultBody<List<VoucherList>> prepare(String rawData) throws Throwable {
                return VoucherList.format(rawData);
            }

            @Override
            public void onSuccess(ResultBody<List<VoucherList>> result) {
                // Finished before the code check, so the indicators also stop on non-success
                // codes.
                xt_voucher_spring.onFinishFreshAndLoad();
                int code = result.getCode();
                if (code == 1) {
                    List<VoucherList> data = result.getData();
                    boolean loadMore = ViewRefreshState.LoadMore == viewRefreshState;
                    // The flag is true for the first load and for refresh, and false for
                    // load-more.
                    adapter.setDataChanged(data, !loadMore);
                    if (!loadMore) {
                        // Only non-load-more replies decide visibility; an empty load-more page
                        // leaves the current list showing.
                        if (!data.isEmpty()) {
                            xt_voucher_spring.setVisibility(View.VISIBLE);
                            layoutNoDataRoot.setVisibility(View.GONE);
                        } else {
                            xt_voucher_spring.setVisibility(View.GONE);
                            layoutNoDataRoot.setVisibility(View.VISIBLE);
                            tvNoData.setText(formatTips(type));
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                xt_voucher_spring.onFinishFreshAndLoad();
                LogHelper.e(ex.getMessage());
                // A failed load-more keeps the rows already shown; a failed first load or refresh
                // replaces the list with a network-error message.
                if (viewRefreshState != ViewRefreshState.LoadMore) {
                    xt_voucher_spring.setVisibility(View.GONE);
                    layoutNoDataRoot.setVisibility(View.VISIBLE);
                    tvNoData.setText("网络异常");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // Cancellation is handled exactly like an error.
                xt_voucher_spring.onFinishFreshAndLoad();
                LogHelper.e(cex.getMessage());
                if (viewRefreshState != ViewRefreshState.LoadMore) {
                    xt_voucher_spring.setVisibility(View.GONE);
                    layoutNoDataRoot.setVisibility(View.VISIBLE);
                    tvNoData.setText("网络异常");
                }
            }
        });
    }
    /**
     * Returns the empty-list text; the default branch covers EXPIRED and any other type.
     */
    private String formatTips(TicketType type){
        switch (type){
            case UNUSED:
                return "暂无未使用代金券";
            case USED:
                return "暂无已使用代金券";
            default:
                return "暂无已过期代金券";
        }
    }
}
