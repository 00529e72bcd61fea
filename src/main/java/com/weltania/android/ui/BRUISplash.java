/*
 * Shows a full-screen splash dialog at most once, as tracked by the WeltaNiaData splash flag, and
 * then runs a caller's callback. The static onShow runs the callback at once if the splash was
 * already shown. Otherwise it stores the callback in a static field, builds and shows a new
 * splash, cancels any earlier instance and keeps the new one. Once the dialog is shown, run is
 * posted 2000 ms later. run notifies the channel, dismisses the dialog and invokes the stored
 * callback.
 */
package com.weltania.android.ui;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.weltania.android.core.WeltaNiaCore;
import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;

/**
 * 启动页
 */
public class BRUISplash extends BRDialog implements Runnable {
	/**
	 * Shared by every instance and only overwritten by a non-null argument, so a later call
	 * passing null reuses the previous callback.
	 */
	private static Runnable runnable;
	/** 显示时间 */
	private static final long showDelay = 2000L;
	/** 唯一实例 */
	private static BRUISplash instance;

	/** 显示启动页 */
	public static void onShow(Runnable runnable) {
		if (WeltaNiaData.isSplashShown()) {
			// 启动页已经显示过了
			if (BRUtils.isNotEmpty(runnable)) runnable.run();
		} else {
			// 没有显示过启动页
			if (BRUtils.isNotEmpty(runnable)) BRUISplash.runnable = runnable;
			BRUISplash splash = new BRUISplash();
			splash.onShow();
			// The old instance is cancelled after the new one is shown, and onCancel removes its
			// pending run, so only the new splash fires the callback.
			if (BRUtils.isNotEmpty(instance)) instance.cancel();
			instance = splash;
		}
	}
	/** 启动页已经显示 */
	static boolean isVisible() {
		return BRUtils.isNotEmpty(instance) && instance.isShowing();
	}

	private BRUISplash() {
		final int backgroundResource = BRUtils.isPortrait() ?
				getDrawableId("weltania_splash_port") : getDrawableId("weltania_splash_land");
		// getIdentifier returns 0 when the drawable is missing, so no content view is set and
		// onShow goes straight to run.
		if (backgroundResource != 0) setContentView(buildSplashView(backgroundResource));
	}
	private int getDrawableId(String name) {
		return getContext().getResources().getIdentifier(name, "drawable", getContext().getPackageName());
	}
	private View buildSplashView(int backgroundResource) {
		ImageView abs = new ImageView(getContext());
		abs.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		abs.setScaleType(ImageView.ScaleType.CENTER_CROP);
		abs.setImageResource(backgroundResource);
		return abs;
	}
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// The params passed in are ignored, so the splash image always fills the window.
		super.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	@Override
	public void onShow() {
		// The flag is set before showing and set back to false if showing throws, so a failed
		// attempt can be retried by the next call.
		WeltaNiaData.getInstance().setSplashShown(true);
		if (BRUtils.isNotEmpty(getContent())) {
			BRLogger.d("[onSplash] showing...");
			try {
				super.create();
				super.show();
			} catch (Throwable throwable) {
				WeltaNiaData.getInstance().setSplashShown(false);
				BRLogger.w(throwable);
				if (BRUtils.isNotEmpty(runnable)) runnable.run();
			}
		} else run(); // 没有启动图，直接结束
	}
	@Override
	public void onShow(DialogInterface dialog) {
		// Closes the splash 2000 ms after it appears by posting run on the content view.
		getContent().postDelayed(this, showDelay);
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		// Drops the pending delayed run so a cancelled splash does not dismiss itself or fire the
		// callback later.
		getContent().removeCallbacks(this);
		super.onCancel(dialog);
	}
	@Override
	public void run() {
		BRLogger.d("[onSplash] closed.");
		WeltaNiaCore.getChannel().showSplash();
		dismiss();
		if (BRUtils.isNotEmpty(runnable)) runnable.run();
	}
}
