/*
 * Base type for one menu tab entry, carrying the badge and selection flags that the tab adapter
 * reads and writes. Subclasses supply the icon, which defaults to none. formatTabIcon loads a
 * drawable by its resource name.
 */
package com.ixtalor.sdk.ui.menu.callback;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ixtalor.sdk.core.content.ContextCompat;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.widget.viewpager.OnFragmentResult;

public abstract class OnMenuFragmentCallback extends OnFragmentResult {

    public boolean isShowBadgeView;

    public boolean isSelected;

    /**
     * Returns null unless overridden; the adapter passes the result straight to setImageDrawable.
     */
    public Drawable createTabIcon() {
        return null;
    }

    protected Drawable formatTabIcon(Context context, String icon) {
        return ContextCompat.getDrawable(context, ResHelper.getDrawable(context, icon));
    }

    public void setShowBadgeView(boolean showBadgeView) {
        isShowBadgeView = showBadgeView;
    }
}
