/*
 * Shows a paged list of the signed-in user's feedback items and their replies, loaded from the
 * server with pull-to-refresh and pull-to-load-more. The SpringView's pull gestures call onRefresh
 * or onLoadmore, which record the kind of load in viewRefreshState and then call getFeedBackList;
 * initData makes the first call while the state is still Default. getFeedBackList posts the token,
 * uid and page number, parses the reply with FeedBackList.format, and hands the rows to the
 * adapter. Tapping a row passes that item to the callback given to getDefault or
 * setOnItemClickCallback.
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
import com.ixtalor.sdk.ui.data.model.FeedBackList;
import com.ixtalor.sdk.ui.menu.msg.adapter.FeedBackListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息中心-回复列表
 */
public class FeedBackListFragment extends BaseFragment implements SpringView.OnFreshListener {
    /**
     * Turns viewRefreshState into the page number sent with each request.
     */
    private final PagingHelper paging = PagingHelper.create();
    private final FeedBackListAdapter adapter = new FeedBackListAdapter();
    private SpringView xt_feedback_spring;
    private RelativeLayout layoutNoDataRoot;
    private TextView tvNoData;
    private Callback.Callable<FeedBackList> onItemClickCallback;
    /**
     * Starts as Default, so the first load from initData takes the non-LoadMore paths, which
     * choose between the list and the empty view; once changed by a gesture it never returns to
     * Default.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;

    /**
     * Creates the fragment with its row-click callback already set; the callback may be null, in
     * which case taps only mark rows read.
     */
    public static FeedBackListFragment getDefault(Callback.Callable<FeedBackList> callback) {
        FeedBackListFragment fragment = new FeedBackListFragment();
        fragment.setOnItemClickCallback(callback);
        return fragment;
    }

    public void setOnItemClickCallback(Callback.Callable<FeedBackList> callback) {
        onItemClickCallback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_feedback_list";
    }

    @Override
    protected void initView(View view) {
        xt_feedback_spring = findViewById(view, "xt_feedback_spring");
        ListView xt_feedback_list = findViewById(view, "xt_feedback_list");
        xt_feedback_list.setAdapter(adapter);
        layoutNoDataRoot = findViewById(view, "xt_layout_no_data_root");
        tvNoData = findViewById(view, "xt_tv_no_data");
        ImageView ivNoDataIcon = findViewById(view, "xt_iv_no_data_icon");
        ivNoDataIcon.setImageResource(getDrawableId("xt_no_data_msg"));
        xt_feedback_spring.setListener(this);
        xt_feedback_spring.setType(SpringView.Type.FOLLOW);
        xt_feedback_spring.setHeader(new SimpleHeader(getActivity()));
        xt_feedback_spring.setFooter(new SimpleFooter(getActivity()));
        xt_feedback_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogHelper.e("点击了第" + position + "个");
                FeedBackList feedBack = adapter.getItem(position);
                // Rows with status 0 have no reply yet, as the toast says, so they neither reach
                // the callback nor get marked read.
                if (feedBack.getStatus() == 0) {
                    ToastHelper.show("该问题暂无回复！");
                    return;
                }
                if (onItemClickCallback != null) {
                    onItemClickCallback.call(feedBack);
                }
                // Runs after the callback, and also when no callback is set.
                adapter.setMsgReadStatus(position);
            }
        });
    }

    @Override
    protected void initData() {
        getFeedBackList();
    }

    @Override
    public void onRefresh() {
        viewRefreshState = ViewRefreshState.Refresh;
        getFeedBackList();
    }

    @Override
    public void onLoadmore() {
        viewRefreshState = ViewRefreshState.LoadMore;
        getFeedBackList();
    }

    private void getFeedBackList() {
        String uid = AccountManager.with().getUid();
        String token = AccountManager.with().getToken();
        // Without both credentials no request is sent; finishing the spring here stops a pull
        // animation that triggered this call from running on.
        if (TextHelper.isEmpty(token) || TextHelper.isEmpty(uid)) {
            xt_feedback_spring.onFinishFreshAndLoad();
            ToastHelper.show("请先登录");
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("user_play", uid);
        // The page number depends on whether this is a refresh or a load-more, via PagingHelper.
        map.put("page",String.valueOf(paging.getCurrentPage(viewRefreshState)));
        ClientRequest.with().post(HostConstants.getFeedBack, map, new Callback.PrepareCallback<String, ResultBody<List<FeedBackList>>>() {
            @Override
            public ResultBody<List<FeedBackList>> prepare(String s) throws Throwable {
                return FeedBackList.format(s);
            }

            @Override
            public void onSuccess(ResultBody<List<FeedBackList>> result) {
                // Each outcome (success, error, cancel) first ends the header or footer animation,
                // before any early return.
                xt_feedback_spring.onFinishFreshAndLoad();
                // Any code other than 1 is a server-side failure: its message is shown and the
                // list and empty view stay as they were.
                if (result.getCode() != 1) {
                    ToastHelper.show(result.getMsg());
                    return;
                }
                List<FeedBackList> data = result.getData();
                // The second argument is true for Default and Refresh loads and false for
                // LoadMore.
                adapter.setDataChanged(result.getData(), viewRefreshState != ViewRefreshState.LoadMore);
                // Only a first load or refresh chooses between the empty view and the list; an
                // empty load-more page leaves the current list on screen.
                if (viewRefreshState != ViewRefreshState.LoadMore) {
                    if (data.isEmpty()) {
                        layoutNoDataRoot.setVisibility(View.VISIBLE);
                        xt_feedback_spring.setVisibility(View.GONE);
                        tvNoData.setText("您还没有消息哦");
                    } else {
                        layoutNoDataRoot.setVisibility(View.GONE);
                        xt_feedback_spring.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A failed first load or refresh swaps the list for the empty view with the same
                // text as an empty result; a failed load-more changes nothing visible.
                xt_feedback_spring.onFinishFreshAndLoad();
                LogHelper.e(throwable.getMessage());
                if (viewRefreshState != ViewRefreshState.LoadMore) {
                    layoutNoDataRoot.setVisibility(View.VISIBLE);
                    xt_feedback_spring.setVisibility(View.GONE);
                    tvNoData.setText("您还没有消息哦");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                // A cancelled request gets the same handling as onError.
                xt_feedback_spring.onFinishFreshAndLoad();
                LogHelper.e(e.getMessage());
                if (viewRefreshState != ViewRefreshState.LoadMore) {
                    layoutNoDataRoot.setVisibility(View.VISIBLE);
                    xt_feedback_spring.setVisibility(View.GONE);
                    tvNoData.setText("您还没有消息哦");
                }
            }
        });
    }
}
