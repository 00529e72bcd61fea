/*
 * Shows a paged, pull-to-refresh list of game activities loaded by a POST request, and passes item
 * clicks and rebate-apply taps to callbacks the caller sets. initView wires the SpringView header,
 * footer and listener and binds the ListView to the adapter. initData, onRefresh and onLoadmore
 * each set viewRefreshState and then call getActivityList. The response handlers read that same
 * shared state to decide whether to replace or append rows and whether to show the list or the
 * no-data layout.
 */
package com.ixtalor.sdk.ui.game;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.PagingHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewRefreshState;
import com.ixtalor.sdk.core.widget.spring.SimpleFooter;
import com.ixtalor.sdk.core.widget.spring.SimpleHeader;
import com.ixtalor.sdk.core.widget.spring.SpringView;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.model.GameActivityList;
import com.ixtalor.sdk.ui.game.adapter.GameActivityListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameActivityListFragment extends BaseFragment implements SpringView.OnFreshListener {

    /**
     * Created once per fragment, so paging carries over across refreshes and load-more requests
     * for this instance.
     */
    private final PagingHelper paging;
    private final GameActivityListAdapter adapter;

    private RelativeLayout layoutNoDataRoot;
    private SpringView springView;

    /**
     * Tells which kind of load is in flight. It is written just before each request and read again
     * when the response arrives, so a second gesture before that response changes how the earlier
     * response is applied.
     */
    private ViewRefreshState viewRefreshState;
    private Callback.Callable<GameActivityList> onItemClickCallback;
    private Callback.Callable<GameActivityList> onItemRebateApplyCallback;

    public GameActivityListFragment() {
        super();
        this.paging = PagingHelper.create();
        this.adapter = new GameActivityListAdapter();
        this.viewRefreshState = ViewRefreshState.Default;
    }

    /**
     * Sets only the click callback; the rebate-apply callback stays null until
     * setOnItemRebateApplyCallback is called.
     */
    public static GameActivityListFragment getDefault(Callback.Callable<GameActivityList> onItemClickCallback) {
        GameActivityListFragment fragment = new GameActivityListFragment();
        fragment.setOnItemClickCallback(onItemClickCallback);
        return fragment;
    }

    public void setOnItemClickCallback(Callback.Callable<GameActivityList> onItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback;
    }

    public void setOnItemRebateApplyCallback(Callback.Callable<GameActivityList> onItemRebateApplyCallback) {
        this.onItemRebateApplyCallback = onItemRebateApplyCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_activity_list";
    }

    @Override
    protected void initView(View root) {
        layoutNoDataRoot = (RelativeLayout) findViewById(
                root,
                "xt_layout_no_data_root"
        );

        springView = (SpringView) findViewById(
                root,
                "xt_movable_spring_view"
        );
        springView.setType(SpringView.Type.FOLLOW);
        springView.setHeader(new SimpleHeader(getActivity()));
        springView.setFooter(new SimpleFooter(getActivity()));
        springView.setListener(this);

        ListView mListView = (ListView) findViewById(
                root,
                "xt_movable_list_view"
        );
        mListView.setDivider(new ColorDrawable(Color.parseColor("#FFD8D8D8")));
        mListView.setDividerHeight(DisplayHelper.dp2px(
                getActivity(),
                0.2f
        ));
        mListView.setAdapter(adapter);
        // The wrapper reads the field at tap time, so a rebate callback set after initView still
        // takes effect, and while it is null a tap does nothing.
        adapter.setOnRebateApplyCallback(new Callback.Callable<GameActivityList>() {
            @Override
            public void call(GameActivityList model) {
                if (onItemRebateApplyCallback != null) {
                    onItemRebateApplyCallback.call(model);
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's model is looked up before the null check; when no click
                // callback is set, the tap is dropped.
                GameActivityList model = adapter.getItem(position);
                if (onItemClickCallback != null) {
                    onItemClickCallback.call(model);
                }
            }
        });
    }

    @Override
    protected void initData() {
        this.viewRefreshState = ViewRefreshState.Default;
        getActivityList();
    }

    @Override
    public void onRefresh() {
        this.viewRefreshState = ViewRefreshState.Refresh;
        getActivityList();
    }

    @Override
    public void onLoadmore() {
        this.viewRefreshState = ViewRefreshState.LoadMore;
        getActivityList();
    }

    private void getActivityList() {
        Map<String, String> params = new HashMap<>();
        // The page number comes from PagingHelper and depends on the current refresh state, so the
        // same method serves first load, refresh and load-more.
        params.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));

        ClientRequest.with().post(HostConstants.getActivityList, params, new Callback.PrepareCallback<String, ResultBody<List<GameActivityList>>>() {

            @Override
            public ResultBody<List<GameActivityList>> prepare(String rawResult) throws Throwable {
                // Turns the raw response string into a ResultBody before onSuccess sees it.
                return GameActivityList.format(rawResult);
            }

            @Override
            public void onSuccess(ResultBody<List<GameActivityList>> result) {
                // Stops the header or footer animation first, whatever the outcome.
                springView.onFinishFreshAndLoad();
                // Code 1 counts as success. On any other code, a failed load-more only shows the
                // server message and keeps the rows already loaded, while a failed first load or
                // refresh swaps the list for the no-data layout.
                if (result.getCode() == 1) {
                    // Default and Refresh replace every row and show the list again, which also
                    // undoes a no-data state left by an earlier failure.
                    if (viewRefreshState != ViewRefreshState.LoadMore) {
                        adapter.setData(result.getData());
                        layoutNoDataRoot.setVisibility(View.GONE);
                        springView.setVisibility(View.VISIBLE);
                    } else {
                        // Load-more appends the new page and leaves visibility as it is.
                        adapter.addData(result.getData());
                    }
                } else {
                    if (viewRefreshState == ViewRefreshState.LoadMore) {
                        ToastHelper.show(result.getMsg());
                    } else {
                        layoutNoDataRoot.setVisibility(View.VISIBLE);
                        springView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Unlike a non-1 code, an error hides the list even during load-more, so rows
                // already loaded are hidden behind the no-data layout.
                layoutNoDataRoot.setVisibility(View.VISIBLE);
                springView.onFinishFreshAndLoad();
                springView.setVisibility(View.GONE);
                LogHelper.e(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // Cancellation is handled exactly like an error: the list is hidden, the animation
                // stops, and the message is logged.
                layoutNoDataRoot.setVisibility(View.VISIBLE);
                springView.onFinishFreshAndLoad();
                springView.setVisibility(View.GONE);
                LogHelper.e(cex.getMessage());
            }

        });
    }

}
