/*
 * Shows vouchers split into three status pages (unused, used, expired), each a
 * VoucherTypeListFragment built for one TicketType, under three text tabs. initData first starts
 * an asynchronous request for the per-status counts. It then sets the adapter and attaches the
 * page-change listener without waiting for the reply. The request posts the login token, and
 * prepare parses the raw JSON into a ResultBody carrying a TripleBody of the three counts.
 * onSuccess writes only the unused count next to its tab. Tab clicks and swipes are kept in step
 * through setTabSelected, as in the parent screen, but with 14dp for the selected tab.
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

public class VoucherListFragment extends BaseFragment {

    private ViewPager viewPager;
    private TextView unusedTab;
    private TextView usedTab;
    private TextView expiredTab;
    /**
     * Label beside the unused tab; it shows "(n)" when the server reports a positive unused count.
     */
    private TextView unusedCount;

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_voucher_list";
    }

    @Override
    protected void initView(View view) {
        unusedTab = (TextView) findViewById(view, "voucher_list_unused");
        // Only the selected state is set here. initData never calls setTabSelected, so text sizes
        // stay as the layout defines them until the first click or swipe.
        unusedTab.setSelected(true);
        usedTab = (TextView) findViewById(view, "voucher_list_used");
        expiredTab = (TextView) findViewById(view, "voucher_list_expired");
        unusedCount = (TextView) findViewById(view, "voucher_list_unused_count");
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
        viewPager = (ViewPager) findViewById(view, "voucher_list_view_pager");
    }

    @Override
    protected void initData() {
        // Runs before the pager is built, but the reply arrives later. Without a token it shows a
        // toast and returns, and the pages are still created.
        getVoucherCount();//获取代金券三中状态的数量
        FragmentPageAdapter adapter = createAdapter();
        viewPager.setAdapter(adapter);
        // A limit of 3 keeps all three status pages alive, so switching tabs does not rebuild
        // them.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        // Swipes restyle the tabs only; passing false avoids calling setCurrentItem from within
        // the pager's own page-change event.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTabSelected(position, false);
            }
        });
    }

    /**
     * 生成对应的Adapter并设定分页数量与标题
     *
     * @return FragmentPageAdapter
     */
    private FragmentPageAdapter createAdapter() {
        FragmentPageAdapter adapter = new FragmentPageAdapter(getChildFragmentManager());
        // Argument order sets the page indices: 0 unused, 1 used, 2 expired. These match the
        // numbers passed by the three tab click handlers.
        adapter.setDataChanged(new OnFragmentResult() {
                                   @Override
                                   public String createTitle() {
                                       return "未使用";
                                   }

                                   @Override
                                   public Fragment createFragment() {
                                       return VoucherTypeListFragment.getDefault(TicketType.UNUSED);
                                   }
                               },
                new OnFragmentResult() {
                    @Override
                    public String createTitle() {
                        return "已使用";
                    }

                    @Override
                    public Fragment createFragment() {
                        return VoucherTypeListFragment.getDefault(TicketType.USED);
                    }
                },
                new OnFragmentResult() {
                    @Override
                    public String createTitle() {
                        return "已过期";
                    }

                    @Override
                    public Fragment createFragment() {
                        return VoucherTypeListFragment.getDefault(TicketType.EXPIRED);
                    }
                });
        return adapter;
    }

    /**
     * 设置页面字体与选择
     *
     * @param position     页码
     * @param isSwitchPager 是否切换Viewpager
     */
    private void setTabSelected(int position, boolean isSwitchPager) {
        // The selected tab gets the selected state and 14dp text, the others 12dp. Any position
        // outside 0–2 leaves the styles unchanged.
        switch (position) {
            case 0:
                unusedTab.setSelected(true);
                unusedTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
                usedTab.setSelected(false);
                usedTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
                expiredTab.setSelected(false);
                expiredTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
                break;
            case 1:
                unusedTab.setSelected(false);
                unusedTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
                usedTab.setSelected(true);
                usedTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
                expiredTab.setSelected(false);
                expiredTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
                break;
            case 2:
                unusedTab.setSelected(false);
                unusedTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
                usedTab.setSelected(false);
                usedTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
                expiredTab.setSelected(true);
                expiredTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
                break;
        }
        if (isSwitchPager) {
            viewPager.setCurrentItem(position, false);
        }
    }

    /**
     * 获取各种状态代金券的数量
     */
    private void getVoucherCount() {
        String token = AccountManager.with().getToken();
        // With no token no request is made, and the count label keeps whatever text the layout
        // gave it.
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        // prepare turns the raw reply text into a typed result. The other overrides receive that
        // result, an error or a cancellation.
        ClientRequest.with().post(HostConstants.getMyVoucherNumber, map, new Callback.PrepareCallback<String, ResultBody<TripleBody<Integer, Integer, Integer>>>() {
            @Override
            public ResultBody<TripleBody<Integer, Integer, Integer>> prepare(String rawData) throws Throwable {
                // The constructor throws JSONException if rawData is not a JSON object. A missing
                // code reads as 0 and a missing msg as an empty string.
                JSONObject object = new JSONObject(rawData);
                int code = object.optInt("code");
                String msg = object.optString("msg");
                // A reply with no data key, or whose data is null or not an object, yields a
                // ResultBody carrying only code and msg.
                if (!object.has("data")) {
                    return ResultBody.create(code, msg);
                }
                if (object.optJSONObject("data") == null) {
                    return ResultBody.create(code, msg);
                }
                JSONObject data = object.optJSONObject("data");
                // Each count falls back to 0 when its key is absent or not numeric; e.g. data
                // {"not_total":3} gives the triple (3, 0, 0).
                int notTotal = 0;
                if (data != null) {
                    notTotal = data.optInt("not_total");
                }
                int useTotal = 0;
                if (data != null) {
                    useTotal = data.optInt("use_total");
                }
                int expireTotal = 0;
                if (data != null) {
                    expireTotal = data.optInt("expire_total");
                }
                TripleBody<Integer, Integer, Integer> body = TripleBody.create(notTotal, useTotal, expireTotal);
                return ResultBody.create(body, code, msg);
            }

            @Override
            public void onSuccess(ResultBody<TripleBody<Integer, Integer, Integer>> result) {
                // Code 1 counts as success; any other code leaves the label unchanged.
                if (result.getCode() == 1) {
                    int notTotal = result.getData().first;
                    int useTotal = result.getData().second;
                    int expireTotal = result.getData().third;
                    // For example, notTotal 5 shows "(5)", while 0 or a negative count clears the
                    // label.
                    unusedCount.setText(notTotal > 0 ? String.format("(%s)", notTotal) : "");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures are only logged, so the label keeps its previous text.
                LogHelper.e(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogHelper.e(cex.getMessage());
            }
        });
    }
}
