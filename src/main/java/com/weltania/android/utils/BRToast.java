/*
 * Shows a bottom-centred toast with a rounded dark text view, and can be called from any thread. A
 * call off the main thread is re-posted through BRUtils.mainThread. The previously shown toast is
 * cancelled before a new one appears, so this class keeps at most one on screen. Nothing is shown
 * for an empty message or a missing context.
 */
package com.weltania.android.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.weltania.android.R;
import com.weltania.android.core.WeltaNiaCore;
import com.weltania.android.core.WeltaNiaData;

class BRToast {

    /**
     * The last toast shown, kept so the next call can cancel it; it is only touched on the main
     * thread.
     */
    private static Toast toast;

    static void bottomShort(final String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    static void bottomLong(final String message) {
        show(message, Toast.LENGTH_LONG);
    }

    private static void show(final String message, int duration) {
        if (!BRUtils.isMainThread()) {
            // Runs show again on the main thread with the same arguments, because views and toasts
            // are built there.
            BRUtils.mainThread(new BRUtils.Worker() {
                @Override
                protected void onRunning() throws Throwable {
                    BRToast.show(message, duration);
                }
            });
            return;
        }
        Context context = WeltaNiaCore.getContext();
        if (BRUtils.isNotEmpty(message) && BRUtils.isNotEmpty(context)) {
            // Vertical padding is 8sp and horizontal padding is twice that, while text is 16sp
            // scaled by the app font scale.
            int padding = BRUtils.sp2px(8);
            TextView textView = new TextView(context);
            textView.setBackground(context.getDrawable(R.drawable.weltania_r8_black75));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BRUtils.sp2px(16) * WeltaNiaData.getFontScale());
            textView.setPadding(padding * 2, padding, padding * 2, padding);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
            textView.setText(message);
            if (BRUtils.isNotEmpty(toast)) {
                toast.cancel();
            }
            toast = new Toast(context);
            // Raised a fifth of the screen height from the bottom, so a 2000px screen gives an
            // offset of 400px.
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, BRUtils.getScreenH() / 5);
            toast.setDuration(duration);
            toast.setView(textView);
            toast.show();
        }
    }
}
