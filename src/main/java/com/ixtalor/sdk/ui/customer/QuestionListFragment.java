/*
 * Lists the questions of one category page by page, with pull-to-refresh and load-more through a
 * SpringView, and opens a tapped question's detail in an overlay container. initData reads the
 * category from the arguments, keeps its id, titles the toolbar and loads the first page.
 * viewRefreshState is shared by the listener callbacks and the request: it decides which page
 * PagingHelper returns and whether the adapter is told to replace or append. The toolbar's back
 * button runs the callback set by the parent page.
 */
package com.ixtalor.sdk.ui.customer;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.PagingHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewRefreshState;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.core.widget.spring.SimpleFooter;
import com.ixtalor.sdk.core.widget.spring.SimpleHeader;
import com.ixtalor.sdk.core.widget.spring.SpringView;
import com.ixtalor.sdk.ui.customer.adapter.QuestionListAdapter;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.QuestionList;
import com.ixtalor.sdk.ui.data.model.QuestionTypeList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 问题列表页面
 */
public class QuestionListFragment extends BaseFragment
        implements SpringView.OnFreshListener{
    private static final String EXTRA_QUESTION_TYPE = "question_type";
    private Runnable onBackCallback;
    private MaterialToolBar toolBar;
    /**
     * Page numbers come from this helper, which is given the current refresh state on each
     * request.
     */
    private final PagingHelper paging = PagingHelper.create();
    private final QuestionListAdapter adapter = new QuestionListAdapter();
    private SpringView springView;
    private FrameLayout containerView;
    /**
     * Starts as Default for the first load. onRefresh and onLoadmore overwrite it before each
     * request, and it is never reset afterwards, so it keeps the last pull direction.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;
    /**
     * Category id sent as type_id. It stays 0 if no category arrived.
     */
    private int id;

    public static Bundle toBundle(QuestionTypeList list){
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_QUESTION_TYPE, list);
        return bundle;
    }

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_question_list";
    }

    @Override
    protected void initView(View v) {
        toolBar = findViewById(v, "question_list_toolbar");
        toolBar.setTitleSize(16);
        toolBar.setTitleCentered(false);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != onBackCallback) {
                    onBackCallback.run();
                }
            }
        });
        containerView = findViewById(v, "xt_question_container");
        springView = findViewById(v, "xt_question_info_spring_view");
        springView.setType(SpringView.Type.FOLLOW);
        springView.setHeader(new SimpleHeader(getActivity()));
        springView.setFooter(new SimpleFooter(getActivity()));
        // This fragment receives the pull-down and pull-up events through onRefresh and
        // onLoadmore.
        springView.setListener(this);
        ListView mListView = findViewById(v, "xt_question_info_list_view");
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                containerView.setVisibility(View.VISIBLE);
                QuestionList item = adapter.getItem(position);
                QuestionDetailFragment fragment = new QuestionDetailFragment();
                fragment.setArguments(QuestionDetailFragment.toBundle(item));
                // Without a tag, replace still swaps out any fragment the container already holds,
                // so only one detail page is attached at a time.
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(containerView.getId(), fragment)
                        .commitAllowingStateLoss();
                fragment.setOnBackCallback(new Runnable() {
                    @Override
                    public void run() {
                        // Hiding and emptying the container returns the user to the question list.
                        containerView.setVisibility(View.GONE);
                        containerView.removeAllViews();
                    }
                });
            }
        });
    }

    @Override
    protected void initData() {
        Bundle arguments = getArguments() != null ? getArguments() : Bundle.EMPTY;
        QuestionTypeList list = arguments.getParcelable(EXTRA_QUESTION_TYPE);
        // With no category, the title stays unset and no first load runs. A later pull still sends
        // a request with type_id 0.
        if (null == list) return;
        id = list.getId();
        toolBar.setTitle(list.getTypename());
        getQuestionDetail();
    }

    @Override
    public void onRefresh() {
        viewRefreshState = ViewRefreshState.Refresh;
        getQuestionDetail();
    }

    @Override
    public void onLoadmore() {
        viewRefreshState = ViewRefreshState.LoadMore;
        getQuestionDetail();
    }

    /**
     * 获取问题列表
     */
    private void getQuestionDetail() {
        // The page number depends on viewRefreshState, so that field must be set before this
        // method is called.
        int current = paging.getCurrentPage(viewRefreshState);
        String token = AccountManager.with().getToken();
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("token", token);
        stringMap.put("page", String.valueOf(current));
        stringMap.put("type_id", String.valueOf(id));
        ClientRequest.with()
                .post(HostConstants.getQuestion,
                        stringMap,
                        new Callback.PrepareCallback<String, ResultBody<List<QuestionList>>>() {
                            @Override
                            public ResultBody<List<QuestionList>> prepare(String data) throws Throwable {
                                return QuestionList.format(data);
                            }

                            @Override
                            public void onSuccess(ResultBody<List<QuestionList>> result) {
                                // The spinner is finished in all three outcomes so the SpringView
                                // never stays stuck in its loading state.
                                springView.onFinishFreshAndLoad();
                                if (result.getCode() == 1){
                                    // The flag is derived from viewRefreshState when the response
                                    // arrives, not when the request was sent. If another pull
                                    // changes the state first, the flag follows the newer state.
                                    adapter.setDataChanged(
                                            result.getData(),
                                            viewRefreshState != ViewRefreshState.LoadMore
                                    );
                                } else {
                                    // Any code other than 1 is treated as the end of the pages,
                                    // and the user gets a no-more-data message instead of the
                                    // server's text.
                                    ToastHelper.show("没有更多啦~");
                                }
                            }
                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                // Errors and cancellations both show a network message and log the
                                // cause, leaving the list's current contents in place.
                                springView.onFinishFreshAndLoad();
                                ToastHelper.show("网络异常");
                                LogHelper.e(ex.getMessage());
                            }

                            @Override
                            public void onCancelled(Callback.CancelledException cex) {
                                springView.onFinishFreshAndLoad();
                                ToastHelper.show("网络异常");
                                LogHelper.e(cex.getMessage());
                            }
                        });
    }
}
