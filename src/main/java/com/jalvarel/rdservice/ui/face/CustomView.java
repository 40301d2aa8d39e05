/*
 * A SurfaceView whose surface uses a transparent pixel format. It holds a white anti-aliased
 * stroke Paint, draws nothing of its own and consumes every touch.
 */
package com.jalvarel.rdservice.ui.face;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CustomView extends SurfaceView
{
    private Context context;
    private Paint paint;

    private SurfaceHolder mHolder;



    /**
     * The three constructors repeat the same setup, so the view is configured the same whether it
     * is built in code or inflated from layout XML, with or without a default style.
     */
    public CustomView(Context context) {
        super(context);

        mHolder = getHolder();
        mHolder.setFormat(PixelFormat.TRANSPARENT);

        this.context = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
    }

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mHolder = getHolder();
        mHolder.setFormat(PixelFormat.TRANSPARENT);

        this.context = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
    }

    public CustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mHolder = getHolder();
        mHolder.setFormat(PixelFormat.TRANSPARENT);

        this.context = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Returning true claims each touch, so the rest of the gesture is delivered to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
