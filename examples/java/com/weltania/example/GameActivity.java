package com.weltania.example;

import android.app.Activity;
import android.os.Bundle;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.bean.WeltaNiaUser;
import com.weltania.android.core.WeltaNiaApi;
import com.weltania.android.event.BREventListener;

/**
 * 示例游戏：只做宿主的部分，交出上下文、打印 SDK 的每个回调、显示协议并在协议结束后初始化
 */
public class GameActivity extends Activity implements BREventListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeltaNiaApi.getInstance().setContext(getApplication());
        WeltaNiaApi.getInstance().setOnEvent(this);
        WeltaNiaApi.getInstance().showProtocol();
    }

    @Override
    public void onProtocolEnd(WeltaNiaState state) {
        System.out.println("[game] onProtocolEnd " + state);
        if (state.getCode() == WeltaNiaState.Code.success) {
            WeltaNiaApi.getInstance().onInit();
        }
    }

    @Override
    public void onInitFinished(WeltaNiaState state) {
        System.out.println("[game] onInitFinished " + state);
    }

    @Override
    public void onLoginFinished(WeltaNiaState state, WeltaNiaUser user) {
        System.out.println("[game] onLoginFinished " + state + " " + user);
    }

    @Override
    public void onUpRoleFinished(WeltaNiaState state, WeltaNiaRole role) {
        System.out.println("[game] onUpRoleFinished " + state);
    }

    @Override
    public void onPayFinished(WeltaNiaState state, WeltaNiaPay pay) {
        System.out.println("[game] onPayFinished " + state);
    }

    @Override
    public void onLogoutFinished(WeltaNiaState state) {
        System.out.println("[game] onLogoutFinished " + state);
    }

    @Override
    public void onExitFinished(WeltaNiaState state) {
        System.out.println("[game] onExitFinished " + state);
    }
}
