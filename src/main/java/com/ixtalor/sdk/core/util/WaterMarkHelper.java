/*
 * Builds a tiled, slanted text watermark and sets it as a view's background.
 * setWaterMarkBackground hands the view's context and text to executeGenerateTask, which measures
 * the text and sizes a bitmap from the slanted text extents. It then draws the given text and a
 * fixed default text in a staggered two-by-two grid and wraps the bitmap in a repeating
 * BitmapDrawable. The drawable, or null on failure, returns through a callback that posts the
 * background change to the view.
 */
package com.ixtalor.sdk.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.View;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.task.TaskControllerImpl;

public class WaterMarkHelper {

    /**
     * Margins and gap are raw pixels, not scaled by density, unlike the text size.
     */
    private static final int WATER_MARK_DEFAULT_TOP = 75;
    private static final int WATER_MARK_DEFAULT_RIGHT = 75;
    private static final int WATER_MARK_DEFAULT_OFFSET = 30;
    private static final float WATER_MARK_DEFAULT_ROTATE = 33F;
    private static final String WATER_MARK_DEFAULT_TEXT = "示例水印";

    /**
     * Generation runs inside TaskControllerImpl; a null result leaves the current background
     * untouched.
     */
    public static void setWaterMarkBackground(final View view, final String text) {
        executeGenerateTask(view.getContext(), text, new Callback.Callable<Drawable>() {

            @Override
            public void call(final Drawable result) {
                if (result == null) {
                    return;
                }

                // View.post queues the change on the view's UI thread, whatever thread delivered
                // the callback.
                view.post(new Runnable() {

                    @Override
                    public void run() {
                        view.setBackground(result);
                    }
                });
            }
        });
    }

    private static void executeGenerateTask(final Context context, final String text, final Callback.Callable<Drawable> onGenerateCompletedCallback) {
        TaskControllerImpl.with().run(new Runnable() {

            @Override
            public void run() {
                try {
                    TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                    paint.density = context.getResources().getDisplayMetrics().density;
                    // The text size doubles as padding in the bitmap size and the draw offsets
                    // below.
                    float textSize = DisplayHelper.dp2px(context, 10F);
                    paint.setTextSize(textSize);
                    int textLength = (int) paint.measureText(text);
                    int textDefaultWidth = (int) paint.measureText(WATER_MARK_DEFAULT_TEXT);
                    // Measured widths become slanted widths; for example, a 60 px default text
                    // gives ceil(sqrt(3240)) = 57.
                    textDefaultWidth = measurementWidth(textDefaultWidth);
                    int textWidth = measurementWidth(textLength);
                    int textHeight = measurementHeight(textLength);
                    // Example: textSize 30, text measured 100 (slanted width 95, height 55),
                    // default 57 gives width 57+95+60+30+75 = 317 and height (55+30)*2+150 = 320.
                    int bitmapWidth = (int) (textDefaultWidth + textWidth + textSize * 2 + WATER_MARK_DEFAULT_OFFSET + WATER_MARK_DEFAULT_RIGHT);
                    int bitmapHeight = (int) ((textHeight + textSize) * 2 + WATER_MARK_DEFAULT_TOP * 2);
                    // 创建一个画板
                    Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
                    // 创建画布
                    Canvas canvas = new Canvas(bitmap);
                    // 设置背景颜色
                    canvas.drawColor(0x00FFFFFF);

                    // A separate paint draws the text; the first one only measured it.
                    TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                    textPaint.density = context.getResources().getDisplayMetrics().density;
                    textPaint.setColor(0xB3DEDEDE);
                    // setAlpha replaces the alpha from the colour above, so the text is drawn at
                    // alpha 105.
                    textPaint.setAlpha(105);
                    textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    textPaint.setAntiAlias(true);
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    textPaint.setFakeBoldText(false);
                    textPaint.setTextSkewX(0);
                    textPaint.setTextSize(textSize);

                    // Each cell rotates back before translating, so every move follows the
                    // bitmap's unrotated axes.
                    canvas.translate(textSize, textHeight + textSize + WATER_MARK_DEFAULT_TOP);
                    canvas.rotate(-WATER_MARK_DEFAULT_ROTATE);
                    canvas.drawText(text, 0, 0, textPaint);

                    canvas.rotate(WATER_MARK_DEFAULT_ROTATE);
                    // The top-right cell sits one slanted text width plus the gap and text size to
                    // the right.
                    canvas.translate(WATER_MARK_DEFAULT_OFFSET + textWidth + textSize, 0);
                    canvas.rotate(-WATER_MARK_DEFAULT_ROTATE);
                    canvas.drawText(WATER_MARK_DEFAULT_TEXT, 0, 0, textPaint);

                    canvas.rotate(WATER_MARK_DEFAULT_ROTATE);
                    // Back to the left column and down one row for the bottom-left cell.
                    canvas.translate(-(WATER_MARK_DEFAULT_OFFSET + textWidth + textSize), textHeight + textSize + WATER_MARK_DEFAULT_TOP);
                    canvas.rotate(-WATER_MARK_DEFAULT_ROTATE);
                    canvas.drawText(WATER_MARK_DEFAULT_TEXT, 0, 0, textPaint);

                    canvas.rotate(WATER_MARK_DEFAULT_ROTATE);
                    // The bottom-right cell is offset by the default text's width, which staggers
                    // it against the top row.
                    canvas.translate(textDefaultWidth + WATER_MARK_DEFAULT_OFFSET + textSize, 0);
                    canvas.rotate(-WATER_MARK_DEFAULT_ROTATE);
                    canvas.drawText(text, 0, 0, textPaint);
                    canvas.save();
                    canvas.restore();

                    // Repeat tiling lets one small bitmap cover a view of any size.
                    Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                    ((BitmapDrawable) drawable).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    ((BitmapDrawable) drawable).setDither(true);

                    // This callback runs on the task's thread, which is why the caller posts to
                    // the view.
                    if (onGenerateCompletedCallback != null) {
                        onGenerateCompletedCallback.call(drawable);
                    }
                } catch (Exception exception) {
                    // Any failure while measuring or drawing still reports back, with null.
                    exception.printStackTrace();

                    if (onGenerateCompletedCallback != null) {
                        onGenerateCompletedCallback.call(null);
                    }
                }
            }
        });
    }

    private static int measurementWidth(int width) {
        // Squaring needs a width below 46341 to stay within int.
        width *= width;
        width /= 10;
        width *= 9;
        return (int) Math.ceil(Math.sqrt(width));
    }

    private static int measurementHeight(int width) {
        // Height is width times sin 33 degrees; a width of 100 gives ceil(54.46) = 55.
        return (int) Math.ceil(width * Math.sin(Math.toRadians(WATER_MARK_DEFAULT_ROTATE)));
    }
}
