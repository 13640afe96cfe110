/*
 * Vertical A to Z index strip. onDraw splits the height into 26 equal rows, and onTouchEvent maps
 * the touch Y to a row, firing the listener and updating the optional popup TextView only when the
 * row changes. The choose field ties the two together, highlighting the touched letter until the
 * finger lifts or the gesture is cancelled.
 */
package com.bm.shoubu.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 字母索引栏：竖排A~Z，手指按下或滑过某个字母时回调它，并在中间的提示TextView里显示
 */
public class SideBar extends View {

	/**
	 * Public and static, so a change to this array affects every SideBar and its row math.
	 */
	public static String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
	private OnTouchingLetterChangedListener listener;
	private TextView mTextDialog;			//显示当前字母
	private Paint paint = new Paint();
	private int choose = -1;				//当前按住的字母，-1为没有

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float singleHeight = (float) getHeight() / letters.length;
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? 0xff1fa463 : 0xff666666);
			float x = getWidth() / 2 - paint.measureText(letters[i]) / 2;
			// The baseline sits a quarter row above the bottom of each row. With a height of 520
			// px each row is 20 px, so A is drawn at y 15.
			canvas.drawText(letters[i], x, singleHeight * (i + 1) - singleHeight / 4, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Example: height 520 and a touch at y 130 give 130/520*26 = 6.5, which truncates to 6,
		// the letter G. A touch below the view gives 26 or more, which is skipped below.
		int c = (int) (event.getY() / getHeight() * letters.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			// Moving within the same letter fires nothing.
			if (c != choose && c >= 0 && c < letters.length) {
				if (listener != null) {
					listener.onTouchingLetterChanged(letters[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(letters[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
			}
			break;
		}
		invalidate();
		// Consuming every event keeps the move and up events coming to this view.
		return true;
	}
}
