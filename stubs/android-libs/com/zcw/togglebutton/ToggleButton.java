package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

// Stand-in for com.zcw's togglebutton-library: a switch, grey with the knob left when off, green with it right when on.
public class ToggleButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean toggleOn;
    private OnToggleChanged listener;

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleOn = !toggleOn;
                // The knob jumps at once here, where the library slides it with a spring
                // animation.
                invalidate();
                if (listener != null) {
                    listener.onToggle(toggleOn);
                }
            }
        });
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), r = getHeight() / 2f;
        paint.setColor(toggleOn ? Color.parseColor("#4ebb7f") : Color.parseColor("#dadbda"));
        canvas.drawRoundRect(new RectF(0, 0, w, 2 * r), r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(toggleOn ? w - r : r, r, r * 0.85f, paint);
    }

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }
}
