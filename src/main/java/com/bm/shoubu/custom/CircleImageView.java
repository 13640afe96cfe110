/*
 * Draws its image as a filled circle with an optional ring border. Every image setter leads to
 * setup, which turns the current drawable into a bitmap and wraps it in a clamped BitmapShader.
 * onDraw then scales that shader so the bitmap's short side spans the inner circle, centered in
 * the padded area. The ready flag guards setup because the superclass constructor may call the
 * setters before this class's paints exist.
 */
package com.bm.shoubu.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bm.shoubu.activity.R;

/**
 * 圆形图片（头像），可带边框
 */
public class CircleImageView extends ImageView {
	private int borderWidth = 0;
	private int borderColor = Color.BLACK;
	private Bitmap bitmap;
	private BitmapShader shader;
	private Paint bitmapPaint;
	private Paint borderPaint;
	private Matrix matrix;
	private boolean ready;		// 父类构造方法里设置图片时还未初始化

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK);
		a.recycle();
		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setStyle(Paint.Style.STROKE);
		matrix = new Matrix();
		// Set before setup runs, so an image supplied through XML during super() is picked up
		// here.
		ready = true;
		setup();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		setup();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		setup();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		setup();
	}

	/** 重新读取图片 */
	private void setup() {
		if (!ready) {
			return;
		}
		bitmap = toBitmap(getDrawable());
		// After scaling, the circle lies inside the bitmap, so the clamped edge pixels never show.
		shader = bitmap == null ? null : new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		bitmapPaint.setShader(shader);
		invalidate();
	}

	private static Bitmap toBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size report -1. Raising the size to at least 2 keeps
		// createBitmap valid, so a ColorDrawable, for example, becomes a 2x2 bitmap.
		int w = Math.max(drawable.getIntrinsicWidth(), 2);
		int h = Math.max(drawable.getIntrinsicHeight(), 2);
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bm;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		float radius = Math.min(w, h) / 2f;
		// When there is no image or the padded area has no size, nothing is drawn, not even the
		// border.
		if (shader == null || radius <= 0) {
			return;
		}
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		float inner = radius - borderWidth;
		if (inner > 0) {
			// 按短边缩放，居中裁剪
			float scale = 2 * inner / Math.min(bitmap.getWidth(), bitmap.getHeight());
			matrix.setScale(scale, scale);
			// Moves the center of the scaled bitmap onto the center of the view.
			matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
			shader.setLocalMatrix(matrix);
			canvas.drawCircle(cx, cy, inner, bitmapPaint);
		}
		if (borderWidth > 0) {
			borderPaint.setColor(borderColor);
			borderPaint.setStrokeWidth(borderWidth);
			// A stroke is centered on its path, so radius minus half the width keeps the ring
			// inside the view and flush against the edge of the image.
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
		}
	}
}
