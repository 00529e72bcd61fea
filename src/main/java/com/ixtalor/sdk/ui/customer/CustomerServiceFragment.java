/*
 * Shows the question categories fetched from the server, and opens a question list for a tapped
 * category in an overlay container inside this page. initView wires the category list and the
 * consult and feedback rows. initData posts the login token and fills the shared adapter when the
 * response code is 1. The child page's back callback hides and empties the container so the
 * categories show again. The consult and feedback rows each open a dialog through this fragment's
 * child fragment manager.
 */
package com.ixtalor.sdk.ui.customer;

import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.ui.common.CustomerServiceDialog;
import com.ixtalor.sdk.ui.customer.adapter.QuestionTypeAdapter;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.QuestionTypeList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 常见问题页面
 */
public class CustomerServiceFragment extends BaseFragment {

    private FrameLayout containerView;
    /**
     * Shared by the click listener and the network callback, so a tapped position reads the same
     * data the request put in.
     */
    private final QuestionTypeAdapter adapter = new QuestionTypeAdapter();

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_customer_service";
    }

    @Override
    protected void initView(View v) {
        MaterialToolBar mToolBar = findViewById(v, "customer_service_toolbar");
        mToolBar.setTitleStyle(Typeface.BOLD);
        mToolBar.setTitleCentered(false);
        mToolBar.setTitle("常见问题");
        // Host for the child question list: shown when a category is tapped, hidden again by the
        // child's back callback.
        containerView = findViewById(v, "customer_service_container");

        ListView mListView = findViewById(v,"xt_question_list_view");
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shown before the commit so the list page covers the categories as soon as it is
                // attached.
                containerView.setVisibility(View.VISIBLE);
                QuestionTypeList item = adapter.getItem(position);
                // The tag is the simple class name, and replace swaps out whatever fragment the
                // container already holds, so only one question list sits there at a time.
                String tag = QuestionListFragment.class.getSimpleName();
                QuestionListFragment fragment = new QuestionListFragment();
                // The tapped category goes in as a Parcelable. QuestionListFragment.initData reads
                // it back and loads nothing if it is missing.
                fragment.setArguments(QuestionListFragment.toBundle(item));
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(containerView.getId(), fragment ,tag)
                        .commitAllowingStateLoss();
                // Set right after scheduling the commit, so the callback is in place before the
                // child's toolbar can be tapped.
                fragment.setOnBackCallback(new Runnable() {
                    @Override
                    public void run() {
                        // Emptying and hiding the container brings the category list back into
                        // view.
                        containerView.removeAllViews();
                        containerView.setVisibility(View.GONE);
                    }
                });
            }
        });

        /* 咨询客服 */
        findViewById(v, "xt_ll_customer")
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CustomerServiceDialog dialog = new CustomerServiceDialog();
                        dialog.showDialog(getChildFragmentManager());
                    }
                });

        /* 意见反馈 */
        findViewById(v, "xt_ll_feedback").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackDialog feedbackDialog = new FeedbackDialog();
                if (feedbackDialog.isVisible()){
                    feedbackDialog.dismissAllowingStateLoss();
                }
                feedbackDialog.showDialog(getChildFragmentManager());
            }
        });
    }

    @Override
    protected void initData() {
        // Without a token the user only gets a login prompt, no request is sent, and the category
        // list stays empty.
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("token", token);
        ClientRequest.with()
                .post(HostConstants.getQuestionType,
                        stringMap,
                        new Callback.PrepareCallback<String, ResultBody<List<QuestionTypeList>>>() {
                            @Override
                            public ResultBody<List<QuestionTypeList>> prepare(String data) throws Throwable {
                                return QuestionTypeList.format(data);
                            }

                            @Override
                            public void onSuccess(ResultBody<List<QuestionTypeList>> result) {
                                // Only code 1 fills the adapter. Any other code is ignored without
                                // a message, so the list keeps its previous contents.
                                if (result.getCode() == 1) {
                                    adapter.setDataChanged(result.getData());
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                // Failures and cancellations are only logged, and the user sees
                                // nothing.
                                LogHelper.e(ex.getMessage());
                            }

                            @Override
                            public void onCancelled(Callback.CancelledException cex) {
                                LogHelper.e(cex.getMessage());
                            }
        });
    }
}
