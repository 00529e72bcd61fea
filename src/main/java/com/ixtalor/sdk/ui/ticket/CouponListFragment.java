/*
 * Shows a player's coupons under three tabs, unused, used and expired, each backed by a
 * CouponTypeListFragment page in a ViewPager. Tab clicks and page swipes both go through
 * setTabSelected, which keeps the selected tab enlarged and highlighted; clicks also move the
 * pager, while swipes only restyle the tabs. initData fetches the coupon totals once and shows
 * only the unused count beside its tab. Tab indexes 0, 1 and 2 must match the order in which the
 * adapter's pages are registered.
 */
package com.ixtalor.sdk.ui.ticket;

import android.app.Fragment;
import android.util.TypedValue;
import android.view.View;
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
import com.ixtalor.sdk.ui.data.model.TicketType;
import com.ixtalor.sdk.ui.data.model.TripleBody;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CouponListFragment extends BaseFragment {
    
    /**
     * Tab views in pager order: index 0 unused, 1 used, 2 expired.
     */
    private TextView unusedTab;
    private TextView usedTab;
    private TextView expiredTab;
    /**
     * Shows the unused total in parentheses, or nothing when it is zero.
     */
    private TextView unusedCount;
    
    private ViewPager viewPager;
    
    @Override
    protected String getLayoutResName() {
        return "xt_fragment_coupon_list";
    }
    
    @Override
    protected void initView(View view) {
        unusedTab = findViewById(view, "xt_tv_unused");
        // Selected state matches the pager's first page; its text size stays as the layout sets it
        // until setTabSelected first runs.
        unusedTab.setSelected(true);
        usedTab = findViewById(view, "xt_tv_used");
        expiredTab = findViewById(view, "xt_tv_expired");
        unusedCount = findViewById(view, "xt_tv_unused_count");
        
        // Each click passes true so the pager jumps to the matching page.
        unusedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabSelected(0, true);
            }
        });
        usedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabSelected(1, true);
            }
        });
        expiredTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabSelected(2, true);
            }
        });
        
        viewPager = findViewById(view, "coupon_list_view_pager");
    }
    
    @Override
    protected void initData() {
        // The count request starts before the pager is built; its reply only updates unusedCount.
        getCouponCount();
        FragmentPageAdapter adapter = createAdapter();
        viewPager.setAdapter(adapter);
        // The offscreen limit is set to the page count, 3 here, so every page falls within the
        // retained range.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Passing false restyles tabs without calling setCurrentItem, avoiding a second
                // page change from inside the listener.
                setTabSelected(position, false);
            }
        });
    }
    
    private FragmentPageAdapter createAdapter() {
        FragmentPageAdapter adapter = new FragmentPageAdapter(getChildFragmentManager());
        
        // Pages are passed in order unused, used, expired; setTabSelected and the tab clicks rely
        // on these indexes.
        adapter.setDataChanged(new OnFragmentResult() {
            @Override
            public String createTitle() {
                return "未使用";
            }
            
            @Override
            public Fragment createFragment() {
                return CouponTypeListFragment.getDefault(TicketType.UNUSED);
            }
        }, new OnFragmentResult() {
            @Override
            public String createTitle() {
                return "已使用";
            }
            
            @Override
            public Fragment createFragment() {
                return CouponTypeListFragment.getDefault(TicketType.USED);
            }
        }, new OnFragmentResult() {
            @Override
            public String createTitle() {
                return "已过期";
            }
            
            @Override
            public Fragment createFragment() {
                return CouponTypeListFragment.getDefault(TicketType.EXPIRED);
            }
        });
        
        return adapter;
    }
    
    /**
     * Sets exactly one tab selected at 14 dip and the others at 12 dip; a position outside 0 to 2
     * leaves tab styling unchanged, and isSwitchPager decides whether the pager follows.
     */
    private void setTabSelected(int position, boolean isSwitchPager) {
        switch (position) {
            case 0:
                unusedTab.setSelected(true);
                unusedTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
                usedTab.setSelected(false);
                usedTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
                expiredTab.setSelected(false);
                expiredTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
                break;
            case 1:
                unusedTab.setSelected(false);
                unusedTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
                usedTab.setSelected(true);
                usedTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
                expiredTab.setSelected(false);
                expiredTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
                break;
            case 2:
                unusedTab.setSelected(false);
                unusedTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
                usedTab.setSelected(false);
                usedTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
                expiredTab.setSelected(true);
                expiredTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
                break;
        }
        
        if (isSwitchPager) {
            viewPager.setCurrentItem(position, false);
        }
    }
    
    private void getCouponCount() {
        // Without a token the count is never requested and the user is prompted to log in;
        // initData still sets up the pager.
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        ClientRequest.with().post(HostConstants.getMyCouponNumber, params, new Callback.PrepareCallback<String, ResultBody<TripleBody<Integer, Integer, Integer>>>() {
            @Override
            public ResultBody<TripleBody<Integer, Integer, Integer>> prepare(String response) throws Throwable {
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                // data must be a JSON object, otherwise the result carries only code and message;
                // missing count fields read as 0 through optInt.
                if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
                    JSONObject jsonData = jsonObject.optJSONObject("data");
                    int not_total = 0, use_total = 0, expire_total = 0;
                    if (jsonData != null) {
                        not_total = jsonData.optInt("not_total");
                        use_total = jsonData.optInt("use_total");
                        expire_total = jsonData.optInt("expire_total");
                    }
                    TripleBody<Integer, Integer, Integer> twoTuple =
                            TripleBody.create(not_total, use_total, expire_total);
                    return ResultBody.create(twoTuple, code, msg);
                } else {
                    return ResultBody.create(code, msg);
                }
            }
            
            @Override
            public void onSuccess(ResultBody<TripleBody<Integer, Integer, Integer>> result) {
                // Only code 1 updates the label: a not_total of 3 shows "(3)", and 0 clears it to
                // an empty string.
                if (result.getCode() == 1) {
                    //未使用、已使用、已过期
                    int not_total = result.getData().first;
                    int use_total = result.getData().second;
                    int expire_total = result.getData().third;
                    unusedCount.setText(not_total > 0 ? String.format("(%s)", not_total) : "");
                }
            }
            
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures are only logged; the count label keeps its previous text.
                LogHelper.e(ex.getMessage());
            }
            
            @Override
            public void onCancelled(Callback.CancelledException ex) {
                LogHelper.e(ex.getMessage());
            }
        });
    }
    
}
