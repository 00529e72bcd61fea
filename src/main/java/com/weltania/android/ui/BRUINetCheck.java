/*
 * Dialog that runs a chain of network checks and shows the growing result as HTML. Showing the
 * dialog and the retry button both start onStartCheckServer, which probes five configured URLs one
 * after another. Each probe resolves the host on a thread pool, shows a masked IP, times an HTTP
 * GET, then calls done, which starts the next probe. Text builds up in htmlMessage and reaches the
 * view through setHtmlMessage only while the dialog is open. Closing shuts the pool down.
 */
package com.weltania.android.ui;

import android.content.DialogInterface;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import okhttp3.Response;
import com.weltania.android.R;
import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.data.WeltaNiaConfig;
import com.weltania.android.event.BRHttpListener;
import com.weltania.android.event.BRValueListener;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;

import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 网络检测界面 */
public class BRUINetCheck extends BRUIConfirm {

    /** 是否已关闭 */
    private boolean isDismissed = true;
    /** 信息显示控件 */
    private TextView message;
    /** 字符串缓存 */
    private String htmlMessage;
    /** 线程池 */
    private ExecutorService threads = Executors.newCachedThreadPool();

    /** 构建网络检测界面 */
    public BRUINetCheck() {
        super(R.string.weltania_checknet_title);
        // Outside taps are ignored. Because dismiss() below does nothing, the close button and the
        // back key, which call super.dismiss(), are the ways out, while retry restarts the whole
        // check.
        setCanceledOnTouchOutside(false);
        // 查找当前的信息控件
        message = findViewById(R.id.brMessage);
        // 设置信息居左
        message.setGravity(Gravity.START);
        // 设置字体大小
        message.setTextSize(TypedValue.COMPLEX_UNIT_PX, BRUtils.sp2px(14F) * WeltaNiaData.getFontScale());
        // 按钮监听器
        onNegative(R.string.weltania_retry_text, data -> BRUINetCheck.this.onStartCheckServer())
                .onPositive(R.string.weltania_close_text, data -> super.dismiss());
    }

    /**
     * Left empty, so calls to dismiss() on this dialog do not close it; closing goes through
     * super.dismiss().
     */
    @Override
    public void dismiss() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            super.dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onShow() {
        super.onShow();
        // The dialog is marked open after the parent has shown it, so setHtmlMessage starts
        // writing to the view.
        isDismissed = false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        isDismissed = true;
        // isDismissed is set first so results still arriving are not written to the view; shutdown
        // stops the pool from accepting new probe tasks.
        threads.shutdown();
        super.onDismiss(dialog);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        super.onShow(dialog);
        onStartCheckServer();
    }

    /** 更新信息 */
    private void setHtmlMessage(String message) {
        // Before onShow and after dismissal the text keeps growing in htmlMessage, but the view is
        // left unchanged.
        if (!isDismissed) {
            this.message.setText(Html.fromHtml(message));
        }
    }

    /** 开启网络检测 */
    private void onStartCheckServer() {
        // 网络连接类型
        htmlMessage = buildMessageTitle("网络连接");
        // htmlMessage is reassigned rather than appended to, so a retry starts from fresh text;
        // the connection type is shown at once, before any probe starts.
        htmlMessage += buildMessageValue(BRUtils.getNetWorkMode());
        setHtmlMessage(htmlMessage);
        htmlMessage += buildMessageTitle("<br/>网络测试");
        // 百度站点(HTTP)
        onCheckServerState(WeltaNiaData.getSdkConfig("NetCheckHttp", WeltaNiaConfig.netCheckHttp), done -> {
            htmlMessage += buildMessageTitle("<br/>网络测试");
            // 百度站点(HTTPS)
            onCheckServerState(WeltaNiaData.getSdkConfig("NetCheckHttps", WeltaNiaConfig.netCheckHttps), done1 -> {
                htmlMessage += buildMessageTitle("<br/>服务测试");
                // 用户服务
                onCheckServerState(WeltaNiaData.getUserPhone(""), value -> {
                    // SDK服务
                    htmlMessage += buildMessageTitle("<br/>服务测试");
                    onCheckServerState(WeltaNiaData.getUserApi(""), done2 -> {
                        // 支付服务
                        htmlMessage += buildMessageTitle("<br/>服务测试");
                        onCheckServerState(WeltaNiaData.getPayPhone(""), done3 -> {

                        });
                    });
                });
            });
        });
    }

    /** 检测网络状态 */
    private void onCheckServerState(String url, BRValueListener<Boolean> done) {
        threads.execute(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                // 获取域名地址的IP
                String domain = url.replaceAll("^http[s]?://", "")
                        .replaceAll("[:/].*$", "");
                InetAddress address = InetAddress.getByName(domain);
                // Masking runs in two passes: the first replaces each digit that has digits on
                // both sides, and the second replaces each digit that follows a digit. A group 192
                // becomes 1*2, a group 10 becomes 1*, and a single digit stays.
                final String ip = address.getHostAddress()
                        .replaceAll("(?<=\\d)\\d(?=\\d)", "*")
                        .replaceAll("(?<=\\d)\\d", "*");
                BRUtils.mainThread(new BRUtils.Worker() {
                    @Override
                    protected void onRunning() throws Throwable {
                        // 显示状态和IP
                        htmlMessage += ip + "... ";
                        setHtmlMessage(htmlMessage);
                    }
                });
                // 开始检测延迟
                onCheckServerDelay(url, done);
            }

            @Override
            protected void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                // When the worker fails, for example when the host cannot be resolved, UNKNOWN and
                // -1 are shown and done is still called, so the chain moves on without a delay
                // probe.
                BRUtils.mainThread(new BRUtils.Worker() {
                    @Override
                    protected void onRunning() throws Throwable {
                        // 显示未知状态
                        htmlMessage += "UNKNOWN... -1";
                        setHtmlMessage(htmlMessage);
                        // 执行结束
                        done.onValue(true);
                    }
                });
            }
        });
    }

    /** 检测网络延迟 */
    private void onCheckServerDelay(String url, BRValueListener<Boolean> done) {
        // Elapsed time runs from just before the request until the result is written on the main
        // thread.
        final long start = System.currentTimeMillis();
        BRUtils.httpGet(url, null, new BRHttpListener() {
            @Override
            protected void onFailure(Throwable throwable, String message) {
                BRLogger.e(throwable, message);
                // A failed request still shows its elapsed time, prefixed with a minus sign, and
                // calls done so the next probe runs.
                BRUtils.mainThread(new BRUtils.Worker() {
                    @Override
                    protected void onRunning() throws Throwable {
                        // 显示连接延迟
                        htmlMessage += "-" + buildMessageDelay(System.currentTimeMillis() - start);
                        setHtmlMessage(htmlMessage);
                        // 执行结束
                        done.onValue(true);
                    }
                });
            }

            @Override
            protected void onSuccess(Response response) throws Throwable {
                BRUtils.mainThread(new BRUtils.Worker() {
                    @Override
                    protected void onRunning() throws Throwable {
                        // 显示连接延迟
                        htmlMessage += buildMessageDelay(System.currentTimeMillis() - start);
                        setHtmlMessage(htmlMessage);
                        // 执行结束
                        done.onValue(true);
                    }
                });
            }
        });
    }

    /** 构造标题字符串 */
    private String buildMessageTitle(String text) {
        return String.format("<font color='#FF9800'>%s：</font>", text);
    }

    /** 构造内容字符串 */
    private String buildMessageValue(String text) {
        return String.format("<font color='white'>%s</font>", text);
    }

    /** 构造延迟字符串 */
    private String buildMessageDelay(long delay) {
        // Up to 1000 ms uses the first colour, up to 2000 ms the second, and anything longer the
        // third, so a delay of 1500 shows as 1500ms in the second colour.
        return String.format("<font color='%s'>%sms</font>", fmtDelayColor(delay), delay);
    }

    /** 根据延迟时间计算颜色 */
    private String fmtDelayColor(long delay) {
        // 良好
        if (delay <= 1000L) return "#00CD00"; else
        // 一般
        if (delay <= 2000L) return "#e0aa21"; else
        // 较差
        return "#EE2C2C";
    }
}
