/*
 * Stand-in for com.hanks:htextview-rainbow 0.1.6 (not served): a TextView whose text is painted with
 * a rainbow LinearGradient that slides sideways while the view is drawn.
 */
package com.hanks.htextview.rainbow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

public class RainbowTextView extends TextView {

    private static final int[] COLORS = { Color.RED, 0xffff7f00, Color.YELLOW, Color.GREEN, Color.BLUE, 0xff4b0082, 0xff8b00ff };

    private final Matrix mMatrix = new Matrix();
    private LinearGradient mGradient;
    private float mTranslate;

    public RainbowTextView(Context context) {
        super(context);
    }

    public RainbowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float space = 150 * getResources().getDisplayMetrics().density;
        if (mGradient == null) {
            mGradient = new LinearGradient(0, 0, space, 0, COLORS, null, Shader.TileMode.MIRROR);
            getPaint().setShader(mGradient);
        }
        mTranslate = (mTranslate + space / 50) % (2 * space);
        mMatrix.setTranslate(mTranslate, 0);
        mGradient.setLocalMatrix(mMatrix);
        super.onDraw(canvas);
        postInvalidateDelayed(40);
    }
}
