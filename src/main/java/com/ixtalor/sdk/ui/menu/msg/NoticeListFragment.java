/*
 * Shows a paged list of notices with pull-to-refresh and load-more through a SpringView. initData,
 * onRefresh and onLoadmore all go through getNoticeList. The shared viewRefreshState field chooses
 * which page PagingHelper supplies and tells the reply handler whether the result counts as a
 * refresh. Every reply path, and the not-logged-in exit, ends the spring's refresh or load
 * animation. When a first load or refresh returns nothing or fails, the list is swapped for an
 * empty-state layout. Item clicks are passed to the callback given to getDefault, and the item is
 * marked read in the adapter.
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
import com.ixtalor.sdk.ui.data.model.NoticeList;
import com.ixtalor.sdk.ui.menu.msg.adapter.NoticeListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeListFragment extends BaseFragment implements SpringView.OnFreshListener {

    /**
     * Page counter; which page number each refresh state maps to is decided inside PagingHelper.
     */
    private final PagingHelper paging = PagingHelper.create();
    private final NoticeListAdapter adapter = new NoticeListAdapter();

    private RelativeLayout layoutNoDataRoot;
    private TextView tvNoData;
    private SpringView xt_notice_spring;

    /**
     * Starts as Default, which counts as a refresh below, so the first load from initData replaces
     * data and updates the empty state. initData does not reset it.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;
    private Callback.Callable<NoticeList> onItemClickCallback;

    /**
     * Factory and only way to set the click callback, since the setter is private.
     */
    public static NoticeListFragment getDefault(Callback.Callable<NoticeList> callback) {
        final NoticeListFragment fragment = new NoticeListFragment();
        fragment.setOnItemClickCallback(callback);
        return fragment;
    }

    private void setOnItemClickCallback(Callback.Callable<NoticeList> callback) {
        this.onItemClickCallback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_notice_list";
    }

    @Override
    protected void initView(View view) {
        xt_notice_spring = (SpringView) findViewById(view, "xt_notice_spring");
        ListView xt_notice_list = (ListView) findViewById(view, "xt_notice_list");
        xt_notice_list.setAdapter(adapter);

        layoutNoDataRoot = (RelativeLayout) findViewById(view, "xt_layout_no_data_root");
        tvNoData = (TextView) findViewById(view, "xt_tv_no_data");
        ImageView ivNoDataIcon = (ImageView) findViewById(view, "xt_iv_no_data_icon");
        ivNoDataIcon.setImageResource(getDrawableId("xt_no_data_msg"));

        xt_notice_spring.setListener(this);
        xt_notice_spring.setType(SpringView.Type.FOLLOW);
        xt_notice_spring.setHeader(new SimpleHeader(getActivity()));
        xt_notice_spring.setFooter(new SimpleFooter(getActivity()));

        xt_notice_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The callback receives the item before the adapter marks that position read; with
                // a null callback the item is still marked read.
                if (onItemClickCallback != null)
                    onItemClickCallback.call(adapter.getItem(position));
                adapter.setMsgReadStatus(position);
            }
        });
    }

    @Override
    protected void initData() {
        getNoticeList();
    }


    @Override
    public void onRefresh() {
        // The state is stored in the field and read again when the reply arrives, not captured per
        // request.
        viewRefreshState = ViewRefreshState.Refresh;
        getNoticeList();
    }

    @Override
    public void onLoadmore() {
        viewRefreshState = ViewRefreshState.LoadMore;
        getNoticeList();
    }

    private void getNoticeList() {
        final String token = AccountManager.with().getToken();
        final String uid = AccountManager.with().getUid();
        // Both token and uid are required; the spring is still finished so the pull gesture does
        // not stay in its loading state when no request is sent.
        if (TextHelper.isEmpty(token) || TextHelper.isEmpty(uid)) {
            xt_notice_spring.onFinishFreshAndLoad();
            ToastHelper.show("请先登录");
            return;
        }
        final int page = paging.getCurrentPage(viewRefreshState);

        final Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // The user id is sent under the key "user_play".
        params.put("user_play", uid);
        params.put("page", String.valueOf(page));

        ClientRequest.with().post(HostConstants.getMessageList, params, new Callback.PrepareCallback<String, ResultBody<List<NoticeList>>>() {
            @Override
            public ResultBody<List<NoticeList>> prepare(String rawResult) throws Throwable {
                return NoticeList.format(rawResult);
            }

            @Override
            public void onSuccess(ResultBody<List<NoticeList>> result) {
                // Finished before the code check so the indicator stops on both success and
                // server-side failure.
                xt_notice_spring.onFinishFreshAndLoad();

                if (result.getCode() == 1) {
                    final List<NoticeList> noticeList = result.getData();
                    // Default and Refresh both count as a refresh; only LoadMore passes false to
                    // the adapter and skips the empty-state check, so an empty later page leaves
                    // the current list visible.
                    final boolean isRefresh = viewRefreshState != ViewRefreshState.LoadMore;

                    adapter.setDataChanged(result.getData(), isRefresh);

                    if (isRefresh) {
                        if (!noticeList.isEmpty()) {
                            layoutNoDataRoot.setVisibility(View.GONE);
                            xt_notice_spring.setVisibility(View.VISIBLE);
                        } else {
                            layoutNoDataRoot.setVisibility(View.VISIBLE);
                            tvNoData.setText("您还没有消息哦");
                            xt_notice_spring.setVisibility(View.GONE);
                        }
                    }

                } else {
                    // On a non-1 code only the server message is shown and the list and empty
                    // state stay as they were.
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                xt_notice_spring.onFinishFreshAndLoad();
                LogHelper.e(ex.getMessage());

                // A failed first load or refresh shows the same empty-state text as an empty
                // result; a failed load-more keeps the list already shown.
                if (viewRefreshState != ViewRefreshState.LoadMore) {
                    layoutNoDataRoot.setVisibility(View.VISIBLE);
                    xt_notice_spring.setVisibility(View.GONE);
                    tvNoData.setText("您还没有消息哦");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                xt_notice_spring.onFinishFreshAndLoad();
                LogHelper.e(cex.getMessage());

                // Cancellation is handled exactly like an error, including the empty-state switch
                // outside load-more.
                if (viewRefreshState != ViewRefreshState.LoadMore){
                    layoutNoDataRoot.setVisibility(View.VISIBLE);
                    xt_notice_spring.setVisibility(View.GONE);
                    tvNoData.setText("您还没有消息哦");
                }
            }
        });
    }
}
