/*
 * Stand-in for PageIndicatorView (com.rd.PageIndicatorView), a UI library that no registry here
 * serves: a view that draws one dot per page in a row and fills the dot of the ViewPager's current
 * page (the others are rings). Radius, gap and ring width are in dp.
 */
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int selection;
    private float radius = dp(6);
    private float padding = dp(8);
    private float strokeWidth = dp(1);

    public PageIndicatorView(Context context) {
        super(context);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Follows the pager's selected page (and takes its page count, if it has an adapter). */
    public void setViewPager(ViewPager pager) {
        if (pager.getAdapter() != null) count = pager.getAdapter().getCount();
        selection = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selection = position;
                invalidate();
            }
        });
        requestLayout();
        invalidate();
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public void setRadius(int radiusDp) {
        radius = dp(radiusDp);
        requestLayout();
        invalidate();
    }

    /** The gap between two dots. */
    public void setPadding(int paddingDp) {
        padding = dp(paddingDp);
        requestLayout();
        invalidate();
    }

    public void setStrokeWidth(int strokeWidthDp) {
        strokeWidth = dp(strokeWidthDp);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = count > 0 ? count * 2 * (radius + strokeWidth) + (count - 1) * padding : 0;
        float height = 2 * (radius + strokeWidth);
        setMeasuredDimension(
                resolveSize((int) Math.ceil(width) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) Math.ceil(height) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = 2 * (radius + strokeWidth) + padding;
        float y = getPaddingTop() + radius + strokeWidth;
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(strokeWidth);
        for (int i = 0; i < count; i++) {
            float x = getPaddingLeft() + radius + strokeWidth + i * step;
            paint.setStyle(i == selection ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
            canvas.drawCircle(x, y, radius, paint);
        }
    }

    private float dp(int value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
