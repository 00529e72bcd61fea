/*
 * Hosts a two-tab order screen, recharge orders and rebate orders, and swaps a detail page in over
 * the tabs when an order is picked. The tab fragments built by the page adapter report a pick
 * through callbacks. The start methods then hide orderListContainer, show orderDetailContainer and
 * put the detail fragment into it with a child transaction. Each detail fragment's back callback
 * undoes this and removes the fragment. From the rebate detail, a resubmit form can take the
 * detail's place in the same container. initView must run before initData, because initData uses
 * the viewPager found there.
 */
package com.ixtalor.sdk.ui.order;

import android.app.Fragment;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.OnConsumer;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.widget.tabs.TabLayout;
import com.ixtalor.sdk.core.widget.viewpager.FragmentPageAdapter;
import com.ixtalor.sdk.core.widget.viewpager.OnFragmentResult;
import com.ixtalor.sdk.core.widget.viewpager.ViewPager;
import com.ixtalor.sdk.ui.data.model.RebateApplyList;
import com.ixtalor.sdk.ui.rebate.RebateApplyFragment;

public class OrderListFragment extends BaseFragment {

    private LinearLayout orderListContainer;
    private FrameLayout orderDetailContainer;
    /**
     * Run when the toolbar image is tapped; while it is null the tap does nothing.
     */
    private Runnable onBackCallback;

    private ViewPager viewPager;

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_order_list";
    }

    @Override
    protected void initView(View view) {
        orderListContainer = findViewById(view, "order_list_container");
        orderDetailContainer = findViewById(view, "order_detail_container");

        ImageView toolbar = findViewById(view, "order_list_toolbar");
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onBackCallback) {
                    onBackCallback.run();
                }
            }
        });

        TabLayout tabLayout = findViewById(view, "order_list_tab");
        tabLayout.setTabIndicatorFullWidth(false);
        tabLayout.setTabMode(1);
        tabLayout.setTabGravity(1);
        // 设置标题文字大小
        tabLayout.setTabTextSize(DisplayHelper.dp2px(getActivity(), 14));
        // 设置 TabLayout Item 左右之间的间距
        tabLayout.setTabPaddingEnd(DisplayHelper.dp2px(getActivity(), 10));
        tabLayout.setTabPaddingStart(DisplayHelper.dp2px(getActivity(), 10));
        int accentColor = ResHelper.getColor(getActivity(), "xt_color_accent");
        // Unselected tabs get a fixed grey and the selected tab gets the accent colour from
        // resources.
        tabLayout.setTabTextColors(Color.parseColor("#666666"), accentColor);

        viewPager = findViewById(view, "order_list_view_pager");
        // The pager has no adapter yet at this point; initData supplies it.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void initData() {
        FragmentPageAdapter pageAdapter = createPageAdapter();

        viewPager.setAdapter(pageAdapter);
        // The limit equals the page count, two here, so the pager is asked to keep every tab page
        // alive while the user switches between them.
        viewPager.setOffscreenPageLimit(pageAdapter.getCount());
    }

    private FragmentPageAdapter createPageAdapter() {
        // Each OnFragmentResult pairs a tab title with a fragment factory, and the argument order
        // is the tab order: recharge first, rebate second. Each factory connects its list
        // fragment's item pick to one of this fragment's start methods.
        return new FragmentPageAdapter(getChildFragmentManager())
                .setDataChanged(
                        new OnFragmentResult() {
                            @Override
                            public String createTitle() {
                                return "充值订单";
                            }

                            @Override
                            public Fragment createFragment() {
                                RechargeOrderListFragment fragment = new RechargeOrderListFragment();
                                fragment.setOnStartRechargeOrderDetailListener(
                                        new OnConsumer<String>() {
                                            @Override
                                            public void accept(String orderNo) {
                                                startRechargeOrderDetail(orderNo);
                                            }
                                        });
                                return fragment;
                            }
                        },
                        new OnFragmentResult() {
                            @Override
                            public String createTitle() {
                                return "返利订单";
                            }

                            @Override
                            public Fragment createFragment() {
                                RebateOrderTypeFragment fragment = new RebateOrderTypeFragment();
                                fragment.setOnStartOrderDetailListener(
                                        new OnConsumer<RebateApplyList>() {
                                            @Override
                                            public void accept(RebateApplyList data) {
                                                startRebateOrderDetail(data);
                                            }
                                        });
                                return fragment;
                            }
                        });
    }

    /**
     * 启动充值订单详情
     *
     * @param orderNo 订单号
     */
    private void startRechargeOrderDetail(String orderNo) {
        // The tabs are hidden so only the detail page shows. The detail container's id is the
        // target of the replace below.
        orderListContainer.setVisibility(View.GONE);
        orderDetailContainer.setVisibility(View.VISIBLE);
        RechargeOrderDetailFragment fragment = new RechargeOrderDetailFragment();
        fragment.setArguments(RechargeOrderDetailFragment.toBundle(orderNo));

        // replace drops whatever fragment was already in the container. commitAllowingStateLoss
        // lets the transaction go through even after the host state has been saved, but then the
        // change is not restored with that state.
        getChildFragmentManager()
                .beginTransaction()
                .replace(orderDetailContainer.getId(), fragment)
                .commitAllowingStateLoss();

        // The callback is set on the same instance that was committed. The anonymous class
        // captures that instance, so the later remove targets exactly this detail page.
        fragment.setOnBackCallback(
                new Runnable() {
                    @Override
                    public void run() {
                        orderListContainer.setVisibility(View.VISIBLE);
                        // removeAllViews clears the detail views at once, while the remove
                        // transaction below, which is scheduled rather than run immediately,
                        // detaches the fragment itself.
                        orderDetailContainer.removeAllViews();
                        orderDetailContainer.setVisibility(View.GONE);

                        getChildFragmentManager()
                                .beginTransaction()
                                .remove(fragment)
                                .commitAllowingStateLoss();
                    }
                });
    }

    /**
     * 启动返利订单详情
     *
     * @param data 返利申请信息
     */
    private void startRebateOrderDetail(RebateApplyList data) {
        orderListContainer.setVisibility(View.GONE);
        orderDetailContainer.setVisibility(View.VISIBLE);
        // The rebate detail gets its RebateApplyList through the with factory, which stores it in
        // the fragment arguments.
        RebateOrderDetailFragment detailFragment = RebateOrderDetailFragment.with(data);

        getChildFragmentManager()
                .beginTransaction()
                .replace(orderDetailContainer.getId(), detailFragment)
                .commitAllowingStateLoss();

        detailFragment.setOnBackCallback(
                new Runnable() {
                    @Override
                    public void run() {
                        orderListContainer.setVisibility(View.VISIBLE);
                        orderDetailContainer.removeAllViews();
                        orderDetailContainer.setVisibility(View.GONE);

                        getChildFragmentManager()
                                .beginTransaction()
                                .remove(detailFragment)
                                .commitAllowingStateLoss();
                    }
                });

        // A resubmit request puts the apply form in the same container. replace removes the rebate
        // detail, so that detail's back callback plays no part after this.
        detailFragment.setOnResubmitApplyCallback(
                new OnConsumer<RebateApplyList>() {
                    @Override
                    public void accept(RebateApplyList data) {
                        resubmitRebateApply(data);
                    }
                });
    }

    /**
     * 重新提交返利申请
     *
     * @param data 返利申请信息
     */
    private void resubmitRebateApply(RebateApplyList data) {
        // The containers are already in this state when arriving from the detail page. Setting
        // them again keeps the method correct on its own.
        orderListContainer.setVisibility(View.GONE);
        orderDetailContainer.setVisibility(View.VISIBLE);

        RebateApplyFragment fragment = new RebateApplyFragment();
        // The application being resubmitted goes to the form through toBundle together with a true
        // flag.
        fragment.setArguments(RebateApplyFragment.toBundle(data, true));

        getChildFragmentManager()
                .beginTransaction()
                .replace(orderDetailContainer.getId(), fragment)
                .commitAllowingStateLoss();

        // Backing out of the form returns straight to the tab list, not to the rebate detail it
        // replaced.
        fragment.setOnBackCallback(
                new Runnable() {
                    @Override
                    public void run() {
                        orderListContainer.setVisibility(View.VISIBLE);
                        orderDetailContainer.removeAllViews();
                        orderDetailContainer.setVisibility(View.GONE);

                        getChildFragmentManager()
                                .beginTransaction()
                                .remove(fragment)
                                .commitAllowingStateLoss();
                    }
                });
    }
}
