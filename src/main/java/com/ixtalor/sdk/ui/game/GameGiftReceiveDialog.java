/*
 * Shows a freshly claimed gift key with a button that copies it and closes the dialog. getInstance
 * puts the key into the arguments and shows the dialog through BaseDialogFragment.showDialog, with
 * the class's simple name as tag. The window size is reapplied in initData, onResume and on
 * configuration change: 70% of the screen width in portrait and 40% otherwise, with height
 * wrapping content, a transparent background and centered gravity.
 */
package com.ixtalor.sdk.ui.game;

import android.app.FragmentManager;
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
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;

public class GameGiftReceiveDialog extends BaseDialogFragment {

    private static final String EXTRA_GIFT_CODE = "gift_code";

    private TextView giftCodeView;
    private TextView receiveView;

    /**
     * Callers use this rather than the constructor so the arguments are set before the dialog is
     * shown; the return value is showDialog's result cast back to this type.
     */
    public static GameGiftReceiveDialog getInstance(FragmentManager fragmentManager, String giftCode) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_GIFT_CODE, giftCode);

        // Every instance uses the same tag, the class's simple name.
        String tag = GameGiftReceiveDialog.class.getSimpleName();
        GameGiftReceiveDialog giftReceiveDialog = new GameGiftReceiveDialog();
        return (GameGiftReceiveDialog) giftReceiveDialog.showDialog(fragmentManager, tag, bundle);
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_gift_receive";
    }

    @Override
    protected void initView(View view) {
        giftCodeView = findViewById(view, "game_gift_receive_code");
        receiveView = findViewById(view, "game_gift_receive");
    }

    @Override
    protected void initData() {
        // Does nothing if getDialog is still null at this point.
        setDialogWindowSize(getResources().getConfiguration());

        Bundle args = getArguments() != null ? getArguments() : Bundle.EMPTY;
        // Final so the click listener can copy it later.
        final String giftCode = args.getString(EXTRA_GIFT_CODE);

        giftCodeView.setText(giftCode);
        receiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextHelper.plainText(giftCode, new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.show("复制成功");
                    }
                });
               // dismissAllowingStateLoss lets the dialog close even after the host's state has
               // been saved.
               dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sizing is applied again here because setDialogWindowSize returns early whenever
        // getDialog is null.
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    /**
     * For example, a portrait width of 400 dp gives a 280 dp window and a landscape width of 800
     * dp gives 320 dp, each converted to pixels by dp2px.
     */
    private void setDialogWindowSize(Configuration newConfig) {
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
            // The float product is boxed, and intValue truncates it; for example, 411 × 0.7 =
            // 287.7 becomes 287.
            Number number = newConfig.screenWidthDp * (isPortrait ? 0.7f : 0.4f);
            window.setLayout(DisplayHelper.dp2px(getActivity(), number.intValue()), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }
}
