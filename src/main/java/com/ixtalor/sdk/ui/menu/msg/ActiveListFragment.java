/*
 * Lists activity messages page by page, with pull-to-refresh and load-more driven by a SpringView.
 * Each gesture records its kind in viewRefreshState before calling getActiveList. The page number
 * is derived from that state, and the response handlers read it to decide whether to replace or
 * extend the list and whether to show the empty view. Tapping an item hands it to an optional
 * callback and then marks it read in the adapter.
 */
package com.ixtalor.sdk.ui.menu.msg;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.ixtalor.sdk.ui.data.model.ActiveList;
import com.ixtalor.sdk.ui.menu.msg.adapter.ActiveListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActiveListFragment extends BaseFragment implements SpringView.OnFreshListener {

    /**
     * Asked once per request for the page number that matches the current refresh state.
     */
    private final PagingHelper paging = PagingHelper.create();

    private final ActiveListAdapter adapter = new ActiveListAdapter();

    private Callback.Callable<ActiveList> onItemClickCallback;

    /**
     * Starts as Default, so the first load from initData counts as a refresh in the response
     * handlers. The state is only changed by the two gestures, so a direct call to getActiveList
     * reuses whichever gesture came last.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;

    private SpringView xt_active_spring;
    private RelativeLayout layoutNoDataRoot;
    private TextView tvNoData;

    public static ActiveListFragment getDefault(Callback.Callable<ActiveList> onItemClickCallback) {
        ActiveListFragment fragment = new ActiveListFragment();
        fragment.setOnItemClickCallback(onItemClickCallback);
        return fragment;
    }

    public void setOnItemClickCallback(Callback.Callable<ActiveList> onItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_active_list";
    }

    @Override
    protected void initView(View root) {
        ListView xt_active_list = findViewById(root, "xt_active_list");
        xt_active_list.setAdapter(adapter);
        layoutNoDataRoot = findViewById(root, "xt_layout_no_data_root");
        tvNoData = findViewById(root, "xt_tv_no_data");
        ImageView ivNoDataIcon = findViewById(root, "xt_iv_no_data_icon");
        ivNoDataIcon.setImageResource(getDrawableId("xt_no_data_msg"));
        xt_active_spring = findViewById(root, "xt_active_spring");
        xt_active_spring.setListener(this);
        xt_active_spring.setType(SpringView.Type.FOLLOW);
        xt_active_spring.setHeader(new SimpleHeader(getActivity()));
        xt_active_spring.setFooter(new SimpleFooter(getActivity()));
        xt_active_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onItemClickCallback != null) {
                    // The callback receives the item before it is marked read.
                    onItemClickCallback.call(adapter.getItem(position));
                }
                adapter.setMsgReadStatus(position);
            }
        });
    }

    @Override
    protected void initData() {
        getActiveList();
    }

    @Override
    public void onRefresh() {
        // The state is set before the request because the asynchronous handlers read it when the
        // response arrives.
        viewRefreshState = ViewRefreshState.Refresh;
        getActiveList();
    }

    @Override
    public void onLoadmore() {
        viewRefreshState = ViewRefreshState.LoadMore;
        getActiveList();
    }

    public void getActiveList() {
        String uid = AccountManager.with().getUid();
        String token = AccountManager.with().getToken();
        // Both token and uid are required. The spring is finished first so a pull gesture's
        // indicator does not keep spinning.
        if (TextHelper.isEmpty(token) || TextHelper.isEmpty(uid)) {
            xt_active_spring.onFinishFreshAndLoad();
            ToastHelper.show("请先登录");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("user_play", uid);
        // The page value depends on viewRefreshState, so the state must already be set at this
        // point.
        map.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));
        ClientRequest.with().post(HostConstants.getSysActivity, map, new Callback.PrepareCallback<String, ResultBody<List<ActiveList>>>() {

            @Override
            public ResultBody<List<ActiveList>> prepare(String origin) throws Throwable {
                return ActiveList.format(origin);
            }

            @Override
            public void onSuccess(ResultBody<List<ActiveList>> result) {
                // Indicators are stopped for every response, whatever its code.
                xt_active_spring.onFinishFreshAndLoad();
                if (result.getCode() == 1) {
                    List<ActiveList> data = result.getData();
                    // Default and Refresh both count as a refresh; only LoadMore appends. For the
                    // initial load, Default makes isRefresh true, and the empty view is
                    // re-evaluated.
                    boolean isRefresh = viewRefreshState != ViewRefreshState.LoadMore;
                    adapter.setDataChanged(data, isRefresh);
                    // Visibility changes only on a refresh, so a load-more that returns an empty
                    // page keeps the existing list on screen.
                    if (isRefresh) {
                        if (!data.isEmpty()) {
                            layoutNoDataRoot.setVisibility(View.GONE);
                            xt_active_spring.setVisibility(View.VISIBLE);
                        } else {
                            layoutNoDataRoot.setVisibility(View.VISIBLE);
                            tvNoData.setText("您还没有消息哦");
                            xt_active_spring.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // A non-success code only shows the server message; the list and empty view
                    // stay as they were.
                    ToastHelper.show(result.getMsg());
                }
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                xt_active_spring.onFinishFreshAndLoad();
                LogHelper.e(ex.getMessage());
                // A failed refresh or initial load switches to the empty view with the no-messages
                // text. A failed load-more keeps the current list visible.
                if (viewRefreshState != ViewRefreshState.LoadMore) {
                    layoutNoDataRoot.setVisibility(View.VISIBLE);
                    xt_active_spring.setVisibility(View.GONE);
                    tvNoData.setText("您还没有消息哦");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                xt_active_spring.onFinishFreshAndLoad();
                LogHelper.e(cex.getMessage());
                // Mirrors onError: cancellation is handled as a failed request.
                if (viewRefreshState != ViewRefreshState.LoadMore) {
                    layoutNoDataRoot.setVisibility(View.VISIBLE);
                    xt_active_spring.setVisibility(View.GONE);
                    tvNoData.setText("您还没有消息哦");
                }
            }
        });
    }
}
