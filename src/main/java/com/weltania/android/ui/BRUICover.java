/*
 * Shows a square image dialog for login cover data, centred and sized to the short screen side
 * less 64dp. The image is downloaded when the dialog is asked to show. The superclass onShow runs
 * only after that image has loaded into the image view. Tapping the image opens the cover's URL in
 * a browser and dismisses the dialog when the cover has an event; otherwise the tap is ignored.
 * Touching outside does not close it.
 */
package com.weltania.android.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import okhttp3.Response;
import com.weltania.android.R;
import com.weltania.android.data.BRLoginResult;
import com.weltania.android.event.BRHttpListener;
import com.weltania.android.event.BRValueListener;
import com.weltania.android.utils.BRUtils;

/**
 * cover dialog
 */
public class BRUICover extends BRDialog {

    private final BRLoginResult.CoverData cover;

    public BRUICover(BRLoginResult.CoverData cover) {
        setContentView(R.layout.weltania_cover);
        setCanceledOnTouchOutside(false);
        this.cover = cover;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        View view = findViewById(R.id.brCover);
        // The handler reads cover only on a tap, so it can be wired here before the constructor
        // assigns cover.
        BRUtils.setOnClick(view, this::onClick);
    }

    @Override
    protected void setWindowAttrs(WindowManager.LayoutParams attrs) {
        super.setWindowAttrs(attrs);
        int different = 64;
        int width  = BRUtils.getScreenW();
        int height = BRUtils.getScreenH();
        // For example, a 1080x2340 screen at density 3 gives 1080 - 192 = 888px for both sides.
        int Ver  = Math.min(width, height) - BRUtils.dp2px(different);

        attrs.height = Ver;
        attrs.width = Ver;
        attrs.gravity = Gravity.CENTER;
    }

    @Override
    public void onShow() {
        String image = this.cover.getCover();
        BRUtils.httpGet(image, null, new BRHttpListener() {
            @Override
            public boolean isNetworkActive(BRValueListener<BRUIConfirm> listener) {
                return true;
            }

            @Override
            protected void onSuccess(Response response) throws Throwable {
                Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                Drawable drawable = new BitmapDrawable(getContext().getResources(), bitmap);
                onShowCover(drawable);
            }

            @Override
            protected void onFailure(Throwable e, String fmtMessage) {
            }
        });
    }

    /**
     * Fills the image before calling super.onShow, so the dialog appears with its picture.
     */
    private void onShowCover(Drawable drawable) {
        ImageView imageView = super.findViewById(R.id.brCover);
        imageView.setImageDrawable(drawable);
        super.onShow();
    }

    @Override
    public void onClick(View v) {
        // Any other clicked view dismisses directly.
        if (v.getId() == R.id.brCover) {
            if (cover.hasEvent()) {
                BRUtils.openBrowser(cover.getUrl());
            } else {
                return;
            }
        }
        dismiss();
    }
}
