/*
 * Collects a real name and ID number, checks them locally, posts them with the session token to
 * the verification endpoint, and reports the outcome. initView wires toolbar back navigation and
 * the submit button; initData reads the stored account and picks the ViewSwitcher child: 0 is the
 * entry form, 1 the masked result. A response code of 1 updates the account store and the cached
 * account, flips to the result view and sends a success AuthResult to CoreDispatcher. Any other
 * code, an error or a cancellation returns to the form and sends code -1.
 */
package com.ixtalor.sdk.ui.account;

import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.open.api.core.CoreDispatcher;
import com.ixtalor.sdk.open.data.AuthResult;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.Account;
import com.ixtalor.sdk.ui.data.model.SecondaryAccountLoginResult;

import java.util.HashMap;

import org.json.JSONObject;

public class RealNameAuthFragment extends BaseFragment {

    private ViewSwitcher viewSwitcher;
    private EditText editRealName;
    private EditText editIdCard;
    private TextView realNameText;
    private TextView idCardText;
    private LoadingDialogWrapper loadingDialog;
    /**
     * Read when the toolbar navigation is clicked; if it was never set, the click does nothing.
     */
    private Runnable onBackCallback;

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_realname_auth";
    }

    @Override
    protected void initView(View view) {
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        MaterialToolBar toolbar = findViewById(view, "realname_auth_toolbar");
        toolbar.setTitleSize(16);
        toolbar.setTitleCentered(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });
        viewSwitcher = findViewById(view, "realname_auth_switcher");
        editRealName = findViewById(view, "realname_auth_edit_name");
        editIdCard = findViewById(view, "realname_auth_edit_idcard");
        realNameText = findViewById(view, "realname_auth_name");
        idCardText = findViewById(view, "realname_auth_card");
        final View submitView = findViewById(view, "realname_auth_submit");
        ViewHelper.setSingleClick(submitView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitRealNameAuth();
            }
        });
    }

    @Override
    protected void initData() {
        final Account account = AccountManager.with().getAccount();
        refreshRealNameAuthResult(account);
    }

    /**
     * Child 0 is the input form and child 1 the read-only result; stored values reach the screen
     * only through the TextHelper masking helpers.
     */
    private void refreshRealNameAuthResult(final Account account) {
        if (!account.isRealNameAuth()) {
            viewSwitcher.setDisplayedChild(0);
        } else {
            viewSwitcher.setDisplayedChild(1);
            idCardText.setText(TextHelper.hideIdCardNumber(account.getIdCard()));
            realNameText.setText(TextHelper.hideRealName(account.getRealName()));
        }
    }

    /**
     * Checks run in order (token, name, ID number), and the first one that fails shows a toast and
     * returns before the loading dialog appears or any request is sent.
     */
    private void submitRealNameAuth() {
        final String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }
        // Every run of spaces is removed, so " a  b " becomes "ab" and input made only of spaces
        // becomes empty and fails the next check.
        final String editName = TextHelper.getEditText(editRealName).replaceAll(" +", "");
        if (TextHelper.isEmpty(editName)) {
            ToastHelper.show("请输入真实姓名");
            return;
        }
        if (!TextHelper.isChinese(editName)) {
            ToastHelper.show("请输入正确真实姓名");
            return;
        }
        final String editIdCardNumber = TextHelper.getEditText(editIdCard).replaceAll(" +", "");
        if (TextHelper.isEmpty(editIdCardNumber)) {
            ToastHelper.show("请输入证件号码");
            return;
        }
        if (!TextHelper.isIdCard(editIdCardNumber)) {
            ToastHelper.show("请输入正确的证件号码");
            return;
        }
        // Shown only after all checks pass; each of the callbacks below dismisses it.
        loadingDialog.show();
        HashMap<String, String> formBody = new HashMap<>();
        formBody.put("realname", editName);
        formBody.put("idcard", editIdCardNumber);
        formBody.put("token", token);
        ClientRequest.with().post(HostConstants.userVerified, formBody,
                new Callback.PrepareCallback<String, ResultBody<Pair<String, String>>>() {
                    @Override
                    public ResultBody<Pair<String, String>> prepare(String response) throws Throwable {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");
                        if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            String realName = data != null ? data.optString("realname") : "";
                            String idcard = data != null ? data.optString("idcard") : "";
                            return ResultBody.create(Pair.create(realName, idcard), code, msg);
                        } else {
                            return ResultBody.create(code, msg);
                        }
                    }

                    @Override
                    public void onSuccess(ResultBody<Pair<String, String>> result) {
                        loadingDialog.dismiss();
                        // Only code 1 counts as success; any other code shows the server message
                        // and takes the failure path.
                        if (result.getCode() == 1) {
                            ToastHelper.show("认证成功");
                            // When the response had no data object, the locally validated input is
                            // used as the verified values.
                            String realName = result.getData() != null ? result.getData().first : editName;
                            String idcard = result.getData() != null ? result.getData().second : editIdCardNumber;
                            // The stored record and the Account returned by getAccount are both
                            // updated before refreshing, so the result view shows the new values
                            // at once.
                            AccountManager.with().modifyRealName(realName, idcard);
                            Account account = AccountManager.with().getAccount();
                            account.setRealName(realName);
                            account.setIdCard(idcard);
                            refreshRealNameAuthResult(account);
                            setRealNameAuthCompleted(realName, idcard);
                        } else {
                            ToastHelper.show(result.getMsg());
                            setRealNameAuthFailure();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        loadingDialog.dismiss();
                        ToastHelper.show("网络异常");
                        LogHelper.e(ex.getMessage());
                        setRealNameAuthFailure();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        loadingDialog.dismiss();
                        ToastHelper.show("网络异常");
                        LogHelper.e(cex.getMessage());
                        setRealNameAuthFailure();
                    }
                });
    }

    private void setRealNameAuthCompleted(String name, String idCard) {
        // The uid and token come from the secondary account, while the nickname comes from the
        // main account; code 1 marks success for the receiver of CoreDispatcher's result.
        SecondaryAccountLoginResult result = AccountManager.with().getSecondaryAccount();
        AuthResult authResult = new AuthResult();
        authResult.setIdCard(idCard);
        authResult.setRealName(name);
        authResult.setUid(result.getUid());
        authResult.setToken(result.getUserPlayToken());
        authResult.setNickname(AccountManager.with().getNickname());
        authResult.setCode(1);
        CoreDispatcher.with().setRealNameAuthResult(authResult);
    }

    private void setRealNameAuthFailure() {
        // Returns the switcher to the input form so the user can retry; only the code -1 is set,
        // and the other AuthResult fields stay unset.
        viewSwitcher.setDisplayedChild(0);
        AuthResult authResult = new AuthResult();
        authResult.setCode(-1);
        CoreDispatcher.with().setRealNameAuthResult(authResult);
    }
}
