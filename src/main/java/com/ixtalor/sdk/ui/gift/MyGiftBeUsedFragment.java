/*
 * Lists the user's usable gifts with pull-to-refresh and load-more, requesting pages from the
 * gift-list endpoint with type "2". The viewRefreshState field records what started the current
 * request, whether the initial load, a refresh or a load-more. getGiftBoxList reads it to choose
 * the page number through PagingHelper, and the response callback reads it again to finish the
 * matching indicator and to decide whether to replace or append rows. Because all three entry
 * points write the same field before requesting, a response is handled with the state of the
 * latest trigger.
 */
package com.ixtalor.sdk.ui.gift;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.PagingHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ViewRefreshState;
import com.ixtalor.sdk.core.widget.refresh.RefreshViewLayout;
import com.ixtalor.sdk.core.widget.refresh.api.RefreshLayout;
import com.ixtalor.sdk.core.widget.refresh.listener.OnRefreshLoadMoreListener;
import com.ixtalor.sdk.ui.auth.TokenExceedAlertDialog;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.GiftBean;
import com.ixtalor.sdk.ui.gift.adapter.MyGiftBeUsedAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyGiftBeUsedFragment extends BaseFragment
        implements OnRefreshLoadMoreListener {

    /**
     * Supplies the page number sent with each request, derived from the current refresh state.
     */
    private final PagingHelper paging = PagingHelper.create();
    private final MyGiftBeUsedAdapter adapter = new MyGiftBeUsedAdapter();
    private RefreshViewLayout refreshViewLayout;
    private RelativeLayout layoutNoDataRoot;
    private TextView tvNoData;
    /**
     * Written just before every request and read in the response callback, so it must not change
     * between those two points for a given request.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_gift_list";
    }

    @Override
    protected void initView(View view) {
        refreshViewLayout = (RefreshViewLayout) findViewById(view,
                "xt_my_gift_spring");
        refreshViewLayout.setOnRefreshLoadMoreListener(this);
        layoutNoDataRoot = (RelativeLayout) findViewById(view,
                "xt_layout_no_data_root");
        tvNoData = (TextView) findViewById(view,
                "xt_tv_no_data");
        ListView listView = (ListView) findViewById(view,
                "xt_my_gift_list");
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // Without a token, a token-expired dialog is shown and nothing is requested, so the list
        // stays empty.
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }
        // Resetting to Default makes the first load replace the adapter data and lets the
        // empty-state layout appear.
        viewRefreshState = ViewRefreshState.Default;
        getGiftBoxList();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        viewRefreshState = ViewRefreshState.Refresh;
        getGiftBoxList();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        viewRefreshState = ViewRefreshState.LoadMore;
        getGiftBoxList();
    }

    private void getGiftBoxList() {
        String token = AccountManager.with().getToken();
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("type", "2");
        // The page depends on viewRefreshState, so every caller sets the state before calling this
        // method.
        params.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));
        ClientRequest.with()
                .post(HostConstants.getMyGiftList, params,
                        new Callback.PrepareCallback<String, ResultBody<List<GiftBean>>>() {

                            @Override
                            public ResultBody<List<GiftBean>> prepare(String prepare) throws Throwable {
                                JSONObject jsonObject = new JSONObject(prepare);
                                int code = jsonObject.optInt("code");
                                String msg = jsonObject.optString("msg");
                                // The list is parsed only for code 1. Any other code yields a
                                // result with just the code and the message.
                                if (code == 1) {
                                    JSONObject data = jsonObject.optJSONObject("data");
                                    // A missing "data" object leaves an empty array. A missing
                                    // "list" gives null, which the loop bound below turns into
                                    // zero iterations.
                                    JSONArray jsonArray = new JSONArray();
                                    if (data != null) {
                                        jsonArray = data.optJSONArray("list");
                                    }
                                    List<GiftBean> dataList = new ArrayList<>();
                                    for (int i = 0; i < (jsonArray != null ? jsonArray.length() : 0); i++) {
                                        GiftBean data2 = new GiftBean();
                                        JSONObject item = jsonArray.optJSONObject(i);
                                        data2.setId(item.optInt("id"));
                                        data2.setName(item.optString("name"));
                                        data2.setGame_icon(item.optString("icon"));
                                        data2.setGame_name(item.optString("gamename"));
                                        data2.setKey(item.optString("key"));
                                        data2.setStarttime(item.optString("starttime"));
                                        data2.setEndtime(item.optString("endtime"));
                                        data2.setGame_id(item.optInt("game_id"));
                                        data2.setInstructions(item.optString("Instructions"));
                                        data2.setContent(item.optString("content"));
                                        dataList.add(data2);
                                    }
                                    return ResultBody.create(dataList, code, msg);
                                } else {
                                    return ResultBody.create(code, msg);
                                }
                            }

                            @Override
                            public void onSuccess(ResultBody<List<GiftBean>> result) {
                                if (result.getCode() == 1) {
                                    // The indicator is finished with the current state and a flag
                                    // for whether this page came back empty.
                                    refreshViewLayout.finish(
                                            viewRefreshState,
                                            result.getData().isEmpty());
                                    // Load-more appends the page to the rows already shown, while
                                    // Default and Refresh replace the rows.
                                    adapter.setDataChanged(result.getData(),
                                            viewRefreshState != ViewRefreshState.LoadMore);
                                    // The no-data panel appears only on an initial load with zero
                                    // items. An empty refresh clears the adapter but keeps the
                                    // list area visible.
                                    if (viewRefreshState == ViewRefreshState.Default
                                            && result.getData().isEmpty()) {
                                        refreshViewLayout.setVisibility(View.GONE);
                                        layoutNoDataRoot.setVisibility(View.VISIBLE);
                                        tvNoData.setText("暂无可用礼包");
                                    } else {
                                        refreshViewLayout.setVisibility(View.VISIBLE);
                                        layoutNoDataRoot.setVisibility(View.GONE);
                                    }
                                } else {
                                    // For codes other than 1, as for errors and cancellations
                                    // below, only the indicator is stopped and the adapter data is
                                    // not touched.
                                    refreshViewLayout.finish(viewRefreshState);
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                refreshViewLayout.finish(viewRefreshState);
                            }

                            @Override
                            public void onCancelled(Callback.CancelledException cex) {
                                refreshViewLayout.finish(viewRefreshState);
                            }

                        });
    }

}
