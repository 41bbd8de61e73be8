// Stand-in for MPAndroidChart's PieChart, not served by the registries here. It draws each entry as
// a slice sized by its share of the total, clockwise from the top, in the data set's colours, with
// a see-through hole of the set radius (percent of the pie), and below it the custom legend:
// coloured squares with their labels. No animation, touch, values on slices or description.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public class PieChart extends View {

    /** Pie size asked for when the layout leaves the height open, in dp. */
    private static final float DEFAULT_PIE_DP = 200f;

    /**
     * The description is kept but never drawn, unlike MPAndroidChart, which draws its text in the
     * chart's lower right corner.
     */
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLegendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private PieData mData;
    private float mHoleRadius = 50f;
    private float mExtraBottomOffset;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /** Blank space kept below the legend, in dp. */
    public void setExtraBottomOffset(float offsetDp) {
        mExtraBottomOffset = offsetDp;
        requestLayout();
    }

    /** Radius of the hole in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
        invalidate();
    }

    public void setData(PieData data) {
        mData = data;
        requestLayout();
        invalidate();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float legendLineHeight() {
        mLegendPaint.setTextSize(dp(mLegend.getTextSize()));
        return mLegendPaint.getFontSpacing();
    }

    private float legendHeight() {
        return mLegend.getEntries().size() * legendLineHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        float pie = Math.min(width - getPaddingLeft() - getPaddingRight(), dp(DEFAULT_PIE_DP));
        int wanted = (int) Math.ceil(pie + legendHeight() + dp(mExtraBottomOffset) + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(width, resolveSize(Math.max(wanted, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - left - getPaddingRight();
        float lineHeight = legendLineHeight();
        float legendTop = getHeight() - getPaddingBottom() - dp(mExtraBottomOffset) - legendHeight();

        drawPie(canvas, left + width / 2f, top + (legendTop - top) / 2f, Math.min(width, legendTop - top) / 2f);

        // Legend: a square as high as the text's capitals, then the label, one entry per line.
        Paint.FontMetrics metrics = mLegendPaint.getFontMetrics();
        // One entry per line here, unlike MPAndroidChart's default legend, which sets entries side
        // by side.
        float square = -metrics.ascent * 0.8f;
        float y = legendTop;
        for (LegendEntry entry : mLegend.getEntries()) {
            float baseline = y - metrics.ascent;
            mLegendPaint.setColor(entry.formColor);
            canvas.drawRect(left, baseline - square, left + square, baseline, mLegendPaint);
            if (entry.label != null) {
                mLegendPaint.setColor(mLegend.getTextColor());
                canvas.drawText(entry.label, left + square * 1.6f, baseline, mLegendPaint);
            }
            y += lineHeight;
        }
    }

    private void drawPie(Canvas canvas, float cx, float cy, float radius) {
        if (mData == null || mData.getDataSet() == null || radius <= 0) {
            return;
        }
        PieDataSet set = mData.getDataSet();
        List<PieEntry> entries = set.getEntries();
        float total = 0f;
        for (PieEntry entry : entries) {
            total += entry.getValue();
        }
        if (total <= 0f) {
            return;
        }

        // Each slice is a thick arc between the hole and the outer edge, so the hole stays see-through.
        float hole = radius * Math.max(0f, Math.min(mHoleRadius, 100f)) / 100f;
        float ring = radius - hole;
        if (ring <= 0f) {
            return;
        }
        float mid = hole + ring / 2f;
        mOval.set(cx - mid, cy - mid, cx + mid, cy + mid);
        mSlicePaint.setStyle(Paint.Style.STROKE);
        mSlicePaint.setStrokeWidth(ring);

        float start = -90f;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = 360f * entries.get(i).getValue() / total;
            mSlicePaint.setColor(set.getColor(i));
            canvas.drawArc(mOval, start, sweep, false, mSlicePaint);
            start += sweep;
        }
    }
}
