/*
 * Confirm dialog prompting for an update; its positive button opens the init result's update APK
 * address in a browser.
 */
package com.weltania.android.ui;

import com.weltania.android.R;
import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.utils.BRUtils;

public class BRUIUpdate extends BRUIConfirm {
	public BRUIUpdate() {
		super(R.string.weltania_update_title);
		setMessage(getString(R.string.weltania_update_message));
		setCanceledOnTouchOutside(false);
		// Back cannot dismiss it when the init result forces the update.
		setCancelable(!WeltaNiaData.getInitResult().forceUpdate());
	}

	@Override
	public void setContentView(int layoutResId) {
		super.setContentView(layoutResId);
		onPositive(R.string.weltania_update_text, data -> BRUtils.openBrowser(
				WeltaNiaData.getInitResult().updateApk()));
	}
}
