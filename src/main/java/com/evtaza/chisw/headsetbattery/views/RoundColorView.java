/*
 * Paints the view's whole bounds as one filled oval, a circle when width equals height. The color
 * can change at runtime and the view repaints for it.
 */
package com.evtaza.chisw.headsetbattery.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RoundColorView extends View {

    private int mThickness = 0;
    private int mColor = Color.BLUE;

    public RoundColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setThickness(int t) {
        mThickness = t;
    }

    public void setColor(int c) {
        mColor = c;
        // Schedules onDraw so the new color appears.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Skips drawing until layout has given the view a width.
        if(this.getWidth() <= 0) {
            return;
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(mColor);
        // A sweep of 360 degrees from 0 with useCenter set fills the entire oval inscribed in the
        // view's bounds.
        canvas.drawArc(new RectF(0, 0, this.getWidth(), this.getHeight()), 0, 360,true, paint);
    }
}
