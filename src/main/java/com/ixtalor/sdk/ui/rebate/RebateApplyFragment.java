/*
 * Form fragment for filling in and submitting a rebate application for one game, prefilled from a
 * parcelable passed in its arguments. The user picks a secondary account and a recharge start
 * date. Each change of either triggers a server lookup of the recharged amount, which is stored in
 * gameRechargeAmount. Submission validates the fields in a fixed order, posts them, and on success
 * shows a confirmation dialog. Its OK button notifies RebateApplyDispatcher listeners and asks the
 * host to navigate back through onBackCallback.
 */
package com.ixtalor.sdk.ui.rebate;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.BigDecimalHelper;
import com.ixtalor.sdk.core.util.DateHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.SoftKeyboardHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.ui.common.AccountSelectorDialog;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.common.TimeSelectorDialog;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.RebateApplyList;
import com.ixtalor.sdk.ui.data.model.SecondaryAccount;

import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RebateApplyFragment extends BaseFragment {
    private static final String EXTRA_REBATE_APPLY = "rebate_apply";
    private static final String EXTRA_REBATE_REAPPLY = "rebate_reapply";

    /**
     * Supplied by the host; the fragment never pops itself, so without this the back arrow and the
     * success flow only hide the keyboard.
     */
    private Runnable onBackCallback;
    private LoadingDialogWrapper loadingDialog;

    private TextView gameNameView;// 游戏名字

    private TextView gameAccountView;// 游戏小号

    private EditText gameServiceEditView;// 区服名


    private EditText gameRoleNameEditView;// 游戏角色名


    private EditText gameRoleIdEditView;// 游戏角色ID


    private TextView rechargeStartTimeView;// 充值起始时间


    private TextView rechargeAmountView;// 充值金额


    private EditText propsEditView;// 申请道具


    private TextView propsCountView;// 申请道具统计


    private EditText noteEditView; // 备注


    private TextView descriptionView;// 返利申请说明

    /**
     * Seconds since the epoch; 0 means no start date has been chosen, which blocks both the amount
     * lookup and submission.
     */
    private long gameStartRechargeDate = 0;// 游戏开始充值日期（秒级时间戳）

    /**
     * Null until the delayed fill in initData or a successful lookup; null or non-positive values
     * make submission fail.
     */
    private Number gameRechargeAmount = null;// 游戏充值金额

    private RebateApplyList gameBody;// 需要填写申请的游戏

    /**
     * Selects which id of gameBody is sent: getId for a first application and getBtId for a
     * reapplication.
     */
    private boolean isReapply;// 是否为重新申请

    /**
     * Empty or null means no account is chosen; the time selector and submission both require it.
     */
    private String selectedGameAccountId;// 选择的游戏小号ID

    public static Bundle toBundle(RebateApplyList data) {
        // Defaults to a first application, not a reapplication.
        return toBundle(data, false);
    }

    public static Bundle toBundle(RebateApplyList data, boolean isReapply) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_REBATE_APPLY, data);
        bundle.putBoolean(EXTRA_REBATE_REAPPLY, isReapply);
        return bundle;
    }

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_rebate_apply";
    }

    @Override
    protected void initView(View view) {
        view.setBackgroundColor(Color.WHITE);
        loadingDialog = LoadingDialogWrapper.create(getActivity());

        final MaterialToolBar toolBar = (MaterialToolBar) findViewById(view, "rebate_apply_toolbar");
        toolBar.setTitle("返利申请");
        toolBar.setTitleSize(16.0F);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same exit path as a successful submission, so the keyboard is hidden
                // before the host navigates.
                setOnBackStack();
            }
        });

        gameNameView = (TextView) findViewById(view, "rebate_apply_game_name_edit");
        gameAccountView = (TextView) findViewById(view, "rebate_apply_game_account_selector");
        gameServiceEditView = (EditText) findViewById(view, "rebate_apply_game_service_edit");
        gameRoleNameEditView = (EditText) findViewById(view, "rebate_apply_game_role_name_edit");
        gameRoleIdEditView = (EditText) findViewById(view, "rebate_apply_game_role_id_edit");
        rechargeStartTimeView = (TextView) findViewById(view, "rebate_apply_recharge_start_time");
        rechargeAmountView = (TextView) findViewById(view, "rebate_apply_recharge_amount_edit");
        propsEditView = (EditText) findViewById(view, "rebate_apply_props_edit");
        propsCountView = (TextView) findViewById(view, "rebate_apply_props_edit_count");
        noteEditView = (EditText) findViewById(view, "rebate_apply_note_edit");
        descriptionView = (TextView) findViewById(view, "rebate_apply_description");

        // 选择游戏小号
        ViewHelper.setSingleClick(gameAccountView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCurrentGameAccountList();
            }
        });

        // 选择充值开始时间
        ViewHelper.setSingleClick(rechargeStartTimeView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeSelectorDialog();
            }
        });

        ViewHelper.setOnAfterTextChangedListener(propsEditView, new Callback.Callable<String>() {
            @Override
            public void call(String result) {
                // Shows the typed length against 200; for example, 12 characters gives "12/200".
                propsCountView.setText(String.format("%s/200", result.length()));
            }
        });

        // 提交申请
        final View submitView = findViewById(view, "rebate_apply_submit");
        ViewHelper.setSingleClick(submitView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRebateApply();
            }
        });
    }

    @Override
    protected void initData() {
        descriptionView.setText(getRebateApplyDescription());


        // Without arguments, Bundle.EMPTY yields isReapply false and a null gameBody, leaving the
        // form blank.
        final Bundle bundle;
        if (getArguments() != null) {
            bundle = getArguments();
        } else {
            bundle = Bundle.EMPTY;
        }

        this.isReapply = bundle.getBoolean(EXTRA_REBATE_REAPPLY);
        this.gameBody = bundle.getParcelable(EXTRA_REBATE_APPLY);
        if (gameBody == null) {
            return;
        }

        gameNameView.setText(gameBody.getGameName());// 游戏名字
        gameAccountView.setText(gameBody.getNickname());// 游戏小号
        selectedGameAccountId = gameBody.getUid();
        gameServiceEditView.setText(gameBody.getGameServer());
        gameRoleNameEditView.setText(gameBody.getRoleName());
        gameRoleIdEditView.setText(gameBody.getRoleId());
        // 充值起始时间
        final Date date = DateHelper.findDateByTimestamp(gameBody.getStartTime());
        rechargeStartTimeView.setText(DateHelper.formatDate(date, "yyyy-MM-dd"));
        gameStartRechargeDate = date == null ? 0 : date.getTime() / 1000L;

        // The regex removes every run of ASCII spaces, including inner ones, so "2 x gem" becomes
        // "2xgem"; tabs and other whitespace are kept.
        propsEditView.setText(gameBody.getApplyProp().replaceAll(" +", ""));// 申请道具
        noteEditView.setText(gameBody.getRemarks().replaceAll(" +", ""));// 备注

        rechargeAmountView.setText("");
        // The amount is filled in 100 ms later on the view's message queue. Until then
        // gameRechargeAmount stays null, and a submit in that window is rejected as a zero amount.
        rechargeAmountView.postDelayed(new Runnable() {
            @Override
            public void run() {
                gameRechargeAmount = BigDecimalHelper.format(gameBody.getRechargeMoney());
                // Keeps two decimals, rounding toward zero; for example, 12.349 becomes 12.34,
                // which is then shown after the currency symbol.
                final String rechargeAmount = BigDecimalHelper.formatAmount(gameRechargeAmount,2,RoundingMode.DOWN);
                rechargeAmountView.setText(String.format("%s%s", BigDecimalHelper.getCurrencySymbol(), rechargeAmount));
            }
        }, 100L);
    }

    @Override
    public void onDestroyView() {
        // Called before super so that getView() still returns the view whose window token the
        // keyboard helper needs.
        SoftKeyboardHelper.hideSoftInput(getView());
        super.onDestroyView();
    }

    public String getRebateApplyDescription() {
        final String[] description = ResHelper.getStringArray(getActivity(), "xt_rebate_apply_description");
        // The argument is only the initial capacity, not a length limit.
        final StringBuilder builder = new StringBuilder(description.length);
        for (int i = 0; i < description.length; i++) {
            builder.append(description[i]);
            // Entries are joined with a newline between them and none at the end, so {"a", "b",
            // "c"} gives "a\nb\nc", and an empty array gives "".
            if (i != description.length - 1) {
                builder.append("\n");
            }
        }
        return builder.toString();
    }

    /**
     * 获取游戏小号列表
     */
    private void getCurrentGameAccountList() {
        final String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录!");
            return;
        }
        // Fetches the accounts belonging to this game only, using the logged-in token.
        final String gameId = String.valueOf(gameBody.getGameId());
        final Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("game_id", gameId);
        // The loading dialog is dismissed in every callback branch, including error and cancel.
        loadingDialog.show();
        ClientRequest.with().post(HostConstants.getSubList, params, new Callback.PrepareCallback<String, ResultBody<Pair<List<SecondaryAccount>, Integer>>>() {
            @Override
            public ResultBody<Pair<List<SecondaryAccount>, Integer>> prepare(String result) throws Throwable {
                return SecondaryAccount.format(result);
            }

            @Override
            public void onSuccess(ResultBody<Pair<List<SecondaryAccount>, Integer>> result) {
                loadingDialog.dismiss();
                LogHelper.e(result.getMsg());
                // A code of 1 means success; only the list half of the returned pair is used, to
                // build the selector.
                if (result.getCode() == 1) {
                    showGameAccountListDialog(result.getData().first);
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastHelper.show("网络异常");
                loadingDialog.dismiss();
                LogHelper.e(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("网络异常");
                loadingDialog.dismiss();
                LogHelper.e(cex.getMessage());
            }
        });
    }

    /**
     * 选择充值小号的弹窗
     */
    private void showGameAccountListDialog(List<SecondaryAccount> data) {
        final String tag = AccountSelectorDialog.class.getSimpleName();
        final Bundle bundle = AccountSelectorDialog.toBundle(data);
        final AccountSelectorDialog dialog = new AccountSelectorDialog();
        dialog.showDialog(getChildFragmentManager(), tag, bundle);
        // A null selection leaves the previous account in place; a real one replaces the account
        // id, updates the label and re-queries the amount for the new account.
        dialog.setOnCallback(new Callback.Callable<SecondaryAccount>() {
            @Override
            public void call(SecondaryAccount result) {
                if (result == null) {
                    ToastHelper.show("请选择充值小号");
                    return;
                }
                selectedGameAccountId = result.getUid();
                gameAccountView.setText(result.getNickname());
                refreshGameAccountRechargeAmount();// 刷新小号充值金额
            }
        });
    }

    /**
     * 选择游戏开始充值时间的弹窗
     */
    private void showTimeSelectorDialog() {
        // The account is required first because the amount lookup that follows a date choice needs
        // its uid.
        if (TextHelper.isEmpty(selectedGameAccountId)) {
            ToastHelper.show("请先选择小号!");
            return;
        }

        TimeSelectorDialog.getDefault(getChildFragmentManager(), "充值起始时间").setOnCompletedCallbacks(new Callback.Callable<String>() {
            @Override
            public void call(String time) {
                final Date date = DateHelper.findDateByTimestamp(time);
                // An unparseable time becomes 0, so the label shows the epoch date, the stored
                // date stays 0, and the refresh below returns at once.
                final long mills = date != null ? date.getTime() : 0L;
                final String result = DateHelper.formatDate(Long.valueOf(mills), "yyyy-MM-dd");
                rechargeStartTimeView.setText(result);
                // Milliseconds are truncated to seconds; for example, 86,400,500 ms is stored as
                // 86,400.
                gameStartRechargeDate = mills / 1000L;
                refreshGameAccountRechargeAmount();// 刷新小号充值金额
            }
        });

    }

    /**
     * 刷新小号充值金额
     */
    private void refreshGameAccountRechargeAmount() {
        // Runs only when both inputs are set, so whichever of account or date is chosen last
        // triggers the lookup for the current pair.
        if (TextHelper.isEmpty(selectedGameAccountId) || gameStartRechargeDate <= 0) {
            return;
        }
        final Map<String, String> params = new HashMap<>();
        params.put("uid", selectedGameAccountId);
        // Selects the same id that submitRebateApply sends as bt_id.
        params.put("id", String.valueOf(!isReapply ? gameBody.getId() : gameBody.getBtId()));
        params.put("token", AccountManager.with().getToken());
        params.put("game_id", String.valueOf(gameBody.getGameId()));
        params.put("starttime", String.valueOf(gameStartRechargeDate));

        ClientRequest.with().post(HostConstants.getGameAccountRechargeAmount, params, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String result) throws Throwable {
                final JSONObject jsonObject = new JSONObject(result);
                final int code = jsonObject.optInt("code");
                final String msg = jsonObject.optString("msg");
                // Only an object-valued "data" field carries a "money" string; otherwise the
                // result has a code and message but no data.
                if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
                    final String rechargeAmount = jsonObject.optJSONObject("data").optString("money");
                    return ResultBody.create(rechargeAmount, code, msg);
                }
                return ResultBody.create(code, msg);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                if (result.getCode() == 1) {
                    gameRechargeAmount = BigDecimalHelper.format(result.getData());
                    final String rechargeAmount = BigDecimalHelper.formatAmount(gameRechargeAmount,2,RoundingMode.DOWN);
                    rechargeAmountView.setText(String.format("%s%s", BigDecimalHelper.getCurrencySymbol(), rechargeAmount));
                } else {
                    // A non-success code sets the amount to 0, so submission is rejected until a
                    // later lookup succeeds; the label keeps its previous text.
                    gameRechargeAmount = 0;
                    ToastHelper.show(result.getMsg());
                }
            }

            // Network failures leave gameRechargeAmount unchanged, so the previous amount still
            // applies at submit time.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastHelper.show("网络异常!");
                LogHelper.e(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("网络异常!");
                LogHelper.e(cex.getMessage());
            }
        });
    }

    /**
     * Validates the fields in a fixed order, stopping with a toast at the first failure, then
     * posts the form; whitespace-only text counts as empty because spaces are stripped before each
     * check.
     */
    private void submitRebateApply() {
        final String token = AccountManager.with().getToken();
        final String gameId = String.valueOf(gameBody.getGameId());

        // 选择充值小号
        if (TextHelper.isEmpty(selectedGameAccountId)) {
            ToastHelper.show("请选择充值小号");
            return;
        }

        // 游戏区服
        final String gameService = TextHelper.getEditText(gameServiceEditView).replaceAll(" +", "");
        if (TextHelper.isEmpty(gameService)) {
            ToastHelper.show("请正确填写充值所在区服");
            return;
        }

        // 角色名称
        final String roleName = TextHelper.getEditText(gameRoleNameEditView).replaceAll(" +", "");
        if (TextHelper.isEmpty(roleName)) {
            ToastHelper.show("请输入游戏内角色名称");
            return;
        }

        // 角色专属ID
        final String roleId = TextHelper.getEditText(gameRoleIdEditView).replaceAll(" +", "");
        if (TextHelper.isEmpty(roleId)) {
            ToastHelper.show("请输入游戏内角色专属ID");
            return;
        }

        // 起始时间
        if (gameStartRechargeDate <= 0) {
            ToastHelper.show("请选择起始时间");
            return;
        }

        // Sent as whole seconds, the same unit stored by the date selector and by initData.
        final String startTime = String.valueOf(gameStartRechargeDate);

        // 充值金额
        if (gameRechargeAmount == null || gameRechargeAmount.doubleValue() <= 0) {
            ToastHelper.show("充值金额不能为0");
            return;
        }

        // Converted through double, so 12.5 is sent as "12.5" and 100 as "100.0".
        final String amount = String.valueOf(gameRechargeAmount.doubleValue());

        // 申请道具
        final String props = TextHelper.getEditText(propsEditView).replaceAll(" +", "");
        // 备注
        final String note = TextHelper.getEditText(noteEditView).replaceAll(" +", "");
        final Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("uid", selectedGameAccountId);
        // Sent as the fixed value "1" on every submission.
        params.put("bt_status", "1");
        params.put("game_server", gameService);
        params.put("role_id", roleId);
        params.put("game_id", gameId);
        params.put("role_name", roleName);
        params.put("recharge_money", amount);
        params.put("apply_prop", props);
        params.put("remarks", note);
        // First applications send gameBody's id and reapplications send its bt id, matching the
        // amount lookup.
        params.put("bt_id", String.valueOf(!isReapply ? gameBody.getId() : gameBody.getBtId()));
        params.put("starttime", startTime);
        loadingDialog.show();
        ClientRequest.with().post(HostConstants.rebateApply, params, new Callback.PrepareCallback<String, ResultBody<?>>() {
            @Override
            public ResultBody<?> prepare(String result) throws Throwable {
                return ResultBody.format(result);
            }

            @Override
            public void onSuccess(ResultBody<?> result) {
                loadingDialog.dismiss();
                // 提交成功
                if (result.getCode() == 1) {
                    showApplySuccessDialog();
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            // Failures only dismiss the loader and log; the form stays filled so the user can
            // submit again.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadingDialog.dismiss();
                LogHelper.e(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                loadingDialog.dismiss();
                LogHelper.e(cex.getMessage());
            }
        });
    }

    /**
     * 申请提交成功弹窗
     */
    private void showApplySuccessDialog() {
        final RebateApplyCompletedDialog dialog = new RebateApplyCompletedDialog();
        final String tag = RebateApplyCompletedDialog.class.getSimpleName();
        // The callback is attached after showing, and it only runs on a later tap of OK.
        dialog.showDialog(getChildFragmentManager(), tag);
        dialog.setOnCallback(new Runnable() {
            @Override
            public void run() {
                // Listeners are notified before the host navigates back, while this fragment is
                // still attached.
                RebateApplyDispatcher.with().notifyResult();
                setOnBackStack();
            }
        });
    }


    /**
     * Shared exit for the toolbar back arrow and the confirmed success dialog: it hides the
     * keyboard, then hands navigation to the host.
     */
    private void setOnBackStack() {
        SoftKeyboardHelper.hideSoftInput(getView());
        if (onBackCallback != null) {
            onBackCallback.run();
        }
    }
}
