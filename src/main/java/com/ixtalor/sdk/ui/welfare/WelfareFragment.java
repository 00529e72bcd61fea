/*
 * Fetches a list of welfare items from the server and shows them in a grid. If the request fails,
 * is cancelled, returns a code other than 1 or returns no items, it hides the grid and shows a
 * placeholder message instead. The request callbacks write to views bound in initView, so they
 * depend on initView having run before initData. Tapping any item opens the same confirm dialog,
 * whose confirm button hands an auth URL to Constant.start3011APP.
 */
package com.ixtalor.sdk.ui.welfare;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.ui.common.MsgAlertDialog;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.Constant;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.model.WelfareList;
import com.ixtalor.sdk.ui.welfare.adapter.WelfareListAdapter;

import java.util.List;

public class WelfareFragment extends BaseFragment {

    private GridView gridView;
    private RelativeLayout layoutNoDataRoot;
    private TextView tvNoData;

    /**
     * Created along with the fragment so the grid can be attached in initView before any data
     * arrives; results are later pushed in through setDataChanged.
     */
    private final WelfareListAdapter adapter = new WelfareListAdapter();

    @Override
    protected String getLayoutResName() {
        // The layout, like the views below, is looked up by its resource name string rather than
        // by a generated id.
        return "xt_fragment_welfare";
    }

    @Override
    protected void initView(View view) {
        MaterialToolBar toolBar = findViewById(view, "welfare_toolbar");
        toolBar.setTitleSize(16.0F);
        toolBar.setTitleCentered(true);
        toolBar.setTitleStyle(1);

        layoutNoDataRoot = findViewById(view, "xt_layout_no_data_root");
        tvNoData = findViewById(view, "xt_tv_no_data");
        ImageView tvNoDataIcon = findViewById(view, "xt_iv_no_data_icon");
        // The empty-state icon is set only once here; each failure path only changes the text and
        // visibility.
        tvNoDataIcon.setImageResource(getDrawableId("xt_welfare_bg"));

        gridView = findViewById(view, "welfare_grid_view");
        gridView.setAdapter(adapter);

        // The click ignores position and id, so every cell opens the same dialog.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showAlertDialog();
            }
        });
    }

    private void showAlertDialog() {
        new MsgAlertDialog.Builder()
                .setTitle("提示")
                .setMessage("前往APP查看更多福利")
                .setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // String.format fills the auth URL's format placeholder with "homepage".
                        Constant.start3011APP(getActivity(),String.format(Constant.getAppAuthUrl(),"homepage"));
                    }
                }).show(getChildFragmentManager());
    }

    @Override
    protected void initData() {
        ClientRequest.with().post(HostConstants.getWelfare, new Callback.PrepareCallback<String, ResultBody<List<WelfareList>>>() {
            @Override
            public ResultBody<List<WelfareList>> prepare(String response) throws Throwable {
                // Turns the raw response string into a typed ResultBody before onSuccess sees it.
                return WelfareList.format(response);
            }

            @Override
            public void onSuccess(ResultBody<List<WelfareList>> listResultBody) {
                // A code of 1 counts as success; any other code shows the same empty state as an
                // empty list.
                if (listResultBody.getCode() == 1) {
                    List<WelfareList> welfareList = listResultBody.getData();
                    // A null list and an empty list are handled the same way, so null never
                    // reaches the adapter.
                    if (welfareList == null || welfareList.isEmpty()) {
                        gridView.setVisibility(View.GONE);
                        layoutNoDataRoot.setVisibility(View.VISIBLE);
                        tvNoData.setText("敬请期待");
                    } else {
                        // The grid is made visible again here because an earlier failure may have
                        // set it to GONE.
                        gridView.setVisibility(View.VISIBLE);
                        adapter.setDataChanged(welfareList);
                    }
                } else {
                    gridView.setVisibility(View.GONE);
                    layoutNoDataRoot.setVisibility(View.VISIBLE);
                    tvNoData.setText("敬请期待");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Errors and cancellations are logged and then shown with the same empty state as
                // a failed result, so the screen does not say which one happened.
                LogHelper.e(throwable.getMessage());
                gridView.setVisibility(View.GONE);
                layoutNoDataRoot.setVisibility(View.VISIBLE);
                tvNoData.setText("敬请期待");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                LogHelper.e(e.getMessage());
                gridView.setVisibility(View.GONE);
                layoutNoDataRoot.setVisibility(View.VISIBLE);
                tvNoData.setText("敬请期待");
            }
        });
    }
}
