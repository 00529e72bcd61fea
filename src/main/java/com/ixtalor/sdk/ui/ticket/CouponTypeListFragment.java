/*
 * Lists the coupons of one TicketType with pull-to-refresh and load-more. getDefault stores the
 * type's enum name in the arguments, initData restores it and loads the first page, and onRefresh
 * and onLoadmore set viewRefreshState before reloading. getCouponList reads that shared state both
 * for the page number it sends and for how the reply is applied, so the state must be set before
 * each call.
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
import com.ixtalor.sdk.ui.data.model.CouponList;
import com.ixtalor.sdk.ui.data.model.TicketType;
import com.ixtalor.sdk.ui.ticket.adapter.CouponListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponTypeListFragment extends BaseFragment implements SpringView.OnFreshListener {
    private static final String EXTRA_COUPON_TYPE = "coupon_type";
    /**
     * Computes the page to request from the current refresh state.
     */
    private final PagingHelper paging = PagingHelper.create();
    private final CouponListAdapter adapter = new CouponListAdapter();
    private TicketType type;
    private SpringView xt_voucher_spring;

    private RelativeLayout layoutNoDataRoot;
    private TextView tvNoData;
    /**
     * Default for the first load, then Refresh or LoadMore depending on the last gesture; it keeps
     * its value after the request finishes.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;

    public static CouponTypeListFragment getDefault(TicketType mode) {
        Bundle bundle = new Bundle();
        // The enum name is stored, so initData can rebuild the type with valueOf.
        bundle.putString(EXTRA_COUPON_TYPE, mode.name());
        CouponTypeListFragment fragment = new CouponTypeListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_coupon_type_list";
    }

    @Override
    protected void initView(View view) {
        layoutNoDataRoot = findViewById(view, "xt_layout_no_data_root");
        tvNoData = findViewById(view, "xt_tv_no_data");
        xt_voucher_spring = findViewById(view, "xt_voucher_spring");
        xt_voucher_spring.setListener(this);
        xt_voucher_spring.setType(SpringView.Type.FOLLOW);
        xt_voucher_spring.setHeader(new SimpleHeader(getActivity()));
        xt_voucher_spring.setFooter(new SimpleFooter(getActivity()));

        ListView xt_voucher_list = findViewById(view, "xt_voucher_list");
        xt_voucher_list.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        Bundle args = getArguments() != null ? getArguments() : Bundle.EMPTY;
        // Missing arguments fall back to UNUSED; a stored name that is not a TicketType constant
        // makes valueOf throw IllegalArgumentException.
        String typeName = args.getString(EXTRA_COUPON_TYPE, TicketType.UNUSED.name());
        type = TicketType.valueOf(typeName);
        adapter.setType(type);
        getCouponList();
    }

    @Override
    public void onRefresh() {
        viewRefreshState = ViewRefreshState.Refresh;
        getCouponList();
    }

    @Override
    public void onLoadmore() {
        viewRefreshState = ViewRefreshState.LoadMore;
        getCouponList();
    }

    private void getCouponList() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            // The spring view's fresh and load state is finished on every exit path, this no-token
            // return included.
            xt_voucher_spring.onFinishFreshAndLoad();
            ToastHelper.show("请先登录");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // type.mode, not the enum name, is the value sent to the server.
        params.put("type", String.valueOf(type.mode));
        params.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));
        ClientRequest.with().post(HostConstants.getMyCoupon, params, new Callback.PrepareCallback<String, ResultBody<List<CouponList>>>() {
            @Override
            public ResultBody<List<CouponList>> prepare(String response) throws Throwable {
                return CouponList.format(response);
            }

            @Override
            public void onSuccess(ResultBody<List<CouponList>> result) {
                xt_voucher_spring.onFinishFreshAndLoad();
                // Codes other than 1 leave the list and empty view as they were.
                if (result.getCode() == 1) {
                    List<CouponList> data = result.getData();
                    // Default and Refresh both count as refresh, so only LoadMore takes the
                    // non-refresh path in the adapter update.
                    boolean isRefresh = viewRefreshState != ViewRefreshState.LoadMore;
                    adapter.setDataChanged(data, isRefresh);
                    // The empty-state check runs only for refreshes: an empty load-more page
                    // leaves the current list visible, while an empty refresh hides the list and
                    // shows the no-coupon text.
                    if (isRefresh) {
                        if (!data.isEmpty()) {
                            xt_voucher_spring.setVisibility(View.VISIBLE);
                            layoutNoDataRoot.setVisibility(View.GONE);
                        } else {
                            xt_voucher_spring.setVisibility(View.GONE);
                            layoutNoDataRoot.setVisibility(View.VISIBLE);
                            tvNoData.setText("暂无可用优惠券");
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                xt_voucher_spring.onFinishFreshAndLoad();
                LogHelper.e(ex.getMessage());
                // A failure during the first load or a refresh replaces the list with a network
                // error message; a failed load-more keeps what is already shown.
                if (viewRefreshState != ViewRefreshState.LoadMore) {
                    xt_voucher_spring.setVisibility(View.GONE);
                    layoutNoDataRoot.setVisibility(View.VISIBLE);
                    tvNoData.setText("网络异常");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException ex) {
                xt_voucher_spring.onFinishFreshAndLoad();
                LogHelper.e(ex.getMessage());
                if (viewRefreshState != ViewRefreshState.LoadMore) {
                    xt_voucher_spring.setVisibility(View.GONE);
                    layoutNoDataRoot.setVisibility(View.VISIBLE);
                    tvNoData.setText("网络异常");
                }
            }
        });
    }

}
