/*
 * Shows the details of one rebate application, which arrives as a Parcelable argument stored by
 * with. initData reads that RebateApplyList and fills a ListView in three parts: a header with
 * game, amount, a status icon and review remarks; adapter rows of label/value pairs for the
 * non-empty fields; and a footer with order number, amount, requested items and user remarks, each
 * with a copy button. The resubmit button shows only for status 2 and passes the same data to
 * onResubmitApplyCallback. The toolbar's back tap runs onBackCallback. Both callbacks are read at
 * tap time, so a host may set them after creating the fragment.
 */
package com.ixtalor.sdk.ui.order;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.OnConsumer;
import com.ixtalor.sdk.core.image.ImageManagerImpl;
import com.ixtalor.sdk.core.util.BigDecimalHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.ui.data.model.OrderDetailItemText;
import com.ixtalor.sdk.ui.data.model.RebateApplyList;
import com.ixtalor.sdk.ui.order.adapter.RebateOrderDetailAdapter;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class RebateOrderDetailFragment extends BaseFragment {

    /**
     * Bundle key shared by with and initData; the data arrives only if both use it.
     */
    private static final String EXTRA_REBATE_ORDER = "rebate_order";

    /**
     * Storing the data in the arguments is what lets initData find it under EXTRA_REBATE_ORDER. A
     * fragment built with the plain constructor has no such entry.
     */
    public static RebateOrderDetailFragment with(RebateApplyList data) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_REBATE_ORDER, data);

        RebateOrderDetailFragment fragment = new RebateOrderDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * One adapter per fragment instance, filled once from initData with the rows from
     * getOrderDetailTextList.
     */
    private final RebateOrderDetailAdapter adapter = new RebateOrderDetailAdapter();

    private ListView listView;
    private TextView submitButton;

    private Runnable onBackCallback;
    private OnConsumer<RebateApplyList> onResubmitApplyCallback;

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    public void setOnResubmitApplyCallback(OnConsumer<RebateApplyList> onResubmitApplyCallback) {
        this.onResubmitApplyCallback = onResubmitApplyCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_rebate_order_detail";
    }

    @Override
    protected void initView(View view) {
        MaterialToolBar toolbar = findViewById(view, "order_detail_toolbar");
        toolbar.setTitleSize(16.0f);
        toolbar.setTitleCentered(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onBackCallback) {
                    onBackCallback.run();
                }
            }
        });

        listView = findViewById(view, "order_detail_list");

        submitButton = findViewById(view, "rebate_order_resubmit");
    }

    @Override
    protected void initData() {
        // Missing arguments fall back to the empty bundle instead of null.
        Bundle args = null != getArguments() ? getArguments() : Bundle.EMPTY;
        final RebateApplyList data = args.getParcelable(EXTRA_REBATE_ORDER);

        // Header and footer are added before setAdapter, the order that older Android ListView
        // versions require for header and footer views.
        listView.addHeaderView(createHeaderView(data));
        listView.addFooterView(createFooterView(data));
        listView.setAdapter(adapter);
        adapter.setDataChanged(getOrderDetailTextList(data));

        // Status 2 is the rejected case in setOrderHeaderDetail, and only then is resubmission
        // offered.
        submitButton.setVisibility(data.getStatus() == 2 ? View.VISIBLE : View.GONE);
        // The listener captures data once. While the callback is null the tap does nothing.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onResubmitApplyCallback) {
                    onResubmitApplyCallback.accept(data);
                }
            }
        });
    }

    private View createHeaderView(RebateApplyList data) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View headerView = inflater.inflate(ResHelper.getLayout(getActivity(), "xt_item_rebate_order_detail_header"), null);

        TextView gameName = findViewById(headerView, "rebate_order_game_name");
        // A missing or empty game name is shown as an empty string.
        gameName.setText(TextHelper.isNotEmpty(data.getGameName()) ? data.getGameName() : "");

        ImageView gameLogo = findViewById(headerView, "rebate_order_game_logo");
        ImageManagerImpl.with().bind(gameLogo, data.getIcon());

        TextView orderTitle = findViewById(headerView, "rebate_order_title");
        orderTitle.setText(data.getTitle());

        TextView orderMoney = findViewById(headerView, "rebate_order_money");
        String currencySymbol = BigDecimalHelper.getCurrencySymbol();
        // RoundingMode.DOWN truncates toward zero, so a value of 12.349 kept to two places reads
        // 12.34, not 12.35.
        String money = BigDecimalHelper.formatAmount(BigDecimalHelper.format(data.getRechargeMoney()), 2, RoundingMode.DOWN);
        orderMoney.setText(getOrderAmount(currencySymbol, money));

        ImageView orderStatus = findViewById(headerView, "rebate_order_status");

        LinearLayout orderRemarkContainer = findViewById(headerView, "rebate_order_detail_remarks_container");
        // The remark block and its time row are each shown or hidden by flags on the data,
        // separately from the status.
        orderRemarkContainer.setVisibility(data.isShowAdminRemarks() ? View.VISIBLE : View.GONE);

        TextView remarkStatus = findViewById(headerView, "rebate_order_detail_remarks");

        TextView orderRemark = findViewById(headerView, "rebate_order_detail_remarks_text");
        orderRemark.setText(data.getAdminRemarks());

        LinearLayout remarkTime = findViewById(headerView, "rebate_order_detail_remarks_time");
        remarkTime.setVisibility(data.isShowRemarksTime() ? View.VISIBLE : View.GONE);

        TextView copyButton = findViewById(headerView, "rebate_order_detail_copy");
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the admin remark to TextHelper.plainText, with the success toast as the
                // action to run afterwards.
                TextHelper.plainText(data.getAdminRemarks(), new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.show("复制成功!");
                    }
                });
            }
        });

        TextView completedStatus = findViewById(headerView, "rebate_order_detail_completed_status");

        TextView completedTime = findViewById(headerView, "rebate_order_detail_completed_time");
        completedTime.setText(data.getUpdateTime());

        // The labels and icon depend on the status, so they are set once all three views are
        // found.
        setOrderHeaderDetail(orderStatus, remarkStatus, completedStatus, data);

        return headerView;
    }

    private SpannableString getOrderAmount(String currencySymbol, String money) {
        // Symbol and number form one string, and the two spans are split at the symbol's length.
        // With a one-character symbol and 12.34, characters 0 to 1 get 0.6 size and 1 to 6 keep
        // the normal size.
        String originString = currencySymbol + money;
        SpannableString ss = new SpannableString(originString);

        // 设置货币符号大小
        RelativeSizeSpan currencyHeightSpan = new RelativeSizeSpan(0.6f);
        ss.setSpan(currencyHeightSpan, 0, currencySymbol.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // 设置货币数值大小
        RelativeSizeSpan amountHeightSpan = new RelativeSizeSpan(1.0f);
        // A factor of 1.0 keeps the number at the TextView's own size.
        ss.setSpan(amountHeightSpan, currencySymbol.length(), originString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        return ss;
    }

    private void setOrderHeaderDetail(ImageView status, TextView remarkStatus, TextView completedStatus, RebateApplyList data) {
        Context context = getActivity();

        // Each known status sets both labels and the icon. Any other value clears the labels and
        // passes resource id 0, which names no drawable.
        switch (data.getStatus()) {
            case 0:
                // 待审核
                remarkStatus.setText("");
                completedStatus.setText("");
                status.setImageResource(ResHelper.getDrawable(context, "xt_icon_rebate_order_pending"));
                break;
            case 1:
                // 待发放
                remarkStatus.setText("审核备注");
                completedStatus.setText("审核时间");
                status.setImageResource(ResHelper.getDrawable(context, "xt_icon_rebate_order_wait_grant"));
                break;
            case 2:
                // 被驳回
                remarkStatus.setText("驳回原因");
                completedStatus.setText("驳回时间");
                status.setImageResource(ResHelper.getDrawable(context, "xt_icon_rebate_order_rejected"));
                break;
            case 3:
                // 已发放
                remarkStatus.setText("完成备注");
                completedStatus.setText("发放时间");
                status.setImageResource(ResHelper.getDrawable(context, "xt_icon_rebate_order_grant"));
                break;
            default:
                remarkStatus.setText("");
                completedStatus.setText("");
                status.setImageResource(0);
                break;
        }
    }

    /**
     * Rows come in a fixed order, and only for non-empty fields. A record with only a nickname and
     * a creation time yields two rows, in that order.
     */
    public List<OrderDetailItemText> getOrderDetailTextList(RebateApplyList data) {
        List<OrderDetailItemText> itemTextList = new ArrayList<>();

        // 充值小号
        if (TextHelper.isNotEmpty(data.getNickname())) {
            itemTextList.add(OrderDetailItemText.create("充值小号", data.getNickname()));
        }

        // 游戏区服
        if (TextHelper.isNotEmpty(data.getGameServer())) {
            itemTextList.add(OrderDetailItemText.create("游戏区服", data.getGameServer()));
        }

        // 角色名称
        if (TextHelper.isNotEmpty(data.getRoleName())) {
            itemTextList.add(OrderDetailItemText.create("角色名称", data.getRoleName()));
        }

        // 角色ID
        if (TextHelper.isNotEmpty(data.getRoleId())) {
            itemTextList.add(OrderDetailItemText.create("角色ID", data.getRoleId()));
        }

        // 创建时间
        if (TextHelper.isNotEmpty(data.getCreateTime())) {
            itemTextList.add(OrderDetailItemText.create("创建时间", data.getCreateTime()));
        }

        return itemTextList;
    }

    private View createFooterView(RebateApplyList data) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated without a parent, like the header, and added to the list as a footer.
        View footerView = inflater.inflate(ResHelper.getLayout(getActivity(), "xt_item_rebate_order_detail_footer"), null);

        TextView orderNo = findViewById(footerView, "order_detail_no");
        orderNo.setText(data.getBtOrderNumber());
        TextView orderNoCopy = findViewById(footerView, "order_detail_copy");
        orderNoCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextHelper.plainText(data.getBtOrderNumber(), new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.show("复制成功!");
                    }
                });
            }
        });

        TextView rechargeAmount = findViewById(footerView, "order_recharge_amount");
        // With an empty amount the view keeps its layout text. Here formatAmount also gets a true
        // flag, unlike the header's call.
        if (TextHelper.isNotEmpty(data.getRechargeMoney())) {
            Number num = BigDecimalHelper.format(data.getRechargeMoney());
            String amount = BigDecimalHelper.formatAmount(num, 2, true, RoundingMode.DOWN);
            rechargeAmount.setText(String.format("%s%s", BigDecimalHelper.getCurrencySymbol(), amount));
        }

        TextView propContent = findViewById(footerView, "order_prop_content");
        TextView propCopy = findViewById(footerView, "order_prop_copy");

        // Every run of spaces is removed, not collapsed: "a  b c" becomes "abc". trim then drops
        // any other leading or trailing whitespace. The copy button copies this stripped value,
        // even when it is empty.
        String applyProp = TextHelper.isNotEmpty(data.getApplyProp()) ? data.getApplyProp().replaceAll(" +", "").trim() : "";
        // When nothing is left, the content view keeps whatever text the layout gives it.
        if (TextHelper.isNotEmpty(applyProp)) {
            propContent.setText(applyProp);
        }

        propCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextHelper.plainText(applyProp, new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.show("复制成功!");
                    }
                });
            }
        });

        LinearLayout remarksContainer = findViewById(footerView, "order_remarks_container");
        TextView orderRemarks = findViewById(footerView, "order_remarks_text");
        TextView remarksCopy = findViewById(footerView, "order_remarks_copy");

        // Stripped the same way as the requested items. It is final because the copy listener
        // below captures it.
        final String remarks = TextHelper.isNotEmpty(data.getRemarks()) ? data.getRemarks().replaceAll(" +", "").trim() : "";
        // The remarks block is hidden when nothing is left after stripping, so its copy button can
        // only be tapped when there is text to copy.
        if (TextHelper.isNotEmpty(remarks)) {
            remarksContainer.setVisibility(View.VISIBLE);
            orderRemarks.setText(remarks);
        } else {
            remarksContainer.setVisibility(View.GONE);
        }

        remarksCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextHelper.plainText(remarks, new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.show("复制成功!");
                    }
                });
            }
        });

        return footerView;
    }
}
