/*
 * Builds the "my cards" screen: a toolbar, two text tabs (coupons and vouchers) and a ViewPager
 * holding one page for each. Tab clicks and page swipes both go through setTabSelected, which
 * restyles the tabs. Only tab clicks also move the pager, because a swipe has already moved it.
 * initData uses the tabs and pager found in initView, so it must run after initView. The toolbar's
 * back arrow does nothing but run the Runnable the host passes to setOnBackCallback.
 */
package com.ixtalor.sdk.ui.ticket;

import android.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.core.widget.viewpager.FragmentPageAdapter;
import com.ixtalor.sdk.core.widget.viewpager.OnFragmentResult;
import com.ixtalor.sdk.core.widget.viewpager.ViewPager;

/**
 * 优惠券界面
 */

public class TicketListFragment extends BaseFragment {
    private ViewPager viewPager;
    private TextView couponTab;
    private TextView voucherTab;
    /**
     * May stay null, in which case a click on the toolbar's navigation button does nothing.
     */
    private Runnable onBackCallback;

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_ticket_list";
    }

    @Override
    protected void initView(View view) {
        /**
         * MaterialToolBar 控件初始化set方法
         * setTitleSize(float titleSize) 设置Toolbar标题的字体大小
         * setTitle(String title) 设置Toolbar标题
         * setTitleCentered(boolean centered) 设置Title标题相对于导航栏居中居左，true居中，false居左
         * setNavigationOnClickListener(View.OnClickListener listener) 设置返回/关闭监听
         */
        MaterialToolBar toolBar = (MaterialToolBar) findViewById(view, "ticket_list_toolbar");
        toolBar.setTitleSize(16);
        toolBar.setTitle("我的卡券");
        toolBar.setTitleCentered(false);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });
        couponTab = (TextView) findViewById(view, "ticket_list_coupon");
        couponTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes true so the pager jumps to page 0 without animation, matching the clicked
                // tab.
                setTabSelected(0, true);
            }
        });

        voucherTab = (TextView) findViewById(view, "ticket_list_voucher");
        voucherTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabSelected(1, true);
            }
        });
        viewPager = (ViewPager) findViewById(view, "ticket_list_view_pager");
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Passes false because the pager is already on this position; only the tab styles
                // need updating.
                setTabSelected(position, false);
            }
        });
    }

    @Override
    protected void initData() {
        FragmentPageAdapter adapter = createAdapter();
        viewPager.setAdapter(adapter);
        // The limit equals the page count (2 here), so both child pages are kept alive and not
        // rebuilt when switching between them.
        viewPager.setOffscreenPageLimit(adapter.getCount());//加载所有页面
        // Gives the coupon tab its selected style at start; false leaves the pager's current item
        // untouched.
        setTabSelected(0, false);

    }

    private FragmentPageAdapter createAdapter() {
        FragmentPageAdapter adapter = new FragmentPageAdapter(getChildFragmentManager());
        // Argument order fixes page indices: coupons are page 0 and vouchers page 1, the same
        // numbers the tab click handlers and setTabSelected use.
        adapter.setDataChanged(new OnFragmentResult() {
            @Override
            public String createTitle() {
                return "优惠券";
            }

            @Override
            public Fragment createFragment() {
                return new CouponListFragment();
            }
        }, new OnFragmentResult() {
            @Override
            public String createTitle() {
                return "代金券";
            }

            @Override
            public Fragment createFragment() {
                return new VoucherListFragment();
            }
        });
        return adapter;
    }

    /**
     * The selected tab gets the selected state and 16dp text, the other 12dp. A position other
     * than 0 or 1 changes no styles but still moves the pager when isSwitchPager is true.
     */
    private void setTabSelected(int position, boolean isSwitchPager) {
        switch (position) {
            case 0:
                couponTab.setSelected(true);
                couponTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
                voucherTab.setSelected(false);
                voucherTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
                break;
            case 1:
                couponTab.setSelected(false);
                couponTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
                voucherTab.setSelected(true);
                voucherTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
                break;
        }
        if (isSwitchPager) {
            viewPager.setCurrentItem(position, false);
        }
    }
}
