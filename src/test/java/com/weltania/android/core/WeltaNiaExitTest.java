package com.weltania.android.core;

import com.weltania.android.R;
import com.weltania.android.WeltaNiaTestCase;
import com.weltania.android.ui.BRUIExit;
import com.weltania.android.ui.BRUIFloating;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class WeltaNiaExitTest extends WeltaNiaTestCase {

    @Test
    public void logoutClearsTheLogin() throws Exception {
        login();
        WeltaNiaApi.getInstance().onLogout();
        waitForEvent("onLogoutFinished success");
        assertFalse(WeltaNiaData.isLogged());
        assertNull(BRUIFloating.getInstance().getParent());
    }

    @Test
    public void confirmedExitFinishesTheApp() throws Exception {
        WeltaNiaApi.getInstance().onExit();
        click(waitForDialog(BRUIExit.class), R.id.brNegative);
        waitForEvent("onExitFinished success");
        assertTrue(activity.get().isFinishing());
    }

    @Test
    public void cancelledExitIsReported() throws Exception {
        WeltaNiaApi.getInstance().onExit();
        click(waitForDialog(BRUIExit.class), R.id.brPositive);
        waitForEvent("onExitFinished cancel");
        assertFalse(activity.get().isFinishing());
    }
}
