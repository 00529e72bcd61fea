package com.weltania.android.event;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.bean.WeltaNiaUser;

/**
 * 描述：SDK 回调游戏的事件，均在主线程执行
 */
public interface BREventListener {

    void onProtocolEnd(WeltaNiaState state);

    void onInitFinished(WeltaNiaState state);

    void onLoginFinished(WeltaNiaState state, WeltaNiaUser user);

    void onUpRoleFinished(WeltaNiaState state, WeltaNiaRole role);

    void onPayFinished(WeltaNiaState state, WeltaNiaPay pay);

    void onLogoutFinished(WeltaNiaState state);

    void onExitFinished(WeltaNiaState state);
}
