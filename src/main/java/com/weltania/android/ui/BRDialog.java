/*
 * Base for the SDK's full-screen dialogs. The constructor builds a transparent, immersive,
 * edge-to-edge window on the top activity, and subclasses adjust it by overriding setWindowAttrs,
 * which runs inside that constructor. setContentView wraps every layout in one reusable
 * FrameLayout root, then binds the optional close, title and message views by id. A static
 * reference tracks the current dialog so that showing a new one dismisses the old one, and
 * showing, hiding and dismissing each report a floating flag to WeltaNiaCore. JavaScript bridge
 * methods let a hosted page trigger logout, copying, identity binding, browser links and closing,
 * most by posting work to the main thread.
 */
package com.weltania.android.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brplug.brgame.BRNative;
import com.weltania.android.R;
import com.weltania.android.core.BRLifecycle;
import com.weltania.android.core.WeltaNiaApi;
import com.weltania.android.core.WeltaNiaCore;
import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.data.BRResponse;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRSQLite;
import com.weltania.android.utils.BRUtils;
import com.weltania.android.utils.BRUtils.Worker;

import java.lang.reflect.Field;
import java.util.Objects;

import org.json.JSONException;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static com.weltania.android.utils.BRUtils.fmtNull;
import static com.weltania.android.utils.BRUtils.isEmpty;
import static com.weltania.android.utils.BRUtils.isNotEmpty;
import static com.weltania.android.utils.BRUtils.mainThread;
import static com.weltania.android.utils.BRUtils.openBrowser;
import static com.weltania.android.utils.BRUtils.setClipboard;
import static com.weltania.android.utils.BRUtils.setOnClick;
import static com.weltania.android.utils.BRUtils.shortToast;

public abstract class BRDialog extends Dialog
        implements View.OnClickListener,
        DialogInterface.OnDismissListener,
        DialogInterface.OnCancelListener,
        DialogInterface.OnShowListener {

    /**
     * Most recently shown BRDialog across all instances; onShow replaces it after dismissing the
     * old one if that one still reports showing, and nothing clears it on dismiss.
     */
    protected static BRDialog showing = null;

    /**
     * Outer container, created on the first setContentView and reused afterwards; later calls only
     * swap its child.
     */
    private FrameLayout root;
    /**
     * Last view passed to setContentView, handed back uncast by getContent.
     */
    private View content;

    /**
     * Looked up by id after each setContentView; each stays null when the layout has no view with
     * that id, which is why the setters guard them.
     */
    private ImageView close;
    private TextView title;
    private TextView message;

    public BRDialog() {
        this(R.style.weltania_dialog_base);
    }

    public BRDialog(int theme) {
        // The owner is whatever activity BRLifecycle reports as top at construction time.
        super(BRLifecycle.getTopActivity(), theme);
        // Window setup happens here because requestWindowFeature must come before any content is
        // added; as a result, subclass overrides of setWindowAttrs run before the subclass's own
        // field initializers and constructor body.
        setWindow(Objects.requireNonNull(getWindow()));
        setCanceledOnTouchOutside(true);
        setOnDismissListener(this);
        setOnCancelListener(this);
        setOnShowListener(this);
        // close is still null at this point, so this call cannot touch the close icon; only calls
        // made after setContentView do.
        setCancelable(true);
    }

    protected void setWindow(final Window window) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        //全屏，隐藏状态栏
        window.setFlags(0x00000400, 0x00000400);
        //设置无背景，内容由布局决定
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        /* 全屏沉浸式系统UI
         * SYSTEM_UI_FLAG_HIDE_NAVIGATION         0x2      隐藏导航栏
         * SYSTEM_UI_FLAG_FULLSCREEN              0x4      隐藏状态栏
         * SYSTEM_UI_FLAG_LAYOUT_STABLE           0x100    稳定布局
         * SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION  0x200    内容布局到导航栏区域
         * SYSTEM_UI_FLAG_IMMERSIVE               0x800    沉浸模式
         */
        int opts = 0x00000300
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        // Applied to the decor view so the system bars stay hidden while the dialog is in front.
        window.getDecorView().setSystemUiVisibility(opts);
        // The attributes are read, edited by setWindowAttrs and written back, because changes only
        // take effect through setAttributes.
        WindowManager.LayoutParams lpw = window.getAttributes();
        setWindowAttrs(lpw);
        window.setAttributes(lpw);
    }

    /**
     * Defaults to a full-screen window; overrides call super first and then change single fields,
     * as BRRegister does with width and height.
     */
    protected void setWindowAttrs(WindowManager.LayoutParams lpw) {
        lpw.width = MATCH_PARENT;
        lpw.height = MATCH_PARENT;
        //全屏并布局到整个屏幕
        lpw.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        //允许内容布局到刘海/挖孔区，需要反射设置layoutInDisplayCutoutMode
        try {
            // The field only exists on newer platform versions; elsewhere the lookup throws and
            // the catch just logs a warning, leaving the rest of the window setup in place.
            Field layoutInDisplayCutoutMode = lpw.getClass()
                    .getDeclaredField("layoutInDisplayCutoutMode");
            layoutInDisplayCutoutMode.setAccessible(true);
            // LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            layoutInDisplayCutoutMode.set(lpw, 1);
        } catch (Throwable t) {
            BRLogger.w(t, "Reflection shaped screen attribute error");
        }
    }

    @Override
    public void setContentView(View view,
                               ViewGroup.LayoutParams lpv) {
        //设置根布局容器
        content = view;
        // Only the first call creates the root and installs it through Dialog's own
        // setContentView; later calls reuse it.
        if (isEmpty(getRoot())) {
            root = new FrameLayout(getContext());
            FrameLayout.LayoutParams lpf = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
            lpf.gravity = Gravity.CENTER;
            super.setContentView(root, lpf);
        }
        // Clearing first means the root always holds exactly one child, the newly passed view.
        getRoot().removeAllViews();
        getRoot().addView(view, lpv);
        // The lookups run after the view is attached, so findViewById can reach ids inside it.
        close = findViewById(
                R.id.brClose);
        title = findViewById(
                R.id.brTitle);
        message = findViewById(
                R.id.brMessage);
        setOnClick(close, this);
    }

    @Override
    public void setContentView(View view) {
        // Without explicit params the child fills the whole root.
        setContentView(view, new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
    }

    @Override
    public void setContentView(int resId) {
        // The layout is inflated with no parent, so its root layout params are dropped and
        // replaced by the MATCH_PARENT defaults above.
        setContentView(View.inflate(getContext(), resId, null));
    }

    public void setTitle(String title) {
        // Does nothing when the layout has no title view; a null title goes through fmtNull before
        // display.
        if (isNotEmpty(this.title)) {
            this.title.setText(fmtNull(title));
        }
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        // Keeps the close icon's visibility in step with cancelability, so a non-cancelable dialog
        // shows no close button.
        if (isNotEmpty(close)) {
            close.setVisibility(flag ? View.VISIBLE : View.GONE);
        }
    }

    protected void setMessage(String message) {
        if (isNotEmpty(this.message)) {
            // An empty message hides the view; nothing here makes it visible again, so a later
            // non-empty message sets text on a view that stays hidden.
            if (isNotEmpty(message)) {
                this.message.setText(fmtNull(message));
            } else {
                this.message.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void dismiss() {
        try {
            // Failures from the underlying dismiss are logged instead of propagated.
            super.dismiss();
        } catch (Throwable t) {
            BRLogger.e(t);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.brClose) {
            // cancel fires onCancel and then the dismiss listener, so onDismiss still runs.
            cancel();
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Whatever dialog is recorded as current is dismissed if it still reports showing, and
        // then this one takes its place.
        if (isNotEmpty(showing) && showing.isShowing()) {
            showing.dismiss();
        }
        showing = this;
        // While a dialog is up, onFloating always gets false; onDismiss and hide pass the login
        // state instead.
        WeltaNiaCore.getInstance().onFloating(null, false);
        if (isNotEmpty(getWindow())) {
            // Forces the decor view back to VISIBLE, undoing the GONE that Dialog.hide leaves on
            // it.
            getWindow().getDecorView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        WeltaNiaCore.getInstance().onFloating(null, WeltaNiaData.isLogged());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    /**
     * Display entry point: it calls create and then Dialog.show directly, bypassing this class's
     * show override, and logs any failure as a warning; the show listener still reports false to
     * onFloating.
     */
    public void onShow() {
        try {
            super.create();
            super.show();
        } catch (Throwable t) {
            BRLogger.w(t);
        }
    }

    @Override
    public void hide() {
        // Reports the current login state before the window is hidden.
        WeltaNiaCore.getInstance().onFloating(null, WeltaNiaData.isLogged());
        super.hide();
    }

    @Override
    public void show() {
        // Reports after Dialog.show, so on this path onFloating(false) runs both here and in the
        // show listener.
        super.show();
        WeltaNiaCore.getInstance().onFloating(null, false);
    }

    /**
     * Result is the shorter screen side capped at 480dp, minus a 64dp margin; e.g. at 3px per dp
     * on a 1080x2340 screen, min(1080, 1440) - 192 = 888px.
     */
    protected int getMaxSize() {
        int max = BRUtils.dp2px(480f);
        int size = BRUtils.dp2px(64f);
        return Math.min(Math.min(BRUtils.getScreenH(), BRUtils.getScreenW()), max) - size;
    }

    protected FrameLayout getRoot() {
        return root;
    }

    @SuppressWarnings("unchecked")
    protected <V extends View> V getContent() {
        // Unchecked cast: the caller's inferred type must match the view passed to setContentView,
        // or a ClassCastException appears at the call site.
        return (V) content;
    }

    protected static String getString(int resId, Object... args) {
        // Formats through the core context rather than this dialog's, so static code can use it.
        return WeltaNiaCore.getContext().getString(resId, args);
    }

    @JavascriptInterface
    public void changeAccountJS() {
        BRLogger.d("");
        // JavaScript interface methods are called on a WebView thread, so the UI work is posted
        // through mainThread.
        mainThread(new Worker() {
            @Override
            protected void onRunning() throws Throwable {
                WeltaNiaApi.getInstance().onLogout();
                // Dismisses this dialog through the catch-and-log dismiss override.
                BRDialog.this.dismiss();
            }
        });
    }

    @JavascriptInterface
    public void onPwdChangeJS(String userId, String password) {
        BRLogger.d("%s %s", userId, userId);
        // Runs on the calling WebView thread without posting; it stores the value BRNative.e
        // returns for the password against userId.
        BRSQLite.update(userId, BRNative.e(password));
    }

    @JavascriptInterface
    public void copyTextJS(final String text) {
        BRLogger.d("%s", text);
        mainThread(new Worker() {
            @Override
            protected void onRunning() throws Throwable {
                setClipboard(text);
                // The toast text comes from the core context's string resources.
                shortToast(BRDialog.getString(R.string.weltania_copy_success));
            }
        });
    }

    @JavascriptInterface
    public void bindIdentifyJS() {
        BRLogger.d("");
        mainThread(new Worker() {
            @Override
            protected void onRunning() throws Throwable {
                // It is displayed through onShow, so the base show listener dismisses whichever
                // dialog was current, which can be this one.
                new BRUIIdentify() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        super.onCancel(dialog);
                    }

                    @Override
                    protected void onSuccess(BRResponse response) throws JSONException {
                        super.onSuccess(response);
                    }
                }.onShow();
            }
        });
    }

    @JavascriptInterface
    public void openUrlByBrowserJS(final String url) {
        BRLogger.d("%s", url);
        mainThread(new Worker() {
            @Override
            protected void onRunning() throws Throwable {
                openBrowser(url);
            }
        });
    }

    @JavascriptInterface
    public void exitWebViewJS() {
        BRLogger.d("");
        mainThread(new Worker() {
            @Override
            protected void onRunning() throws Throwable {
                // Calls Dialog.dismiss directly, skipping this class's catch-and-log override.
                BRDialog.super.dismiss();
            }
        });
    }
}
