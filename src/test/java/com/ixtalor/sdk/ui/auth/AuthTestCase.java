package com.ixtalor.sdk.ui.auth;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtalor.sdk.XTTestCase;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.bean.WeltaNiaUser;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/** The XTSDK's login dialogs: the player's view of them and the game's failure messages. */
public abstract class AuthTestCase extends XTTestCase {

    /** The messages of the game's onLoginFinished failures. */
    protected final List<String> failures = new CopyOnWriteArrayList<>();

    @Override
    public void onLoginFinished(WeltaNiaState state, WeltaNiaUser user) {
        if (state.getCode() != WeltaNiaState.Code.success) {
            failures.add(state.getMsg());
        }
        super.onLoginFinished(state, user);
    }

    protected static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The player takes a moment (the XTSDK ignores a second click on a button within half a second of the clock). */
    protected static void pause() throws InterruptedException {
        Thread.sleep(600);
    }

    protected String text(String name) {
        return String.valueOf(((TextView) view(name)).getText());
    }
}
