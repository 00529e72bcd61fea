/*
 * Shows a draggable floating ball as an application window over the top activity, snaps it to the
 * left or right edge after a drag, and hides it when it is dropped on a round target near the
 * bottom of the screen. onFloating detaches and re-adds the window, keeping its position in
 * oldParams. The touch handlers move the window through updateLocation and updateWindowManager. On
 * release a drag snaps through checkAndToEdge, while a tap opens a BRUIControl. Hiding starts a
 * BRShake whose callback shows the ball again, and the shared instance is built when the class
 * loads, so WeltaNiaCore.getContext() must be usable by then.
 */
package com.weltania.android.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weltania.android.R;
import com.weltania.android.core.BRLifecycle;
import com.weltania.android.core.WeltaNiaCore;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRShake;
import com.weltania.android.utils.BRUtils;
import com.weltania.android.widget.BRFloating;

/**
 * 浮空操作
 *
 */
public class BRUIFloating extends FrameLayout implements View.OnTouchListener {
    /**
     * Tilt in degrees of the docked ball: positive when docked left and negative when docked
     * right, as set in setDefaultFloatingState.
     */
    private final static int edgeRotate = 45;
    /**
     * Built eagerly at class initialization through the private constructor.
     */
    private static BRUIFloating instance = new BRUIFloating();
    public static BRUIFloating getInstance() {
        return instance;
    }

    /**
     * Starts in dp and is converted to pixels once in onInitView.
     */
    private int elevationSize = 4;
    /**
     * Set on every layout pass to the smaller of width and height and used as the ball width when
     * snapping and clamping; it stays 0 until the first layout.
     */
    private int viewSize;//正方形，宽高一样
    private BRFloating floating;
    private BRUIControl control;
    /**
     * Window params saved when the ball is detached or a layout update throws, so the next add
     * restores that position. onFloating clears it after re-adding. While it is set, onFloating
     * neither overwrites it nor detaches the window again.
     */
    private WindowManager.LayoutParams oldParams = null;
    /**
     * Fetched from the top activity each time the ball is added; removals and layout updates go
     * through this stored reference.
     */
    private WindowManager windowManager;
    private ValueAnimator animator;
    private float rawX,rawY;//手指按下屏幕的坐标
    /**
     * Example: a finger down at raw (300, 500) with the window at (280, 450) gives offsets (20,
     * 50), so a move to (400, 600) places the window at (380, 550).
     */
    private float offsetX, offsetY;//控件坐标与手指坐标间的偏移量

    /**
     * Set true by every applied drag step and cleared at the end of checkAndToEdge. On release it
     * tells a drag, which snaps, from a tap, which opens the control panel. It starts true so the
     * first posted check animates.
     */
    private boolean shouldEdge = true;//是否需要吸边
    /**
     * Recomputed on each release from the window y. setY reapplies it, so the ball keeps its
     * relative height when the screen size changes.
     */
    private float nowYRate = 1F/3F;//记录当前球的Y轴高度与全屏高度的比例
    /**
     * Decided on release by whether the centre of the ball lies left of the middle of the screen.
     */
    private boolean edgeAsLeft = true;//true吸到左边，false吸到右边
    /**
     * Refreshed only in onFloating; the edge targets and the y clamp use these cached values.
     */
    private int screenWidth, screenHeight;
    private int floatingSize = BRUtils.dp2px(48);//悬浮球大小

    public BRUIFloating(Context context, AttributeSet attrs, int defStyleAttr) {
        // Every constructor ends here, so onInitView runs once per instance.
        super(context, attrs, defStyleAttr); onInitView(context, attrs);
    }
    private BRUIFloating() { this(WeltaNiaCore.getContext()); }
    public BRUIFloating(Context context) { this(context, null); }
    public BRUIFloating(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    /**
     * Registers this view as its own touch listener and adds the ball child at floatingSize
     * square; the -2 values are WRAP_CONTENT.
     */
    private void onInitView(Context context, AttributeSet attrs) {
        elevationSize = BRUtils.dp2px(this.elevationSize);
        setOnTouchListener(this);//可触摸
        LayoutParams params = new LayoutParams(floatingSize, floatingSize);
        setLayoutParams(new LayoutParams(-2, -2));
        addView(floating = new BRFloating(context), params);
    }

    /**
     * Created lazily by onFloating. The touch handlers use it without a null check, and they only
     * act while the ball is attached, which follows its creation.
     */
    private FrameLayout hideArea = null;//隐藏的放置区域
    /**
     * Relies on floatingSize being initialized above it, so it is twice the ball size, for example
     * 96 dp for a 48 dp ball.
     */
    private int hideAreaSize = floatingSize * 2;//隐藏区域的大小
    private int hideAreaMarginBottom = BRUtils.dp2px(48);//隐藏区域离开底部的距离
    /**
     * Builds a separate window anchored bottom-centre, hideAreaSize square and
     * hideAreaMarginBottom above the bottom, holding a small white hint. It starts GONE and is
     * shown only while dragging.
     */
    private void onInitHiddenArea(Context context) {
        hideArea = new FrameLayout(context);
        hideArea.setBackground(getHideBackground());
        hideArea.setVisibility(GONE);
        TextView hideHint = new TextView(context);
        hideArea.addView(hideHint, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        hideHint.setText(getContext().getString(R.string.weltania_hide_floating));
        hideHint.setTextColor(Color.WHITE);
        hideHint.setTextSize(8F);
        WindowManager.LayoutParams params = getWindowParams();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.width = params.height = hideAreaSize;
        params.y = hideAreaMarginBottom;
        getWindowManager().addView(hideArea, params);
    }
    /**
     * The state list pairs a grey circle for unselected with a theme-colour circle for selected,
     * and onShowHiddenArea switches between them. A corner radius of half the size turns the
     * square into a circle, and the wide translucent stroke draws the halo.
     */
    private Drawable getHideBackground() {
        int gradientRadius = hideAreaSize;//渐变半径
        GradientDrawable normal = new GradientDrawable();
        normal.setGradientType(GradientDrawable.RADIAL_GRADIENT);//渐变类型
        normal.setColor(Color.GRAY);
        normal.setStroke(BRUtils.dp2px(24), BRUtils.setAlpha(.25F, Color.GRAY));//线条属性
        normal.setCornerRadius(gradientRadius / 2F);//设置园角弧度
        normal.setGradientRadius(gradientRadius);//渐变半径

        int themeColor = getResources().getColor(R.color.weltania_theme);
        GradientDrawable active = new GradientDrawable();
        active.setGradientType(GradientDrawable.RADIAL_GRADIENT);//渐变类型
        active.setColor(themeColor);
        active.setStroke(BRUtils.dp2px(24), BRUtils.setAlpha(.25F, themeColor));//线条属性
        active.setCornerRadius(gradientRadius / 2F);//设置园角弧度
        active.setGradientRadius(gradientRadius);//渐变半径

        StateListDrawable drawable = new StateListDrawable();
        drawable.setBounds(0, 0, hideAreaSize, hideAreaSize);
        drawable.addState(new int[]{-android.R.attr.state_selected}, normal);
        drawable.addState(new int[]{android.R.attr.state_selected}, active);
        return drawable;
    }
    /**
     * Shared base for both windows. The application window type ties it to the activity.
     * NOT_FOCUSABLE with NOT_TOUCH_MODAL lets touches outside the window reach the activity behind
     * it. LAYOUT_NO_LIMITS lets it extend past the screen bounds.
     */
    private WindowManager.LayoutParams getWindowParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.height = -2;
        params.width = -2;
        params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.RGBA_8888;// 设置为透明，防止窗口为非矩形时，4个角为阻塞
        return params;
    }
    private WindowManager getWindowManager() {
        // Needs BRLifecycle.getTopActivity() to return an activity; both windows attach to that
        // activity.
        return (WindowManager) BRLifecycle.getTopActivity().
                getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * While true, onFloating(true) detaches the ball but does not add it back.
     */
    private boolean isHiddenFloating = false;//当前悬浮球是否被隐藏
    /**
     * Hiding shows a toast and starts the shake watcher; unhiding stops it. Either way onFloating
     * then re-evaluates the window with show set to !hidden.
     */
    public void setHidden(boolean hidden) {
        isHiddenFloating = hidden;
        if (isHiddenFloating) {
            BRUtils.shortToast(getContext().getString(R.string.weltania_floating_removed));
            floatingShake.start();
        } else floatingShake.stop();
        onFloating(!hidden);
    }
    /**
     * Its callback unhides the ball; the Boolean it passes decides whether a toast is also shown,
     * and the toast appears only when it is false.
     */
    private BRShake floatingShake = new BRShake(this::onShakeUpdate);
    private void onShakeUpdate(Boolean sounded) {
        setHidden(false);
        if (!sounded) BRUtils.shortToast(getContext().getString(R.string.weltania_floating_showing));
    }

    /**
     * Returns early when showing is requested while the control panel or the current BRDialog is
     * open. Otherwise it detaches the ball and drop target and re-adds them if asked and not
     * hidden. Any exception is logged and swallowed. Example: on a 1920 px portrait screen a new
     * ball starts at y 384 and is then moved to 1920 × nowYRate, which is 640 at the default one
     * third.
     */
    public synchronized void onFloating(boolean show) {
        try { // 控制中心弹出的时候，不执行任何操作
            BRDialog dialog = BRDialog.showing;
            if (show && ((BRUtils.isNotEmpty(control) &&
                    control.isShowing()) || (BRUtils.isNotEmpty(dialog) &&
                            dialog.isShowing()))) {
                BRLogger.d("Control center in reality"); return;
            }
            screenWidth = BRUtils.getScreenW();
            screenHeight = BRUtils.getScreenH();
            // isRemoving stays true while the window is detached and re-added, so onTouch ignores
            // events meanwhile.
            if (isRemoving = BRUtils.isNotEmpty(getParent())) {
                if (BRUtils.isEmpty(oldParams)) {
                    // Drops a pending edge check so it cannot run against the detached view.
                    removeCallbacks(checkEdgeRunnable);
                    oldParams = (WindowManager.LayoutParams) getLayoutParams();
                    // The synchronous removal lets the same view be added again within this call.
                    windowManager.removeViewImmediate(this);
                }
            }// 移除控件
            // An attached drop target is removed and nulled here, so the next show builds a fresh
            // one on the current top activity.
            if (BRUtils.isNotEmpty(hideArea) && BRUtils.isNotEmpty(hideArea.getParent())) {
                windowManager.removeViewImmediate(hideArea); hideArea = null;
            }
            if (show && !isHiddenFloating) {
                if (BRUtils.isEmpty(hideArea)) onInitHiddenArea(WeltaNiaCore.getContext());
                WindowManager.LayoutParams params = getWindowParams();
                params.gravity = Gravity.TOP | Gravity.LEFT;
                if (BRUtils.isNotEmpty(oldParams)) {
                    params.x = oldParams.x; params.y = oldParams.y;
                } else {
                    params.x = (int) getX();
                    params.y = screenHeight / (BRUtils.isPortrait() ? 5 : 2);
                }
                windowManager = getWindowManager();
                windowManager.addView(this, params);//重新添加悬浮球
                if (screenHeight * nowYRate != params.y) setY(screenHeight * nowYRate);
                // The edge check runs on a later main-thread pass rather than inside this call;
                // clearing oldParams lets the next detach save the new position.
                post(checkEdgeRunnable); oldParams = null;//重置旧位置
            } isRemoving = false;
        } catch (Throwable thr) {
            BRLogger.e(thr, "Hover ball operation failed");
        }
    }

    public void onShowBubble(boolean enable) { }

    public void onShowMessage(int msgCount) { }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom); viewSize = Math.min(getWidth(), getHeight());
    }

    private boolean isRemoving;//是否已经移除了窗口
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only handles events while attached and not being re-added; returning true on ACTION_DOWN
        // claims the gesture so that MOVE and UP also arrive here.
        if (BRUtils.isNotEmpty(getParent()) && !isRemoving) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: return onTouchDown(event);
                case MotionEvent.ACTION_MOVE: return onTouchMove(event);
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: return onTouchRelease(event);
            }
        } return false;
    }

    /**
     * Resets the ball to upright and opaque and puts it back at x 0, which undoes the half-width
     * slide applied by updateFloating.
     */
    private boolean onTouchDown(MotionEvent event) {
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) getLayoutParams();
        rawX = event.getRawX();
        rawY = event.getRawY();
        offsetX = rawX - lp.x;
        offsetY = rawY - lp.y;
        setDefaultFloatingState(true);
        floating.setX(0);// 旋转中心点回到中点
        return true;// 开始拖动
    }

    /**
     * Moves are ignored until the finger travels more than 10 px on an axis from the down point,
     * so a press at (100, 100) moved to (105, 108) stays a tap, while (112, 100) starts the drag.
     */
    private boolean onTouchMove(MotionEvent event) {
        float nowX = event.getRawX(), nowY = event.getRawY();
        if (Math.abs(nowX - rawX) > 10 ||
                Math.abs(nowY - rawY) > 10) {
            //控件坐标 = 手指坐标 - 偏移量
            int xPosition = (int) (nowX - offsetX);
            int yPosition = (int) (nowY - offsetY);
            updateLocation(xPosition, yPosition);
            onShowHiddenArea(xPosition, yPosition);
        } return shouldEdge;// 如果移动了，截留控件的单击事件
    }

    /**
     * Side and height ratio come from the final window position, and onHideHiddenArea may hide the
     * ball here. Example: on a 1080 px wide screen a 144 px ball at x 500 has its centre at 572,
     * which is past 540, so it docks right. A tap opens a new control panel and returns false.
     */
    private boolean onTouchRelease(MotionEvent event) {
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) getLayoutParams();
        edgeAsLeft = (lp.x + (viewSize / 2F)) < (screenWidth / 2F);//记录当前吸边的位置
        nowYRate = ((float) lp.y / (float) screenHeight);//记录当前球的Y轴高度与全屏高度的比例
        onHideHiddenArea();// 隐藏隐藏区域
        if (shouldEdge) {//如果需要吸边
            checkAndToEdge();//校验置位
        } else {
            control = new BRUIControl();
            control.onShow(); return false;
        } return shouldEdge;
    }

    /**
     * Writes the new origin into the window params themselves and marks that the ball must snap on
     * release.
     */
    protected void updateLocation(float xPosition, float yPosition) {
        final WindowManager.LayoutParams lp = (WindowManager.LayoutParams) getLayoutParams();
        lp.x = (int) xPosition;// 控件的x坐标
        lp.y = (int) yPosition;// 控件的y坐标(需要注意，在手机的屏幕上的左上角坐标是（0,0）)
        updateWindowManager(lp); shouldEdge = true;
    }

    /**
     * Posted by onFloating so a re-added ball is snapped; onFloating removes it before detaching.
     */
    private final Runnable checkEdgeRunnable = new BRUtils.Worker() {
        @Override
        protected void onRunning() throws Throwable {
            checkAndToEdge();
        }
    };
    /**
     * Cancels any running animation, then animates window x over 200 ms to 0 on the left or to
     * screenWidth - viewSize on the right (936 for a 144 px ball on a 1080 px screen). When no
     * snap is needed it only applies the docked look. Clearing shouldEdge at the end makes the
     * next touch without movement a tap.
     */
    private void checkAndToEdge() {
        if (shouldEdge || shouldMoveToEdge()) {
            if (BRUtils.isNotEmpty(animator)) animator.cancel();
            final WindowManager.LayoutParams lp = (WindowManager.LayoutParams) getLayoutParams();
            animator = ValueAnimator.ofFloat(lp.x,
                            edgeAsLeft ? 0 : screenWidth - viewSize).setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // lp is the params object captured before the animation, so each frame changes
                    // it and submits it again.
                    lp.x = (int) ((float) animation.getAnimatedValue());
                    updateWindowManager(lp);
                }
            }); animator.addListener(new OnAnimator() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation); animation.cancel();
                    setDefaultFloatingState(false); updateFloating();
                }
            }); animator.start();
        } else {
            if (floating.getRotation() != edgeRotate) {
                setDefaultFloatingState(false);
                updateFloating();
            } else updateFloating();
        } setY(screenHeight * nowYRate); shouldEdge = false;
    }
    /**
     * Slides the inner ball half the view width toward its edge, for example -72 px when docked
     * left with a 144 px view.
     */
    private void updateFloating() {// 变成半圆
        int trans = ((edgeAsLeft ? -viewSize : viewSize) / 2);
        floating.animate().translationX(trans)
                .setListener(new OnAnimator() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        animation.cancel();
                    }
                }).start();
    }
    /**
     * A failed layout update is logged rather than thrown, for example when the view is not
     * attached. Keeping the params in oldParams makes onFloating re-add at this spot without
     * detaching.
     */
    private void updateWindowManager(WindowManager.LayoutParams params) {
        try { windowManager.updateViewLayout(this, params);
        } catch (Throwable thr) {
            oldParams = params;// 保留本次位置，防止多次添加悬浮球
            BRLogger.w(thr);
        }
    }

    /**
     * Moves the window rather than the view, clamping y to the range 0 to screenHeight - viewSize;
     * 2000 on a 1920 px screen with a 144 px ball becomes 1776.
     */
    @Override
    public void setY(float yPosition) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        if (yPosition < 0) params.y = (int) Math.max(yPosition, 0);// 不能超过顶部
        else params.y = (int) Math.min(yPosition, screenHeight - viewSize);// 不能超过底部
        updateWindowManager(params);
    }

    /**
     * true gives the drag look, upright and opaque; false gives the docked look, tilted +45° on
     * the left or -45° on the right, at 60% opacity.
     */
    private void setDefaultFloatingState(boolean deft) {
        floating.setRotation(deft ? 0 : (edgeAsLeft ? 1 : -1) * edgeRotate);
        floating.setAlpha(deft ? 1.0F : 0.6F);
    }

    /**
     * True whenever window x differs from the right-edge position screenWidth - viewSize.
     */
    private boolean shouldMoveToEdge() {
        final WindowManager.LayoutParams lp = (WindowManager.LayoutParams) getLayoutParams();
        return lp.x != (screenWidth - viewSize);
    }

    public boolean isEdgeAsLeft() { return edgeAsLeft; }

    /**
     * Runs on every applied move and lights the target while the ball overlaps it.
     */
    private void onShowHiddenArea(int x, int y) {
        hideArea.setSelected(isHiddenEnable(x, y));
        hideArea.setVisibility(VISIBLE);
    }
    /**
     * Only the position at release decides hiding; the selection is cleared so the next drag
     * starts grey.
     */
    private void onHideHiddenArea() {
        hideArea.setVisibility(GONE);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) getLayoutParams();
        if (isHiddenEnable(lp.x, lp.y)) {//最后确定是否可以隐藏
            hideArea.setSelected(false);
            setHidden(true);//立即触发隐藏
        }
    }
    /**
     * Treats the ball and the target as circles and compares the distance between their centres
     * with the sum of their radii. Example: with a 144 px ball, a 288 px target and a 144 px
     * margin on a 1080×1920 screen, the target centre is (540, 1632). A ball at (468, 1500) has
     * its centre at (540, 1572), which is 60 px away, under 216, so it hides.
     */
    private boolean isHiddenEnable(int x, int y) {
        int hideAreaX = BRUtils.getScreenW() / 2;//中心X坐标
        int hideAreaY = BRUtils.getScreenH() - hideAreaMarginBottom - hideAreaSize / 2;//中心Y坐标
        int flatViewX = (floatingSize / 2) + x, flatViewY = (floatingSize / 2) + y;
        float distance = (float) Math.sqrt(Math.pow(Math.abs(hideAreaX - flatViewX), 2.0D)
                + Math.pow((hideAreaY - flatViewY), 2.0D));//根据勾三股四弦五算到两个圆心的横纵向距离，再根据勾股定理算出开根號
        int distanceSize = (floatingSize + hideAreaSize) / 2;//两个球大小和的1半
        return distanceSize >= distance;//如果圆心距<=两个球大小和的1半
    }



    private static class EmptyAnimatorListener implements Animator.AnimatorListener {

        @Override public void onAnimationStart (Animator animation) { }

        @Override public void onAnimationEnd   (Animator animation) { }

        @Override public void onAnimationCancel(Animator animation) { }

        @Override public void onAnimationRepeat(Animator animation) { }
    }
    /**
     * Empty listener, so callers override only onAnimationEnd.
     */
    private static class OnAnimator implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}
