/*
 * Loading-style logout dialog whose onShow, without calling super.onShow, clears the login data,
 * calls onFloating with null and false, and reports a successful logout to the channel.
 */
package com.weltania.android.ui;

import com.weltania.android.R;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.core.WeltaNiaCore;
import com.weltania.android.core.WeltaNiaData;

/** 登出界面 */
public class BRUILogout extends BRUILoading {

    public BRUILogout() {
        super(R.string.weltania_user_logout);
    }

    @Override
    public void onShow() {
        WeltaNiaData.getInstance().onLogout();
        WeltaNiaCore.getInstance().onFloating(null, false);
        WeltaNiaCore.getChannel().doLogout(WeltaNiaState.success(""));
    }
}
