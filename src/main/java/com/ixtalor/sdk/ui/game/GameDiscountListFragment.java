/*
 * Shows the user's coupons in a paginated pull-to-refresh list and lets each row claim its coupon.
 * getDiscountList is the one loader for the first load, refresh and load-more. viewRefreshState
 * picks both the page requested and whether the adapter replaces or appends rows. A claim posts
 * the coupon id, marks that adapter row received on success and runs onReceiveDiscountCallback.
 * Row taps and the open-app button both lead to the same confirm dialog.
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
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.common.MsgAlertDialog;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.Constant;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.GameDiscountList;
import com.ixtalor.sdk.ui.game.adapter.GameDiscountListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏优惠列表
 */
public class GameDiscountListFragment extends BaseFragment implements SpringView.OnFreshListener {
    /**
     * Turns the current refresh state into the page number sent with each list request; the
     * counting itself lives in PagingHelper.
     */
    private final PagingHelper paging = PagingHelper.create();
    private LoadingDialogWrapper loadingDialog;
    private SpringView springView;
    private final GameDiscountListAdapter adapter = new GameDiscountListAdapter();
    /**
     * Starts as Default, so the first load acts as a refresh (rows replaced, empty state applied);
     * it is never reset, so it holds the mode of the latest request.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;
    private RelativeLayout layoutNoDataRoot;
    private TextView tvNoData;
    private TextView openAppButton;

    /**
     * Optional; null-checked before each run.
     */
    private Runnable onReceiveDiscountCallback;

    public void setOnReceiveDiscountCallback(Runnable onReceiveDiscountCallback) {
        this.onReceiveDiscountCallback = onReceiveDiscountCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_game_discount_list";
    }

    @Override
    protected void initView(View rootView) {
        // Shown only while a claim request is in flight and dismissed on every outcome.
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        layoutNoDataRoot = findViewById(rootView, "xt_layout_no_data_root");
        tvNoData = findViewById(rootView, "xt_tv_no_data");
        openAppButton = findViewById(rootView, "xt_tv_open_app");
        openAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showConfirmDialog();
            }
        });
        springView = findViewById(rootView, "xt_spring_view");
        springView.setListener(this);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setHeader(new SimpleHeader(getActivity()));
        springView.setFooter(new SimpleFooter(getActivity()));

        ListView discountListView = findViewById(rootView, "xt_discount_list_view");
        // The adapter passes the row position along with its item, so a successful claim can
        // update just that row.
        adapter.setOnReceiveDiscountCallback(new Callback.Callable<Pair<Integer, GameDiscountList>>() {
            @Override
            public void call(Pair<Integer, GameDiscountList> result) {
                receiveDiscount(result);
            }
        });
        discountListView.setAdapter(adapter);
        // Row taps do not claim; they bring up the same prompt as the open-app button.
        discountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showConfirmDialog();
            }
        });
    }

    private void showConfirmDialog() {
        new MsgAlertDialog.Builder().setTitle("提示").setMessage("前往APP查看更多优惠").setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm formats the link from Constant.getAppAuthUrl() with "gamedetails" and
                // passes it to Constant.start3011APP.
                Constant.start3011APP(getActivity(), String.format(Constant.getAppAuthUrl(), "gamedetails"));
            }
        }).show(getFragmentManager());
    }

    @Override
    protected void initData() {
        getDiscountList();
    }

    @Override
    public void onRefresh() {
        viewRefreshState = ViewRefreshState.Refresh;
        getDiscountList();
    }

    @Override
    public void onLoadmore() {
        viewRefreshState = ViewRefreshState.LoadMore;
        getDiscountList();
    }

    private void getDiscountList() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            // Ends any running pull gesture before returning, so the header or footer does not
            // stay in its loading state.
            springView.onFinishFreshAndLoad();
            ToastHelper.show("请先登录");
            return;
        }
        Map<String, String> pairs = new HashMap<>(2);
        pairs.put("token", token);
        // The page depends on viewRefreshState, which onRefresh and onLoadmore set just before
        // calling here.
        pairs.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));
        ClientRequest.with().post(HostConstants.preferential, pairs, new Callback.PrepareCallback<String, ResultBody<Pair<Boolean, List<GameDiscountList>>>>() {
            @Override
            public ResultBody<Pair<Boolean, List<GameDiscountList>>> prepare(String result) throws Throwable {
                LogHelper.e("优惠券列表：" + result);
                return GameDiscountList.format(result);
            }

            @Override
            public void onSuccess(ResultBody<Pair<Boolean, List<GameDiscountList>>> result) {
                // The gesture is finished first on every outcome, success, error and cancel alike.
                springView.onFinishFreshAndLoad();
                if (result.getCode() == 1) {
                    // first sets whether the open-app button shows; second holds the rows for this
                    // page.
                    boolean isShowOpenAppButton = result.getData().first;
                    List<GameDiscountList> data = result.getData().second;
                    openAppButton.setVisibility(isShowOpenAppButton? View.VISIBLE: View.GONE);
                    // Default and Refresh both count as a refresh. An empty load-more page appends
                    // nothing and leaves the empty-state views as they are.
                    boolean isRefresh = viewRefreshState != ViewRefreshState.LoadMore;
                    adapter.setDataChanged(data, isRefresh);
                    if (isRefresh) {
                        if (!data.isEmpty()) {
                            layoutNoDataRoot.setVisibility(View.GONE);
                            springView.setVisibility(View.VISIBLE);
                        } else {
                            layoutNoDataRoot.setVisibility(View.VISIBLE);
                            springView.setVisibility(View.GONE);
                            tvNoData.setText("暂无可用优惠券");
                        }
                    }
                } else {
                    // Any code other than 1 shows the server message and keeps the current list.
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                springView.onFinishFreshAndLoad();
                LogHelper.e(ex.getMessage());
                // A failed load-more keeps the rows already shown; a failed first load or refresh
                // swaps the list for a network-error message.
                if (viewRefreshState != ViewRefreshState.LoadMore) {
                    layoutNoDataRoot.setVisibility(View.VISIBLE);
                    springView.setVisibility(View.GONE);
                    tvNoData.setText("网络异常");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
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

    private void receiveDiscount(Pair<Integer, GameDiscountList> result) {
        String tokenRes = AccountManager.with().getToken();
        if (TextHelper.isEmpty(tokenRes)) {
            ToastHelper.show("请先登录");
            return;
        }
        // Position is captured before the async call so onSuccess marks the row that was tapped.
        final int position = result.first;
        Map<String, String> pairs = new HashMap<>();
        pairs.put("token", tokenRes);
        pairs.put("coupon_id", String.valueOf(result.second.getId()));
        loadingDialog.show();
        ClientRequest.with().post(HostConstants.getCoupon, pairs, new Callback.PrepareCallback<String, ResultBody<?>>() {
            @Override
            public ResultBody<?> prepare(String result) throws Throwable {
                return ResultBody.format(result);
            }

            @Override
            public void onSuccess(ResultBody<?> result) {
                loadingDialog.dismiss();
                if (result.getCode() == 1) {
                    ToastHelper.show("领取优惠券成功");
                    // Marks only this row as received without reloading, then lets the host
                    // re-fetch its tab counts.
                    adapter.setDiscountReceiveStatus(position);
                    if (null != onReceiveDiscountCallback) {
                        onReceiveDiscountCallback.run();
                    }
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastHelper.show("网路异常");
                LogHelper.e(ex.getMessage());
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("网路异常");
                LogHelper.e(cex.getMessage());
                loadingDialog.dismiss();
            }
        });
    }
}
