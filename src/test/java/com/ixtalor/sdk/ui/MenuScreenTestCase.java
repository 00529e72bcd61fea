package com.ixtalor.sdk.ui;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixtalor.sdk.XTTestCase;
import com.ixtalor.sdk.ui.menu.MenuFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * A logged-in game shows the XTSDK's menu as a caller would; the screens open from its account centre. The XTSDK's
 * loading dialog comes and goes over them, so views are looked up in the topmost showing dialog that holds them.
 */
public abstract class MenuScreenTestCase extends XTTestCase {

    /** The game shows the menu (its account centre first), and the player taps this entry of the account centre. */
    protected void openFromAccountCentre(String entry) throws Exception {
        new MenuFragment().showDialog(game().getFragmentManager());
        tap(entry);
    }

    /** The player taps the back arrow of the named tool bar. */
    protected void back(String toolbar) throws InterruptedException {
        ViewGroup bar = await(toolbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
    }

    /** The player drags the named refresh layout by dy pixels (up, below zero, loads more), its list scrolled to the end. */
    protected void pull(String name, String list, int dy) throws InterruptedException {
        AbsListView listView = await(list);
        listView.setSelection(listView.getCount() - 1);
        waitFor(() -> !listView.canScrollVertically(dy < 0 ? 1 : -1));
        View view = await(name);
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] offsets = {0, dy / 4f, dy, dy};
        for (int i = 0; i < actions.length; i++) {
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], x, y + offsets[i], 0));
        }
    }

    /** The number of items of the named list. */
    protected int count(String list) {
        AbsListView listView = find(list);
        return listView == null ? -1 : listView.getCount();
    }

    /** The shown view of this name in the topmost showing dialog, one on screen first (a pager holds its pages side by side). */
    @SuppressWarnings("unchecked")
    protected <V extends View> V find(String name) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            List<View> views = new ArrayList<>();
            if (dialogs.get(i).isShowing()) {
                collect(dialogs.get(i).getWindow().getDecorView(), id(name), views);
            }
            for (View view : views) {
                if (view.getGlobalVisibleRect(new Rect())) {
                    return (V) view;
                }
            }
            if (!views.isEmpty()) {
                return (V) views.get(0);
            }
        }
        return null;
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id && view.isShown()) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), id, found);
        }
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

    /** The player taps the row of the named list holding this text. */
    protected void tapRow(String list, String text) throws InterruptedException {
        View row = row(list, text);
        AbsListView listView = find(list);
        int position = listView.getPositionForView(row);
        listView.performItemClick(row, position, listView.getItemIdAtPosition(position));
    }

    /** The player taps the view showing this text (a tab) inside the named view. */
    protected void tapText(String parent, String text) throws InterruptedException {
        ArrayList<View> found = new ArrayList<>();
        await(parent).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // 翻页动画在绘制时推进 (ViewPager.computeScroll): 绘出其后的几帧
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    dialog.getWindow().getDecorView().draw(canvas);
                }
            }
        }
    }

    protected View rowOf(String list, String text) {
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
}
