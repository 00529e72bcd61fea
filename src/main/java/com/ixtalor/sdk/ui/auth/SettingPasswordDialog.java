/*
 * Asks for a single password and hands it, with spaces removed, to the caller through
 * OnSettingPasswordCallback. initView wires the eye icon that masks or reveals the field and the
 * submit button, and the window size is applied in initData, onResume and on each configuration
 * change. The dialog runs no validation and never dismisses itself: the callback receives the
 * dialog and decides what happens next.
 */
package com.ixtalor.sdk.ui.auth;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.SoftKeyboardHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ViewHelper;

public class SettingPasswordDialog extends BaseDialogFragment {
    private EditText etPassword;
    private ImageView xtLookPwdIcon;
    /**
     * Without a callback, submit only hides the keyboard and strips the text.
     */
    private SettingPasswordDialog.OnSettingPasswordCallback callback;

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_setting_password";
    }

    @Override
    protected void initView(View view) {
        setCancelable(false);
        // The single password field uses the view id xt_et_again_new_password.
        etPassword = findViewById(view, "xt_et_again_new_password");
        xtLookPwdIcon = findViewById(view, "xt_look_pwd_icon");
        xtLookPwdIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setPasswordEye(etPassword);
            }
        });
        ViewHelper.setSingleClick(findViewById(view, "xt_tv_submit"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyboardHelper.hideSoftInput(etPassword);
                // All spaces are removed, so "a b c" reaches the callback as "abc", and a field of
                // only spaces arrives as an empty string.
                String newPassword = TextHelper.getEditText(etPassword).replaceAll(" +", "");
                // The dialog itself is passed so the receiver can close it, or keep it open after
                // rejecting the password.
                if(null != callback) callback.onCallback(SettingPasswordDialog.this,newPassword);
            }
        });
    }

    @Override
    protected void initData() {
        setDialogWindowSize(getResources().getConfiguration());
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
     * Takes the same share of screen width in dp as the other dialogs, 70% in portrait and 40%
     * otherwise, truncated and converted with DisplayHelper.dp2px; 360 dp in portrait gives 252.
     * It does nothing while no dialog exists.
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

    /**
     * 切换是否展示明文密码
     */
    private void setPasswordEye(final EditText editText) {
        // An input type of exactly 144 masks the text; any other value reveals it. Unlike the
        // reset dialog, the type is set directly and no key listener is installed, so typed
        // characters are not restricted.
        if (144 == editText.getInputType()) {

            editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            // The shared icon field is updated, so this method only works for etPassword.
            xtLookPwdIcon.setImageDrawable(getDrawable("xt_password_unlook"));
        } else {

            editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            xtLookPwdIcon.setImageDrawable(getDrawable("xt_password_look"));
        }
        // 光标位置设置
        editText.setSelection(editText.getText().toString().length());
    }

    public void setCallback(OnSettingPasswordCallback callback){
        this.callback = callback;
    }

    /**
     * Implemented by the caller to receive the submitted password; there is one call per submit
     * tap that reaches the click listener.
     */
    public interface OnSettingPasswordCallback{

        void onCallback(SettingPasswordDialog dialog,String password);

    }
}
