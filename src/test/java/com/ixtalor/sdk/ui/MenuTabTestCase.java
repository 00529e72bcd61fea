package com.ixtalor.sdk.ui;

import android.app.Fragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixtalor.sdk.XTTestCase;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A screen of the XTSDK's menu, shown in the logged-in game's Activity as MenuFragment puts a tab's screen in its
 * container, and driven through the views it names.
 */
public abstract class MenuTabTestCase extends XTTestCase {

    protected <F extends Fragment> F show(F fragment) throws InterruptedException {
        game().getFragmentManager().beginTransaction().replace(android.R.id.content, fragment)
                .commitAllowingStateLoss();
        waitFor(() -> fragment.getView() != null);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    protected static <V extends View> V find(View root, String name) {
        return (V) root.findViewById(id(name));
    }

    protected static String text(View root, String name) {
        return String.valueOf(((TextView) find(root, name)).getText());
    }

    /** Waits until the named list or grid shows this many rows, and answers it. */
    protected <V extends AdapterView<?>> V rows(View root, String name, int count) throws InterruptedException {
        waitFor(() -> find(root, name) != null && find(root, name).isShown()
                && ((AdapterView<?>) find(root, name)).getChildCount() == count);
        return find(root, name);
    }

    protected static void clickRow(AdapterView<?> list, int row) {
        list.performItemClick(list.getChildAt(row), row, row);
    }

    /** The player taps a screen's back arrow (its toolbar's navigation button). */
    protected static void back(View root, String toolbar) {
        ViewGroup bar = find(root, toolbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
    }

    /** The player scrolls the list to its end, and pulls its spring view up to load the next page. */
    protected void pullUp(AbsListView list) throws InterruptedException {
        list.setSelection(list.getCount() - 1);
        waitFor(() -> !list.canScrollVertically(1) && list.getTranslationY() == 0);
        View spring = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        for (int y = 280; y >= 0; y -= 20) {
            spring.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 0, 0));
    }

    /** The address the XTSDK opened in the 3011 app after the player confirmed its prompt, or null. */
    protected String confirmOpenApp(String prompt) throws InterruptedException {
        waitForView("msg_alert_confirm");
        assertEquals(prompt, String.valueOf(((TextView) view("msg_alert_content")).getText()));
        clickView("msg_alert_confirm");
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
    }

    /** The app's page address, as Constant.getAppAuthUrl() writes it. */
    protected static String appPage(String page) {
        return "xt3011://gameapp/" + page + "?game_id=3011&package=" + RuntimeEnvironment.getApplication().getPackageName();
    }
}
