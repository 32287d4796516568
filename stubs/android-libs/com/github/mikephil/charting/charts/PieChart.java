package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.text.DecimalFormat;
import java.util.List;

// Stand-in for MPAndroidChart 2.x's PieChart: one slice per entry, from the top clockwise, its value written on it.
public class PieChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend legend = new Legend();
    private final DecimalFormat format = new DecimalFormat("#.#");
    private PieData data;
    private String description = "Description";

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    // The stand-in draws the chart whole at once.
    public void animateY(int durationMillis) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With null data nothing is drawn here, where the library's chart writes its no-data text
        // instead.
        if (data == null) {
            return;
        }
        PieDataSet set = data.getDataSet();
        List<Entry> entries = set.getYVals();
        float sum = 0;
        for (Entry e : entries) {
            sum += e.getVal();
        }
        float density = getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float r = Math.min(cx, cy) * 0.9f;
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
        float[] sweeps = new float[entries.size()];
        float angle = 270;
        for (int i = 0; i < sweeps.length; i++) {
            sweeps[i] = 360f * entries.get(i).getVal() / sum;
            paint.setColor(set.getColor(i));
            // Each slice is a whole wedge to the centre, where the library's pie chart cuts a hole
            // in the middle by default.
            canvas.drawArc(oval, angle, sweeps[i], true, paint);
            angle += sweeps[i];
        }
        paint.setColor(set.getValueTextColor());
        paint.setTextSize(set.getValueTextSize() * density);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < sweeps.length; i++) {
            double mid = Math.toRadians(angle + sweeps[i] / 2);
            canvas.drawText(format.format(entries.get(i).getVal()), cx + (float) (Math.cos(mid) * r * 0.6),
                    cy + (float) (Math.sin(mid) * r * 0.6) + paint.getTextSize() / 3, paint);
            angle += sweeps[i];
        }
        if (description.length() > 0) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(9 * density);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - 5 * density, getHeight() - 5 * density, paint);
        }
    }
}
