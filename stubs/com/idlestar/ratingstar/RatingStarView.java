// Stand-in for the RatingStarView widget (not served by a registry): five stars drawn as text, filled up
// to the rating; a touch sets whole stars from its x position, and lifting the finger clicks the view.
package com.idlestar.ratingstar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RatingStarView extends View {

    private static final int STARS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float rating;

    public RatingStarView(Context context) {
        this(context, null);
    }

    public RatingStarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatingStarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int star = (int) (32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(star * STARS, widthMeasureSpec), resolveSize(star, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getWidth() / STARS;
        paint.setTextSize(Math.min(cell, getHeight()) * 0.9f);
        float baseline = (getHeight() - paint.ascent() - paint.descent()) / 2;
        for (int i = 0; i < STARS; i++) {
            // A star counts as filled from half of it on.
            boolean filled = rating >= i + 0.5f;
            paint.setColor(filled ? Color.rgb(0xFF, 0xB3, 0x00) : Color.LTGRAY);
            canvas.drawText(filled ? "\u2605" : "\u2606", cell * i + cell / 2, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Whole stars: any touch inside the n-th fifth of the width gives n.
        setRating(Math.max(0, Math.min(STARS, (int) Math.ceil(event.getX() * STARS / getWidth()))));
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }
}
