package com.ixtalor.sdk.ui.common;

import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 咨询客服弹窗: 显示客服QQ和微信, 点击复制
 */
public class CustomerServiceDialog extends BaseDialogFragment {

    private TextView tvQQ, tvWx;

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_customer";
    }

    @Override
    protected void initView(View root) {
        tvQQ = findViewById(root, "xt_customer_item_qq");
        tvWx = findViewById(root, "xt_customer_item_wx");
        setCopyClick(findViewById(root, "xt_ll_customer_item"), tvQQ);
        setCopyClick(findViewById(root, "xt_ll_customer_item_two"), tvWx);
    }

    private void setCopyClick(View item, final TextView textView) {
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextHelper.isNotEmpty(textView.getText())) {
                    TextHelper.plainText(textView.getText());
                    ToastHelper.show("复制成功");
                }
            }
        });
    }

    @Override
    protected void initData() {
        Map<String, String> params = new HashMap<>();
        params.put("token", AccountManager.with().getToken());
        ClientRequest.with().post(HostConstants.getCustomerService, params, new Callback.PrepareCallback<String, ResultBody<Pair<String, String>>>() {
            @Override
            public ResultBody<Pair<String, String>> prepare(String rawResult) throws Throwable {
                JSONObject jsonObject = new JSONObject(rawResult);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    return ResultBody.create(Pair.create(data.optString("qq"), data.optString("wx")), code, msg);
                }
                return ResultBody.create(code, msg);
            }

            @Override
            public void onSuccess(ResultBody<Pair<String, String>> result) {
                if (result.getCode() == 1) {
                    tvQQ.setText(result.getData().first);
                    tvWx.setText(result.getData().second);
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogHelper.e(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogHelper.e(cex.getMessage());
            }
        });
    }
}
