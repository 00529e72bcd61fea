package com.weltania.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.weltania.android.R;

/** 悬浮球图形 */
public class BRFloating extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BRFloating(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f;
        //白色外圈
        paint.setColor(Color.WHITE);
        canvas.drawCircle(r, r, r, paint);
        //主题色球体
        paint.setColor(getResources().getColor(R.color.weltania_theme));
        canvas.drawCircle(r, r, r * 0.85f, paint);
        //高光
        paint.setColor(0x99FFFFFF);
        canvas.drawCircle(r * 0.7f, r * 0.7f, r * 0.2f, paint);
    }
}
