/*
 * Shows a user's coupons in a ListView, drawing each one as either a usable or an unusable card
 * depending on its status. When the list is scrolled near its end, it asks a RefreshDataCallBack
 * for more data. setData or setData2 copy coupons into a list the adapter owns, and setTotalCount
 * records the expected total so isNeedLoad can tell whether more remain. For usable coupons,
 * getView also reads the order being created from the AppContext singleton and marks the coupon
 * chosen there.
 */
package com.obreto.netops.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obreto.netops.app.R;
import com.obreto.netops.app.common.ConstantHelper;
import com.obreto.netops.app.common.DateHelper;
import com.obreto.netops.app.interfaces.RefreshDataCallBack;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.Coupon;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券列表适配器.
 */
public class CouponListAdapter extends BaseAdapter {

    /**
     * Expected number of coupons. It stays 0 until setTotalCount is called, and isNeedLoad treats
     * 0 as "more to load".
     */
    private Integer totalCount;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Called from getView when the last visible row nears the end of the list.
     */
    private RefreshDataCallBack mRefreshDataCallBack;
    /**
     * getView reads this view's last visible position to decide when to ask for more data.
     */
    private ListView mListView;
    /**
     * Owned list: both setData methods clear and refill it rather than replace it, so getData
     * keeps returning this same instance.
     */
    private List<Coupon> mList = new ArrayList<Coupon>();
    

    public CouponListAdapter(Context context,RefreshDataCallBack refreshDataCallBack,ListView mListView) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        totalCount = 0;
        this.mRefreshDataCallBack = refreshDataCallBack;
        this.mListView = mListView;
    }

    /**
     * Copies the given coupons one by one, replacing the previous contents; a null argument leaves
     * the list unchanged. It has the same effect as setData2 and does not notify the view.
     */
    public void setData(ArrayList<Coupon> data) {
        if (data != null) {
            mList.clear();
            for (int i = 0; i < data.size(); i++) {
                mList.add(data.get(i));
            }
        }
    }

    /**
     * Same as setData, but copies with a single addAll call.
     */
    public void setData2(ArrayList<Coupon> data) {
        if (data != null) {
            mList.clear();
            mList.addAll(data);
        }
    }

    public void setTotalCount(int count) {
        this.totalCount = count;
    }

    /**
     * 是否还需要加载更多数据. <br/>
     * 
     * @return 总数未知或尚未全部加载时为true
     */
    public boolean isNeedLoad() {
        // With totalCount 25, 20 loaded gives true and 25 loaded gives false. With totalCount 0
        // the result is true whatever is loaded.
        if ((totalCount == 0) || (mList.size() < totalCount)) {
            return true;
        } else {
            return false;
        }
    }

    public ArrayList<Coupon> getData() {
        // Returns the live internal list, not a copy. The cast holds because mList is created as
        // an ArrayList.
        return (ArrayList<Coupon>) mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // A position past the end gives null instead of an exception.
        if (mList.size() - 1 >= position) {
            return mList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The row id is the coupon's own id; a position past the end gives -1.
        if (mList.size() - 1 >= position) {
            return mList.get(position).getId();
        } else {
            return -1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A holder and its views are built only for a new row; recycled rows reuse the one stored
        // in the tag.
        Item item = null;
        if (convertView == null) {
            item = new Item();
            convertView = mInflater
                    .inflate(R.layout.user_coupon_list_item_layout, null);
            item.mUserableLayout = (FrameLayout) convertView
                    .findViewById(R.id.user_coupon_list_item_use_LinearLayout);
            item.mUseableMoneyTextView = (TextView) convertView
                    .findViewById(R.id.user_coupon_list_item_use_money_textview);
            item.mUseableNameTextView = (TextView) convertView
                    .findViewById(R.id.user_coupon_list_item_use_name_textview);
            item.mUseableMemoLayout = (LinearLayout) convertView
                    .findViewById(R.id.user_coupon_list_item_use_memo_LinearLayout);
            item.mUseableMemolTextView = (TextView) convertView
                    .findViewById(R.id.user_coupon_list_item_use_memo_textview);
            item.mUseableSatisfyMoneyTextView = (TextView) convertView
                    .findViewById(R.id.user_coupon_list_item_use_satisfymoney_textview);
            item.mUseableEndTimeTextView = (TextView) convertView
                    .findViewById(R.id.user_coupon_list_item_use_endtime_textview);
            item.mUseableStateTextView = (TextView) convertView
                    .findViewById(R.id.user_coupon_list_item_use_state_textview);
            item.mUseableCheckedLayout = (RelativeLayout) convertView
                    .findViewById(R.id.user_coupon_list_item_checked_layout);
            item.mUnuseLayout = (LinearLayout) convertView
                    .findViewById(R.id.user_coupon_list_item_unuse_LinearLayout);
            item.mUnuseMoneyTextView = (TextView) convertView
                    .findViewById(R.id.user_coupon_list_item_unuse_money_textview);
            item.mUnuseNameTextView = (TextView) convertView
                    .findViewById(R.id.user_coupon_list_item_unuse_name_textview);
            item.mUnuseMemoLayout = (LinearLayout) convertView
                    .findViewById(R.id.user_coupon_list_item_unuse_memo_LinearLayout);
            item.mUnuseMemolTextView = (TextView) convertView
                    .findViewById(R.id.user_coupon_list_item_unuse_memo_textview);
            item.mUnuseSatisfyMoneyTextView = (TextView) convertView
                    .findViewById(R.id.user_coupon_list_item_unuse_satisfymoney_textview);
            item.mUnuseEndTimeTextView = (TextView) convertView
                    .findViewById(R.id.user_coupon_list_item_unuse_endtime_textview);
            item.mUnuseStateTextView = (TextView) convertView
                    .findViewById(R.id.user_coupon_list_item_unuse_state_textview);
            item.mDividerView = (View) convertView
                    .findViewById(R.id.user_coupon_list_item_divider_view);
            convertView.setTag(item);
        } else {
            item = (Item) convertView.getTag();
        }

        // The coupon's status decides which card is shown, and the other card is always hidden,
        // because a recycled view may have shown the other kind.
        Coupon coupon = mList.get(position);
        //券可用
        if (coupon.getStatus() == ConstantHelper.CouponType.Useable.getValue()) {
            item.mUserableLayout.setVisibility(View.VISIBLE);
            item.mUnuseLayout.setVisibility(View.GONE);
            // intValue drops any fraction, so an amount of 12.50 is shown as 12.
            item.mUseableMoneyTextView.setText(coupon.getAmount().intValue()
                    + "");
            item.mUseableNameTextView.setText(coupon.getName());
            //券备注
            if (coupon.getMemo() != null && !"".equals(coupon.getMemo())) {
                // Memo precedence: a non-empty memo is shown first. Otherwise a type 1 coupon gets
                // a fixed note that it cannot be combined with other reduction offers. Otherwise
                // the memo row is hidden.
                item.mUseableMemoLayout.setVisibility(View.VISIBLE);
                item.mUseableMemolTextView.setText(coupon.getMemo());
            } else if(coupon.getType() == 1) {
                item.mUseableMemoLayout.setVisibility(View.VISIBLE);
                item.mUseableMemolTextView.setText("不可与其他减免活动同时使用");
            } else {
                item.mUseableMemoLayout.setVisibility(View.GONE);
            }
            //券可使用的金额下限
            item.mUseableSatisfyMoneyTextView.setText("满"
                    + coupon.getSatisfyAmount() + "元可使用");
            // The expiry date is formatted by DateHelper.dateToStrLong2 after a fixed label.
            item.mUseableEndTimeTextView.setText("有效期："
                    + DateHelper.dateToStrLong2(coupon.getExpired()));
            //券状态
            item.mUseableStateTextView.setText(Coupon.getStateName(coupon
                    .getStatus()));
            // The checked marker is shown only when an order is being created, that order has a
            // coupon, and its id equals this coupon's id. Every other case hides it, so a recycled
            // row does not keep an old mark.
            AppContext appContext = AppContext.getAppContext();
            if (appContext.isExistCreateOrderMode()
                    && appContext.getCreateOrderMode().getCoupon() != null) {
                if (appContext.getCreateOrderMode().getCoupon().getId()
                        .equals(coupon.getId())) {
                    // 被选中的券
                    item.mUseableCheckedLayout.setVisibility(View.VISIBLE);
                } else {
                    item.mUseableCheckedLayout.setVisibility(View.GONE);
                }
            } else {
                item.mUseableCheckedLayout.setVisibility(View.GONE);
            }
        } else {
            //券不可用
            item.mUnuseLayout.setVisibility(View.VISIBLE);
            // Mirrors the usable branch with the unusable card's views; the checked marker is not
            // touched here.
            item.mUserableLayout.setVisibility(View.GONE);
            item.mUnuseMoneyTextView.setText(coupon.getAmount().intValue() + "");
            item.mUnuseNameTextView.setText(coupon.getName());
            if (coupon.getMemo() != null && !"".equals(coupon.getMemo())) {
                item.mUnuseMemoLayout.setVisibility(View.VISIBLE);
                item.mUnuseMemolTextView.setText(coupon.getMemo());
            } else if(coupon.getType() == 1) {
                item.mUnuseMemoLayout.setVisibility(View.VISIBLE);
                item.mUnuseMemolTextView.setText("不可与其他减免活动同时使用");
            } else {
                item.mUnuseMemoLayout.setVisibility(View.GONE);
            }
            item.mUnuseSatisfyMoneyTextView.setText("满"
                    + coupon.getSatisfyAmount() + "元可使用");
            item.mUnuseEndTimeTextView.setText("有效期："
                    + DateHelper.dateToStrLong2(coupon.getExpired()));
            item.mUnuseStateTextView.setText(Coupon.getStateName(coupon
                    .getStatus()));
        }
        // 分界线
        if (position == mList.size() - 1) {
            // The last row hides its divider. For example, with 5 coupons, position 4 hides it and
            // positions 0 to 3 show it.
            item.mDividerView.setVisibility(View.GONE);
        } else {
            item.mDividerView.setVisibility(View.VISIBLE);
        }
        item.mDividerView.setTag(position);
        // Load-more check: with a count of 10, the condition holds only when the last visible
        // position is 8 (end > 7 and end < 9). Lists of 2 or fewer rows never trigger it. The
        // callback receives the position being drawn, and it is called on every getView run while
        // the condition holds.
        int end = mListView.getLastVisiblePosition();
        if (getCount() > 2
                && end > (getCount() - 3) && end < getCount()-1 && end <= getCount()) {
            //mListView滚到列表倒数第三项时动态加载
            mRefreshDataCallBack.refreshData(position);
        }
        return convertView;
    }

    /**
     * 优惠券列表项.
     */
    private class Item {
        /**
         * Views of the usable card.
         */
        FrameLayout mUserableLayout;
        TextView mUseableMoneyTextView;
        TextView mUseableNameTextView;
        LinearLayout mUseableMemoLayout;
        TextView mUseableMemolTextView;
        TextView mUseableSatisfyMoneyTextView;
        TextView mUseableEndTimeTextView;
        TextView mUseableStateTextView;

        /**
         * Views of the unusable card.
         */
        LinearLayout mUnuseLayout;
        TextView mUnuseMoneyTextView;
        TextView mUnuseNameTextView;
        LinearLayout mUnuseMemoLayout;
        TextView mUnuseMemolTextView;
        TextView mUnuseSatisfyMoneyTextView;
        TextView mUnuseEndTimeTextView;
        TextView mUnuseStateTextView;

        /**
         * Selected-coupon marker; only the usable branch of getView sets it.
         */
        RelativeLayout mUseableCheckedLayout;

        /**
         * Hidden on the last row only.
         */
        View mDividerView;
    }

}
