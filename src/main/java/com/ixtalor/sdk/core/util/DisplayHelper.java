package com.ixtalor.sdk.core.util;

import android.content.Context;

import com.ixtalor.sdk.core.provider.ApplicationWrapper;

public class DisplayHelper {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 屏幕宽度(像素)
     */
    public static int getScreenWidth() {
        return ApplicationWrapper.context().getResources().getDisplayMetrics().widthPixels;
    }
}
