/*
 * Lets a caller pick or take a picture through a dialog and receive the resulting file. show()
 * registers the caller's callback, opens the dialog and routes its two actions to one
 * MediaCompatTools instance. The host activity must pass its activity results to
 * setOnActivityResult so that a file reaches the registered callbacks.
 */
package com.ixtalor.sdk.ui.picture;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;

import com.ixtalor.sdk.open.api.OnPictureSelectedCallbacks;
import com.ixtalor.sdk.ui.webmenu.utils.WebMediaCompatTools;

import java.io.File;
import java.util.concurrent.CopyOnWriteArraySet;

public class PictureSelectorProvider implements IPictureSelectorProvider {


    private final MediaCompatTools mediaCompatTools;

    /**
     * A copy-on-write set lets the result loop iterate while show() clears and re-adds entries
     * without a ConcurrentModificationException.
     */
    private final CopyOnWriteArraySet<OnPictureSelectedCallbacks> onPictureSelectedCallbacks;

    public PictureSelectorProvider() {
        this.mediaCompatTools = new MediaCompatTools();
        this.onPictureSelectedCallbacks = new CopyOnWriteArraySet<>();
        // This is wired once here, so each later result reaches whatever callbacks are registered
        // at that moment.
        mediaCompatTools.setOnMediaResultCallback(new MediaCompatTools.OnMediaResultCallback() {
            @Override
            public void onMediaResult(File outfile) {
                for (OnPictureSelectedCallbacks selectedCallbacks : onPictureSelectedCallbacks) {
                    selectedCallbacks.onResult(outfile);
                }
            }
        });
    }

    @Override
    public void setOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        mediaCompatTools.onActivityResult(activity, requestCode, resultCode, data);
        // Results go to both helpers.
        WebMediaCompatTools.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void show(final Activity activity, OnPictureSelectedCallbacks callback) {
        // Clearing first means only the most recent caller of show() is notified.
        onPictureSelectedCallbacks.clear();
        onPictureSelectedCallbacks.add(callback);

        FragmentManager fragmentManager = activity.getFragmentManager();
        PictureSelectorDialog pictureSelectorDialog = new PictureSelectorDialog();
        pictureSelectorDialog.showDialog(fragmentManager, PictureSelectorDialog.class.getSimpleName());
        pictureSelectorDialog.setOnActionCallback(new PictureSelectorDialog.OnActionCallback() {
            @Override
            public void onTakePicture() {
                mediaCompatTools.takePicture(activity);
            }

            @Override
            public void onStartPicture() {
                mediaCompatTools.startPicture(activity);
            }

        });
    }

}
