/*
 * A dialog that cannot be dismissed by back press or outside touch and that deletes one secondary
 * account, passed in through the fragment arguments, once the user types the code shown in a
 * generated captcha image. toBundle builds the arguments. initView binds the views and the cancel
 * button. initData reads the account, shows a first captcha and wires the refresh and submit
 * clicks. deleteAccount checks the typed text against the shared verifyCode field and then posts
 * the token, id and user_id. The window width is recalculated on resume and on every configuration
 * change.
 */
package com.ixtalor.sdk.ui.account;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.BitmapCodeHelper;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.SecondaryAccount;

import java.util.HashMap;
import java.util.Map;

public class SecondaryAccountDeleteDialog extends BaseDialogFragment {

    /**
     * The same key is written by toBundle and read by initData, so the two must stay in step.
     */
    private static final String EXTRA_SECONDARY_ACCOUNT = "secondary_account";

    /**
     * Callers set the returned bundle as the fragment's arguments; initData reads the account back
     * from it.
     */
    public static Bundle toBundle(SecondaryAccount secondaryAccount) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(EXTRA_SECONDARY_ACCOUNT, secondaryAccount);
        return arguments;
    }

    private TextView tvSubmit;
    private EditText xtEditCode;
    /**
     * Holds the code of the most recently shown captcha. It stays null if the first bitmap was
     * null and the image was never tapped, and a null code makes every entry count as wrong.
     */
    private String verifyCode;//验证码
    private ImageView xtDialogDeleteImage;
    private LoadingDialogWrapper loadingDialog;
    /**
     * Optional; it runs only after the server answers with code 1, just before the dialog closes.
     */
    private Runnable onCompletedCallback;

    public void setOnCompletedCallback(Runnable onCompletedCallback) {
        this.onCompletedCallback = onCompletedCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_" + "dialog_secondary_account_delete";
    }

    @Override
    protected void initView(View view) {
        // With this set, only the cancel button or a successful delete closes the dialog.
        setCancelable(false);
        setDialogWindowSize(getResources().getConfiguration());
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        tvSubmit = findViewById(view, "xt_tv_confirm_submit");
        xtEditCode = findViewById(view, "xt_edit_code");
        xtDialogDeleteImage = findViewById(view, "xt_dialog_delete_image");
        View cancelView = findViewById(view, "xt_tv_confirm_cancel");
        ViewHelper.setSingleClick(cancelView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the loading overlay so it does not stay on screen if the user cancels
                // while a request is pending.
                loadingDialog.dismiss();//删除验证的Loading
                dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sizing is repeated here because setDialogWindowSize returns early when no dialog exists
        // yet.
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }


    /**
     * The width is a fraction of screenWidthDp converted to pixels; the height wraps content. For
     * example, 360dp in portrait gives 252dp, and 800dp in landscape gives 320dp.
     */
    private void setDialogWindowSize(Configuration configuration) {
        if (getDialog() == null) {
            return;
        }
        Window dialogWindow = getDialog().getWindow();
        if (dialogWindow != null) {
            boolean isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
            final float KEYBOARD_RATIO_PORTRAIT = 0.7f; // 竖屏时的相对屏宽
            final float KEYBOARD_RATIO_LANDSCAPE = 0.4f; // 横屏时的相对屏宽
            final float ratio = isPortrait ? KEYBOARD_RATIO_PORTRAIT : KEYBOARD_RATIO_LANDSCAPE;
            final int dp = (int) (configuration.screenWidthDp * ratio);
            int width = DisplayHelper.dp2px(getActivity(), dp);
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // A fresh LayoutParams object is applied, so fields other than gravity, width and
            // height take their default values.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.width = width;
            layoutParams.height = height;
            dialogWindow.setAttributes(layoutParams);
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    protected void initData() {
        // Missing arguments fall back to an empty bundle, so the account is null and the
        // toast-and-close path runs.
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        final SecondaryAccount account = bundle.getParcelable(EXTRA_SECONDARY_ACCOUNT);
        if (account == null) {
            ToastHelper.show("请选择要删除的小号");
            // This lets the dismissal go ahead even if the fragment's state has already been
            // saved.
            dismissAllowingStateLoss();
            return;
        }
        //点击刷新验证码
        xtDialogDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap creates a new image and reads the code right after it, in the same
                // order as the first display below.
                Bitmap bitmap = BitmapCodeHelper.with().createBitmap();
                xtDialogDeleteImage.setImageBitmap(bitmap);
                verifyCode = BitmapCodeHelper.with().getVerifyCode();
            }
        });
        //弹窗弹出时刷新验证码
        Bitmap bitmap = BitmapCodeHelper.with().createBitmap();
        // If no bitmap comes back, the image and verifyCode stay as they were; tapping the image
        // tries again.
        if (bitmap != null) {
            xtDialogDeleteImage.setImageBitmap(bitmap);
            verifyCode = BitmapCodeHelper.with().getVerifyCode();
        }

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteAccount(account);
            }
        });
    }

    private void deleteAccount(SecondaryAccount account) {
        // All runs of spaces are removed, so "ab 12" is read as "ab12". The comparison below
        // ignores case.
        String editName = TextHelper.getEditText(xtEditCode).replaceAll(" +", "");
        LogHelper.d("打印的删除小号的信息，验证码:" + verifyCode + "用户输入:" + editName);
        if (TextHelper.isEmpty(editName)) {
            ToastHelper.show("请输入验证码");
            return;
        }
        if (!editName.equalsIgnoreCase(verifyCode)) {
            ToastHelper.show("验证码错误");
            return;
        }
        String token = AccountManager.with().getToken();
        Map<String, String> formBody = new HashMap<>();
        formBody.put("token", token);
        formBody.put("id", String.valueOf(account.getId()));
        formBody.put("user_id", String.valueOf(account.getUserId()));
        // The overlay is shown before the post, and each callback branch dismisses it.
        loadingDialog.show();
        ClientRequest.with().post(HostConstants.userPlayDel, formBody,
                new Callback.PrepareCallback<String, ResultBody<?>>() {

                    @Override
                    public ResultBody<?> prepare(String response) throws Throwable {
                        return ResultBody.format(response);
                    }

                    @Override
                    public void onSuccess(ResultBody<?> result) {
                        loadingDialog.dismiss();
                        // Code 1 means success. Any other code shows the server message and keeps
                        // the dialog open, with the same captcha, for another try.
                        if (result.getCode() == 1) {
                            ToastHelper.show("删除成功");
                            if (onCompletedCallback != null) {
                                onCompletedCallback.run();
                            }
                            dismissAllowingStateLoss();
                        } else {
                            ToastHelper.show(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Errors and cancellations show the same toast and leave the dialog open.
                        ToastHelper.show("网络异常");
                        LogHelper.e(ex.getMessage());
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        ToastHelper.show("网络异常");
                        LogHelper.e(cex.getMessage());
                        loadingDialog.dismiss();
                    }
                });
    }
}
