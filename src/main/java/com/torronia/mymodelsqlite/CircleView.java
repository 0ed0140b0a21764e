package com.torronia.mymodelsqlite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Disque plein de couleur circleColor, de rayon circleRadius, centré en (circlePosX, circlePosY)
 * en pixels dans la vue.
 */
public class CircleView extends View {

    public static String TAG = "mm_circleview";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int circleColor = 0;
    private int circleRadius = 0;
    private int circlePosX = 0;
    private int circlePosY = 0;

    public CircleView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setCircleColor(int color) {
        circleColor = color;
        invalidate();
    }

    public void setCircleRadius(int radius) {
        circleRadius = radius;
        requestLayout();
        invalidate();
    }

    public void setCirclePosX(int posX) {
        circlePosX = posX;
        requestLayout();
        invalidate();
    }

    public void setCirclePosY(int posY) {
        circlePosY = posY;
        requestLayout();
        invalidate();
    }

    /**
     * La vue demande la place du disque : jusqu'au bord droit et au bord bas du cercle.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(circlePosX + circleRadius, widthMeasureSpec);
        int height = resolveSize(circlePosY + circleRadius, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(circleColor);
        canvas.drawCircle(circlePosX, circlePosY, circleRadius, paint);
    }
}
