package com.ixtalor.sdk.ui;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.sdk.XTTestCase;
import com.ixtalor.sdk.ui.menu.MenuFragment;
import com.ixtalor.stub.XTServer;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A logged-in game shows the XTSDK's menu as a caller would; the screens open from its account centre. The XTSDK's
 * loading dialog comes and goes over them, so views are looked up in the topmost showing dialog that holds them.
 */
public abstract class MenuScreenTestCase extends XTTestCase {

    /** The player logs in, the game shows the menu, and the player taps this entry of the account centre. */
    protected XTServer.User openFromAccountCentre(String entry) throws Exception {
        XTServer.User user = xtLogin();
        new MenuFragment().showDialog(game().getFragmentManager());
        tap(entry);
        return user;
    }

    @SuppressWarnings("unchecked")
    protected <V extends View> V find(String name) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View view = dialogs.get(i).isShowing() ? dialogs.get(i).findViewById(id(name)) : null;
            if (view != null && view.isShown()) {
                return (V) view;
            }
        }
        return null;
    }

    protected <V extends View> V await(String name) throws InterruptedException {
        waitFor(() -> find(name) != null);
        return find(name);
    }

    protected void tap(String name) throws InterruptedException {
        await(name).performClick();
    }

    /** A second tap on a button: the XTSDK takes one tap in half a second (ViewHelper.setSingleClick). */
    protected void tapAgain(String name) throws InterruptedException {
        Thread.sleep(500);
        tap(name);
    }

    protected void enter(String name, String text) throws InterruptedException {
        ((EditText) await(name)).setText(text);
    }

    protected String text(String name) throws InterruptedException {
        return String.valueOf(((TextView) await(name)).getText());
    }

    /** Waits until the named view shows this text. */
    protected void waitForText(String name, String text) throws InterruptedException {
        waitFor(() -> find(name) != null && text.equals(String.valueOf(((TextView) find(name)).getText())));
    }

    protected void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The shown row of the named list holding this text, once there is one. */
    protected View row(String list, String text) throws InterruptedException {
        waitFor(() -> rowOf(list, text) != null);
        return rowOf(list, text);
    }

    private View rowOf(String list, String text) {
        ViewGroup listView = find(list);
        for (int i = 0; listView != null && i < listView.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            listView.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return listView.getChildAt(i);
            }
        }
        return null;
    }

    /** The number of rows the named list shows. */
    protected int rows(String list) {
        ViewGroup listView = find(list);
        return listView == null ? 0 : listView.getChildCount();
    }
}
