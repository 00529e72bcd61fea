/*
 * Shows short, centred toasts from a string or a string resource, using the application context
 * from ApplicationWrapper unless a context is passed in. The display work is wrapped in a Runnable
 * and handed to TaskControllerImpl.with().autoPost.
 */
package com.ixtalor.sdk.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.task.TaskControllerImpl;

public class ToastHelper {

    public static void show(String msg) {
        show(ApplicationWrapper.context(), msg);
    }

    public static void show(int msgId) {
        Context context = ApplicationWrapper.context();
        show(context, context.getString(msgId));
    }

    @SuppressLint("ShowToast")
    public static void show(Context context, String msg) {
        TaskControllerImpl.with().autoPost(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast toast = new Toast(context);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setText(msg);
                    toast.show();
                } catch (Exception e) {
                    Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }
}
