/*
 * Hosts a four-page tabbed screen (discount, gift, activity and trade lists) in a ViewPager, with
 * a header of tab labels kept in step with the pager, and an overlay container where detail and
 * rebate-apply fragments are shown above the pager. initData depends on the views found in
 * initView. It wires the child list callbacks, installs the adapter and requests the per-tab
 * counts that drive the header badges. Item clicks from the children open detail fragments in the
 * container. Receive actions refresh the host menu badge through the optional
 * OnMenuRefreshCallback, and the discount page also re-fetches the tab counts.
 */
package com.ixtalor.sdk.ui.game;

import android.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.widget.viewpager.FragmentPageAdapter;
import com.ixtalor.sdk.core.widget.viewpager.OnFragmentResult;
import com.ixtalor.sdk.core.widget.viewpager.ViewPager;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.GameActivityList;
import com.ixtalor.sdk.ui.data.model.GameDiscountCount;
import com.ixtalor.sdk.ui.data.model.GameGiftList;
import com.ixtalor.sdk.ui.data.model.RebateApplyList;
import com.ixtalor.sdk.ui.menu.callback.OnMenuRefreshCallback;
import com.ixtalor.sdk.ui.rebate.RebateApplyFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏优惠页面
 */
public class GameDiscountFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Tab header views: each clickable tab root maps to a pager index in onClick (discount 0, gift
     * 1, activity 2, trade 3), the *Text labels are resized by setTabSelected, and the count and
     * tip views are filled by refreshTabMsgCount.
     */
    private RelativeLayout gameDiscountTab;
    private TextView gameDiscountTabText;
    private ImageView gameDiscountTabTips;
    private LinearLayout gameGiftTab;
    private TextView gameGiftTabText;
    private TextView gameGiftTabCount;
    private ImageView gameGiftTabTips;
    private LinearLayout gameActiveTab;
    private TextView gameActiveTabText;
    private LinearLayout gameTradeTab;
    private TextView gameTradeTabText;
    private TextView gameTradeTabCount;
    private ViewPager viewPager;

    /**
     * Optional; every use null-checks it, so the screen works when no caller sets it.
     */
    private OnMenuRefreshCallback onMenuRefreshCallback;

    /**
     * Overlay for detail and rebate-apply fragments; GONE while only the pager is in view, VISIBLE
     * while one of them is shown.
     */
    private FrameLayout containerView;

    /**
     * Held so the adapter hands out this same instance and showGameGiftDetail can update it later;
     * the discount and trade pages are instead created fresh by the adapter.
     */
    private final GameGiftListFragment gameGiftListFragment = new GameGiftListFragment();
    private final GameActivityListFragment gameActivityListFragment = new GameActivityListFragment();

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_game_discount";
    }

    /**
     * Returns this so it can be chained; the field is read when a receive event fires, so setting
     * it any time before then is enough.
     */
    public GameDiscountFragment setOnMenuRefreshCallback(OnMenuRefreshCallback onMenuRefreshCallback) {
        this.onMenuRefreshCallback = onMenuRefreshCallback;
        return this;
    }

    @Override
    protected void initView(View rootView) {
        gameDiscountTab = findViewById(rootView, "game_discount_tab");
        gameDiscountTab.setOnClickListener(this);
        gameDiscountTabText = findViewById(rootView, "game_discount_tab_text");
        gameDiscountTabTips = findViewById(rootView, "game_discount_tab_point");
        gameGiftTab = findViewById(rootView, "game_gift_tab");
        gameGiftTab.setOnClickListener(this);
        gameGiftTabText = findViewById(rootView, "game_gift_tab_text");
        gameGiftTabCount = findViewById(rootView, "game_gift_tab_count");
        gameGiftTabTips = findViewById(rootView, "game_gift_tab_point");
        gameActiveTab = findViewById(rootView, "game_active_tab");
        gameActiveTab.setOnClickListener(this);
        gameActiveTabText = findViewById(rootView, "game_active_tab_text");
        gameTradeTab = findViewById(rootView, "game_trade_tab");
        gameTradeTab.setOnClickListener(this);
        gameTradeTabText = findViewById(rootView, "game_trade_tab_text");
        gameTradeTabCount = findViewById(rootView, "game_trade_tab_count");
        viewPager = findViewById(rootView, "game_discount_view_pager");
        containerView = findViewById(rootView, "game_discount_container");
    }

    @Override
    protected void initData() {
        // Callbacks go onto the held child instances before the adapter exposes them as pages.
        gameGiftListFragment.setOnItemClickCallback(new Callback.Callable<GameGiftList>() {
            @Override
            public void call(GameGiftList result) {
                showGameGiftDetail(result);
            }
        });
        gameGiftListFragment.setOnReceiveGiftCallback(new Runnable() {
            @Override
            public void run() {
                if (null != onMenuRefreshCallback) {
                    onMenuRefreshCallback.onMenuRefreshBadge();
                }
            }
        });
        gameActivityListFragment.setOnItemClickCallback(new Callback.Callable<GameActivityList>() {
            @Override
            public void call(GameActivityList result) {
                showGameActivityDetail(result);
            }
        });
        gameActivityListFragment.setOnItemRebateApplyCallback(new Callback.Callable<GameActivityList>() {
            @Override
            public void call(GameActivityList result) {
                showRebateApply(result, false);
            }
        });
        // The offscreen limit equals the page count (4), so every page stays alive and keeps its
        // loaded list while the user swipes between tabs.
        FragmentPageAdapter pageAdapter = createAdapter();
        viewPager.setAdapter(pageAdapter);
        viewPager.setOffscreenPageLimit(pageAdapter.getCount());
        // Swipes only resize labels; false stops setTabSelected from calling setCurrentItem again
        // on the page that is already selected.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTabSelected(position, false);
            }
        });
        // Fetched once on start and again after a coupon is received on the discount page.
        refreshTabMsgCount();
    }

    /**
     * The entry order here fixes the indices used by onClick and setTabSelected, so reordering
     * pages means changing both.
     */
    private FragmentPageAdapter createAdapter() {
        FragmentPageAdapter pageAdapter = new FragmentPageAdapter(getChildFragmentManager());
        pageAdapter.setDataChanged(new OnFragmentResult() {
            @Override
            public String createTitle() {
                return "优惠";
            }

            @Override
            public Fragment createFragment() {
                // Its receive callback re-fetches counts so the discount dot can clear, then
                // refreshes the menu badge.
                GameDiscountListFragment discountListFragment = new GameDiscountListFragment();
                discountListFragment.setOnReceiveDiscountCallback(new Runnable() {
                    @Override
                    public void run() {
                        refreshTabMsgCount();
                        if (null != onMenuRefreshCallback) {
                            onMenuRefreshCallback.onMenuRefreshBadge();
                        }
                    }
                });
                return discountListFragment;
            }
        }, new OnFragmentResult() {
            @Override
            public String createTitle() {
                return "礼包";
            }

            @Override
            public Fragment createFragment() {
                return gameGiftListFragment;
            }
        }, new OnFragmentResult() {
            @Override
            public String createTitle() {
                return "活动";
            }

            @Override
            public Fragment createFragment() {
                return gameActivityListFragment;
            }
        }, new OnFragmentResult() {
            @Override
            public String createTitle() {
                return "交易";
            }

            @Override
            public Fragment createFragment() {
                return new GameTradeListFragment();
            }
        });
        return pageAdapter;
    }

    /**
     * Tab clicks resize the labels and move the pager without animation; clicks from any other
     * view are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == gameDiscountTab.getId()) {
            setTabSelected(0, true);
        } else if (v.getId() == gameGiftTab.getId()) {
            setTabSelected(1, true);
        } else if (v.getId() == gameActiveTab.getId()) {
            setTabSelected(2, true);
        } else if (v.getId() == gameTradeTab.getId()) {
            setTabSelected(3, true);
        }
    }

    /**
     * Sets the chosen label to 16dp and the other three to 12dp; a position outside 0–3 leaves
     * sizes unchanged. Only click-driven calls move the pager, e.g. tapping the gift tab gives
     * position 1 and setCurrentItem(1, false).
     */
    private void setTabSelected(int position, boolean isSwitchPager) {
        switch (position) {
            case 0:
                gameDiscountTabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                gameGiftTabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                gameActiveTabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                gameTradeTabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                break;
            case 1:
                gameDiscountTabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                gameGiftTabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                gameActiveTabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                gameTradeTabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                break;
            case 2:
                gameDiscountTabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                gameGiftTabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                gameActiveTabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                gameTradeTabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                break;
            case 3:
                gameDiscountTabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                gameGiftTabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                gameActiveTabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                gameTradeTabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                break;
        }
        if (isSwitchPager) {
            viewPager.setCurrentItem(position, false);
        }
    }

    /**
     * Without a token it shows a login toast and sends no request, so the badges keep their
     * previous state.
     */
    private void refreshTabMsgCount() {
        String tokenRes = AccountManager.with().getToken();
        if (TextHelper.isEmpty(tokenRes)) {
            ToastHelper.show("请先登录");
            return;
        }
        Map<String, String> pairs = new HashMap<>();
        pairs.put("token", tokenRes);
        ClientRequest.with().post(HostConstants.getGameCount, pairs, new Callback.PrepareCallback<String, ResultBody<GameDiscountCount>>() {
            @Override
            public ResultBody<GameDiscountCount> prepare(String result) throws Throwable {
                return GameDiscountCount.format(result);
            }

            @Override
            public void onSuccess(ResultBody<GameDiscountCount> result) {
                // Only code 1 updates the badges; other codes leave them as they were, and errors
                // or cancellation are only logged.
                if (result.getCode() == 1) {
                    GameDiscountCount data = result.getData();
                    // The dot shows while unclaimed coupons remain, e.g. total 5 with 3 already
                    // claimed gives 2 > 0 and the dot shows; with 5 and 5 it is hidden.
                    boolean tipDiscount = data.getCouponTotal() - data.getCouponAlreadyTotal() > 0;
                    gameDiscountTabTips.setVisibility(tipDiscount ? View.VISIBLE : View.GONE);
                    // A positive count is shown in parentheses, e.g. 7 becomes "(7)"; zero or less
                    // clears the text. The trade count below follows the same rule.
                    gameGiftTabCount.setText(data.getGiftTotal() > 0 ? String.format("(%s)", data.getGiftTotal()) : "");
                    // The gift dot shows only when this value is exactly 1; any other value hides
                    // it.
                    gameGiftTabTips.setVisibility(data.getGiftAlreadyTotal() == 1 ? View.VISIBLE : View.GONE);
                    int tradingTotal = data.getTradingTotal();
                    gameTradeTabCount.setText(tradingTotal > 0 ? String.format("(%s)", tradingTotal) : "");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogHelper.e(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogHelper.e(cex.getMessage());
            }
        });
    }

    /**
     * 显示游戏礼包详情
     */
    private void showGameGiftDetail(GameGiftList gameGiftList) {
        // Clears and shows the overlay, then replaces its contents with a new gift detail
        // fragment; its back action hides the overlay again.
        containerView.removeAllViews();
        containerView.setVisibility(View.VISIBLE);
        GameGiftDetailFragment gameGiftDetailFragment = new GameGiftDetailFragment();
        gameGiftDetailFragment.setArguments(GameGiftDetailFragment.toBundle(gameGiftList));
        gameGiftDetailFragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                containerView.removeAllViews();
                containerView.setVisibility(View.GONE);
            }
        });
        gameGiftDetailFragment.setOnReceiveGiftCallback(new Callback.Callable<GameGiftList>() {
            @Override
            public void call(GameGiftList result) {
                // Updates the matching item in the held gift list, so the list shows the new
                // status without a reload.
                gameGiftListFragment.modifyGameGiftReceiveStatus(result);
                if (null != onMenuRefreshCallback) {
                    onMenuRefreshCallback.onMenuRefreshBadge();
                }
            }
        });
        // commitAllowingStateLoss lets the transaction go through even after the host state has
        // been saved, though it may then be lost on restore.
        getChildFragmentManager().beginTransaction().replace(containerView.getId(), gameGiftDetailFragment).commitAllowingStateLoss();
    }

    /**
     * 显示游戏活动详情
     */
    private void showGameActivityDetail(GameActivityList gameActivityList) {
        containerView.removeAllViews();
        containerView.setVisibility(View.VISIBLE);
        GameActivityDetailFragment fragment = new GameActivityDetailFragment();
        fragment.setArguments(GameActivityDetailFragment.toBundle(gameActivityList));
        fragment.setOnRebateApplyCallback(new Callback.Callable<GameActivityList>() {
            @Override
            public void call(GameActivityList result) {
                // true keeps this detail in place and adds the rebate form on top of it in the
                // same container.
                showRebateApply(result, true);
            }
        });
        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                containerView.removeAllViews();
                containerView.setVisibility(View.GONE);
            }
        });
        getChildFragmentManager().beginTransaction().replace(containerView.getId(), fragment).commitAllowingStateLoss();
    }

    /**
     * 显示申请返利
     *
     * @param gameActivityList 活动
     * @param showType         true:显示在当前Fragment上层
     */
    public void showRebateApply(GameActivityList gameActivityList, boolean showType) {
        // false (from the activity list) clears and shows the overlay first; true (from a detail)
        // leaves the detail there so the form stacks above it.
        if (!showType) {
            containerView.removeAllViews();
            containerView.setVisibility(View.VISIBLE);
        }
        // Only the id, game id and game name are copied into the rebate model handed to the form.
        RebateApplyList rebateApply = new RebateApplyList();
        rebateApply.setId(gameActivityList.getId());
        rebateApply.setGameId(gameActivityList.getGameId());
        rebateApply.setGameName(gameActivityList.getGameName());
        final RebateApplyFragment fragment = new RebateApplyFragment();
        fragment.setArguments(RebateApplyFragment.toBundle(rebateApply));
        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                // Back hides the whole overlay when the form came from the list, or removes only
                // this fragment so the detail underneath shows again.
                if (!showType) {
                    containerView.removeAllViews();
                    containerView.setVisibility(View.GONE);
                } else {
                    getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
            }
        });
        // add rather than replace, so a detail already in the container survives when showType is
        // true.
        getChildFragmentManager().beginTransaction().add(containerView.getId(), fragment).commitAllowingStateLoss();
    }
}
