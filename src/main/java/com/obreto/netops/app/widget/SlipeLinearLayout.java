/*
 * Row the user drags sideways, tracking its horizontal offset in a view tag that is read back on
 * each touch. Move events scroll the content by the finger's delta while the offset stays between
 * -400 and 100. On release, a drag that ended short of 400 pixels to the left, or went right, is
 * handed to a Scroller that computeScroll drives back toward 0. While an animation runs, touches
 * go to the default LinearLayout handling.
 */
package com.obreto.netops.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.obreto.netops.app.R;

public class SlipeLinearLayout extends LinearLayout {

    /**
     * The same id is the tag key in every instance; each view stores its own offset under it as an
     * Integer.
     */
    private static final int key = R.id.fragment_user_delivery_address_layout; // View Tag的键值
    private static final float MOVE_LEFT_MAX = -400f; // 最大能移动的距离(左移)
    private static final float MOVE_RIGHT_MAX = 100f; // 最大能移动的距离(右移)
    private Scroller mScroller;
    private float downX = 0f; // 手指按下时X轴的坐标
    private float moveX = 0f; // 手指滑动时X轴的坐标
    /**
     * Holds the offset read from the tag on each event; on release it is reused for the gesture's
     * total drag distance.
     */
    private float x = 0f; // SlipelinearLayout的x轴坐标(面板被移动的距离)


    public SlipeLinearLayout(Context context) {
        this(context, null);
    }

    public SlipeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        return super.dispatchTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean dealMsg = false;
        // Custom handling runs only when no animation is in progress.
        if (mScroller.isFinished()) {

            // 初始化要移动的条目的X坐标值
            x = getTag(key) != null ? Integer.parseInt(getTag(R.id.fragment_user_delivery_address_layout) + "") : 0;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 按下
                    downX = event.getX();
                    moveX = event.getX();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // 移动
                    x = x + (event.getX() - moveX);
                    // Example: a stored offset of -390 and a move of -20 give -410, outside [-400,
                    // 100], so that step is dropped and the row never passes these bounds.
                    if ((MOVE_LEFT_MAX <= x) && (x <= MOVE_RIGHT_MAX)) {
                        float move = event.getX() - moveX;
                        moveX = event.getX();
                        // scrollBy with the negated delta moves the content with the finger, and
                        // the tag then stores -getScrollX(), the offset with the finger's sign.
                        scrollBy(-(int) move, 0);   //以后每次向左滑动的距离
                        setTag(key, -getScrollX());
                    }

                    // moveX advances even when a step was rejected, so a rejected delta is not
                    // added to the next move.
                    moveX = event.getX();
                    break;

                case MotionEvent.ACTION_UP:
                    // 松开
                    x = event.getX() - downX;
                    // Example: down at 300 and up at 50 give -250, inside (-400, 0], so the row
                    // slides back; up at -150 gives -450, so the row stays open.
                    if ((x > MOVE_LEFT_MAX) && (x <= 0f)) {

                        // 当条目当前位置在(-400,0]之间的时候，使用者松开手后动画回到初始位置
                        leftToBack();

                    } else if (x > 0f) {

                        // 当条目向右划的时候，使用者松开手后动画回到初始位置
                        rightToBack();
                    }
                    break;
                default:
            }
            // Returns true for every event handled here, so this view keeps receiving the rest of
            // the gesture.
            dealMsg = true;
        } else {
            dealMsg = super.onTouchEvent(event);
        }

        return dealMsg;
    }

    /** 回到初始位置，有个动画缓冲效果 */
    public void leftToBack() {
        // Scrolls from the current offset by its negative, ending at 0 over 1000 ms; the tag is
        // reset at once, before the animation ends.
        mScroller.startScroll(getScrollX(), 0, -getScrollX(), 0, 1000);
        invalidate();
        setTag(key, 0);
    }

    private void rightToBack() {
        // Starts from the current offset with a 300 ms duration; as in leftToBack, the tag is
        // cleared to 0 at once.
        mScroller.startScroll(getScrollX(), 0, getScrollX(), 0, 300);
        invalidate();
        setTag(key, 0);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            invalidate(); // 通知UI线程的更新
            //向右划时，到初始点时，如果初位点和目标点重叠将得不到回调，改成当前点<=2
            if (mScroller.getCurrX() <= 2) {
                // Any frame whose x is at most 2, negative offsets included, stops the Scroller
                // and snaps the content to 0, which also makes isFinished true for the next touch.
                mScroller.abortAnimation();
                scrollTo(0, 0);
            }
        }
    }
}
