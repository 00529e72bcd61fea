/*
 * Loading dialog that drives initialization. Showing it clears any previous login and starts an
 * OAID lookup, and the result of that lookup triggers a post to the /init path. On success it
 * stores the init result, may install a new WeltaNiaPlatform channel, and calls doInit on the
 * channel. On failure it shows an error dialog whose retry calls WeltaNiaApi.onInit.
 */
package com.weltania.android.ui;

import android.text.TextUtils;

import okhttp3.Response;
import com.weltania.android.R;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.core.WeltaNiaApi;
import com.weltania.android.core.WeltaNiaCore;
import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.data.BRResponse;
import com.weltania.android.event.BRHttpListener;
import com.weltania.android.event.BROAIDListener;
import com.weltania.android.platform.WeltaNiaPlatform;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;

public class BRUIInitialize extends BRUILoading implements BROAIDListener {

    /**
     * A null message selects the String constructor of the loading dialog.
     */
    public BRUIInitialize() { super(null); }

    @Override
    public void onShow() {
        super.onShow(); // 获取设备OAID编号
        WeltaNiaApi.getInstance().getOAID(this);
    }

    @Override // 显示前清空登陆结果
    public void show() { WeltaNiaData.getInstance().onLogout(); super.show(); }

    @Override
    public void onFinished(String oaid) {
        BRLogger.d("OAID: %s", oaid);//请求初始化接口
        String url = WeltaNiaData.getUserPhone("/init");
        BRUtils.httpPost(url, null, new BRHttpListener(this) {

            @Override
            protected void onFailure(Throwable thr, String message) {
                super.onFailure(thr, message); onInitFailure(thr, message);
            }

            @Override
            protected void onSuccess(Response response) throws Throwable {
                BRResponse result = checkSuccess(response);
                WeltaNiaData.getInstance().setInitResult(result.getData());
                onInitSuccess(result);
            }
        });
    }

    private void onInitSuccess(BRResponse result) {
        // A new platform is set only when the SDK platform differs from the literal
        // "yxchannelmain" and the init result reports main login; either way the current channel
        // then gets a success state carrying the server message.
        if (!TextUtils.equals("yxchannelmain", WeltaNiaData.getSdkPlatform()) &&
                WeltaNiaData.getInitResult().isMainLogin()) {
            BRLogger.d("The current channel is invalid(%s)", WeltaNiaData.getSdkPlatform());
            WeltaNiaCore.setChannel(new WeltaNiaPlatform(WeltaNiaData.getSdkPlatform(),
                    WeltaNiaData.getPaymentCode()));
        } WeltaNiaCore.getChannel().doInit(WeltaNiaState.success(result.getMsg()));
    }

    private void onInitFailure(Throwable thr, String msg) {
        // Retry calls WeltaNiaApi.onInit instead of re-posting from this dialog.
        BRUIConfirm.error(msg).onPositive(R.string.weltania_retry_text,
                data -> WeltaNiaApi.getInstance().onInit()).onShow();
    }

}
