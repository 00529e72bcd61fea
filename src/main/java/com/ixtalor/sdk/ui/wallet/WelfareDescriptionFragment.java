/*
 * Shows a fixed welfare description screen from a layout, with a toolbar whose back icon runs a
 * callback the host supplies.
 */
package com.ixtalor.sdk.ui.wallet;

import android.view.View;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.widget.MaterialToolBar;

/**
 * 福利说明界面
 */
public class WelfareDescriptionFragment extends BaseFragment {

    /**
     * Stays null until setOnBackCallback is called; a back tap before that does nothing.
     */
    private Runnable onBackCallback;

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_welfare_description";
    }

    @Override
    protected void initView(View root) {
        MaterialToolBar materialToolBar = findViewById(root, "welfare_description_toolbar");
        materialToolBar.setTitleSize(16);
        materialToolBar.setTitleCentered(false);
        materialToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });
    }
}
