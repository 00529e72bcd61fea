/*
 * A bottom-sheet dialog lists enabled payment methods and returns the chosen server entry through
 * a callback. Options come from the arguments Bundle built by toBundle, or, when that is absent,
 * from a request authenticated with the stored token. In both cases setPayMethodList copies the
 * raw entries into payMethodList and maps the enabled codes into adapter rows in
 * currentPayMethodList. Rows of mode 1 stay hidden until the "more" arrow reveals the full list.
 * On confirm, findPayMethodByMethod maps the adapter's selection back to a raw entry.
 */
package com.ixtalor.sdk.ui.payment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.BigDecimalHelper;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.Constant;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.PayMethod;
import com.ixtalor.sdk.ui.data.model.PayMethodOptions;
import com.ixtalor.sdk.ui.payment.adapter.PayMethodListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayMethodSelectorDialog extends BaseDialogFragment {
    private static final String EXTRA_PAY_METHOD_LIST = "pay_method_list";

    /**
     * The adapter is final and created along with the dialog, so setDataChanged can swap rows
     * without rebinding the list view.
     */
    private final PayMethodListAdapter adapter = new PayMethodListAdapter();

    /**
     * Display rows built only from enabled entries; the adapter receives this full list only after
     * "more" is tapped.
     */
    private final List<PayMethod> currentPayMethodList = new ArrayList<>();
    /**
     * Raw entries as received, disabled ones included; this is the lookup source on confirm.
     */
    private final List<PayMethodOptions.PayList> payMethodList
            = new ArrayList<>();

    private Callback.Callable<PayMethodOptions.PayList> onCallback;

    public static Bundle toBundle(PayMethodOptions data) {
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_PAY_METHOD_LIST, data);
        return args;
    }

    public void setOnCallback(Callback.Callable<PayMethodOptions.PayList> onCallback) {
        this.onCallback = onCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_pay_method_selector";
    }

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.BottomSheetDialog";
    }

    @Override
    protected void initView(View view) {
        ListView payMethodListView = findViewById(view, "pay_method_list");
        payMethodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row only marks it in the adapter; nothing is returned until confirm is
                // pressed.
                adapter.setItemCheck(position);
            }
        });
        payMethodListView.setAdapter(adapter);
        final LinearLayout morePayMethodArrow = findViewById(view, "pay_method_more");
        morePayMethodArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow hides itself, and the adapter receives the unfiltered row list,
                // including the mode 1 row that setPayMethodList left out.
                morePayMethodArrow.setVisibility(View.GONE);
                adapter.setDataChanged(currentPayMethodList);
            }
        });
        findViewById(view, "pay_method_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ViewHelper.setSingleClick(findViewById(view, "pay_method_confirm"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no raw entry matches the selection, a toast appears and the dialog stays
                // open. When onCallback is null, the tap does nothing further and the dialog also
                // stays open.
                PayMethodOptions.PayList payMethod = findPayMethodByMethod(adapter.getSelected());
                if (payMethod == null) {
                    ToastHelper.show("请选择一种支付方式!");
                    return;
                }
                if (onCallback != null) {
                    onCallback.call(payMethod);
                    dismissAllowingStateLoss();
                }
            }
        });

        // Resizing again when the view attaches covers the moment the dialog window first exists.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                refreshWindowSize(getResources().getConfiguration());
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshWindowSize(newConfig);
    }

    /**
     * The width is the full screen width in portrait and three quarters of it in landscape: 1080px
     * × 1.00 = 1080, 1920px × 0.75 = 1440. The gravity is bottom-centered and the height wraps its
     * content.
     */
    private void refreshWindowSize(Configuration config) {
        if (getActivity().getWindow() == null) {
            return;
        }
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        boolean portraitOrientation = config.orientation == Configuration.ORIENTATION_PORTRAIT;
        double coefficient = portraitOrientation ? 1.00 : 0.75;
        final int windowWidth = BigDecimalHelper.multiplyOperation(DisplayHelper.getScreenWidth(), coefficient).intValue();
        setDialogWidthAndHeight(windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void initData() {
        // Initial gravity only; refreshWindowSize later replaces it with bottom plus horizontal
        // center.
        setGravity(Gravity.BOTTOM);
        final Bundle args = getArguments() != null ? getArguments() : Bundle.EMPTY;
        // When the options arrive in the arguments, no network request is made.
        PayMethodOptions payMethodOptions = args.getParcelable(EXTRA_PAY_METHOD_LIST);
        if (payMethodOptions != null) {
            setPayMethodList(payMethodOptions);
        } else {
            getPayMethodList();
        }
    }

    private void getPayMethodList() {
        // Without a stored token no request is sent, so the list stays empty.
        String token = AccountManager.with().getToken();
        if (TextHelper.isNotEmpty(token)) {
            final Map<String, String> params = new HashMap<>();
            params.put("token", token);
            ClientRequest.with().post(HostConstants.getPayList, params, new Callback.PrepareCallback<String,
                    ResultBody<PayMethodOptions>>() {
                @Override
                public ResultBody<PayMethodOptions> prepare(String originResult) throws Throwable {
                    return PayMethodOptions.format(originResult);
                }

                @Override
                public void onSuccess(ResultBody<PayMethodOptions> result) {
                    // Only code 1 counts as success; any other code shows the server's message
                    // instead.
                    if (result.getCode() == 1) {
                        setPayMethodList(result.getData());
                    } else ToastHelper.show(result.getMsg());
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // The error and cancel paths show the same toast and log the exception
                    // message.
                    ToastHelper.show("网络异常");
                    LogHelper.e(ex.getMessage());
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    ToastHelper.show("网络异常");
                    LogHelper.e(cex.getMessage());
                }
            });
        }
    }

    private void setPayMethodList(PayMethodOptions data) {
        // Null options or a null list become an empty list, so the loops below run zero times.
        List<PayMethodOptions.PayList> methodList = data != null
                && data.getPayList() != null ? data.getPayList() : Collections.<PayMethodOptions.PayList>emptyList();
        if (!payMethodList.isEmpty()) {
            payMethodList.clear();
        }
        payMethodList.addAll(methodList);
        // The list is rebuilt on each call, so loading again does not duplicate rows.
        currentPayMethodList.clear();
        for (PayMethodOptions.PayList payList : payMethodList) {
            // An entry is kept only if its pay status is true. An Alipay code builds a pre-checked
            // row with mode 3, and a WeChat code builds an unchecked row with mode 1. Other codes
            // are skipped.
            if (payList.getPayCode().equals(Constant.PAYMENT_METHOD_ALIPAY) && payList.isPayStatus()) {
                currentPayMethodList.add(
                        PayMethod.newBuilder(3)
                                .setIcon(ResHelper.getDrawable(getActivity(), "xt_icon_alipay"))
                                .setTitle("支付宝支付")
                                .setChecked(true)
                                .build()
                );
            } else if (payList.getPayCode().equals(Constant.PAYMENT_METHOD_WECHAT) && payList.isPayStatus()) {
                currentPayMethodList.add(
                        PayMethod.newBuilder(1)
                                .setIcon(ResHelper.getDrawable(getActivity(), "xt_icon_wechat"))
                                .setTitle("微信支付")
                                .build()
                );
            }
        }
        // Rows of mode 1 are left out of the first display. For example, with both methods enabled
        // only the Alipay row shows until "more" is tapped.
        List<PayMethod> displayPayMethod = new ArrayList<>();
        for (PayMethod payMethod : currentPayMethodList) {
            if (payMethod.getMode() == 1) {
                continue;
            }
            displayPayMethod.add(payMethod);
        }
        adapter.setDataChanged(displayPayMethod);
    }

    /**
     * Walks the raw entries in order and returns the first whose code pairs with the selected mode
     * (Alipay with 3, WeChat with 1). Pay status is not checked again here. Returns null when
     * nothing pairs.
     */
    private PayMethodOptions.PayList findPayMethodByMethod(PayMethod selected) {
        for (PayMethodOptions.PayList payList : payMethodList) {
            if (payList.getPayCode().equals(Constant.PAYMENT_METHOD_ALIPAY) && selected.getMode() == 3) {
                return payList;
            } else if (payList.getPayCode().equals(Constant.PAYMENT_METHOD_WECHAT) && selected.getMode() == 1) {
                return payList;
            }
        }
        return null;
    }
}
