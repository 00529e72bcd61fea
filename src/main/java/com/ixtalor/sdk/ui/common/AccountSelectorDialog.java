/*
 * Shows a bottom-anchored dialog with a wheel picker listing secondary accounts and hands the
 * chosen account to a registered callback. Callers build the fragment arguments with toBundle;
 * initView wires the wheel and the cancel and confirm buttons, then initData reads the list back
 * from the arguments and fills the wheel. The window width is recomputed from the screen
 * configuration on data setup, on resume and on every configuration change. The callback is
 * optional: without it, confirm still closes the dialog but reports nothing.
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

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.widget.wheelview.OptionWheelView;
import com.ixtalor.sdk.core.widget.wheelview.adapter.ArrayWheelAdapter;
import com.ixtalor.sdk.ui.data.model.SecondaryAccount;

import java.util.ArrayList;
import java.util.List;

public class AccountSelectorDialog extends BaseDialogFragment {
    private OptionWheelView wheelView;
    private Callback.Callable<SecondaryAccount> onCallback;
    private static final String EXTRA_ACCOUNT_LIST = "account_list";

    /**
     * A null list becomes an empty one, and the items are copied into an ArrayList because
     * putParcelableArrayList accepts only that type.
     */
    public static Bundle toBundle(List<SecondaryAccount> data) {
        final List<SecondaryAccount> currentList;
        if (data != null) {
            currentList = data;
        } else {
            currentList = new ArrayList<>();
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(EXTRA_ACCOUNT_LIST, new ArrayList<>(currentList));
        return bundle;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_account_selector";
    }

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.BottomSheetDialog";
    }

    public void setOnCallback(Callback.Callable<SecondaryAccount> onCallback) {
        this.onCallback = onCallback;
    }

    @Override
    protected void initView(View view) {
        wheelView = (OptionWheelView) findViewById(view, "game_account_wheel");
        wheelView.setTextSize(16)
                .setLineSpacingMultiplier(2f)
                .setTextColor(0xff333333)
                .setTextColorHint(0xff999999)
                .setDividerColor(0xffd8d8d8);
        findViewById(view, "game_account_wheel_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(view, "game_account_wheel_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OptionWheelView.Result result = wheelView.getSelectedResultIndex();
                ArrayWheelAdapter<?> adapter = wheelView.firstAdapter();
                // Stops on a missing adapter or an index past the end, for example an empty list
                // where count 0 <= index 0; the dialog then stays open.
                if (adapter == null || adapter.getItemsCount() <= result.index1) {
                    return;
                }
                SecondaryAccount account = (SecondaryAccount) adapter.getItem(result.index1);
                if (onCallback != null) {
                    onCallback.call(account);
                }
                // Unlike plain dismiss, this does not throw if the fragment state was already
                // saved when the user confirms.
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    protected void initData() {
        setGravity(Gravity.BOTTOM);
        setDialogWindowSize(getResources().getConfiguration());
        // Without arguments, the lookup on the empty bundle yields a null list rather than an
        // empty one.
        final Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        final List<SecondaryAccount> currentList = bundle.getParcelableArrayList(EXTRA_ACCOUNT_LIST);
        wheelView.setAdapter(currentList);
        // Preselects the first account so confirming without scrolling picks index 0.
        wheelView.getFirstWheelView().setCurrentItem(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resizes again, since the call in initData returns early if the dialog or its window does
        // not exist yet.
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    /**
     * 重新设置Dialog窗口的大小
     *
     * @param configuration 当前设备配置
     */
    private void setDialogWindowSize(Configuration configuration) {
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        // 获取当前的屏幕配置
        final boolean isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
        // Portrait at 360dp wide gives (int)(360 * 0.7) = 252dp; landscape at 800dp gives 320dp.
        // The cast truncates fractions.
        Float ratio = isPortrait ? 0.7f : 0.4f;
        int dialogWidth = (int) (configuration.screenWidthDp * ratio);
        // 更新 Dialog 宽高
        window.setLayout(DisplayHelper.dp2px(getActivity(), dialogWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
    }
}
