/*
 * Dial view made of a filled outer circle, a smaller inner circle, a progress arc in the band
 * between them, and a percentage in the middle. setProgress stores a progress and a total and
 * redraws. onDraw turns them into a ratio clamped to 0..1, which sets both the arc sweep and the
 * text.
 */
package com.bm.shoubu.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bm.shoubu.activity.R;

/**
 * 排队进度的仪表盘：大圆、小圆、进度圆环和中间的百分比
 */
public class TasksCompletedView extends View {
	private float radius;			// 小圆半径
	private float strokeWidth;		// 圆环宽度
	private int bigCircleColor;
	private int smallCircleColor;
	private int ringColor;
	private Paint circlePaint;
	private Paint ringPaint;
	private Paint textPaint;
	private RectF oval = new RectF();
	private int progress = 0;
	private int total = 100;

	public TasksCompletedView(Context context) {
		this(context, null);
	}

	public TasksCompletedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TasksCompletedView);
		// Default sizes are dp values converted to pixels: an 80 dp inner radius and a 10 dp ring.
		radius = a.getDimension(R.styleable.TasksCompletedView_radius, 80 * density);
		strokeWidth = a.getDimension(R.styleable.TasksCompletedView_strokeWidth, 10 * density);
		bigCircleColor = a.getColor(R.styleable.TasksCompletedView_bigCircleColor, 0xffdddddd);
		smallCircleColor = a.getColor(R.styleable.TasksCompletedView_smallCircleColor, 0xffffffff);
		ringColor = a.getColor(R.styleable.TasksCompletedView_ringColor, 0xff1fa463);
		a.recycle();
		circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setStyle(Paint.Style.FILL);
		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(strokeWidth);
		ringPaint.setColor(ringColor);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(ringColor);
		textPaint.setTextAlign(Paint.Align.CENTER);
		// The text size is half the inner radius, so it grows with the dial.
		textPaint.setTextSize(radius / 2);
	}

	/** 设置进度并重绘 */
	public void setProgress(int progress, int total) {
		this.progress = progress;
		this.total = total;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// 大圆（圆环底色）
		circlePaint.setColor(bigCircleColor);
		// The outer circle reaches the outer edge of the ring band, so its color shows wherever no
		// progress is drawn.
		canvas.drawCircle(cx, cy, radius + strokeWidth, circlePaint);
		// 小圆
		circlePaint.setColor(smallCircleColor);
		canvas.drawCircle(cx, cy, radius, circlePaint);
		// 进度圆环，从正上方顺时针
		float ratio = total <= 0 ? 0 : Math.min(1f, Math.max(0f, (float) progress / total));
		if (ratio > 0) {
			// The arc runs through the middle of the band, because the stroke is centered on its
			// path.
			float r = radius + strokeWidth / 2;
			oval.set(cx - r, cy - r, cx + r, cy + r);
			// -90 degrees is straight up, and a positive sweep goes clockwise.
			canvas.drawArc(oval, -90, 360 * ratio, false, ringPaint);
		}
		// 中间的百分比
		String text = (int) (ratio * 100) + "%";
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Shifting by half of ascent plus descent centers the glyphs vertically on cy.
		canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
	}
}
