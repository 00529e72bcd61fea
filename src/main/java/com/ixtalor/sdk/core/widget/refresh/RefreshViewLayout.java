/*
 * Refresh layout preset with this package's header and footer and with over-scroll drag enabled.
 * finish ends either a refresh or a load-more after a 500 ms delay, depending on the state passed.
 */
package com.ixtalor.sdk.core.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;

import com.ixtalor.sdk.core.util.ViewRefreshState;

public class RefreshViewLayout extends SmartRefreshLayout {

    public RefreshViewLayout(Context context) {
        this(context, null);
    }

    public RefreshViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRefreshHeader(new RefreshViewHeader(context));
        setRefreshFooter(new RefreshViewFooter(context));
        setEnableOverScrollDrag(true);
    }

    public void finish(ViewRefreshState state) {
        // The one-argument form always reports that more data exists, then turns off footer-follow
        // for the no-more-data case.
        finish(state, true);
        setEnableFooterFollowWhenNoMoreData(false);
    }

    public void finish(ViewRefreshState state, boolean hasMore) {
        // Every state other than LoadMore, null included, ends a refresh; LoadMore ends a
        // successful load and passes hasMore through.
        if (state != ViewRefreshState.LoadMore) {
            super.finishRefresh(500);
        } else {
            super.finishLoadMore(500, true, hasMore);
        }
    }
}
