/*
 * Shows one feedback entry together with its reply. The caller builds the arguments with toBundle
 * from a list item, and the toolbar back action runs an optional callback. initData posts the
 * login token and the feedback id, then fills the message, reply and both timestamps from the
 * response. Without a token, only a login prompt is shown and no request is sent.
 */
package com.ixtalor.sdk.ui.menu.msg;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.FeedBackDetail;
import com.ixtalor.sdk.ui.data.model.FeedBackList;

import java.util.HashMap;

public class FeedBackDetailFragment extends BaseFragment {

    /**
     * Shared by toBundle and initData for storing and reading the list item.
     */
    private static final String EXTRA_FEED_BACK_DETAIL = "feed_back_detail";

    private TextView message;
    private TextView replyMessage;
    private TextView createTime;
    private TextView replyCreateTime;
    /**
     * Optional; a null value makes the toolbar's back click do nothing.
     */
    private Runnable onBackCallback;

    public static Bundle toBundle(FeedBackList result) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_FEED_BACK_DETAIL, result);
        return bundle;
    }

    public void setOnBackCallback(Runnable callback) {
        this.onBackCallback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_feedback_detail";
    }

    @Override
    protected void initView(View root) {
        MaterialToolBar toolBar = findViewById(root, "feedback_detail_toolbar");
        toolBar.setTitleSize(16F);
        toolBar.setTitleCentered(false);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });
        message = findViewById(root, "xt_feedback_det_tv_message");
        replyMessage = findViewById(root, "xt_feedback_det_tv_replymessage");
        createTime = findViewById(root, "xt_feedback_det_tv_createtime");
        replyCreateTime = findViewById(root, "xt_feedback_det_tv_replycreatetime");
    }

    @Override
    protected void initData() {
        // The empty-bundle fallback means a fragment without arguments still reaches
        // getParcelable, which then returns null.
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        FeedBackList feedBackList = bundle.getParcelable(EXTRA_FEED_BACK_DETAIL);
        String token = AccountManager.with().getToken();
        // A missing token stops here with a login prompt, before any request is sent.
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }
        HashMap<String, String> body = new HashMap<>();
        body.put("token", token);
        // The feedback id is sent under the key opinion_id, taken from the list item's id.
        body.put("opinion_id", String.valueOf(feedBackList.getId()));
        ClientRequest.with().post(HostConstants.getFeedBackDet, body, new Callback.PrepareCallback<String, ResultBody<FeedBackDetail>>() {
            @Override
            public ResultBody<FeedBackDetail> prepare(String origin) throws Throwable {
                // Converts the raw response text into a typed result before onSuccess runs.
                return FeedBackDetail.format(origin);
            }

            @Override
            public void onSuccess(ResultBody<FeedBackDetail> result) {
                // Only code 1 fills the views; any other code shows the server message instead.
                if (result.getCode() == 1) {
                    FeedBackDetail feedBackDetail = result.getData();
                    message.setText(feedBackDetail.getMessage());
                    replyMessage.setText(feedBackDetail.getReplyMessage());
                    createTime.setText(feedBackDetail.getCreateTime());
                    replyCreateTime.setText(feedBackDetail.getReplyCreateTime());
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors only show a toast; unlike the activity detail screen, nothing is logged
                // here.
                ToastHelper.show("网络异常");

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // Cancellation shows the same network-error toast as a failed request.
                ToastHelper.show("网络异常");
            }
        });
    }
}
