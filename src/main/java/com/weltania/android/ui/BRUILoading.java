/*
 * Dialog that shows a message over the weltania_loading layout and cannot be cancelled by Back or
 * an outside touch; it takes a string resource or text.
 */
package com.weltania.android.ui;

import android.view.WindowManager;

import com.weltania.android.R;

// 正在加载
public class BRUILoading extends BRDialog {

    public BRUILoading(int resId) { this(getString(resId)); }

    public BRUILoading(String message) {
        setContentView(R.layout.weltania_loading);
        setCanceledOnTouchOutside(false);
        setCancelable(false);// 设置为false，点击Back键将无法取消界面
        setMessage(message);
    }

    @Override
    protected void setWindowAttrs(WindowManager.LayoutParams lastAttrs) {
        super.setWindowAttrs(lastAttrs);
        // Both -2 values are WRAP_CONTENT and replace whatever size the base dialog set.
        lastAttrs.width = -2;
        lastAttrs.height = -2;
    }

}
