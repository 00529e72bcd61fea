/*
 * Offers a form dialog for entering goods and role details, and turns the entered values into an
 * OrderBody handed to a pay callback. show creates and displays the fragment, initView finds the
 * edit fields, and the confirm button closes the dialog and then builds the order. The callback
 * must be set with setOnPayCallback before confirm is pressed; otherwise the built order is
 * discarded.
 */
package com.ixtalor.sdk.ui.goods;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.BigDecimalHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.open.data.OrderBody;

public class RechargeEditDialog extends BaseDialogFragment {
    /**
     * Filled in initView and read later by createGameOrder when confirm is pressed.
     */
    private EditText goodsNameEdit;
    private EditText goodsDescriptionEdit;
    private EditText goodsPriceEdit;
    private EditText serviceIdEdit;
    private EditText serviceNameEdit;
    private EditText roleIdEdit;
    private EditText roleNameEdit;

    private Callback.Callable<OrderBody> onPayCallback;

    /**
     * Returns null without showing anything when no activity is given; otherwise the instance
     * comes from showDialog, cast back to this type.
     */
    public static RechargeEditDialog show(Activity activity) {
        if (activity == null) return null;
        RechargeEditDialog fragment = new RechargeEditDialog();
        return (RechargeEditDialog) fragment.showDialog(activity.getFragmentManager());
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_game_order_edit";
    }

    @Override
    protected void initView(View view) {
        findViewById(view, "game_order_edit_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        goodsNameEdit = (EditText) findViewById(view, "game_order_edit_goods_name");
        goodsDescriptionEdit = (EditText) findViewById(view, "game_order_edit_goods_description");
        goodsPriceEdit = (EditText) findViewById(view, "game_order_edit_goods_price");
        serviceIdEdit = (EditText) findViewById(view, "game_order_edit_service_id");
        serviceNameEdit = (EditText) findViewById(view, "game_order_edit_service_name");
        roleIdEdit = (EditText) findViewById(view, "game_order_edit_role_id");
        roleNameEdit = (EditText) findViewById(view, "game_order_edit_role_name");

        TextView confirmView = (TextView) findViewById(view, "game_order_edit_confirm");
        // The confirm view starts in the selected state.
        confirmView.setSelected(true);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal comes first, but the edit fields remain referenced, so their text is
                // still readable while the order is built.
                dismissAllowingStateLoss();
                createGameOrder();
            }
        });
    }

    public void setOnPayCallback(Callback.Callable<OrderBody> onPayCallback) {
        this.onPayCallback = onPayCallback;
    }

    private void createGameOrder() {
        OrderBody orderBody = new OrderBody();
        // The price text goes through BigDecimalHelper.format rather than being passed as raw
        // text.
        Number productPrice = BigDecimalHelper.format(TextHelper.getEditText(goodsPriceEdit));
        orderBody.setProductName(TextHelper.getEditText(goodsNameEdit));
        orderBody.setProductDesc(TextHelper.getEditText(goodsDescriptionEdit));
        orderBody.setProductPrice(productPrice);
        // The current time in milliseconds serves as the order number, so two confirms in the same
        // millisecond would get the same number.
        orderBody.setCpNumber(String.valueOf(System.currentTimeMillis()));
        orderBody.setGameServerId(TextHelper.getEditText(serviceIdEdit));
        orderBody.setGameServerName(TextHelper.getEditText(serviceNameEdit));
        orderBody.setRoleId(TextHelper.getEditText(roleIdEdit));
        orderBody.setRoleName(TextHelper.getEditText(roleNameEdit));
        // Without a callback the order body is built and then dropped.
        if (onPayCallback != null)
            onPayCallback.call(orderBody);
    }
}
