/*
 * Shows a non-cancelable centered dialog that lists secondary accounts passed in through the
 * arguments bundle, lets the user pick one to log in with, and passes each choice to an
 * OnSecondaryAccountListCallback before closing. Views are bound in initView, and initData fills
 * the adapter and wires the submit and add buttons, so initView must run first. A tips popup opens
 * automatically when the first-user-play flag is 0 or when the tips text is tapped, and the server
 * is told through setSecondaryAccountStatus when it is opened by tap or closed. Setting an account
 * as default posts to the server and updates the adapter only after a code of 1 comes back.
 */
package com.ixtalor.sdk.ui.auth;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.auth.adapter.SecondaryAccountAdapter;
import com.ixtalor.sdk.ui.auth.callback.OnSecondaryAccountListCallback;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.SecondaryAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecondaryAccountListDialog extends BaseDialogFragment {
    private static final String EXTRA_FIRST_USER_PLAY = "first_user_play";
    private static final String EXTRA_SECONDARY_ACCOUNT_LIST = "secondary_account_list";
    /**
     * Created in initView and shown only while setDefaultAccount's request is in flight.
     */
    private LoadingDialogWrapper loadingDialog;
    private final SecondaryAccountAdapter adapter = new SecondaryAccountAdapter();
    private TextView addSubAccount;
    private TextView tvTips;
    /**
     * Holds the most recently created tips popup so its close button can dismiss it.
     */
    private PopupWindow popWnd;
    private TextView tvSubmit;
    private OnSecondaryAccountListCallback callback;

    /**
     * The list is copied into an ArrayList because putParcelableArrayList accepts only that type;
     * a firstUserPlay of 0 makes initData show the tips popup on its own.
     */
    public static Bundle toBundle(List<SecondaryAccount> accountList, int firstUserPlay) {
        Bundle extras = new Bundle();
        extras.putInt(SecondaryAccountListDialog.EXTRA_FIRST_USER_PLAY, firstUserPlay);
        extras.putParcelableArrayList(SecondaryAccountListDialog.EXTRA_SECONDARY_ACCOUNT_LIST, new ArrayList<>(accountList));
        return extras;
    }

    public void setCallback(OnSecondaryAccountListCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_secondary_account_list";
    }

    @Override
    protected void initView(View view) {
        // Back presses and outside taps cannot close the dialog, so it ends only through cancel,
        // submit or add-account, each of which notifies the callback first.
        setCancelable(false);
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        addSubAccount = findViewById(view, "xt_tv_add_account");
        ListView listView = findViewById(view, "xt_list_view");
        listView.setAdapter(adapter);
        tvSubmit = findViewById(view, "xt_tv_submit");
        findViewById(view, "xt_tv_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onSwitcherAccount();
                }
                dismissAllowingStateLoss();
            }
        });
        tvTips = findViewById(view, "xt_tv_tips");
        tvTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the tips by tap also reports the status to the server, just as closing
                // the popup does.
                showPopWind(v);
                setSecondaryAccountStatus();
            }
        });
    }

    @Override
    protected void initData() {
        // Sizing happens here as well as in onResume and onConfigurationChanged, so the width
        // follows the current screen width and orientation.
        setDialogWindowSize(getResources().getConfiguration());
        // Missing arguments fall back to an empty bundle, so firstUserPlay reads as 0 and the tips
        // popup is shown.
        Bundle extras = (getArguments() != null) ? getArguments() : Bundle.EMPTY;
        int firstUserPlay = extras.getInt(SecondaryAccountListDialog.EXTRA_FIRST_USER_PLAY, 0);
        showTipsWindow(getView(), (firstUserPlay == 0) ? true : false);
        List<SecondaryAccount> accountList = extras.getParcelableArrayList(EXTRA_SECONDARY_ACCOUNT_LIST);
        adapter.setDataChanged(SecondaryAccount.formatAccountList(accountList));
        adapter.setOnSetDefaultAccountCallback(new Callback.Callable<SecondaryAccount>() {
            @Override
            public void call(SecondaryAccount result) {
                setDefaultAccount(result);
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no selection a toast is shown and the dialog stays open; only a selected
                // account's uid reaches the callback.
                if (adapter.getSelectedAccount() == null) {
                    ToastHelper.show("请选择要登录的小号");
                    return;
                }
                SecondaryAccount account = adapter.getSelectedAccount();
                if (callback != null) {
                    callback.onLoginSecondaryAccount(account.getUid());
                }
                dismissAllowingStateLoss();
            }
        });
        addSubAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onAddSecondaryAccount();
                }
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    /**
     * Does nothing before the dialog exists. Width is 70% of the screen width in portrait and 40%
     * otherwise, for example 400dp portrait gives 280dp and 800dp landscape gives 320dp, then
     * converted to pixels; height wraps the content.
     */
    private void setDialogWindowSize(Configuration configuration) {
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            boolean isPortrait = (configuration.orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Number windowSize = configuration.screenWidthDp * (isPortrait ? .7F : .4F);
            int screenWidthDp = DisplayHelper.dp2px(getActivity(), windowSize.intValue());
            window.setLayout(screenWidthDp, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }

    private void showTipsWindow(View view, boolean isShow) {
        // A null view or an isShow of false skips the popup entirely.
        if (view == null || !isShow) return;
        // 延迟 300ms 后弹出提示
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The dialog may have closed during the delay, so the popup is only anchored to a
                // tips view that is still attached.
                if (tvTips.isAttachedToWindow()) showPopWind(tvTips);
            }
        }, 300);
    }

    private void showPopWind(View v) {
        View view = LayoutInflater.from(getActivity()).inflate(ResHelper.getLayout(getActivity(), "xt_popwind_small_tips"), null);
        ImageView ivClose = findViewById(view, "xt_iv_close");
        // The tips view's parent must be a LinearLayout, because its width sets the popup width to
        // 65% of it.
        LinearLayout parent = (LinearLayout) v.getParent();
        // A new popup is built on each call and replaces the stored one.
        popWnd = new PopupWindow(getActivity());
        popWnd.setContentView(view);
        popWnd.setOutsideTouchable(false);
        popWnd.setWidth((int) (parent.getWidth() * 0.65));
        popWnd.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popWnd.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Negative offsets move the popup 240 pixels left and 25 pixels up from the bottom-left
        // corner of the anchor.
        popWnd.showAsDropDown(v, -240, -25);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is reported before the popup is dismissed.
                setSecondaryAccountStatus();
                if (null != popWnd) {
                    popWnd.dismiss();
                }
            }
        });
    }

    private void setSecondaryAccountStatus() {
        String token = AccountManager.with().getToken();
        // With no stored token no request is sent.
        if (TextHelper.isEmpty(token)) return;
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // The response only affects logging: code 1 is logged as success, any other code logs the
        // server message, and errors and cancellations log their messages.
        ClientRequest.with().post(HostConstants.loginLayer, params, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String result) throws Throwable {
                return ResultBody.format(result);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                if (result.getCode() == 1) {
                    LogHelper.e("LoginLayer update success!");
                } else {
                    LogHelper.e("LoginLayer update failure!" + result.getMsg());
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

    /**
     * The loading dialog is shown before the request and dismissed in every outcome, whether
     * success, error or cancellation.
     */
    private void setDefaultAccount(final SecondaryAccount account) {
        loadingDialog.show();
        String token = AccountManager.with().getToken();
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("id", String.valueOf(account.getId()));
        // is_all sends the account's current isDefault value, and the same value is passed to the
        // adapter on success.
        params.put("is_all", String.valueOf(account.getIsDefault()));
        ClientRequest.with().post(HostConstants.userPlayTransfer, params, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String result) throws Throwable {
                return ResultBody.format(result);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                loadingDialog.dismiss();
                // Only code 1 changes the adapter's default account; any other code leaves the
                // list as it was and shows the server's message.
                if (result.getCode() == 1) {
                    adapter.setDefaultSecondaryAccount(account, account.getIsDefault());
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastHelper.show("网络异常");
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("网络异常");
                loadingDialog.dismiss();
            }
        });
    }

}
