/*
 * Shows a drop-down popup under an anchor view that lists saved login records, fetched from
 * AccountManager by auth type. Picking a row passes that record to the item callback and closes
 * the popup. create must run before show, because show needs the anchor and the adapter that
 * create sets up. The isShowing flag is set in show and cleared only by the dismiss listener. The
 * lifecycle overrides close the popup when the host activity pauses, stops or is destroyed.
 */
package com.ixtalor.sdk.ui.auth;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixtalor.sdk.core.callback.OnConsumer;
import com.ixtalor.sdk.core.lifecycle.ActivityLifecycleCompat;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.auth.adapter.LoginListAdapter;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.LoginRecord;

public class LoginRecordWindow extends ActivityLifecycleCompat {
    private final PopupWindow popupWindow;

    private LoginListAdapter adapter;
    private OnConsumer<LoginRecord> onItemClickCallback;
    private View parent;

    public LoginRecordWindow(Context base) {
        super(base);
        popupWindow = new PopupWindow(base);
        popupWindow.setOutsideTouchable(true);
        // The popup gets a transparent background alongside the outside-touchable setting, so a
        // tap outside the popup can close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * This stores the anchor and builds the list. The width taken here is the anchor's width at
     * call time, and show applies it again.
     */
    public void create(View parent) {
        this.parent = parent;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        int layoutResId = ResHelper.getLayout(getActivity(), "xt_popwind_login_record");
        View contentView = inflater.inflate(layoutResId, null);
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(parent.getWidth());
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        ListView listView = (ListView) ResHelper.findViewById(contentView, "list");
        listView.setAdapter(adapter = new LoginListAdapter(this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The count check skips a position past the current item count. dismiss still
                // runs, so any row click closes the popup, with or without a callback.
                if (onItemClickCallback != null && adapter.getCount() > position) {
                    onItemClickCallback.accept(adapter.getItem(position));
                }
                dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every way of closing (outside tap, row click, lifecycle) passes through here, so
                // the flag and the dismiss callback stay in step.
                isShowing = false;
                if (onDismissCallback != null) {
                    onDismissCallback.run();
                }
            }
        });
    }

    public void setOnItemClickCallback(OnConsumer<LoginRecord> callback) {
        this.onItemClickCallback = callback;
    }

    private Runnable onDismissCallback;

    public void setOnDismissCallback(Runnable callback) {
        this.onDismissCallback = callback;
    }

    public void show() {
        show(null);
    }

    private boolean isShowing;

    /**
     * This does nothing if create has not run, since parent is still null. The list is filled
     * after the popup opens 10 px below the anchor, then update resizes it to the anchor's width
     * and the new content height.
     */
    public void show(AuthType type) {
        if (popupWindow != null && parent != null) {
            popupWindow.showAsDropDown(parent, 0, 10);
            adapter.setDataChanged(AccountManager.with().findLoginRecordByType(type));

            popupWindow.update(parent.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            isShowing = true;
        }
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    protected void onPause(Activity activity) {
        super.onPause(activity);
        dismiss();
    }

    @Override
    protected void onStop(Activity activity) {
        super.onStop(activity);
        dismiss();
    }

    @Override
    protected void onDestroy(Activity activity) {
        super.onDestroy(activity);
        dismiss();
    }

    /**
     * This reports the flag kept by show and the dismiss listener, not the state that PopupWindow
     * itself reports.
     */
    public boolean isShowing() {
        return isShowing;
    }
}
