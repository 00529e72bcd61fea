/*
 * Shows a title and message that cannot be cancelled, with one button that reports through
 * OnExitGameCallbacks. toBundle builds the arguments under the same keys that initData reads. The
 * callback is held in a field set by setOnExitGameCallbacks. The window width is 70% of the screen
 * width in dp in portrait and 40% otherwise, applied on first bind, on resume and on configuration
 * change.
 */
package com.ixtalor.sdk.ui.common;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.open.api.OnExitGameCallbacks;

public class UnopenedServiceDialog extends BaseDialogFragment {

    private TextView tvContent;
    private TextView tvTime;

    private OnExitGameCallbacks onExitGameCallbacks;

    /**
     * The title value ends up in tvTime and the content value in tvContent. Null values show as
     * empty text because of the getString defaults.
     */
    public static Bundle toBundle(String title, String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", msg);
        return bundle;
    }

    public void setOnExitGameCallbacks(OnExitGameCallbacks callbacks) {
        this.onExitGameCallbacks = callbacks;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_non_service";
    }

    @Override
    protected void initView(View rootView) {
        // Back presses and outside taps do not close the dialog, and the button's handler does not
        // call dismiss either.
        this.setCancelable(false);

        tvContent = findViewById(rootView, "xt_tv_content");
        tvTime = findViewById(rootView, "xt_tv_time");
        TextView tvSubmit = findViewById(rootView, "xt_tv_confirm_submit");
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback set, tapping the button has no effect.
                if (onExitGameCallbacks != null) {
                    onExitGameCallbacks.onCallback();
                }
            }
        });
    }

    @Override
    protected void initData() {
        this.setDialogWindowSize(this.getResources().getConfiguration());
        Bundle arguments = getArguments() != null ? getArguments() : Bundle.EMPTY;
        tvTime.setText(arguments.getString("title", ""));
        tvContent.setText(arguments.getString("content", ""));
    }

    @Override
    public void onResume() {
        super.onResume();
        this.setDialogWindowSize(this.getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.setDialogWindowSize(newConfig);
    }

    /**
     * Returns early while no dialog or window exists. For example, screenWidthDp 360 in portrait
     * gives 252, and the result of dp2px becomes the width, with the height wrapping the content.
     */
    private void setDialogWindowSize(Configuration newConfig) {
        if (this.getDialog() == null) {
            return;
        }

        Window window = this.getDialog().getWindow();
        if (window != null) {
            boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
            Float percent = isPortrait ? 0.7f : 0.4f;
            Number size = (float) newConfig.screenWidthDp * percent;
            int width = DisplayHelper.dp2px(getActivity(), size.intValue());

            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }
}
