package com.brivirio.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.brivirio.signle.delicious.R;

public class StrokeTextView extends AppCompatTextView {

    private int strokeColor;

    private boolean stroke = false;
    private float strokeWidth = 0.0f;

    /**
     * Without attributes, stroke stays false and only the normal fill pass is drawn.
     */
    public StrokeTextView(Context context) {
        super(context);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView);

        stroke = a.getBoolean(R.styleable.StrokeTextView_stroke, false);
        strokeWidth = a.getFloat(R.styleable.StrokeTextView_strokeWidth, 0f);
        // The stroke color defaults to opaque white.
        strokeColor = a.getColor(R.styleable.StrokeTextView_strokeColor, 0xFFFFFFFF);
        a.recycle();

    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (stroke) {
            // The text colors are saved before setTextColor replaces them, so the fill pass draws
            // with the original colors.
            ColorStateList states = getTextColors();
            getPaint().setStyle(Paint.Style.STROKE);
            getPaint().setStrokeWidth(strokeWidth);
            setTextColor(strokeColor);
            // This first pass draws only the outline. The second super.onDraw below fills over it,
            // so only the outer half of the stroke width stays visible.
            super.onDraw(canvas);

            getPaint().setStyle(Paint.Style.FILL);
            setTextColor(states);
        }

        super.onDraw(canvas);
    }
}
