/*
 * Shows a non-cancelable bottom dialog with a spinning loader and the app name during automatic
 * login, and offers a button to switch account instead. initData runs the start callback first,
 * then starts the animation and fills the label. The switch button runs its callback and dismisses
 * the dialog. Bottom gravity and full screen width are applied again on attach, start, resume and
 * configuration change, and the animation is cancelled on pause and when the view is destroyed.
 */
package com.ixtalor.sdk.ui.auth;

import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.ui.data.db.OptionManager;

/**
 * 自动登录弹窗
 */
public class AutoLoginDialog extends BaseDialogFragment {
    private Animation loadingAnimation;
    private TextView gameNameView;
    private TextView switchAccountView;
    private ImageView loadingView;
    /**
     * Run once from initData, before the loader starts; optional.
     */
    private Runnable onStartAutoLoginCallback;
    private Runnable onSwitcherAccountCallback;

    public void setOnStartAutoLoginCallback(Runnable callback) {
        this.onStartAutoLoginCallback = callback;
    }

    public void setOnSwitcherAccountCallback(Runnable callback) {
        this.onSwitcherAccountCallback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_auto_login";
    }

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.Transparent.BottomSheetDialog";
    }

    @Override
    protected void initView(View view) {
        setCancelable(false);
        loadingView = (ImageView) findViewById(view, "xt_img_switch_account_loading");
        gameNameView = (TextView) findViewById(view, "xt_tv_switch_account_loading");
        switchAccountView = (TextView) findViewById(view, "xt_btn_switch_account");
        // Gravity and width are applied once the view is attached, when the dialog window exists.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                setGravity(Gravity.BOTTOM);
                setDialogWidth(DisplayHelper.getScreenWidth());
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    @Override
    protected void initData() {
        if (onStartAutoLoginCallback != null) {
            onStartAutoLoginCallback.run();
        }
        loadingAnimation = AnimationUtils.loadAnimation(getActivity(), getAnim("xt_loading_progress_anim"));
        loadingView.startAnimation(loadingAnimation);
        loadingAnimation.start();
        String gameName = getApplicationName();
        // Without a name the label is only the loading text; with a name such as Demo it reads
        // "Demo，登录中...".
        String text = TextHelper.isEmpty(gameName) ? "登录中..." : String.format("%s，登录中...", gameName);
        gameNameView.setText(text);
        switchAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onSwitcherAccountCallback != null) {
                    onSwitcherAccountCallback.run();
                }
                // The dismiss runs after the callback and allows state loss, so it still succeeds
                // if the host state has been saved.
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        setGravity(Gravity.BOTTOM);
        setDialogWidth(DisplayHelper.getScreenWidth());
    }

    @Override
    public void onResume() {
        super.onResume();
        setGravity(Gravity.BOTTOM);
        setDialogWidth(DisplayHelper.getScreenWidth());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setGravity(Gravity.BOTTOM);
        setDialogWidth(DisplayHelper.getScreenWidth());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the loader animation only if it has been started.
        if (loadingAnimation.hasStarted()) {
            loadingAnimation.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadingAnimation.hasStarted()) {
            loadingAnimation.cancel();
        }
    }

    /**
     * Uses the app label resource first. When the label resource is 0 or the info is missing, it
     * uses OptionManager's game name, and an empty string when that is empty too.
     */
    private String getApplicationName() {
        ApplicationInfo application = getActivity().getApplicationInfo();
        if (application != null && application.labelRes != 0) {
            return getString(application.labelRes);
        } else
            return TextHelper.isNotEmpty(OptionManager.with().getGameName()) ?
                    OptionManager.with().getGameName() : "";
    }
}
