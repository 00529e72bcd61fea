package com.weltania.example;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.weltania.android.R;
import com.weltania.android.core.WeltaNiaData;
import com.ixtalor.stub.XTServer;
import com.weltania.stub.WeltaNiaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example game under Robolectric against the stand-in servers (mvn -Pexample test;
 * -Pexample-xian for the XiAn3011 channel)
 * and prints what the SDK showed and reported; the player agrees to the protocol.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    @Test
    public void play() throws Exception {
        WeltaNiaServer server = new WeltaNiaServer().start();
        server.addApp("20001", "welta-example-key");
        XTServer xt = new XTServer().start();
        xt.addGame("3011", "xt-access-key");
        System.setProperty("xtsdk.host", xt.url());
        Robolectric.buildActivity(GameActivity.class).setup();
        WeltaNiaData.getInstance().setSdkConfig(server.config());
        Dialog shown = null;
        for (int i = 0; i < 100 && !server.requests.toString().contains("/init"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                TextView title = dialog.findViewById(R.id.brTitle);
                System.out.println("[sdk] shows " + dialog.getClass().getSimpleName()
                        + (title == null ? "" : " \"" + title.getText() + "\""));
                if (dialog.findViewById(R.id.brPositive) != null) {
                    System.out.println("[player] taps \"" + ((TextView) dialog.findViewById(R.id.brPositive)).getText() + "\"");
                    dialog.findViewById(R.id.brPositive).performClick();
                }
            }
            Thread.sleep(10);
        }
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        System.out.println("[server] " + server.requests.size() + " request(s): " + server.requests);
        System.out.println("[xtsdk server] " + xt.requests.size() + " request(s): " + xt.requests);
        server.stop();
        xt.stop();
    }
}
