package com.weltania.android.event;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.weltania.android.R;
import com.weltania.android.core.WeltaNiaCore;
import com.weltania.android.data.BRResponse;
import com.weltania.android.ui.BRUIConfirm;
import com.weltania.android.ui.BRUILoading;
import com.weltania.android.ui.BRUINetCheck;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;

import java.io.IOException;
import java.net.ConnectException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 描述：网络请求回调，结果在主线程回调，响应内容已在网络线程读取完毕
 */
public abstract class BRHttpListener implements Callback {

    private BRUILoading loading;

    public BRHttpListener() {
    }

    /**
     * @param hint 加载提示，为空时不显示加载窗口；该窗口不替换发起请求的窗口
     */
    public BRHttpListener(String hint) {
        if (BRUtils.isNotEmpty(hint)) {
            loading = new BRUILoading(hint) {
                @Override
                public void onShow(DialogInterface dialog) {
                }
            };
            loading.onShow();
        }
    }

    public BRHttpListener(BRUILoading loading) {
        this.loading = loading;
    }

    protected abstract void onSuccess(Response response) throws Throwable;

    protected void onFailure(Throwable e, String fmtMsg) {
        dismissLoading();
        BRUtils.shortToast(fmtMsg);
    }

    protected BRResponse checkSuccess(Response response) throws Throwable {
        BRResponse result = new BRResponse(response.body().string());
        if (!result.isSuccess()) {
            throw new IOException(result.getMsg());
        }
        return result;
    }

    /**
     * 检查网络，无网络时提示并可进入网络检测
     */
    public boolean isNetworkActive(BRValueListener<BRUIConfirm> listener) {
        Context context = WeltaNiaCore.getContext();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (BRUtils.isNotEmpty(info) && info.isConnected()) {
            return true;
        }
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                BRUIConfirm.error(BRUtils.fmtError(new ConnectException()))
                        .onNegative(R.string.weltania_checknet_title, data -> new BRUINetCheck().onShow())
                        .onPositive(R.string.weltania_close_text, listener)
                        .onShow();
            }
        });
        return false;
    }

    private void dismissLoading() {
        if (BRUtils.isNotEmpty(loading)) {
            loading.dismiss();
        }
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                BRLogger.w(e, "%s", call.request().url());
                BRHttpListener.this.onFailure(e, BRUtils.fmtError(e));
            }
        });
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        ResponseBody body = response.body();
        byte[] bytes;
        try {
            bytes = body == null ? new byte[0] : body.bytes();
        } catch (IOException e) {
            onFailure(call, e);
            return;
        }
        Response buffered = response.newBuilder()
                .body(ResponseBody.create(body == null ? null : body.contentType(), bytes)).build();
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                if (!buffered.isSuccessful()) {
                    throw new IOException(buffered.code() + " " + buffered.message());
                }
                dismissLoading();
                onSuccess(buffered);
            }

            @Override
            protected void onFailure(Throwable t) {
                BRLogger.w(t);
                BRHttpListener.this.onFailure(t, BRUtils.fmtError(t));
            }
        });
    }
}
