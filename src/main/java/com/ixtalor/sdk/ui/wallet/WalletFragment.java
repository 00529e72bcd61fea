/*
 * Shows a wallet screen: balance and welfare-coin values come from one request, and a paged,
 * filterable list of records comes from another, shown inside a pull-to-refresh SpringView.
 * initData starts both requests. The refresh and load-more callbacks and the filter popup each set
 * viewRefreshState before calling getWalletRecordList. That request reads the state to choose a
 * page, and its reply handler reads it again to decide whether to replace or append rows. Welfare
 * description, real-name auth and recharge screens open as child fragments inside containerView,
 * which is made visible when one opens and hidden again by that child's back callback.
 */
package com.ixtalor.sdk.ui.wallet;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.IdCardHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.PagingHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.core.util.ViewRefreshState;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.core.widget.spring.SimpleFooter;
import com.ixtalor.sdk.core.widget.spring.SimpleHeader;
import com.ixtalor.sdk.core.widget.spring.SpringView;
import com.ixtalor.sdk.ui.account.RealNameAuthFragment;
import com.ixtalor.sdk.ui.common.MsgAlertDialog;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.Account;
import com.ixtalor.sdk.ui.data.model.WalletDetail;
import com.ixtalor.sdk.ui.data.model.WalletRecordList;
import com.ixtalor.sdk.ui.wallet.adapter.WalletDetailsAdapter;
import com.ixtalor.sdk.ui.wallet.adapter.WalletRecordTypeAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WalletFragment extends BaseFragment implements SpringView.OnFreshListener {

    /**
     * Turns the current viewRefreshState into the page number sent with each record request.
     */
    private final PagingHelper paging = PagingHelper.create();
    private final WalletDetailsAdapter adapter = new WalletDetailsAdapter();
    private final WalletRecordTypeAdapter filterAdapter = new WalletRecordTypeAdapter();
    private FrameLayout containerView;
    private TextView balanceView;
    private TextView welfareCoinView;
    private TextView tvCondition;
    private SpringView springView;
    private RelativeLayout layoutNoDataRoot;
    private TextView tvNoData;
    /**
     * Record-type filter sent as the "code" parameter; it starts as "all" and is replaced by the
     * second element of the filter pair the user picks.
     */
    private String code = "all";
    /**
     * Run when the toolbar navigation is clicked; when it is null, nothing runs there except
     * closing the popup.
     */
    private Runnable onBackCallback;
    /**
     * Stays null until getWalletDetail gets a reply with code 1; showWalletRecharge checks it
     * before opening the recharge screen.
     */
    private WalletDetail walletDetail;
    /**
     * Set just before each record request and read again inside that request's callbacks, so it
     * must not change between sending and the reply.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;
    /**
     * Tracks whether the filter popup is open; the tvCondition click toggles it and the popup's
     * dismiss listener clears it.
     */
    private boolean isShowPopwind = false;
    /**
     * Static, so it is shared across instances of this fragment; showFilterWindow replaces it with
     * a new window each time it runs.
     */
    private static PopupWindow popWnd;

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_wallet";
    }

    @Override
    protected void initView(View view) {
        MaterialToolBar toolBar = findViewById(view, "wallet_toolbar");
        toolBar.setTitleSize(16);
        toolBar.setTitleCentered(false);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back callback runs before the popup is closed, so the popup is shut even
                // when the caller leaves the screen.
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
                dismissFilterWindow();
            }
        });

        containerView = findViewById(view, "wallet_container");
        balanceView = findViewById(view, "xt_tv_over");
        welfareCoinView = findViewById(view, "xt_tv_welfare_coin");
        tvCondition = findViewById(view, "xt_tv_condition");
        springView = findViewById(view, "xt_wallet_spring");
        // Pull-down calls onRefresh and pull-up calls onLoadmore on this fragment.
        springView.setListener(this);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setHeader(new SimpleHeader(getActivity()));
        springView.setFooter(new SimpleFooter(getActivity()));
        ListView listView = findViewById(view, "xt_wallet_list");
        listView.setAdapter(adapter);
        layoutNoDataRoot = findViewById(view, "xt_layout_no_data_root");
        tvNoData = findViewById(view, "xt_tv_no_data");

        tvCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the popup: if it is open, dismiss it and show the down arrow; otherwise
                // open it and show the up arrow.
                if (isShowPopwind) {
                    isShowPopwind = false;
                    if (popWnd != null) {
                        popWnd.dismiss();
                    }
                    setTextDrawbale(getDrawable("xt_wallet_down"), tvCondition);
                } else {
                    isShowPopwind = true;
                    showFilterWindow(tvCondition);
                    setTextDrawbale(getDrawable("xt_wallet_up"), tvCondition);
                }
            }
        });

        welfareCoinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissFilterWindow();
                // Clears any earlier child view and shows the container; the child's back callback
                // hides the container again.
                containerView.removeAllViews();
                containerView.setVisibility(View.VISIBLE);
                WelfareDescriptionFragment welfareDescriptionFragment = new WelfareDescriptionFragment();
                getChildFragmentManager().beginTransaction().replace(containerView.getId(), welfareDescriptionFragment).commitAllowingStateLoss();
                // The callback is set after the commit, because the commit only schedules the
                // transaction and does not run it at once.
                welfareDescriptionFragment.setOnBackCallback(new Runnable() {
                    @Override
                    public void run() {
                            containerView.removeAllViews();
                            containerView.setVisibility(View.GONE);
                    }
                });
            }
        });

        ViewHelper.setSingleClick(findViewById(view, "xt_tv_pay"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissFilterWindow();
                // Checks run in this order, each stopping the flow with a message: logged in with
                // a token, real name and ID card present, age at least 18. Only then does the
                // recharge screen open.
                Account account = AccountManager.with().getAccount();
                if (account == null || TextHelper.isEmpty(account.getToken())) {
                    ToastHelper.show("请先登录");
                    return;
                }
                // Removes runs of spaces before the empty check and the age calculation, so "12
                // 34" becomes "1234".
                String idCard = account.getIdCard().replaceAll(" +", "");
                if (TextHelper.isEmpty(account.getRealName()) || TextHelper.isEmpty(idCard)) {
                    new MsgAlertDialog.Builder()
                            .setTitle("提示")
                            .setMessage("您还未进行实名认证，请先认证!")
                            .setOnCancelListener("稍后认证")
                            .setOnConfirmListener("去认证", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showRealNameAuth();
                                }
                            }).show(getChildFragmentManager());
                    return;
                }
                // Age is taken from the cleaned ID card; any value under 18 shows a dialog with
                // only a close button and ends the flow.
                int age = IdCardHelper.getAgeByCard(idCard);
                if (age < 18) {
                    new MsgAlertDialog.Builder()
                            .setTitle("提示")
                            .setMessage("您未满18周岁，根据有关法规您不可进行充值!")
                            .setCancelButtonEnable(false)
                            .setOnConfirmListener("关闭")
                            .show(getChildFragmentManager());
                    return;
                }
                showWalletRecharge();
            }
        });
    }

    /**
     * Hosts the real-name auth screen in the container, for the dialog's confirm button; its back
     * callback only hides the container.
     */
    private void showRealNameAuth() {
        containerView.removeAllViews();
        containerView.setVisibility(View.VISIBLE);
        RealNameAuthFragment realNameAuthFragment = new RealNameAuthFragment();
        getChildFragmentManager().beginTransaction().replace(containerView.getId(), realNameAuthFragment).commitAllowingStateLoss();
        realNameAuthFragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                containerView.removeAllViews();
                containerView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * If the wallet detail has not loaded yet, starts a fetch and returns without opening
     * anything, so the user has to tap again once the detail arrives.
     */
    private void showWalletRecharge() {
        if (walletDetail == null) {
            getWalletDetail();
            return;
        }
        containerView.removeAllViews();
        containerView.setVisibility(View.VISIBLE);
        WalletRechargeFragment walletRechargeFragment = new WalletRechargeFragment();
        // Hands the current balance string to the recharge screen.
        walletRechargeFragment.setArguments(WalletRechargeFragment.toBundle(walletDetail.getMoney()));
        getChildFragmentManager().beginTransaction().replace(containerView.getId(), walletRechargeFragment).commitAllowingStateLoss();
        // After a payment result, hides the container and reruns initData, so both the balance and
        // the record list reload; pressing back only hides the container.
        walletRechargeFragment.setOnPayResultCallback(new Runnable() {
            @Override
            public void run() {
                containerView.removeAllViews();
                containerView.setVisibility(View.GONE);
                initData();
            }
        });
        walletRechargeFragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                containerView.removeAllViews();
                containerView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void initData() {
        getWalletDetail();
        getWalletRecordList();
    }

    /**
     * Sends no request when the stored token is empty; it only shows a login prompt.
     */
    private void getWalletDetail() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        ClientRequest.with().post(HostConstants.getWalletUserInfo, params, new Callback.PrepareCallback<String, ResultBody<WalletDetail>>() {

            @Override
            public ResultBody<WalletDetail> prepare(String result) throws Throwable {
                return WalletDetail.format(result);
            }

            @Override
            public void onSuccess(ResultBody<WalletDetail> result) {
                // A code of 1 means success and fills both text views; any other code shows the
                // server's message and leaves walletDetail unchanged.
                if (result.getCode() == 1) {
                    walletDetail = result.getData();
                    welfareCoinView.setText(walletDetail.getWelfare());
                    balanceView.setText(walletDetail.getMoney());
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastHelper.show("网络异常");
                LogHelper.e(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("网络异常");
                LogHelper.e(cex.getMessage());
            }
        });
    }


    @Override
    public void onRefresh() {
        // The state is set first so that paging picks the page and the reply handler knows whether
        // to replace the list.
        viewRefreshState = ViewRefreshState.Refresh;
        getWalletRecordList();
    }

    @Override
    public void onLoadmore() {
        // The LoadMore state makes the reply handler append rows instead of replacing them.
        viewRefreshState = ViewRefreshState.LoadMore;
        getWalletRecordList();
    }

    private void getWalletRecordList() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("token", token);
        // The page number comes from the state set by the caller, such as onRefresh, onLoadmore or
        // a filter pick.
        params.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));

        ClientRequest.with().post(HostConstants.getParkingList, params, new Callback.PrepareCallback<String, ResultBody<List<WalletRecordList>>>() {

            @Override
            public ResultBody<List<WalletRecordList>> prepare(String result) throws Throwable {
                return WalletRecordList.format(result);
            }

            @Override
            public void onSuccess(ResultBody<List<WalletRecordList>> result) {
                // Ends the header or footer animation before the result code is checked, so the
                // spinner stops even on a server-side failure.
                springView.onFinishFreshAndLoad();
                if (result.getCode() == 1) {
                    List<WalletRecordList> list = result.getData();
                    // Only LoadMore appends; Default, Refresh and Append all replace the list, so
                    // picking a filter shows fresh rows.
                    boolean isRefresh = viewRefreshState != ViewRefreshState.LoadMore;
                    adapter.setDataChanged(list, isRefresh);
                    if (isRefresh) {
                        // The empty-state view changes only on replacing loads; an empty load-more
                        // leaves the current rows and layout as they are.
                        if (!list.isEmpty()) {
                            layoutNoDataRoot.setVisibility(View.GONE);
                            springView.setVisibility(View.VISIBLE);
                        } else {
                            layoutNoDataRoot.setVisibility(View.VISIBLE);
                            tvNoData.setText("暂无数据");
                            springView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogHelper.e(ex.getMessage());
                springView.onFinishFreshAndLoad();
                // A failed load-more is reported as "no more"; for the other states the failure is
                // only logged.
                if (viewRefreshState == ViewRefreshState.LoadMore)
                    ToastHelper.show("没有更多了~");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

                LogHelper.e(cex.getMessage());
                springView.onFinishFreshAndLoad();
                if (viewRefreshState == ViewRefreshState.LoadMore)
                    ToastHelper.show("没有更多了~");
            }
        });
    }


    /**
     * Inflates a new content view and PopupWindow on every call, using the shared filterAdapter
     * for the rows.
     */
    private void showFilterWindow(TextView tvCondition) {
        View contentView = LayoutInflater.from(getActivity()).inflate(ResHelper.getLayout(getActivity(), "xt_popwind_wallet_type"), null);
        ListView listView = ResHelper.findViewById(contentView, "list");
        listView.setAdapter(filterAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Pair<String, String> item = filterAdapter.getItem(position);
                // The Append state makes the following request replace the list, because the
                // success handler treats anything other than LoadMore as a refresh.
                viewRefreshState = ViewRefreshState.Append;
                tvCondition.setText(item.first);

                // The code must be set before getWalletRecordList runs, since that method reads
                // the field to build its parameters.
                code = item.second;
                getWalletRecordList();
                dismissFilterWindow();
            }
        });
        popWnd = new PopupWindow(getActivity());
        popWnd.setOutsideTouchable(false);
        popWnd.setContentView(contentView);
        // The popup matches the filter label's width and drops down from it, shifted 20 pixels
        // left and 30 pixels up.
        popWnd.setWidth(tvCondition.getWidth());
        popWnd.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Color value 0 gives a fully transparent background.
        popWnd.setBackgroundDrawable(new ColorDrawable(0));
        popWnd.showAsDropDown(tvCondition, -20, -30);

        /* 监听弹框是否消失 */
        popWnd.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every way the popup can close leads here, whether an item pick, the label toggle
                // or dismissFilterWindow, so the flag and the arrow stay in step.
                isShowPopwind = false;
                setTextDrawbale(getDrawable("xt_wallet_down"), tvCondition);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Closes the popup so it does not stay on screen after this fragment's views are gone.
        super.onDestroyView();
        dismissFilterWindow();
    }

    private void dismissFilterWindow() {
        // Dismisses only a popup that exists and is showing, so calling this with no popup open
        // does nothing.
        if (popWnd != null && popWnd.isShowing()) popWnd.dismiss();
    }

    /**
     * 设置文字右边图标
     */
    private void setTextDrawbale(Drawable drawbale, TextView textView) {
        // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
        // drawable's minimum size first.
        drawbale.setBounds(0, 0, drawbale.getMinimumWidth(),
                drawbale.getMinimumHeight());
        textView.setCompoundDrawables(null, null, drawbale, null);
    }
}
