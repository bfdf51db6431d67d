/*
 * Draws a vertical list of strings centered on the selected index and shifted by the drag offset
 * mMoveLen. onSizeChanged derives the sizes from the view height: the largest text is a quarter of
 * the height, the smallest is half of that, and rows are 2.8 times the smallest size apart.
 * Dragging changes the offset and steps the selection each time it passes half a row, clamped at
 * both ends of the list. Lifting the finger snaps the offset back to zero and reports the selected
 * string; a cancel resets without reporting. setData resets the selection to the first item.
 */
package com.obreto.netops.app.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滚动选择器：竖直排列的文字，选中项在中间并最大最清楚，离中间越远越小越淡。
 * 上下拖动改变选中项，手指抬起时回调选中的文字。
 */
public class PickerView extends View {

	/** 行距与最小字号之比 */
	private static final float MARGIN_ALPHA = 2.8f;

	/**
	 * Never null: setData replaces null with an empty list, so isEmpty checks are enough.
	 */
	private List<String> mDataList = new ArrayList<String>();
	/**
	 * Index of the centered item. Touch handling keeps it within 0 to size-1.
	 */
	private int mCurrentSelected;
	private Paint mPaint;
	private float mMaxTextSize;
	private float mMinTextSize;
	private int mViewHeight;
	private int mViewWidth;
	private float mLastDownY;
	/** 拖动的偏移量，向下为正 */
	private float mMoveLen = 0;
	private onSelectListener mSelectListener;

	public PickerView(Context context) {
		super(context);
		init();
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Align.CENTER);
		mPaint.setColor(Color.BLACK);
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	public void setData(List<String> datas) {
		mDataList = datas != null ? datas : new ArrayList<String>();
		mCurrentSelected = 0;
		mMoveLen = 0;
		invalidate();
	}

	public void setSelected(String mSelectItem) {
		// indexOf compares with equals, so with duplicates the first match wins. An unknown item
		// leaves the selection unchanged.
		int index = mDataList.indexOf(mSelectItem);
		if (index >= 0) {
			mCurrentSelected = index;
			mMoveLen = 0;
			invalidate();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mViewHeight = h;
		mViewWidth = w;
		// Example: a height of 200 gives a largest size of 50, a smallest size of 25, and a row
		// spacing of 70.
		mMaxTextSize = mViewHeight / 4.0f;
		mMinTextSize = mMaxTextSize / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Before the first size change the smallest size is 0, so nothing is drawn.
		if (mDataList.isEmpty() || mMinTextSize <= 0) {
			return;
		}
		float spacing = MARGIN_ALPHA * mMinTextSize;
		for (int i = 0; i < mDataList.size(); i++) {
			// 到中间的距离
			float offset = (i - mCurrentSelected) * spacing + mMoveLen;
			// Rows farther than half the height plus one row from the center are off-screen and
			// skipped.
			if (Math.abs(offset) > mViewHeight / 2.0f + spacing) {
				continue;
			}
			// The scale reaches 0 at a quarter of the height. With height 200, offset 0 gives size
			// 50 and alpha 255, while offset 50 or more gives size 25 and alpha 80.
			float scale = parabola(mViewHeight / 4.0f, offset);
			mPaint.setTextSize((mMaxTextSize - mMinTextSize) * scale + mMinTextSize);
			mPaint.setAlpha((int) (175 * scale + 80));
			Paint.FontMetricsInt fmi = mPaint.getFontMetricsInt();
			// Subtracting the midpoint of the font's top and bottom centers the glyphs on the row
			// position, instead of placing the baseline there.
			float baseline = mViewHeight / 2.0f + offset - (fmi.bottom / 2.0f + fmi.top / 2.0f);
			canvas.drawText(mDataList.get(i), mViewWidth / 2.0f, baseline, mPaint);
		}
	}

	/**
	 * 抛物线：offset为0时返回1，|offset|达到zero时返回0
	 */
	private float parabola(float zero, float offset) {
		// Example: offset 25 with zero 50 gives 1 - 0.25 = 0.75. Beyond zero the value turns
		// negative and is clamped to 0.
		float f = (float) (1 - Math.pow(offset / zero, 2));
		return f < 0 ? 0 : f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no data, events go to View's default handling, so no selection is ever reported.
		if (mDataList.isEmpty()) {
			return super.onTouchEvent(event);
		}
		float spacing = MARGIN_ALPHA * mMinTextSize;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Afterwards each move updates this value too, so it always holds the previous Y
			// position.
			mLastDownY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			mMoveLen += (event.getY() - mLastDownY);
			mLastDownY = event.getY();
			// 拖过半行就换到相邻的一项，两端不再移动
			while (mMoveLen > spacing / 2 && mCurrentSelected > 0) {
				mCurrentSelected--;
				mMoveLen -= spacing;
			}
			while (mMoveLen < -spacing / 2 && mCurrentSelected < mDataList.size() - 1) {
				mCurrentSelected++;
				mMoveLen += spacing;
			}
			// At the first or last item the offset cannot go past the end, so the list does not
			// drag beyond its edges.
			if (mCurrentSelected == 0 && mMoveLen > 0) {
				mMoveLen = 0;
			}
			if (mCurrentSelected == mDataList.size() - 1 && mMoveLen < 0) {
				mMoveLen = 0;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The row snaps to the center with no animation. Only ACTION_UP notifies the listener.
			mMoveLen = 0;
			invalidate();
			if (event.getActionMasked() == MotionEvent.ACTION_UP && mSelectListener != null) {
				mSelectListener.onSelect(mDataList.get(mCurrentSelected));
			}
			break;
		}
		return true;
	}

	public interface onSelectListener {
		void onSelect(String text);
	}
}
