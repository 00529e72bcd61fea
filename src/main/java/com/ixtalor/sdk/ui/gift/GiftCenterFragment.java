/*
 * Shows a gift screen with two tabs, usable and expired, over a ViewPager that holds one child
 * fragment per tab. The back button in the toolbar calls a Runnable injected by the host. A
 * token-authenticated request fills the count labels beside each tab. initView must run before
 * initData because initData uses viewPager, and the count callback writes to the count TextViews.
 * Both tab clicks and page swipes go through setTabSelected: a click also moves the pager, while a
 * swipe only restyles the tabs.
 */
package com.ixtalor.sdk.ui.gift;

import android.app.Fragment;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.core.widget.viewpager.FragmentPageAdapter;
import com.ixtalor.sdk.core.widget.viewpager.OnFragmentResult;
import com.ixtalor.sdk.core.widget.viewpager.ViewPager;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GiftCenterFragment extends BaseFragment {

    private TextView tvUsedTab;
    private TextView tvUsedCount;
    private TextView tvExpiredTab;
    private TextView tvExpiredCount;
    private ViewPager viewPager;
    /**
     * Set by the host through setOnBackCallback. While it is null, the toolbar's back button does
     * nothing.
     */
    private Runnable onBackCallback;

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_gift_center";
    }

    @Override
    protected void initView(View view) {
        MaterialToolBar toolBar = (MaterialToolBar) findViewById(view,
                "gift_center_toolbar");
        toolBar.setTitleSize(16F);
        toolBar.setTitleCentered(false);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });
        tvUsedTab = (TextView) findViewById(view,
                "gift_center_used");
        tvUsedCount = (TextView) findViewById(view,
                "gift_center_used_count");
        tvUsedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects the usable tab and also switches the pager, because a click does not
                // move it by itself.
                setTabSelected(true, true);
            }
        });
        tvExpiredTab = (TextView) findViewById(view,
                "gift_center_expired");
        tvExpiredCount = (TextView) findViewById(view,
                "gift_center_expired_count");
        tvExpiredTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects the expired tab and switches the pager to index 1.
                setTabSelected(false, true);
            }
        });
        viewPager = (ViewPager) findViewById(view,
                "gift_center_view_pager");
    }

    @Override
    protected void initData() {
        // The count request starts before the pager is set up. Its callback only touches the count
        // views, which initView has already found.
        getGiftCount();
        FragmentPageAdapter adapter = createAdapter();
        viewPager.setAdapter(adapter);
        // An offscreen limit equal to the page count (2) keeps both child fragments alive.
        // Switching tabs then does not recreate them, so their lists are not fetched again.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.addOnPageChangeListener(
                new ViewPager.SimpleOnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {
                        // Page 0 is the usable tab. false is passed because the pager is already
                        // on that page, so there is no second setCurrentItem call.
                        setTabSelected(position == 0, false);
                    }

                });
    }

    private FragmentPageAdapter createAdapter() {
        // The order of the two entries sets the page indexes: 0 for usable and 1 for expired.
        // setTabSelected and onPageSelected both depend on this mapping.
        return new FragmentPageAdapter(getChildFragmentManager())
                .setDataChanged(
                        new OnFragmentResult() {

                            @Override
                            public String createTitle() {
                                return "可使用";
                            }

                            @Override
                            public Fragment createFragment() {
                                return new MyGiftBeUsedFragment();
                            }

                        },
                        new OnFragmentResult() {

                            @Override
                            public String createTitle() {
                                return "已过期";
                            }

                            @Override
                            public Fragment createFragment() {
                                return new MyGiftExpiredFragment();
                            }

                        });
    }

    /**
     * type true means the usable tab. For example, type false marks the expired tab selected at
     * 16dp, sets the usable tab to 12dp, and, if asked, jumps the pager to index 1 without smooth
     * scrolling.
     */
    private void setTabSelected(boolean type, boolean isSwitchPager) {
        this.tvUsedTab.setSelected(type);
        this.tvExpiredTab.setSelected(!type);
        this.tvUsedTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, type ? 16F : 12F);
        this.tvExpiredTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, type ? 12F : 16F);
        if (isSwitchPager) {
            viewPager.setCurrentItem(type ? 0 : 1, false);
        }
    }

    private void getGiftCount() {
        // Without a token, a toast asks the user to log in and no request is sent, so both count
        // labels stay as the layout left them.
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        ClientRequest.with()
                .post(HostConstants.getMyGiftTotal, map,
                        new Callback.PrepareCallback<String, ResultBody<Pair<Integer, Integer>>>() {

                            @Override
                            public ResultBody<Pair<Integer, Integer>> prepare(String prepare) throws Throwable {
                                JSONObject jsonObject = new JSONObject(prepare);
                                int code = jsonObject.optInt("code");
                                String msg = jsonObject.optString("msg");
                                // The pair is built only when "data" is a JSON object. Otherwise
                                // the result carries only the code and the message.
                                if (jsonObject.has("data")
                                        && jsonObject.optJSONObject("data") != null) {
                                    JSONObject data = jsonObject.optJSONObject("data");
                                    int useTotalCount = 0;
                                    if (data != null) {
                                        // The first pair value, read from "not_total", is shown on
                                        // the usable tab. The second, read from "use_total", is
                                        // shown on the expired tab.
                                        useTotalCount = data.optInt("not_total");
                                    }
                                    int expiredTotalCount = 0;
                                    if (data != null) {
                                        expiredTotalCount = data.optInt("use_total");
                                    }
                                    return ResultBody.create(
                                            Pair.create(useTotalCount,
                                                    expiredTotalCount), code, msg);
                                } else {
                                    return ResultBody.create(code, msg);
                                }
                            }

                            @Override
                            public void onSuccess(ResultBody<Pair<Integer, Integer>> result) {
                                // Counts are shown only for code 1. A zero count gives an empty
                                // label, and 3 gives "(3)".
                                if (result.getCode() == 1) {
                                    int useTotalCount = result.getData().first;
                                    int expiredTotalCount = result.getData().second;
                                    tvUsedCount.setText(useTotalCount > 0 ? "(" + useTotalCount + ")" : "");
                                    tvExpiredCount.setText(expiredTotalCount > 0 ? "(" + expiredTotalCount + ")" : "");
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                // Failures and cancellations are only logged, and the count labels
                                // are left unchanged.
                                LogHelper.e(ex.getMessage());
                            }

                            @Override
                            public void onCancelled(Callback.CancelledException cex) {
                                LogHelper.e(cex.getMessage());
                            }

                        });
    }

}
