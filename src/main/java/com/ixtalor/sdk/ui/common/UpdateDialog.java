/*
 * Shows a prompt that cannot be cancelled, whose single button starts an APK download from a link
 * given in the arguments. toBundle stores the link, and initData reads it and registers a click
 * handler through ViewHelper.setSingleClick that calls downloadApk. ClientRequest reports the
 * download state through its listener, and each report updates the button's text and clickability.
 * The window is sized from the configuration on first bind, on resume and on configuration change.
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
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;

public class UpdateDialog extends BaseDialogFragment {

    private static final String EXTRA_GAME_DOWNLOAD_LINK = "game_download_link";

    public static Bundle toBundle(String downloadLink) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_GAME_DOWNLOAD_LINK, downloadLink);
        return bundle;
    }

    private TextView tvSubmit;

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_update";
    }

    @Override
    protected void initView(View rootView) {
        // The dialog defines no way to dismiss itself: it is not cancellable, and the button only
        // starts the download.
        this.setCancelable(false);
        tvSubmit = findViewById(rootView, "xt_tv_confirm_submit");
    }

    @Override
    protected void initData() {
        this.setDialogWindowSize(getResources().getConfiguration());

        Bundle arguments = getArguments() != null ? getArguments() : Bundle.EMPTY;
        // A missing link becomes an empty string, which is still passed to downloadApk on click.
        final String gameDownloadLink = arguments.getString(EXTRA_GAME_DOWNLOAD_LINK, "");

        ViewHelper.setSingleClick(tvSubmit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadApk(gameDownloadLink);
            }
        });
    }

    private void downloadApk(String gameDownloadLink) {
        // Each state report sets the button's clickability from state.state and its label from
        // state.text. A false value blocks taps until a later report sets it back to true.
        ClientRequest.with().downloadApk(getActivity(), gameDownloadLink, new ClientRequest.OnDownloadListener() {
            @Override
            public void onDownloadChanged(ClientRequest.DownloadState state) {
                tvSubmit.setClickable(state.state);
                tvSubmit.setText(state.text);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        this.setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.setDialogWindowSize(newConfig);
    }

    /**
     * The width is 70% of screenWidthDp in portrait and 40% otherwise, truncated before dp2px. For
     * example, 800 in landscape gives 320. The method returns early while no dialog exists.
     */
    private void setDialogWindowSize(Configuration newConfig) {
        if (getDialog() == null) {
            return;
        }

        Window window = getDialog().getWindow();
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
