/*
 * Adds to the parent nested-scrolling contract a scroll callback that also receives a consumed
 * array.
 */
package com.ixtalor.sdk.core.view;

import android.view.View;

public interface NestedScrollingParent3 extends NestedScrollingParent2 {

    void onNestedScroll(
            View target, int dxConsumed, int dyConsumed,
            int dxUnconsumed, int dyUnconsumed, int type, int[] consumed
    );
}
