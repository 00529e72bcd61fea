/*
 * Shows the anti-addiction alert as a dialog-styled activity whose title, body, buttons and tips
 * are all driven by intent extras. The nested Builder collects those extras in a Bundle, registers
 * itself with AntiAddictionAlertDispatcher when constructed, and show() starts the activity from
 * the application context. A button tap goes to the dispatcher, which hands it to the registered
 * Builder, which runs the Activity callable given for that button. The window is sized before the
 * base onCreate runs, and onNewIntent reapplies the extras so a reused instance shows the latest
 * content.
 */
package com.ixtalor.sdk.ui.addiction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Space;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseActivity;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ViewHelper;

/**
 * @c 防沉迷提示弹框
 */
public class AntiAddictionAlertDialog extends BaseActivity {
    /**
     * View references bound in initView and filled in initData; initData dereferences them, so
     * initView has to have run before it.
     */
    private TextView titleView;
    private TextView contentView;
    private Space buttonSpace;
    private TextView cancelView;
    private TextView confirmView;
    private TextView tipsView;

    /**
     * 在父类的onCreate调用前先处理好弹框窗口大小
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setDialogWindowSize(getResources().getConfiguration());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getLayoutResName() {
        // Resource name of the layout; every id looked up in initView must exist in it.
        return "xt_dialog_anti_addiction_alert";
    }

    @Override
    protected void initView() {
        // Ids are given as string names; each cast assumes the matching widget type in the layout,
        // otherwise a ClassCastException is thrown.
        titleView = (TextView) findViewById("anti_addiction_alert_title");
        contentView = (TextView) findViewById("anti_addiction_alert_content");
        buttonSpace = (Space) findViewById("anti_addiction_alert_space");
        cancelView = (TextView) findViewById("anti_addiction_alert_cancel");
        confirmView = (TextView) findViewById("anti_addiction_alert_confirm");
        tipsView = (TextView) findViewById("anti_addiction_alert_tips");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed so getIntent() in initData returns the new extras rather than those
        // of the first launch; initData then rewrites every view, so a second show() reaching a
        // live instance updates it in place.
        setIntent(intent);
        initData();
    }

    /**
     * With no extras, Bundle.EMPTY is used, so every field takes its default: empty title and
     * content, plain text, both buttons and the spacer gone, tips hidden.
     */
    @Override
    protected void initData() {
        // 获取传递进来的信息
        final Bundle bundle = getIntent().getExtras() != null ? getIntent().getExtras() : Bundle.EMPTY;
        // 标题赋值
        titleView.setText(bundle.getString(Builder.EXTRA_ALERT_TITLE, ""));
        String content = bundle.getString(Builder.EXTRA_ALERT_CONTENT, "");
        // True means the content is parsed as HTML through TextHelper.fromHtml, false shows it as
        // plain text; it comes from the second argument of Builder.setContent.
        boolean contentType = bundle.getBoolean(Builder.EXTRA_ALERT_CONTENT_TYPE, false);
        contentView.setText(contentType ? TextHelper.fromHtml(content) : content);
        boolean isCancelButtonEnable = bundle.getBoolean(Builder.EXTRA_ALERT_CANCEL_ENABLE, false);
        cancelView.setVisibility(isCancelButtonEnable ? View.VISIBLE : View.GONE);
        cancelView.setText(bundle.getString(Builder.EXTRA_ALERT_CANCEL_TEXT, ""));
        // Clicks do not call a Builder directly; they go through the dispatcher singleton, which
        // forwards cancel (false) to its current observer. This activity is passed along so the
        // callable can finish it.
        ViewHelper.setSingleClick(cancelView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AntiAddictionAlertDispatcher.with().notifyCallbackEvent(false, AntiAddictionAlertDialog.this);
            }
        });
        boolean isConfirmButtonEnable = bundle.getBoolean(Builder.EXTRA_ALERT_CONFIRM_ENABLE, false);
        confirmView.setVisibility(isConfirmButtonEnable ? View.VISIBLE : View.GONE);
        confirmView.setText(bundle.getString(Builder.EXTRA_ALERT_CONFIRM_TEXT, ""));
        ViewHelper.setSingleClick(confirmView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm is reported as true to the dispatcher, which calls onConfirmClick on its
                // observer.
                AntiAddictionAlertDispatcher.with().notifyCallbackEvent(true, AntiAddictionAlertDialog.this);
            }
        });
        // The spacer is only needed between two buttons; for example, cancel off and confirm on
        // gives a single confirm button with no gap.
        buttonSpace.setVisibility(isCancelButtonEnable && isConfirmButtonEnable ? View.VISIBLE : View.GONE);
        boolean isShowTips = bundle.getBoolean(Builder.EXTRA_ALERT_SHOW_TIPS, false);
        // The tips view stays hidden unless the Builder called setShowTips(true).
        tipsView.setVisibility(isShowTips ? View.VISIBLE : View.GONE);
    }

    /**
     * Width is a fraction of the current screen width in dp, converted to pixels; height wraps the
     * content and the window is centred. Example: portrait with screenWidthDp 411 gives 411 × 0.7
     * = 287.7, which intValue truncates to 287 dp; landscape with 800 gives 320 dp.
     */
    private void setDialogWindowSize(Configuration newConfig) {
        Window window = getWindow();
        if (window != null) {
            // Both the decor view and the window background are set transparent, so what shows
            // around the dialog is the layout's own background.
            window.getDecorView().setBackgroundColor(0);
            window.setBackgroundDrawable(new ColorDrawable(0));
            boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
            float widthPer = isPortrait ? 0.7f : 0.4f;
            Number dpWidth = newConfig.screenWidthDp * widthPer;
            WindowManager.LayoutParams attributes = new WindowManager.LayoutParams();
            attributes.width = DisplayHelper.dp2px(this, dpWidth.intValue());
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.gravity = Gravity.CENTER;
            window.setAttributes(attributes);
        }
    }

    /**
     * 构建防沉迷弹框
     */
    public static class Builder implements AntiAddictionAlertObserver {
        /**
         * Extra keys written by the Builder and read by the outer activity's initData; both sides
         * must use the same constants.
         */
        private static final String EXTRA_ALERT_TITLE = "alert_title";
        private static final String EXTRA_ALERT_CONTENT = "alert_content";
        private static final String EXTRA_ALERT_CONTENT_TYPE = "alert_content_type";
        private static final String EXTRA_ALERT_CANCEL_TEXT = "alert_cancel_text";
        private static final String EXTRA_ALERT_CANCEL_ENABLE = "alert_cancel_enable";
        private static final String EXTRA_ALERT_CONFIRM_TEXT = "alert_confirm_text";
        private static final String EXTRA_ALERT_CONFIRM_ENABLE = "alert_confirm_enable";
        private static final String EXTRA_ALERT_SHOW_TIPS = "alert_show_tips";
        /**
         * Holds every configured value until show() puts it into the intent; keys never set fall
         * back to the defaults in initData.
         */
        private final Bundle bundle = new Bundle();
        /**
         * Run when the matching button is tapped; if null, the tap is reported but nothing happens
         * and the dialog is not finished.
         */
        private Callback.Callable<Activity> onCancelClickListener;
        private Callback.Callable<Activity> onConfirmClickListener;

        /**
         * addCallbacks clears the dispatcher first, so this Builder replaces any earlier one; only
         * the most recently constructed Builder receives clicks, even from a dialog that an
         * earlier Builder launched.
         */
        public Builder() {
            AntiAddictionAlertDispatcher.with().addCallbacks(this);
        }

        public Builder setTitle(String title) {
            bundle.putString(EXTRA_ALERT_TITLE, title);
            return this;
        }

        public Builder setContent(String content) {
            return setContent(content, false);
        }

        public Builder setContent(String content, boolean isHtmlContent) {
            bundle.putString(EXTRA_ALERT_CONTENT, content);
            bundle.putBoolean(EXTRA_ALERT_CONTENT_TYPE, isHtmlContent);
            return this;
        }

        /**
         * This overload stores a null callable, clearing any callable set earlier on this Builder.
         */
        public Builder setCancelButton(String text) {
            return setCancelButton(text, null);
        }

        public Builder setCancelButton(String text, Callback.Callable<Activity> cancelCallable) {
            bundle.putString(EXTRA_ALERT_CANCEL_TEXT, text);
            this.onCancelClickListener = cancelCallable;
            return this;
        }

        /**
         * Label and visibility are separate settings: setCancelButton gives the text and action,
         * and this decides whether the button is shown; it is hidden unless set true.
         */
        public Builder setCancelButtonEnable(boolean isCancelButtonVisible) {
            bundle.putBoolean(EXTRA_ALERT_CANCEL_ENABLE, isCancelButtonVisible);
            return this;
        }

        public Builder setConfirmButton(String text) {
            return setConfirmButton(text, null);
        }

        public Builder setConfirmButton(String text, Callback.Callable<Activity> confirmCallable) {
            bundle.putString(EXTRA_ALERT_CONFIRM_TEXT, text);
            this.onConfirmClickListener = confirmCallable;
            return this;
        }

        public Builder setConfirmButtonEnable(boolean isConfirmButtonVisible) {
            bundle.putBoolean(EXTRA_ALERT_CONFIRM_ENABLE, isConfirmButtonVisible);
            return this;
        }

        public Builder setShowTips(boolean show) {
            bundle.putBoolean(EXTRA_ALERT_SHOW_TIPS, show);
            return this;
        }

        /**
         * The application context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is required to
         * start one from it; any exception from the launch is logged and swallowed, leaving no
         * dialog and no callback.
         */
        public void show() {
            try {
                LogHelper.d("弹出防沉迷警告弹框");
                Context context = ApplicationWrapper.context();
                Intent intent = new Intent(context, AntiAddictionAlertDialog.class);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception exception) {
                LogHelper.d("弹出防沉迷警告弹框异常：" + exception.getMessage());
            }
        }

        /**
         * Called by the dispatcher with the dialog activity; runs the cancel callable when one was
         * set.
         */
        @Override
        public void onCancelClick(Activity activity) {
            if (onCancelClickListener != null) {
                onCancelClickListener.call(activity);
            }
        }

        @Override
        public void onConfirmClick(Activity activity) {
            if (onConfirmClickListener != null) {
                onConfirmClickListener.call(activity);
            }
        }
    }

    /**
     * The back key returns false without reaching super, so the base activity's key handling does
     * not run for it and the dialog is left through its buttons.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 阻止按下返回键时的触发
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
