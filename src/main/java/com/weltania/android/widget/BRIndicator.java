package com.weltania.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.weltania.android.utils.BRUtils;

/** 页面指示点 */
public class BRIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int normal = Color.LTGRAY;
    private int active = Color.GRAY;
    private int count;
    private int index;

    public BRIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicatorColor(int normal, int active) {
        this.normal = normal;
        this.active = active;
        invalidate();
    }

    public void setIndicatorCount(int count) {
        this.count = count;
        invalidate();
    }

    public void setCurrentIndex(int index) {
        this.index = index;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getHeight() / 2f, BRUtils.dp2px(3f));
        float step = r * 4;
        float x = (getWidth() - step * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == index ? active : normal);
            canvas.drawCircle(x + step * i, getHeight() / 2f, r, paint);
        }
    }
}
