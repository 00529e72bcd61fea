/*
 * Bottom-sheet dialog that collects a payment password, checks it with the server and hands the
 * returned pay_token to the caller. Submit hides the keyboard, requires a login token and a
 * six-character entry, then posts the password together with the no-secret toggle as is_free. A
 * success code with a callback set delivers the token and dismisses. Any other answer, error or
 * cancellation shows only a toast and leaves the dialog open for another try. The window is
 * resized when the view is attached, and again on start, on resume and on each configuration
 * change.
 */
package com.ixtalor.sdk.ui.payment;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.BigDecimalHelper;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.SoftKeyboardHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.core.widget.CustomPasswordInputView;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SecurityPayCodeDialog extends BaseDialogFragment {

    public SecurityPayCodeDialog() {
    }

    /**
     * Its selected state is the no-secret toggle, which is sent as is_free.
     */
    private TextView tvNoSecret;
    private CustomPasswordInputView customPwdInput;
    /**
     * Receives the pay_token after a successful check. If it is null, a successful check shows the
     * server message instead of closing.
     */
    private Callback.Callable<String> onCallback;

    public void setOnCallback(Callback.Callable<String> callback) {
        onCallback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_security_pay_code";
    }

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.BottomSheetDialog";
    }

    @Override
    protected void initView(View view) {
        // Not cancelable, so the dialog closes only through the cancel button or a successful
        // check.
        setCancelable(false);
        customPwdInput = findViewById(view, "xt_custom_pwd_input");
        tvNoSecret = findViewById(view, "xt_tv_no_secret");
        tvNoSecret.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current state; setCheckBox flips it.
                setCheckBox(tvNoSecret.isSelected());
            }
        });
        findViewById(view, "xt_tv_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        View viewSubmit = findViewById(view, "xt_tv_submit");
        ViewHelper.setSingleClick(viewSubmit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkSecurityPayCode();
            }
        });
        // Sizes the window as soon as the view is attached, once the dialog window exists.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                refreshWindowSize(getResources().getConfiguration());
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onStart() {
        super.onStart();
        refreshWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshWindowSize(newConfig);
    }

    /**
     * Portrait uses the full screen width and any other orientation half of it. On a 1920-wide
     * landscape screen, 1920 * 0.5 = 960. Height wraps the content, and the sheet sits at the
     * bottom centre.
     */
    private void refreshWindowSize(Configuration newConfig) {
        if (getActivity().getWindow() == null) {
            return;
        }
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        double percent = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 0.5;
        int width = BigDecimalHelper.multiplyOperation(DisplayHelper.getScreenWidth() ,percent).intValue();
        setDialogWidthAndHeight(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    /**
     * Takes the current state and shows the icon of the opposite one. true swaps in the normal
     * icon and clears the selection; false shows the check icon and selects. Bounds are set
     * because setCompoundDrawables draws a drawable at its own bounds.
     */
    private void setCheckBox(boolean selected) {
        Drawable d = getDrawable(selected ? "xt_wallet_pay_type_normal" : "xt_wallet_pay_type_check");
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        tvNoSecret.setCompoundDrawables(d, null, null, null);
        tvNoSecret.setSelected(!selected);
    }

    private void checkSecurityPayCode() {
        SoftKeyboardHelper.hideSoftInput(customPwdInput);
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录!");
            return;
        }
        final String inputCode = customPwdInput.getPasswordString();
        // A null or empty entry, or one that is not exactly six characters long, stops with a
        // toast before any request is sent.
        if (TextHelper.isEmpty(inputCode) || inputCode.length() != 6) {
            ToastHelper.show("请输入6位纯数字的支付密码");
            return;
        }
        boolean isFreePassword = tvNoSecret.isSelected();
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("pay_password", inputCode);
        // Sent as "1" when the toggle is selected, otherwise "0".
        map.put("is_free", String.valueOf(isFreePassword ? 1 : 0));
        ClientRequest.with().post(HostConstants.checkPayPassword, map,
                new Callback.PrepareCallback<String, ResultBody<String>>() {
                    @Override
                    public ResultBody<String> prepare(String rawResult) throws Throwable {
                        // pay_token is read only when data holds a JSON object. Otherwise the body
                        // carries just code and msg. A body that is not JSON makes the JSONObject
                        // constructor throw.
                        JSONObject jObj = new JSONObject(rawResult);
                        int code = jObj.optInt("code");
                        String msg = jObj.optString("msg");
                        if (jObj.has("data") && jObj.optJSONObject("data") != null) {
                            String payToken = jObj.optJSONObject("data").optString("pay_token");
                            return ResultBody.create(payToken, code, msg);
                        } else {
                            return ResultBody.create(code, msg);
                        }
                    }

                    @Override
                    public void onSuccess(ResultBody<String> result) {
                        // Requires code 1 and a callback. Code 1 without a callback falls to the
                        // toast branch, and the dialog stays open.
                        if (result.getCode() == 1 && onCallback != null) {
                            onCallback.call(result.getData());
                            dismissAllowingStateLoss();
                        } else {
                            ToastHelper.show(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Errors and cancellations show the same toast and keep the dialog open
                        // for a retry.
                        ToastHelper.show("网络异常");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        ToastHelper.show("网络异常");
                    }
                });
    }
}
