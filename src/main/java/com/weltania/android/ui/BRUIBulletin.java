/*
 * Shows the login result's notices as pages of a ViewPager, each page a web view loading the
 * notice URL, with an indicator tracking the page. Web views are created lazily per position and
 * cached for the dialog's lifetime. A notice is recorded as shown when its page is selected after
 * loading past 80 percent. The back key walks web history before closing, and every cached view is
 * destroyed on dismiss.
 */
package com.weltania.android.ui;

import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.weltania.android.R;
import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.data.BRLoginResult;
import com.weltania.android.utils.BRShared;
import com.weltania.android.utils.BRUtils;
import com.weltania.android.widget.BRIndicator;
import com.weltania.android.widget.BRWebView;
import com.weltania.android.widget.pager.PagerAdapter;
import com.weltania.android.widget.pager.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class BRUIBulletin extends BRDialog {

    /**
     * Filled only in onShow from the login result; the adapter's count and positions index into
     * it.
     */
    private List<BRLoginResult.Notice> notices = new ArrayList<>();

    private BulletinAdapter adapter;
    private ViewPager viewPage;
    private BRIndicator indicator;

    public BRUIBulletin() {
        setContentView(R.layout.weltania_bulletin);
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }


    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setTitle(getString(R.string.weltania_bulletin_text));
        adapter = new BulletinAdapter();
        viewPage = (ViewPager) findViewById(R.id.brViewPage);
        indicator = (BRIndicator) findViewById(R.id.brIndicator);
        int normal = getContext().getResources().getColor(R.color.weltania_theme50);
        int active = getContext().getResources().getColor(R.color.weltania_theme);
        indicator.setIndicatorColor(normal, active);
        // Keeps one page on each side of the current one instantiated, so neighbouring notices
        // start loading before they are swiped to.
        viewPage.setOffscreenPageLimit(1);
        viewPage.setAdapter(adapter);
        viewPage.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public void onPageSelected(int position) {
                indicator.setCurrentIndex(position);
                indicator.setCurrentIndex(position);
                BRWebView webView = adapter.getWebView(position);
                BRLoginResult.Notice notice = notices.get(position);
                if (BRUtils.isNotEmpty(webView) && BRUtils.isNotEmpty(notice)) {
                    // A notice counts as seen only once its page has mostly loaded; a page still
                    // under 80 percent is not recorded on this selection.
                    if (webView.getProgress() >= 80) {
                        BRShared.getInstance().addShownNotice(notice.getId());
                    }
                }
            }
        });
    }

    protected void setWindowAttrs(WindowManager.LayoutParams attrs) {
        super.setWindowAttrs(attrs);
        int pxWidth = BRUtils.getScreenW();
        int pxHeight = BRUtils.getScreenH();
        // In landscape the sheet is a square of the shorter side, e.g. 1920x1080 gives 1080x1080.
        // In portrait, if isPortrait is true, the height is two thirds of the screen, e.g.
        // 1080x1920 gives 1080 wide and 1280 high; otherwise the height equals the width.
        if (pxWidth > pxHeight) {
            attrs.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            attrs.width = Math.min(pxHeight, pxWidth);
            attrs.height = Math.min(pxHeight, pxWidth);
        } else {
            attrs.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            attrs.height = BRUtils.isPortrait() ? pxHeight * 2 / 3 : pxWidth;
            attrs.width = Math.min(pxWidth, pxHeight);
        }
        attrs.windowAnimations = R.style.weltania_bottom_in_out;
    }

    public void onShow() {
        // The dialog is shown only when there are notices, so with none it never appears.
        if (BRUtils.isNotEmpty(WeltaNiaData.getLoginResult().getNotices())) {
            notices.addAll(WeltaNiaData.getLoginResult().getNotices());
            if (BRUtils.isNotEmpty(notices)) {
                super.onShow();
                indicator.setIndicatorCount(notices.size());
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void onShow(DialogInterface dialog) {
        super.onShow(dialog);
    }

    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Destroys every cached web view, since destroyItem only detaches views and keeps them in
        // the cache.
        for (int i = 0; i < adapter.bulletins.size(); i++) {
            adapter.bulletins.get(adapter.bulletins.keyAt(i)).onDestroy();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            int position = viewPage.getCurrentItem();
            // Uses the cache keyed by the current position; the cache may hold no view there,
            // hence the empty check.
            BRWebView webView = adapter.bulletins.get(position);
            if (BRUtils.isNotEmpty(webView) && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private class BulletinAdapter extends PagerAdapter {

        /**
         * Cache of web views by page position; entries are never removed while the dialog is open.
         */
        private SparseArray<BRWebView> bulletins = new SparseArray<>();

        BRWebView getWebView(int index) {
            return bulletins.get(index);
        }

        public int getCount() {
            return notices.size();
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public Object instantiateItem(ViewGroup container, int position) {
            // Creates and loads a page only the first time its position is instantiated. Later
            // calls reattach the cached view, so the URL is not reloaded on swipe-back.
            if (bulletins.indexOfKey(position) < 0) {
                BRLoginResult.Notice notice = notices.get(position);
                bulletins.put(position, generationWebView(position, notice));
                bulletins.get(position).loadUrl(notice.getUrl());
            }
            container.addView(bulletins.get(position));
            return bulletins.get(position);
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private BRWebView generationWebView(int position, BRLoginResult.Notice notice) {
        BRWebView webView = new BRWebView();
        webView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        return webView;
    }

}
