/*
 * Shows a control panel dialog that pairs a web view with a strip of radio-button tabs built from
 * the login result's float items. Screen shape, read once in the constructor, decides the layout:
 * in portrait the strip runs along the bottom, and in landscape it is a side column on the same
 * edge as the floating widget. Showing the dialog adds one tab per item and checks the first. Each
 * check loads that tab's URL into the web view, with the current role's server and role ids
 * appended. The web view is resumed, paused and destroyed with the dialog's start, stop and
 * dismiss.
 */
package com.weltania.android.ui;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import okhttp3.Response;
import com.weltania.android.R;
import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.data.BRLoginResult;
import com.weltania.android.event.BRHttpListener;
import com.weltania.android.event.BRValueListener;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;
import com.weltania.android.widget.BRWebView;

import java.util.List;

/**
 * the control panel dialog
 */
public class BRUIControl extends BRDialog implements RadioGroup.OnCheckedChangeListener {

    /**
     * Set before setContentView runs, since the layout, window size and tab padding all branch on
     * it; a square screen counts as landscape.
     */
    private final boolean isPortrait;
    private RadioGroup navigation;
    private BRWebView   webView;

    public BRUIControl() {
        isPortrait = BRUtils.getScreenH() > BRUtils.getScreenW();
        // Must come after isPortrait is assigned, because setContentView reads it.
        setContentView(R.layout.weltania_control);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        webView = findViewById(R.id.brWebView);
        navigation = new RadioGroup(getContext());

        // Registers this dialog with the web view's JavaScript under the name appAndroidJS before
        // tab selection loads any page.
        webView.addJavascriptInterface(this, "appAndroidJS");

        // -1 is LayoutParams.MATCH_PARENT. In portrait the strip spans the full width and is 56dp
        // tall; in landscape it is 56dp wide and spans the full height.
        int width  = isPortrait ? -1 : BRUtils.dp2px(56);
        int height = isPortrait ? BRUtils.dp2px(56) : -1;
        navigation.setLayoutParams(new FrameLayout.LayoutParams(width, height));

        // The content stacks web view and strip vertically in portrait and side by side in
        // landscape, and the strip lays its tabs out along the other axis.
        int orientation = (isPortrait ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        ((LinearLayout) super.getContent()).setOrientation(orientation);

        navigation.setOrientation(isPortrait ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        boolean isLeft = BRUIFloating.getInstance().isEdgeAsLeft();
        // In landscape with the floating widget on the left edge, the strip is inserted at index 0
        // so it sits before the web view, padded on its outer left side. Otherwise it is appended
        // after the web view and padded at the bottom or the right.
        if (!isPortrait && isLeft) {
            navigation.setPadding(BRUtils.dp2px(16), 0, 0, 0);
            ((LinearLayout) super.getContent()).addView(navigation, 0);
        } else {
            int padding = BRUtils.dp2px(16);
            if (isPortrait) {
                navigation.setPadding(0, 0, 0, padding);
            } else {
                navigation.setPadding(0, 0, padding, 0);
            }
            ((LinearLayout) super.getContent()).addView(navigation);
        }

        navigation.setBackgroundColor(Color.WHITE);
        navigation.setOnCheckedChangeListener(this);

        // Tabs are pinned toward the same outer edge the strip sits on.
        int gravity;
        if (isPortrait) {
            gravity = Gravity.BOTTOM;
        } else if (isLeft) {
            gravity = Gravity.LEFT;
        } else {
            gravity = Gravity.RIGHT;
        }
        navigation.setGravity(gravity);
    }

    @Override
    protected void setWindowAttrs(WindowManager.LayoutParams attrs) {
        super.setWindowAttrs(attrs);
        int width  = BRUtils.getScreenW();
        int height = BRUtils.getScreenH();
        // Width is the shorter screen side. In portrait the window is 1.35 times that tall and
        // slides in from the bottom, so a 1080x2340 screen gives a 1080x1458 window. In landscape
        // it is 40dp wider than the short side, slides in on the floating widget's edge, and keeps
        // the height set by the superclass.
        int ver    = Math.min(width, height);

        attrs.width = ver;
        if (height > width) {
            attrs.windowAnimations = R.style.weltania_bottom_in_out;
            attrs.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            attrs.height = (int) (ver * 1.35f);
        } else {
            attrs.width += BRUtils.dp2px(40);
            if (BRUIFloating.getInstance().isEdgeAsLeft()) {
                attrs.windowAnimations = R.style.weltania_left_in_out;
                attrs.gravity = Gravity.LEFT;
            } else {
                attrs.windowAnimations = R.style.weltania_right_in_out;
                attrs.gravity = Gravity.RIGHT;
            }
        }
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        super.onShow(dialog);
        // Tabs are built when the dialog is shown, one per float item in list order. Checking the
        // first fires onCheckedChanged, which loads that tab's page; with no items the strip stays
        // empty and nothing loads.
        List<BRLoginResult.FloatItem> items = WeltaNiaData.getLoginResult().getFloatItems();
        if (BRUtils.isNotEmpty(items)) {
            for (BRLoginResult.FloatItem item : items) {
                navigation.addView(buildNavigationItem(item));
            }
            ((RadioButton) navigation.getChildAt(0)).setChecked(true);
        }
    }

    /**
     * Builds one tab. Its text is the item name, its tag holds the item URL that onCheckedChanged
     * reads, and its icons are fetched over HTTP.
     */
    private RadioButton buildNavigationItem(BRLoginResult.FloatItem item) {
        Resources resources = getContext().getResources();
        // onDraw is overridden so the icon-and-label block is vertically centred before normal
        // drawing.
        RadioButton itemView = new RadioButton(getContext()) {
            @Override
            protected void onDraw(Canvas canvas) {
                onDrawNavigationIcon(this, canvas);
                super.onDraw(canvas);
            }
        };
        setNavigationPadding(itemView);
        // Transparent placeholders give the top drawable slot its 24dp bounds at once, so the
        // label already sits where it will be once the real icons arrive.
        setNavigationIcon(itemView,
                resources.getDrawable(R.drawable.weltania_transparent),
                resources.getDrawable(R.drawable.weltania_transparent));

        // normal icon
        String normalUrl = item.getNormal();
        // The active icon is requested only after the normal one has decoded, and both are applied
        // together. If the normal request fails, its empty handler leaves the placeholders in
        // place.
        BRUtils.httpGet(normalUrl, null, new BRHttpListener() {
            @Override
            public boolean isNetworkActive(BRValueListener<BRUIConfirm> listener) {
                return true;
            }

            @Override
            protected void onSuccess(Response normalResponse) throws Throwable {
                Bitmap normalBitmap = BitmapFactory.decodeStream(normalResponse.body().byteStream());
                Drawable normalDrawable = new BitmapDrawable(resources, normalBitmap);

                // active icon
                String activeUrl = item.getActive();
                BRUtils.httpGet(activeUrl, null, new BRHttpListener() {
                    @Override
                    public boolean isNetworkActive(BRValueListener<BRUIConfirm> listener) {
                        return true;
                    }

                    @Override
                    protected void onSuccess(Response activeResponse) throws Throwable {
                        Bitmap activeBitmap = BitmapFactory.decodeStream(activeResponse.body().byteStream());
                        Drawable activeDrawable = new BitmapDrawable(resources, activeBitmap);

                        setNavigationIcon(itemView, normalDrawable, activeDrawable);
                    }
                });
            }

            @Override
            protected void onFailure(Throwable e, String fmtMessage) {
            }
        });

        // Weight 1 with a zero size along the strip's axis shares the strip equally among tabs,
        // and the cross size is 36dp.
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(isPortrait ? 0 : BRUtils.dp2px(36),
                isPortrait ? BRUtils.dp2px(36) : 0);
        params.weight = 1;

        // The label is theme-coloured when checked and grey otherwise.
        ColorStateList colorStateList = new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{-android.R.attr.state_checked}
        }, new int[]{
                resources.getColor(R.color.weltania_theme),
                Color.GRAY
        });

        // Text size is 10sp, converted to pixels and scaled by the app's font scale.
        itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BRUtils.sp2px(10) * WeltaNiaData.getFontScale());
        itemView.setCompoundDrawablePadding(0);
        itemView.setIncludeFontPadding(false);
        itemView.setGravity(Gravity.CENTER);
        itemView.setTextColor(colorStateList);
        itemView.setLayoutParams(params);
        // Removes the radio circle so only the icon and label show.
        itemView.setButtonDrawable(null);
        itemView.setText(item.getName());
        itemView.setTag(item.getUrl());
        return itemView;
    }

    /**
     * In portrait a tab gets 8dp of top padding; in landscape it gets 8dp on the side facing the
     * web view. Drawing replaces this padding once a top drawable is present.
     */
    private void setNavigationPadding(RadioButton itemView) {
        int top = isPortrait ? BRUtils.dp2px(8) : 0;
        boolean isLeft = BRUIFloating.getInstance().isEdgeAsLeft();
        int left = (isPortrait || isLeft) ? 0 : BRUtils.dp2px(8);
        int right = (isPortrait || !isLeft) ? 0 : BRUtils.dp2px(8);
        itemView.setPadding(left, top, right, 0);
    }

    private void onDrawNavigationIcon(RadioButton itemView, Canvas canvas) {
        // Index 1 of getCompoundDrawables is the top drawable.
        Drawable drawable = itemView.getCompoundDrawables()[1];
        if (BRUtils.isNotEmpty(drawable)) {
            Paint.FontMetrics metrics = itemView.getPaint().getFontMetrics();
            float textHeight = metrics.descent - metrics.ascent;
            float conHeight = metrics.bottom - metrics.top;
            int iHeight = drawable.getBounds().height();
            int iPadding = itemView.getCompoundDrawablePadding();
            // Block height is the icon height plus the full font line (bottom minus top) plus the
            // drawable padding.
            float height = iHeight + conHeight + iPadding;
            int padding = (int) (itemView.getHeight() - height);
            itemView.setPadding(0, padding, 0, 0);
            // For example, with a 150px view, a 72px icon, a 30px line and padding 0, the block is
            // 102px. The top padding becomes 48, and the canvas moves up 24, leaving 24px above
            // and below.
            canvas.translate(0, (height - itemView.getHeight()) / 2);
        }

    }

    /**
     * Wraps both icons in one state list so the checked state picks the active icon. Bounds are
     * set here because setCompoundDrawables, unlike its intrinsic-bounds variant, uses the
     * drawables' bounds as given.
     */
    private void setNavigationIcon(RadioButton itemView, Drawable normal, Drawable active) {
        int iconSize = BRUtils.dp2px(24);

        StateListDrawable drawableUnChecked = new StateListDrawable();
        drawableUnChecked.setBounds(0, 0, iconSize, iconSize);
        drawableUnChecked.addState(new int[]{-android.R.attr.state_checked}, normal);
        drawableUnChecked.addState(new int[]{android.R.attr.state_checked}, active);

        itemView.setCompoundDrawables(null, drawableUnChecked, null, null);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Appends the role's server and role ids, URL-encoded, to the tab's URL, or empty values
        // when no role is set. The tag must already carry a query string because the ids join with
        // &; for example, page?a=1 with server id "s 1" gives page?a=1&cpServerId=s%201&cpRoleId=.
        RadioButton itemView = group.findViewById(checkedId);
        String tag = String.valueOf(itemView.getTag());
        String cpServerId = BRUtils.isNotEmpty(WeltaNiaData.getSdkRole())
                ? WeltaNiaData.getSdkRole().getServerId()
                : "";
        String cpRoleId = BRUtils.isNotEmpty(WeltaNiaData.getSdkRole())
                ? WeltaNiaData.getSdkRole().getRoleId()
                : "";
        String format = "%s&cpServerId=%s&cpRoleId=%s";
        String url = String.format(format, tag, Uri.encode(cpServerId), Uri.encode(cpRoleId));
        webView.loadUrl(url);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The web view resumes on start and pauses on stop, matching its onDestroy call at
        // dismiss.
        webView.onResume();
        BRLogger.d("");
    }

    @Override
    protected void onStop() {
        super.onStop();
        webView.onPause();
        BRLogger.d("");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        webView.onDestroy();
        BRLogger.d("");
    }
}
