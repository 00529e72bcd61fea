/*
 * Hosts a tab strip over a view pager with five RebateOrderListFragment pages, each filtered by
 * one status value. Item clicks from every page are forwarded to a single consumer. initView
 * styles the tabs and binds them to the pager, and initData then attaches the page adapter. Each
 * page's click wrapper reads onItemClickListener at click time, so the listener can be set before
 * or after the pages exist.
 */
package com.ixtalor.sdk.ui.order;

import android.app.Fragment;
import android.graphics.Color;
import android.view.View;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.OnConsumer;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.widget.tabs.TabLayout;
import com.ixtalor.sdk.core.widget.viewpager.FragmentPageAdapter;
import com.ixtalor.sdk.core.widget.viewpager.OnFragmentResult;
import com.ixtalor.sdk.core.widget.viewpager.ViewPager;
import com.ixtalor.sdk.ui.data.model.RebateApplyList;

public class RebateOrderTypeFragment extends BaseFragment {

    private ViewPager viewPager;
    private OnConsumer<RebateApplyList> onItemClickListener;

    /**
     * Can be called at any time because pages look the field up on each click. While it is null,
     * clicks are dropped.
     */
    public void setOnStartOrderDetailListener(OnConsumer<RebateApplyList> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_rebate_order_type";
    }

    @Override
    protected void initView(View view) {
        TabLayout tabLayout = (TabLayout) findViewById(view, "rebate_order_tab");
        tabLayout.setTabIndicatorFullWidth(false);
        tabLayout.setTabMode(0);
        tabLayout.setTabGravity(1);
        // Padding and indicator height are given in dp and converted to pixels for the current
        // display.
        tabLayout.setTabPaddingEnd(DisplayHelper.dp2px(getActivity(), 10));
        tabLayout.setTabPaddingStart(DisplayHelper.dp2px(getActivity(), 10));
        tabLayout.setSelectedTabIndicatorHeight(DisplayHelper.dp2px(getActivity(), 2));

        // One accent colour, looked up by resource name, is shared by the indicator and the
        // selected tab text, while unselected text stays a fixed grey.
        int selectedColor = ResHelper.getColor(getActivity(), "xt_color_accent");
        tabLayout.setSelectedTabIndicatorColor(selectedColor);
        tabLayout.setTabTextColors(Color.parseColor("#666666"), selectedColor);

        viewPager = (ViewPager) findViewById(view, "rebate_order_view_pager");
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void initData() {
        FragmentPageAdapter adapter = createPageAdapter();
        viewPager.setAdapter(adapter);
        // The limit equals the page count: with five pages the limit is 5, and any page has at
        // most 4 others. Every page therefore falls within the offscreen range of whichever tab is
        // selected.
        viewPager.setOffscreenPageLimit(adapter.getCount());
    }

    /**
     * Tab order and status values differ: the tabs in order pass 0, 4, 1, 2, 3, so a tab's
     * position is not its status.
     */
    private FragmentPageAdapter createPageAdapter() {
        return new FragmentPageAdapter(getChildFragmentManager())
                .setDataChanged(new OnFragmentResult() {
                    @Override
                    public String createTitle() {
                        return "全部订单";
                    }

                    @Override
                    public Fragment createFragment() {
                        // Status 0 is also what a list fragment uses when it has no arguments.
                        return createOrderListFragment(0);
                    }
                }, new OnFragmentResult() {
                    @Override
                    public String createTitle() {
                        return "待审核";
                    }

                    @Override
                    public Fragment createFragment() {
                        return createOrderListFragment(4);
                    }
                }, new OnFragmentResult() {
                    @Override
                    public String createTitle() {
                        return "待发放";
                    }

                    @Override
                    public Fragment createFragment() {
                        return createOrderListFragment(1);
                    }
                }, new OnFragmentResult() {
                    @Override
                    public String createTitle() {
                        return "已驳回";
                    }

                    @Override
                    public Fragment createFragment() {
                        return createOrderListFragment(2);
                    }
                }, new OnFragmentResult() {
                    @Override
                    public String createTitle() {
                        return "已发放";
                    }

                    @Override
                    public Fragment createFragment() {
                        return createOrderListFragment(3);
                    }
                });
    }

    /**
     * Wraps the click so the page calls back into this fragment's current listener instead of
     * capturing the value it held at creation.
     */
    private RebateOrderListFragment createOrderListFragment(int type) {
        return RebateOrderListFragment.with(type)
                .setOnItemClickListener(new OnConsumer<RebateApplyList>() {
                    @Override
                    public void accept(RebateApplyList rebateApplyList) {
                        if (onItemClickListener != null) {
                            onItemClickListener.accept(rebateApplyList);
                        }
                    }
                });
    }
}
