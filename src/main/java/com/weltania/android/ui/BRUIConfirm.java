/*
 * Titled message dialog in three flavours: notice, warning and error. The error flavour cannot be
 * cancelled by back or outside touch. Callers chain onNegative and onPositive to reveal and label
 * the buttons; a click on either dismisses the dialog and then passes it to the listener.
 */
package com.weltania.android.ui;

import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.weltania.android.R;
import com.weltania.android.event.BRValueListener;
import com.weltania.android.utils.BRUtils;

public class BRUIConfirm extends BRDialog {

    public static BRUIConfirm notice(String message) {
        return new BRUIConfirm(R.string.weltania_notice_text, message);
    }

    public static BRUIConfirm warning(String message) {
        return new BRUIConfirm(R.string.weltania_warning_text, message);
    }

    /**
     * Error dialogs can only close through a button, so callers must add at least one.
     */
    public static BRUIConfirm error(String message) {
        BRUIConfirm dialog = new BRUIConfirm(R.string.weltania_error_text, message);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    protected BRUIConfirm(int titleId, String message) {
        this(titleId);
        setMessage(message);
    }

    protected BRUIConfirm(int titleId) {
        setContentView(R.layout.weltania_confirm);
        setTitle(getContext().getString(titleId));
    }

    protected void setWindowAttrs(WindowManager.LayoutParams attrs) {
        super.setWindowAttrs(attrs);
        int min = Math.min(BRUtils.getScreenW(), BRUtils.getScreenH());
        attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Centered and 64dp narrower than the shorter screen side; at 3x density a 1080px side
        // gives 1080 - 192 = 888px.
        attrs.width = min - BRUtils.dp2px(64);
        attrs.gravity = Gravity.CENTER;
    }

    /**
     * The layout must be set first, since the button is looked up here. Returns this for chaining,
     * and a null listener just dismisses.
     */
    public BRUIConfirm onNegative(int resId, final BRValueListener<BRUIConfirm> listener) {
        TextView negative = (TextView) findViewById(R.id.brNegative);
        negative.setText(getContext().getString(resId));
        negative.setVisibility(View.VISIBLE);
        negative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Dismisses before calling the listener, so the listener runs with the dialog
                // already closing.
                dismiss();
                if (BRUtils.isNotEmpty(listener)) {
                    listener.onValue(BRUIConfirm.this);
                }
            }
        });
        return this;
    }

    public BRUIConfirm onPositive(int resId, final BRValueListener<BRUIConfirm> listener) {
        TextView positive = (TextView) findViewById(R.id.brPositive);
        positive.setText(getContext().getString(resId));
        positive.setVisibility(View.VISIBLE);
        positive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
                if (BRUtils.isNotEmpty(listener)) {
                    listener.onValue(BRUIConfirm.this);
                }
            }
        });
        return this;
    }

}
