/*
 * Vertical strip of 27 letters, # then A to Z, that reports which letter cell a finger is on. Each
 * cell gets an equal share of the height, and drawing, measuring and touch all use that cell
 * height. Touches redraw the strip to highlight the current letter.
 */
package com.netease.ca.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class LetterIndexView extends View implements View.OnTouchListener {
	private static final String[] letters = new String[] { "#", "A", "B", "C",
			"D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
			"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private int cellHeight;

	private boolean pressed;

	private int selectedIndex = -1;

	private LetterIndexListener listener;

	public final void setListener(LetterIndexListener listener) {
		this.listener = listener;
	}

	public LetterIndexView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOnTouchListener(this);
	}

	protected void onDraw(Canvas canvas) {
		// Integer division, so for example 550 pixels gives 20 pixel cells and leaves 10 pixels
		// unused at the bottom.
		cellHeight = getHeight() / letters.length;

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setARGB(51, 0, 0, 0);
		paint.setStyle(Paint.Style.FILL);
		// While pressed, a translucent dark rounded panel is drawn behind the letters.
		if (pressed) {
			canvas.drawRoundRect(new RectF(0 + getPaddingLeft(), 0, getWidth()
					- getPaddingRight(), getHeight()), 10, 10, paint);
		}
		paint.setARGB(255, 102, 102, 102);
		paint.setTextSize(cellHeight);
		paint.setTextAlign(Paint.Align.CENTER);
		float x = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2
				+ getPaddingLeft();
		// The text size equals the cell height and baselines start at the first cell's bottom, so
		// each letter sits in its own cell.
		float y = cellHeight;
		for (int i = 0; i < letters.length; i++) {
			if (pressed && i == selectedIndex) {
				paint.setARGB(255, 0, 0, 0);
			} else {
				paint.setARGB(255, 102, 102, 102);
			}
			canvas.drawText(letters[i], x, y, paint);
			y += cellHeight;
		}
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		int width = 0;
		int height = 0;

		// The height is taken from the spec in every mode.
		switch (heightSpecMode) {
		case MeasureSpec.AT_MOST:
			height = heightSpecSize;
			break;
		case MeasureSpec.UNSPECIFIED:
			height = heightSpecSize;
			break;
		case MeasureSpec.EXACTLY:
			height = heightSpecSize;
			break;
		}
		cellHeight = height / letters.length;

		// The wanted width is the cell height plus 10 pixels plus padding, so 20 pixel cells with
		// no padding give 30; AT_MOST caps it at the offered size.
		switch (widthSpecMode) {
		case MeasureSpec.AT_MOST:
			width = 10 + cellHeight + getPaddingLeft() + getPaddingRight();
			width = width < widthSpecSize ? width : widthSpecSize;
			break;
		case MeasureSpec.UNSPECIFIED:
			width = 10 + cellHeight + getPaddingLeft() + getPaddingRight();
			break;
		case MeasureSpec.EXACTLY:
			width = widthSpecSize;
			break;
		}
		setMeasuredDimension(width, height);
	}

	public boolean onTouch(View v, MotionEvent event) {
		// Returning true for the press keeps later move and release events coming to this view.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			pressed = true;
			float y = event.getY();
			// With a zero cell height no index is computed, but the strip still shows as pressed.
			if (cellHeight != 0) {
				// For example, y 45 with 20 pixel cells gives index 2, "B". The value is not
				// clamped, so dragging past either end can give values below 0 or above 26.
				selectedIndex = (int) (y / cellHeight);
				if (listener != null) {
					listener.onLetterSelected(selectedIndex);
				}
			}
			postInvalidate();
			return true;
		}

		if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			pressed = false;
			postInvalidate();
			return true;
		}

		// Other actions are not consumed.
		return false;
	}

}
