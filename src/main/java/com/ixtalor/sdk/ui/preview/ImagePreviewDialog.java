/*
 * Shows a full-screen dialog that pages through a list of image URLs, starting at a chosen index,
 * with a 1-based "current/total" counter above the pager. The static show method packs the list
 * and the index into the arguments. initView binds the counter, the pager and the close button.
 * initData then reads the arguments back, builds one lazy page factory per URL, and keeps the
 * counter in step with the selected page. Every page is an ImagePreviewFragment, and tapping its
 * image dismisses this dialog, as the close button does.
 */
package com.ixtalor.sdk.ui.preview;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.widget.viewpager.FragmentPageAdapter;
import com.ixtalor.sdk.core.widget.viewpager.OnFragmentResult;
import com.ixtalor.sdk.core.widget.viewpager.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewDialog extends BaseDialogFragment {

    private static final String EXTRA_IMAGE_LIST = "image_list";

    private static final String EXTRA_IMAGE_INDEX = "image_index";

    /**
     * The list is copied into a new ArrayList because putStringArrayList takes an ArrayList. The
     * dialog is shown under the class's simple name as its tag.
     */
    public static ImagePreviewDialog show(FragmentManager fm, List<String> list, int index) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_IMAGE_INDEX, index);
        bundle.putStringArrayList(EXTRA_IMAGE_LIST, new ArrayList<>(list));
        ImagePreviewDialog dialog = new ImagePreviewDialog();
        dialog.showDialog(fm, ImagePreviewDialog.class.getSimpleName(), bundle);
        return dialog;
    }

    private ViewPager viewPager;
    private TextView toolBar;

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_image_preview";
    }

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.FullScreen.AlertDialog";
    }

    @Override
    protected void initView(View view) {
        toolBar = (TextView) findViewById(view, "image_preview_toolbar");
        viewPager = (ViewPager) findViewById(view, "image_preview_viewpager");
        findViewById(view, "image_preview_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses with state loss allowed, so a tap that arrives after the host has
                // saved its state still closes the dialog.
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    protected void initData() {
        // Without arguments, the dialog falls back to the empty bundle, which gives index 0 and a
        // null list.
        final Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        final int position = bundle.getInt(EXTRA_IMAGE_INDEX, 0);
        // A null list is turned into an empty one by getImagePreviewFragments.
        List<String> imageList = bundle.getStringArrayList(EXTRA_IMAGE_LIST);
        FragmentPageAdapter adapter = new FragmentPageAdapter(getChildFragmentManager());
        final List<OnFragmentResult> fragments = getImagePreviewFragments(imageList);
        adapter.setDataChanged(fragments);
        // The counter adds 1 to the zero-based index. Index 2 of 5 images reads "3/5".
        toolBar.setText(String.format("%s/%s", position + 1, fragments.size()));
        viewPager.setAdapter(adapter);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setCurrentItem(position, false);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Skips the update once the counter view is no longer attached.
                if (toolBar != null && toolBar.isAttachedToWindow()) {
                    toolBar.setText(String.format("%s/%s", position + 1, fragments.size()));
                }
            }
        });
    }

    /**
     * Returns page factories rather than fragments. Each createFragment call builds a new
     * ImagePreviewFragment for the URL it captured.
     */
    private List<OnFragmentResult> getImagePreviewFragments(List<String> list) {
        List<OnFragmentResult> fragments = new ArrayList<>();
        if (list == null) {
            list = new ArrayList<>();
        }
        for (final String url : list) {
            fragments.add(new OnFragmentResult() {
                @Override
                public Fragment createFragment() {
                    return ImagePreviewFragment.with(url, new Runnable() {
                        @Override
                        public void run() {
                            dismissAllowingStateLoss();
                        }
                    });
                }
            });
        }
        return fragments;
    }

}
