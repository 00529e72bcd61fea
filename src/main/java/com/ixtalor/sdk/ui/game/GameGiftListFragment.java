/*
 * Loads the user's gifts page by page into a pull-to-refresh list, lets a row claim its gift, and
 * reports row clicks to the host. The viewRefreshState field links a request to its response.
 * initData fetches in the Default state, while onRefresh and onLoadmore set the state and then
 * fetch. The page number comes from paging for that state, and the response replaces or appends
 * rows based on the same field. Claiming posts the gift id, updates that row, shows the key dialog
 * and notifies the host. modifyGameGiftReceiveStatus lets the host push a claim made on another
 * screen into the list.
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
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.GameGiftList;
import com.ixtalor.sdk.ui.game.adapter.GameGiftListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GameGiftListFragment extends BaseFragment implements SpringView.OnFreshListener {

    private SpringView springView;
    private RelativeLayout layoutNoDataRoot;
    private TextView tvNoData;

    /**
     * Maps the current refresh state to the page number sent with each list request.
     */
    private final PagingHelper paging = PagingHelper.create();
    private final GameGiftListAdapter adapter = new GameGiftListAdapter();

    /**
     * Set before each fetch and read again when its response arrives; Default and Refresh both
     * replace the rows, and only LoadMore appends.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;
    private Callback.Callable<GameGiftList> onItemClickCallback;

    /**
     * Takes no arguments, so the host learns that a claim succeeded but not which gift.
     */
    private Runnable onReceiveGiftCallback;
    private LoadingDialogWrapper loadingDialog;

    public void setOnReceiveGiftCallback(Runnable callback) {
        this.onReceiveGiftCallback = callback;
    }

    public void setOnItemClickCallback(Callback.Callable<GameGiftList> callback) {
        this.onItemClickCallback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_game_gift";
    }

    @Override
    protected void initView(View view) {
        loadingDialog = LoadingDialogWrapper.create(getActivity());

        layoutNoDataRoot = findViewById(view, "xt_layout_no_data_root");
        tvNoData = findViewById(view, "xt_tv_no_data");

        springView = findViewById(view, "xt_gift_spring_view");
        // The fragment itself handles the pull-down and load-more gestures through onRefresh and
        // onLoadmore.
        springView.setListener(this);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setHeader(new SimpleHeader(getActivity()));
        springView.setFooter(new SimpleFooter(getActivity()));

        ListView listView = findViewById(view, "xt_gift_list_view");
        listView.setAdapter(adapter);
        // The adapter reports the row position with the gift, so the success handler can update
        // that exact row.
        adapter.setOnReceiveGiftCallback(new Callback.Callable<Pair<Integer, GameGiftList>>() {
            @Override
            public void call(Pair<Integer, GameGiftList> result) {
                receiveGift(result.first, result.second);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(onItemClickCallback != null){
                    onItemClickCallback.call(adapter.getItem(position));
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The first load runs with the state still Default, so it is treated as a refresh.
        getGameGiftList();
    }

    @Override
    public void onRefresh() {
        viewRefreshState = ViewRefreshState.Refresh;
        getGameGiftList();
    }

    @Override
    public void onLoadmore() {
        viewRefreshState = ViewRefreshState.LoadMore;
        getGameGiftList();
    }

    private void getGameGiftList() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            // Stops the refresh and load indicators even though no request is sent, so they do not
            // stay spinning.
            springView.onFinishFreshAndLoad();
            ToastHelper.show("请先登录");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));
        ClientRequest.with().post(HostConstants.getGiftList, params, new Callback.PrepareCallback<String, ResultBody<Pair<Integer, List<GameGiftList>>>>() {
            @Override
            public ResultBody<Pair<Integer, List<GameGiftList>>> prepare(String response) throws Throwable {
                LogHelper.e("礼包列表：" + response);
                // Parsing is delegated to GameGiftList.format; only the list in the pair's second
                // slot is used below.
                return GameGiftList.format(response);
            }

            @Override
            public void onSuccess(ResultBody<Pair<Integer, List<GameGiftList>>> result) {
                // Indicators are stopped before the result code is checked, so they end for any
                // code.
                springView.onFinishFreshAndLoad();
                if (result.getCode() == 1) {
                    List<GameGiftList> list = result.getData().second;
                    // For example, the initial load and a pull-down both replace the rows, while a
                    // load-more appends to them.
                    boolean isRefresh = viewRefreshState != ViewRefreshState.LoadMore;
                    adapter.setDataChanged(list, isRefresh);
                    if (isRefresh) {
                        // The empty view is toggled only on refresh, so an empty load-more page
                        // keeps the rows already shown.
                        if (!list.isEmpty()) {
                            layoutNoDataRoot.setVisibility(View.GONE);
                            springView.setVisibility(View.VISIBLE);
                        } else {
                            layoutNoDataRoot.setVisibility(View.VISIBLE);
                            springView.setVisibility(View.GONE);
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
                // A failed load-more keeps the existing rows; a failed initial load or refresh
                // swaps the list for the no-data view with a network message.
                if (viewRefreshState != ViewRefreshState.LoadMore) {
                    layoutNoDataRoot.setVisibility(View.VISIBLE);
                    springView.setVisibility(View.GONE);
                    tvNoData.setText("网络异常");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException ex) {
                springView.onFinishFreshAndLoad();
                LogHelper.e(ex.getMessage());
                if (viewRefreshState != ViewRefreshState.LoadMore) {
                    layoutNoDataRoot.setVisibility(View.VISIBLE);
                    springView.setVisibility(View.GONE);
                    tvNoData.setText("网络异常");
                }
            }
        });
    }

    /**
     * position is final because the anonymous callback reads it after the response arrives.
     */
    private void receiveGift(final int position, GameGiftList gameGift) {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("gift_id", String.valueOf(gameGift.getId()));
        // Shown before the post and dismissed in the success, error and cancel paths.
        loadingDialog.show();
        ClientRequest.with().post(HostConstants.getGiftCode, params, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String response) throws Throwable {
                LogHelper.e("领取礼包：" + response);
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                if(jsonObject.has("data") && jsonObject.optJSONObject("data") != null){
                    String giftKey = jsonObject.optJSONObject("data").optString("key");
                    return ResultBody.create(giftKey, code, msg);
                }
                return ResultBody.create(code, msg);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                loadingDialog.dismiss();
                if (result.getCode() == 1) {
                    // The key is written to the adapter's own item at position, which must still
                    // point at the clicked row.
                    adapter.getItem(position).setKey(result.getData());
                    // Marks that row as received in the adapter, by position.
                    adapter.setGiftReceiveStatus(position);
                    GameGiftReceiveDialog.getInstance(getChildFragmentManager(), result.getData());
                    if (onReceiveGiftCallback != null) {
                        onReceiveGiftCallback.run();
                    }
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastHelper.show("网络异常");
                LogHelper.e(ex.getMessage());
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException ex) {
                ToastHelper.show("网络异常");
                LogHelper.e(ex.getMessage());
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Takes a gift object instead of a position, for claims made elsewhere, such as the detail
     * screen's receive callback.
     */
    public void modifyGameGiftReceiveStatus(GameGiftList gameGiftList) {
        adapter.setGiftReceiveStatus(gameGiftList);
    }
}
