/*
 * Bottom navigation bar with four tabs inflated from one layout. Each tab's container carries a
 * string tag from "0" to "3" and shares this view's click handler. A click parses the tag. If it
 * differs from the current selection, the handler records the previous index, notifies the
 * registered OnIndicateListener with the view and the new and old index, then swaps the selected
 * and unselected icon and text color on the two affected tabs. The current and previous indices
 * are static, so every instance shares them and they reset to 0 whenever one is constructed.
 */
package com.obreto.netops.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obreto.netops.app.R;
import com.obreto.netops.app.interfaces.OnIndicateListener;
import com.obreto.netops.app.main.AppContext;

/**
 * 单独提取主页面底部导航View
 * 这里有几点需要注意：
 * 1.在setOnIndicateListener中设置底部图标被点击的事件，实现了OnIndicateListener接口中的onIndicate方法就可以知道当前应该显示哪一个Fragment
 * 2.布局中多个按钮的LinearLayout都使用同一个点击事件，原因是我们使用TAG标签的方式识别，减少了代码编写。
 */
public class FragmentIndicator extends LinearLayout implements View.OnClickListener {

    // 首页相关View声明
    private LinearLayout mainLayout;
    private ImageView mainImg;
    private TextView mainTxt;
    private Drawable mainSelected;
    private Drawable mainUnSelected;

    // 优惠券相关View声明
    private LinearLayout couponLayout;
    private ImageView couponImg;
    private TextView couponTxt;
    private Drawable couponSelected;
    private Drawable couponUnSelected;

    // 订单分类相关View声明
    private LinearLayout orderLayout;
    private ImageView orderImg;
    private TextView orderTxt;
    private Drawable orderSelected;
    private Drawable orderUnSelected;

    // 个人信息相关View声明
    private LinearLayout personalLayout;
    private ImageView personalImg;
    private TextView personalTxt;
    private Drawable personalSelected;
    private Drawable personalUnSelected;

    // 底部按钮被点击的监听
    private OnIndicateListener mOnIndicateListener;

    /**
     * Static, so each new instance overwrites it; inflate with a root returns that root, so it
     * holds this same bar.
     */
    private static View view;
    private int selectedColor;
    private int unSelectedColor;

    // 默认选中第一项
    private static int mCurIndicator = 0;
    /**
     * Index of the tab selected before the latest change; setIndicator reads it to restore that
     * tab's unselected look.
     */
    private static int mOldIndicator = 0;

    AppContext mAppContext;
    Resources res;
    /**
     * Slots 0 to 3 match the click tags, so setIndicator can reach a tab's icon and label by index
     * alone.
     */
    private ImageView[] imgAttr;
    private TextView[] txtAttr;

    // 不能缺省,在XML布局文件中设置的属性值,默认会启用这个构造方法
    public FragmentIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The static indices outlive earlier instances, so they are cleared here and a new bar
        // starts on tab 0.
        mCurIndicator = 0;
        mOldIndicator = 0;
        mAppContext = AppContext.getAppContext();
        res = mAppContext.getResources();
        imgAttr = new ImageView[4];
        txtAttr = new TextView[4];
        initView();
    }

    @SuppressLint("InflateParams")
    private void initView() {

        /** 设置底部按钮图片 */
        if (AppContext.API_21()) {
            // The getDrawable overload that takes a theme exists from API 21; the else branch uses
            // the older one-argument form.
            mainSelected = res.getDrawable(R.drawable.main_blue, null);
            mainUnSelected = res.getDrawable(R.drawable.main_gray, null);
            couponSelected = res.getDrawable(R.drawable.coupon_blue, null);
            couponUnSelected = res.getDrawable(R.drawable.coupon_gray, null);
            orderSelected = res.getDrawable(R.drawable.order_blue, null);
            orderUnSelected = res.getDrawable(R.drawable.order_gray, null);
            personalSelected = res.getDrawable(R.drawable.personal_blue, null);
            personalUnSelected = res.getDrawable(R.drawable.personal_gray, null);
        } else {
            mainSelected = res.getDrawable(R.drawable.main_blue);
            mainUnSelected = res.getDrawable(R.drawable.main_gray);
            couponSelected = res.getDrawable(R.drawable.coupon_blue);
            couponUnSelected = res.getDrawable(R.drawable.coupon_gray);
            orderSelected = res.getDrawable(R.drawable.order_blue);
            orderUnSelected = res.getDrawable(R.drawable.order_gray);
            personalSelected = res.getDrawable(R.drawable.personal_blue);
            personalUnSelected = res.getDrawable(R.drawable.personal_gray);
        }

        /** 底部按钮的选择和非选择颜色 */
        selectedColor = res.getColor(R.color.title_bg_color);
        // Both colors are resolved once here and reused by every setIndicator call.
        unSelectedColor = res.getColor(R.color.title_bg_color2);

        /** 主面板导航图标的点击事件的处理 */
        view = LayoutInflater.from(getContext()).inflate(R.layout.main_fragment_indicator_item, this);

        // 首页
        mainLayout = (LinearLayout) view.findViewById(R.id.main_layout);
        // onClick parses this string back to an int, so it must equal the array slot this tab's
        // views are stored in below.
        mainLayout.setTag("0");
        mainLayout.setOnClickListener(FragmentIndicator.this);
        mainImg = (ImageView) view.findViewById(R.id.main_indicator_item_img);
        imgAttr[0] = mainImg;
        mainTxt = (TextView) view.findViewById(R.id.main_indicator_item_name);
        txtAttr[0] = mainTxt;

        // 优惠券
        couponLayout = (LinearLayout) view.findViewById(R.id.coupon_layout);
        couponLayout.setTag("1");
        couponLayout.setOnClickListener(FragmentIndicator.this);
        couponImg = (ImageView) view.findViewById(R.id.coupon_indicator_item_img);
        imgAttr[1] = couponImg;
        couponTxt = (TextView) view.findViewById(R.id.coupon_indicator_item_name);
        txtAttr[1] = couponTxt;

        // 订单
        orderLayout = (LinearLayout) view.findViewById(R.id.order_layout);
        orderLayout.setTag("2");
        orderLayout.setOnClickListener(FragmentIndicator.this);
        orderImg = (ImageView) view.findViewById(R.id.order_indicator_item_img);
        imgAttr[2] = orderImg;
        orderTxt = (TextView) view.findViewById(R.id.order_indicator_item_name);
        txtAttr[2] = orderTxt;

        // 个人信息
        personalLayout = (LinearLayout) view.findViewById(R.id.personal_layout);
        personalLayout.setTag("3");
        personalLayout.setOnClickListener(FragmentIndicator.this);
        personalImg = (ImageView) view.findViewById(R.id.personal_indicator_item_img);
        imgAttr[3] = personalImg;
        personalTxt = (TextView) view.findViewById(R.id.personal_indicator_item_name);
        txtAttr[3] = personalTxt;

        // 默认选中的图片
        setIndicator(mCurIndicator, mOldIndicator);
    }

    /** 设置选中图标和非选中图标 */
    private void setIndicator(int cur, int old) {
        // Nothing changes when cur equals old, which includes the constructor's call with 0 and 0,
        // so the first tab's initial look is the inflated layout as it is.
        if (cur != old) {
            imgAttr[cur].setImageDrawable(null);
            if (cur == 0) {
                imgAttr[cur].setImageDrawable(mainSelected);
            } else if (cur == 1) {
                imgAttr[cur].setImageDrawable(couponSelected);
            } else if (cur == 2) {
                imgAttr[cur].setImageDrawable(orderSelected);
            } else if (cur == 3) {
                imgAttr[cur].setImageDrawable(personalSelected);
            }
            txtAttr[cur].setTextColor(selectedColor);
            // The previously selected tab gets its unselected icon and color, so exactly one tab
            // shows the selected state after a change.
            imgAttr[old].setImageDrawable(null);
            if (old == 0) {
                imgAttr[old].setImageDrawable(mainUnSelected);
            } else if (old == 1) {
                imgAttr[old].setImageDrawable(couponUnSelected);
            } else if (old == 2) {
                imgAttr[old].setImageDrawable(orderUnSelected);
            } else if (old == 3) {
                imgAttr[old].setImageDrawable(personalUnSelected);
            }
            txtAttr[old].setTextColor(unSelectedColor);
        }
    }

    /** 设置点击监听 */
    public void setOnIndicateListener(OnIndicateListener listener) {
        this.mOnIndicateListener = listener;
    }

    /** 底部按钮的点击事件 */
    @Override
    public void onClick(View v) {
        // With no listener registered, or on an untagged view, clicks are ignored and the
        // selection does not move.
        if (mOnIndicateListener != null && v.getTag() != null) {
            // The tags set in initView are only "0" to "3", so parsing yields one of the four
            // cases below.
            Integer tag = Integer.valueOf(v.getTag().toString());
            switch (tag) {
                case 0: //首页
                    // Tapping the tab already selected does nothing. Example: current is 2 and tab
                    // 0 is tapped, so old becomes 2 and current 0, the listener gets (v, 0, 2),
                    // then tab 0 turns selected and tab 2 unselected.
                    if (mCurIndicator != 0) {
                        mOldIndicator = mCurIndicator;
                        mCurIndicator = 0;
                        // The listener runs before the icons change, so it sees the new indices in
                        // the static fields while the bar still shows the old selection.
                        mOnIndicateListener.onIndicate(v, mCurIndicator, mOldIndicator);
                        setIndicator(mCurIndicator, mOldIndicator);
                    }
                    break;
                case 1: // 优惠券页
                    if (mCurIndicator != 1) {
                        mOldIndicator = mCurIndicator;
                        mCurIndicator = 1;
                        mOnIndicateListener.onIndicate(v, mCurIndicator, mOldIndicator);
                        setIndicator(mCurIndicator, mOldIndicator);
                    }
                    break;
                case 2: // 订单列表
                    if (mCurIndicator != 2) {
                        mOldIndicator = mCurIndicator;
                        mCurIndicator = 2;
                        mOnIndicateListener.onIndicate(v, mCurIndicator, mOldIndicator);
                        setIndicator(mCurIndicator, mOldIndicator);
                    }
                    break;
                case 3: // 个人信息页
                    if (mCurIndicator != 3) {
                        mOldIndicator = mCurIndicator;
                        mCurIndicator = 3;
                        mOnIndicateListener.onIndicate(v, mCurIndicator, mOldIndicator);
                        setIndicator(mCurIndicator, mOldIndicator);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Private, so other code can only build the bar through the two-argument constructor; this one
     * skips initView.
     */
    private FragmentIndicator(Context context) {
        super(context);
    }
}
