/*
 * Shows one image in a PhotoView as a page of the preview pager. The factory method with puts the
 * URL in the arguments and keeps the close callback in a field. initView makes a tap on the image
 * run that callback, and initData loads the URL through ImageManagerImpl. onPause and
 * onDestroyView clear the view while it is still attached.
 */
package com.ixtalor.sdk.ui.preview;

import android.os.Bundle;
import android.view.View;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.image.ImageManagerImpl;
import com.ixtalor.sdk.core.photo.PhotoView;

public class ImagePreviewFragment extends BaseFragment {

    private static final String EXTRA_IMAGE_URL = "image_url";

    public static ImagePreviewFragment with(String imageUrl, Runnable onCloseCallback) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_IMAGE_URL, imageUrl);
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        fragment.setOnCloseCallback(onCloseCallback);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * This is held only in memory, not in the arguments. A fragment that the system re-creates
     * therefore has no callback, and taps on it do nothing.
     */
    private Runnable onCloseCallback;

    public void setOnCloseCallback(Runnable onCloseCallback) {
        this.onCloseCallback = onCloseCallback;
    }

    private PhotoView photoView;

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_image_preview";
    }

    @Override
    protected void initView(View view) {
        photoView = (PhotoView) findViewById(view, "image_preview");
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCloseCallback != null) {
                    onCloseCallback.run();
                }
            }
        });
    }

    @Override
    protected void initData() {
        final Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        // A missing URL is passed to bind as an empty string.
        String imageUrl = bundle.getString(EXTRA_IMAGE_URL, "");
        ImageManagerImpl.with().bind(photoView, imageUrl);
    }


    @Override
    public void onPause() {
        // The view is cleared only while attached. onDestroyView repeats the same check.
        if (photoView != null && photoView.isAttachedToWindow()) {
            photoView.clear();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (photoView != null && photoView.isAttachedToWindow()) {
            photoView.clear();
        }
        super.onDestroyView();
    }
}
