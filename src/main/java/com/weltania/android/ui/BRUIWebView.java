/*
 * Bottom-sheet dialog hosting a BRWebView that loads a stored URL once shown, and ties the web
 * view's resume, pause and destroy calls to the dialog's start, stop and dismiss. The dialog is
 * exposed to page scripts as "appAndroidJS", so a page can ask it to reload or go back; those
 * calls are posted to the web view's UI thread before touching the view.
 */
package com.weltania.android.ui;

import android.content.DialogInterface;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import com.weltania.android.R;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;
import com.weltania.android.widget.BRWebView;

public class BRUIWebView extends BRDialog {
	private BRWebView webView;
	private String loadUrl;

	public BRUIWebView(String title) {
		setContentView(R.layout.weltania_webview);
		// Must follow setContentView, which looks up webView; otherwise webView would still be
		// null here.
		addJavascriptInterface(this);
		setTitle(BRUtils.fmtNull(title));
		setCanceledOnTouchOutside(true);
		setCancelable(true);
	}
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		webView = (BRWebView) findViewById(R.id.brWebView);
	}
	protected void addJavascriptInterface(Object object) {
		webView.addJavascriptInterface(object, "appAndroidJS");
	}
	@Override
	protected void setWindowAttrs(WindowManager.LayoutParams attrs) {
		super.setWindowAttrs(attrs);
		int w = BRUtils.getScreenW();
		int h = BRUtils.getScreenH();
		if (w > h) {
			// 横屏时
			attrs.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			// In landscape the window is a square sized by the shorter side, the height.
			attrs.width = Math.min(h, w);
			attrs.height = Math.min(h, w);
		} else {
			// 竖屏
			attrs.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			// In portrait the height is two thirds of the screen height, e.g. 1920 becomes 1280;
			// otherwise it equals the width.
			attrs.height = BRUtils.isPortrait() ? h * 2 / 3 : w;
			attrs.width = Math.min(w, h);
		}
		attrs.windowAnimations = R.style.weltania_bottom_in_out;
	}
	public BRUIWebView loadUrl(String url) {
		this.loadUrl = url;
		// Before showing, the URL is only stored; onShow loads it later.
		if (isShowing()) {
			this.webView.loadUrl(url);
			BRLogger.d(url);
		}
		return this;
	}
	@Override
	public void onShow() {
		super.onShow();
		loadUrl(this.loadUrl);
	}
	@Override
	protected void onStart() {
		super.onStart();
		webView.onResume();
		BRLogger.d("");
	}
	@Override
	protected void onStop() {
		super.onStop();
		webView.onPause();
		BRLogger.d("");
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		webView.onDestroy();
		BRLogger.d("");
	}
	@JavascriptInterface
	public void reloadWebViewJS() {
		BRLogger.d("");
		this.webView.post(new BRUtils.Worker() {
			@Override
			protected void onRunning() throws Throwable {
				loadUrl(webView.getUrl());
			}
		});
	}
	@JavascriptInterface
	public void goBackWebViewJS() {
		BRLogger.d("");
		this.webView.post(new BRUtils.Worker() {
			@Override
			protected void onRunning() throws Throwable {
				if (webView.canGoBack()) {
					webView.setGoBacking(true);
					webView.goBack();
				}
			}
		});
	}
}
