/*
 * Collects a nickname for a new secondary account in a non-cancelable, centred dialog. Typing is
 * capped at 12 characters with single-space input blocked, and a counter shows the length without
 * spaces. Submit checks for 3 to 12 characters, then passes the nickname to onCallback and
 * dismisses. Cancel and the switch-account link both run the switch-account callback and dismiss.
 * The window is sized from screen width and orientation on data setup, resume and configuration
 * change.
 */
package com.ixtalor.sdk.ui.auth;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;

/**
 * 创建小号
 */
public class CreateSecondaryAccountDialog extends BaseDialogFragment {
    /**
     * Receives the validated nickname on submit; optional.
     */
    private Callback.Callable<String> onCallback;
    /**
     * Run by both the cancel and the switch-account clicks before the dialog closes.
     */
    private Runnable onSwitchAccountCallback;
    private TextView tvSwitchAccount;
    private EditText etNickname;
    private TextView tvCount;
    private TextView tvCancel;
    private TextView tvSubmit;

    public void setOnSwitchAccountCallback(Runnable callback) {
        this.onSwitchAccountCallback = callback;
    }

    public void setOnCallback(Callback.Callable<String> onCallback) {
        this.onCallback = onCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_add_sub_account";
    }

    @Override
    protected void initView(View view) {
        setCancelable(false);
        tvSwitchAccount = (TextView) findViewById(view, "xt_tv_switch_account");
        etNickname = (EditText) findViewById(view, "xt_et_nickname");
        tvCount = (TextView) findViewById(view, "xt_tv_count");
        tvCancel = (TextView) findViewById(view, "xt_tv_cancel");
        tvSubmit = (TextView) findViewById(view, "xt_tv_submit");
        // 不允许输入空格
        setEditTextInhibitInputSpace(etNickname);
    }

    @Override
    protected void initData() {
        setDialogWindowSize(getResources().getConfiguration());
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onSwitchAccountCallback != null) {
                    onSwitchAccountCallback.run();
                }
                dismissAllowingStateLoss();
            }
        });
        tvSwitchAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onSwitchAccountCallback != null) {
                    onSwitchAccountCallback.run();
                }
                dismissAllowingStateLoss();
            }
        });
        ViewHelper.setOnAfterTextChangedListener(etNickname, new Callback.Callable<String>() {
            @Override
            public void call(String result) {
                // Counts characters after removing runs of spaces; for example "ab  c" shows
                // "3/12".
                String formatText = TextHelper.getEditText(etNickname).replaceAll(" +", "");
                tvCount.setText(String.format("%s/12", formatText.length()));
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs of spaces are removed before validation, so the nickname that is checked
                // and passed on never contains the space character.
                String nickname = TextHelper.getEditText(etNickname).replaceAll(" +", "");
                if (TextHelper.isEmpty(nickname)) {
                    ToastHelper.show("请输入昵称");
                } else if (nickname.length() < 3 || nickname.length() > 12) {
                    ToastHelper.show("请输入3-12位的名字");
                } else {
                    if (onCallback != null) {
                        onCallback.call(nickname);
                    }
                    // Dismisses only after a valid nickname; invalid input leaves the dialog open
                    // with a toast.
                    dismissAllowingStateLoss();
                }

            }
        });
    }

    /**
     * setFilters replaces any filters already on the field with these two: one that drops an
     * insertion equal to a single space, and a 12-character cap. An insertion that contains a
     * space along with other characters, such as a paste, passes the first filter.
     */
    public static void setEditTextInhibitInputSpace(EditText editText) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Returning null keeps the inserted text unchanged, and returning an empty string
                // drops it.
                return source.equals(" ") ? "" : null;
            }
        };
        editText.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(12)});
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
     * Same sizing as the auth switcher: 70% of screen width in portrait and 40% in landscape, so a
     * 360dp portrait screen gives 252dp before conversion to pixels. It does nothing before the
     * dialog exists.
     */
    private void setDialogWindowSize(Configuration newConfig) {
        if (getDialog() == null) return;
        Window window = getDialog().getWindow();
        if (window != null) {
            boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
            Float percentage = isPortrait ? 0.7F : 0.4F;
            Float screenWidthDp = newConfig.screenWidthDp * percentage;
            int dp2px = DisplayHelper.dp2px(getActivity(), screenWidthDp.intValue());
            window.setLayout(dp2px, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }
}
