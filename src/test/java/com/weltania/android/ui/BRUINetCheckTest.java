package com.weltania.android.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.weltania.android.R;
import com.weltania.android.WeltaNiaTestCase;
import com.weltania.android.core.WeltaNiaApi;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BRUINetCheckTest extends WeltaNiaTestCase {

    private static int count(String text, String part) {
        return text.split(part, -1).length - 1;
    }

    @Test
    public void noNetworkOffersTheNetCheckWhichTimesEachAddress() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        login();
        shadowOf(manager).setActiveNetworkInfo(null);
        WeltaNiaApi.getInstance().onUpRole(role());
        waitForEvent("onUpRoleFinished error");
        click(waitForDialog(BRUIConfirm.class), R.id.brNegative);
        // with no network each of its own requests offers the net check again, over it
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(BRUINetCheck.class::isInstance));
        BRUINetCheck check = (BRUINetCheck) ShadowDialog.getShownDialogs().stream()
                .filter(BRUINetCheck.class::isInstance).findFirst().get();
        waitFor(() -> count(text(check, R.id.brMessage), "ms") == 5);
        String failed = text(check, R.id.brMessage);
        assertTrue(failed, failed.startsWith("网络连接：NONE") && count(failed, "\\.\\.\\. -\\d+ms") == 5);

        shadowOf(manager).setActiveNetworkInfo(network);
        click(check, R.id.brNegative);
        waitFor(() -> count(text(check, R.id.brMessage), "ms") == 5);
        String timed = text(check, R.id.brMessage);
        assertTrue(timed, timed.startsWith("网络连接：MOBILE") && count(timed, "\\.\\.\\. \\d+ms") == 5);
        assertEquals(5, server.requests.stream().filter(r -> r.equals("/ {}")).count());
    }
}
